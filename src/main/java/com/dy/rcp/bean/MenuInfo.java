/*
 * Pairs an int ico with a name; both are set only by the constructor and read through getters.
 */
package com.dy.rcp.bean;

public class MenuInfo {
	private int ico;
	private String name;
	public int getIco() {
		return ico;
	}
	public String getName() {
		return name;
	}
	public MenuInfo(int ico, String name) {
		super();
		this.ico = ico;
		this.name = name;
	}
}
