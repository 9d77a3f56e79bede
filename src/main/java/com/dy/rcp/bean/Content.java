/*
 * Pairs a top title with an array of Subjects, exposed both as public fields and through getters.
 */
package com.dy.rcp.bean;

public class Content {
	public Subjects[] subjects;
	public String top_title;
	public Subjects[] getSubjects() {
		return subjects;
	}
	public String getTop_title() {
		return top_title;
	}
}
