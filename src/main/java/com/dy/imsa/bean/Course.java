/*
 * Holds one course's listing data: name, images, start time, prices, teacher name, enrolment
 * count, score, status, type and subject id. Apart from getFirstImageUrl, which derives the first
 * image from the comma-separated imgs string, all members are plain getters and setters. toString
 * lists every field except status.
 */
package com.dy.imsa.bean;

public class Course {

	private int id;
	// 课程名
	private String name;
	// 课程图片
	private String imgs;
	// 开课时间
	private String startTime;
	// 总时长
	private float totalPrice;
	// 单节课时间
	private float sectionPrice;
	// 老师价格
	private float teachPrice;
	// 老师姓名
	private String userName;
	// 报名人数
	private int joinCnt;
	// 得分
	private float score;
	// 课程状态
	private String status;
	// 课程类型
	private String courseType;
	// 学科id
	private int bankId;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public int getJoinCnt() {
		return joinCnt;
	}

	public float getScore() {
		return score;
	}

	/**
	 * Returns the text before the first comma in imgs. For example "a.jpg,b.jpg" gives "a.jpg",
	 * "a.jpg" with no comma gives itself, ",b.jpg" gives an empty string, and null imgs gives
	 * null.
	 */
	public String getFirstImageUrl() {
		String result = null;
		if (this.imgs == null) {
			result = null;
		} else {

			// 1.获取课程的第一张照片
			if (this.imgs.contains(",")) {
				// indexOf is at least 0 here and within the string, so substring(0, index) stays
				// in range.
				int index = this.imgs.indexOf(",");

				try {
					result = this.imgs.substring(0, index);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				result = this.imgs;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "Course [id=" + id + ", name=" + name + ", imgs=" + imgs
				+ ", startTime=" + startTime + ", totalPrice=" + totalPrice
				+ ", sectionPrice=" + sectionPrice + ", teachPrice="
				+ teachPrice + ", userName=" + userName + ", joinCnt="
				+ joinCnt + ", score=" + score + ", courseType=" + courseType
				+ ", bankId=" + bankId + "]";
	}

}
