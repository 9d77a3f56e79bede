package com.dy.rcp.bean;

/**
 * One message of an online question: owner is "my" for the user's own, anything else for the
 * other party's.
 */
public class OnlineAskItem {
	private String owner;
	private String time;
	private String content;
	private String img;

	public OnlineAskItem(String owner, String time, String content, String img) {
		this.owner = owner;
		this.time = time;
		this.content = content;
		this.img = img;
	}

	public String getOwner() {
		return owner;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
