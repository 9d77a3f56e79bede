package com.dy.rcp.bean;

import java.util.List;

/**
 * The whole address book response.
 */
public class AddressList {
	private int code;
	private List<Address> data;

	public int getCode() {
		return code;
	}

	public List<Address> getData() {
		return data;
	}
}
