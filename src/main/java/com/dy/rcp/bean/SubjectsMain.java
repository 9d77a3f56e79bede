/*
 * Names a group of SubCourse entries; getList returns the array itself.
 */
package com.dy.rcp.bean;

public class SubjectsMain {
	private String name;
	private SubCourse[] list;

	public SubCourse[] getList() {
		return list;
	}

	public String getName() {
		return name;
	}
}
