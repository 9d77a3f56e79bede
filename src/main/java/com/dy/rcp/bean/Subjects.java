/*
 * Plain holder for a subject's name and picture string, with getters.
 */
package com.dy.rcp.bean;

public class Subjects {
	String name;
	String pic;
	public String getName() {
		return name;
	}
	public String getPic() {
		return pic;
	}
}
