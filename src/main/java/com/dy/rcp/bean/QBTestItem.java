/*
 * Holds one test entry with names, description, answer data, ids, a float price and a flag that
 * only setLook_all_decribe changes.
 */
package com.dy.rcp.bean;

public class QBTestItem {
	/**
	 * Starts at a fixed literal and has no setter, so getTime returns that literal unless the
	 * field is written elsewhere.
	 */
	private String time = "2015-04-06 12:46:08"  /*开课时间*/;
	private String desc;		 /* 描述*/
	/**
	 * a_status and answerIds are plain strings with getters only, so within this class they stay
	 * null.
	 */
	private String a_status;
	private String answerIds;
	private String testName;
	private String name;						/* 名字*/
	private int bankId;
	private float price;						/*价格*/
	private int p2bId;
	private int id;
	private boolean look_all_decribe = false;
	
	public float getPrice() {
		return price;
	}
	public int getBankId() {
		return bankId;
	}
	public String getTime() {
		return time;
	}
	public String getDesc() {
		return desc;
	}
	public String getA_status() {
		return a_status;
	}
	public String getAnswerIds() {
		return answerIds;
	}
	public int getP2bId() {
		return p2bId;
	}
	public String getTestName() {
		return testName;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public boolean isLook_all_decribe() {
		return look_all_decribe;
	}
	public void setLook_all_decribe(boolean look_all_decribe) {
		this.look_all_decribe = look_all_decribe;
	}
}
