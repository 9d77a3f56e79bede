/*
 * Describes one course in a listing: an integer id plus strings for name, images, start time,
 * workload, guides, credit, several price parts and a total, owner, type, status and a purchase
 * flag. The class has only getters and never assigns a field itself. Every value except id stays
 * null until something outside the class fills it.
 */
package com.dy.rcp.bean;

public class SubCourse {
	private int id;// 课程Id
	private String name;// 课程名
	private String imgs;
	private String startTime;// 开始时间
	private String burden;// 学时
	private String burdenType;
	private String guide;
	private String guideNames;
	private String credit;
	/**
	 * Prices and hasUserPurchased are kept as strings, so callers must parse them before any
	 * arithmetic or boolean test, and an unset one is null rather than zero.
	 */
	private String totalPrice;
	private String sectionPrice;
	private String teachPrice;
	private String answerPrice;
	private String activityPrice;
	private String testPrice;
	private String user;
	private String userName;
	private String courseType;
	private String status;
	private String time;
	private String hasUserPurchased;

	public String getCourseType() {
		return courseType;
	}

	public int getId() {
		return id;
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

	public String getBurden() {
		return burden;
	}

	public String getBurdenType() {
		return burdenType;
	}

	public String getGuide() {
		return guide;
	}

	public String getGuideNames() {
		return guideNames;
	}

	public String getHasUserPurchased() { return hasUserPurchased;    }

	public String getCredit() {
		return credit;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getSectionPrice() {
		return sectionPrice;
	}

	public String getTeachPrice() {
		return teachPrice;
	}

	public String getAnswerPrice() {
		return answerPrice;
	}

	public String getActivityPrice() {
		return activityPrice;
	}

	public String getTestPrice() {
		return testPrice;
	}

	public String getUser() {
		return user;
	}

	public String getUserName() {
		return userName;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}
}
