package com.dy.rcp.bean;

import java.util.List;

/**
 * A group of the address book: its name, its type ("TEACHER" for teachers) and its members.
 */
public class Address {
	private String name;
	private String type;
	private List<AddressUser> users;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public List<AddressUser> getUsers() {
		return users;
	}

	@Override
	public String toString() {
		return "Address [name=" + name + ", type=" + type + ", users=" + users + "]";
	}
}
