/*
 * Response wrapper with a code, a msg and an array of SubjectsMain, readable only through getters.
 */
package com.dy.rcp.bean;

public class CourseMain {
	private int code;
	private SubjectsMain[] data;
	private String msg;
    public int getCode() {
		return code;
	}
    public SubjectsMain[] getData() {
		return data;
	}
	public String getMsg() {
		return msg;
	}
}
