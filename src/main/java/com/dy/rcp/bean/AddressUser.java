package com.dy.rcp.bean;

import java.util.List;

/**
 * A contact: uuid is "U-" followed by the user id; img holds avatar URLs, the first one shown.
 */
public class AddressUser {
	private String uuid;
	private String name;
	private List<String> img;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public List<String> getImg() {
		return img;
	}

	@Override
	public String toString() {
		return "AddressUser [uuid=" + uuid + ", name=" + name + "]";
	}
}
