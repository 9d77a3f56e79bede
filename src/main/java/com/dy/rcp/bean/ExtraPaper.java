package com.dy.rcp.bean;

/**
 * The paper of a test.
 */
public class ExtraPaper {
	public String name;

	public String getName() {
		return name;
	}
}
