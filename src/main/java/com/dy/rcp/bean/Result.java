package com.dy.rcp.bean;

/**
 * One course outcome: its title, author name and time.
 */
public class Result {
	private String title;
	private String uname;
	private String time;

	public String getTitle() {
		return title;
	}

	public String getUname() {
		return uname;
	}

	public String getTime() {
		return time;
	}
}
