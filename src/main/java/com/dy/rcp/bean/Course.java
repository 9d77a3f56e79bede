/*
 * Holds one course listing: ids, join count, score, three float prices and display strings.
 */
package com.dy.rcp.bean;

public class Course {
	
	/**
	 * bankId has a getter but no setter, so nothing in this class moves it from 0.
	 */
	private int id,joinCnt,bankId;
	/**
	 * The prices are float, so amounts such as 0.1 are kept as binary approximations. totalPrice
	 * has no setter here and stays 0 within this class.
	 */
	private float score,totalPrice,sectionPrice,teachPrice;
	/**
	 * startTime has a getter but no setter, so within this class it stays null.
	 */
	private String startTime,name,imgs,userName,courseType;

	
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	
	public int getBankId() {
		return bankId;
	}
	
	public int getId() {
		return id;
	}
	
	public String getCourseType() {
		return courseType;
	}
	
	
	public void setSectionPrice(float sectionPrice) {
		this.sectionPrice = sectionPrice;
	}
	
	public void setTeachPrice(float teachPrice) {
		this.teachPrice = teachPrice;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	
	public void setJoinCnt(int joinCnt) {
		this.joinCnt = joinCnt;
	}
	
	public void setScore(float score) {
		this.score = score;
	}
	public String getName() {
		return name;
	}
	public String getImgs() {
		return imgs;
	}
	public String getStartTime() {
		return startTime;
	}
	
	public float getTotalPrice() {
		return totalPrice;
	}
	public float getSectionPrice() {
		return sectionPrice;
	}
	public float getTeachPrice() {
		return teachPrice;
	}
	
	public String getUserName() {
		return userName;
	}
	
	
	public int getJoinCnt() {
		return joinCnt;
	}
	
	public float getScore() {
		return score;
	}
}
