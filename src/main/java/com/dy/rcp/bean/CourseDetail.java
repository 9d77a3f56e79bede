/*
 * Holds a course's detail view: name, images, start time, type list, bank id, teach price, user,
 * join count, score, a purchase flag and a list of uid/uname guide pairs.
 */
package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.List;

public class CourseDetail {
	
	/**
	 * allType uses C-style brackets, so it is a String[] while the other names on this line are
	 * plain Strings.
	 */
	private String name,imgs,startTime,allType[];
	private int bankId,teachPrice,user,joinCnt;
	private float score;
	private boolean hasUserPurchased;
	/**
	 * Starts as an empty ArrayList, so getGuideNames returns a list until setGuideNames is handed
	 * null.
	 */
	private List<GuideNames> guideNames = new ArrayList<GuideNames>();
	public int getUser() {
		return user;
	}

	public void setUser(int user) {
		this.user = user;
	}
	
	
	public int getBankId() {
		return bankId;
	}
	public String getStartTime() {
		return startTime;
	}
	public boolean isHasUserPurchased() {
		return hasUserPurchased;
	}
	public String getName() {
		return name;
	}
	public String getImgs() {
		return imgs;
	}
	public int getTeachPrice() {
		return teachPrice;
	}
	public String[] getAllType() {
		return allType;
	}
	public int getJoinCnt() {
		return joinCnt;
	}
	public float getScore() {
		return score;
	}
	public List<GuideNames> getGuideNames() {
		return guideNames;
	}
	public void setGuideNames(List<GuideNames> guideNames) {
		this.guideNames = guideNames;
	}



	/**
	 * Inner class, so each instance needs an enclosing CourseDetail. Its uid is a String even
	 * though user above is an int.
	 */
	public class GuideNames{
		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getUname() {
			return uname;
		}
		public void setUname(String uname) {
			this.uname = uname;
		}
		private String uid;
		private String uname;
	}
}
