/*
 * Holds a named text block with its content and a boolean starting at false.
 */
package com.dy.rcp.bean;

public class CourseIntroduce {
	/**
	 * Has a getter but no setter, so it stays null within this class.
	 */
	private String name;					/* 名字*/
	private String content;					/* 描述*/
	private boolean look_all_decribe = false;
	
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isLook_all_decribe() {
		return look_all_decribe;
	}
	public void setLook_all_decribe(boolean look_all_decribe) {
		this.look_all_decribe = look_all_decribe;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
}
