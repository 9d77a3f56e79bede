package com.dy.rcp.bean;

/**
 * One fixed entry of the dynamics message tab: an icon resource and a title.
 */
public class MessageItem {
	private int img;
	private String title;

	public MessageItem(int img, String title) {
		this.img = img;
		this.title = title;
	}

	public int getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}
}
