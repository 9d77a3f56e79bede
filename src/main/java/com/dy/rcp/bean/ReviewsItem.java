package com.dy.rcp.bean;

/**
 * One course test: name, price (0 is free), start time "yyyy-MM-dd HH:mm:ss", HTML description,
 * and the paper with the user's answer record.
 */
public class ReviewsItem {
	private String name;
	private float price;
	private String time;
	private String description;
	private Extra extra;
	/** Whether the full description is shown; not sent by the server. */
	private boolean look_all_decribe = false;

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}

	public String getDescription() {
		return description;
	}

	public Extra getExtra() {
		return extra;
	}

	public boolean isLook_all_decribe() {
		return look_all_decribe;
	}

	public void setLook_all_decribe(boolean look_all_decribe) {
		this.look_all_decribe = look_all_decribe;
	}
}
