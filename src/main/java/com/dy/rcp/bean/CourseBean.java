/*
 * Wraps an array of Content sections, exposed as a public field and through a getter.
 */
package com.dy.rcp.bean;

public class CourseBean {
	public Content[] content;

	public Content[] getContent() {
		return content;
	}
	
}
