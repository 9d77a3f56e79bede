/*
 * Holds a question title entry's name and integer type, exposed through getters only.
 */
package com.dy.rcp.bean;

/** 组件题目的标题选项 */
public class QBTitleItem {
	
	/** 标题名称. */
	private String name;
	/** 题目类型 */		
	private int type;
	
	public String getName() {
		return name;
	}
	/** 题目类型 */
	public int getType() {
		return type;
	}
}
