/*
 * Holds a student's study profile for the help-teacher view: user info, course list, browse and
 * search records, and a guess-interest list. Members are plain getters and setters that store and
 * return objects by reference with no derived values, and toString joins all five fields.
 */
package com.dy.imsa.bean;

import java.util.List;

public class StudyInfoByHelp {

	private StudyInfo.UserInfo uInfo; // 个人信息

	private List<StudyInfo.StudyCourse> uCourse; // 个人课程列表

	private StudyInfo.BrowseRecords uBsLog; // 浏览记录

	private StudyInfo.SearchRecords uSearchLog; // 搜索记录
	
	private List<StudyInfo.GuessInterest> uGuss;  // 猜你喜欢

	public StudyInfo.UserInfo getuInfo() {
		return uInfo;
	}

	public void setuInfo(StudyInfo.UserInfo uInfo) {
		this.uInfo = uInfo;
	}

	public List<StudyInfo.StudyCourse> getuCourse() {
		return uCourse;
	}

	public void setuCourse(List<StudyInfo.StudyCourse> uCourse) {
		this.uCourse = uCourse;
	}

	public StudyInfo.BrowseRecords getuBsLog() {
		return uBsLog;
	}

	public void setuBsLog(StudyInfo.BrowseRecords uBsLog) {
		this.uBsLog = uBsLog;
	}

	public StudyInfo.SearchRecords getuSearchLog() {
		return uSearchLog;
	}

	public void setuSearchLog(StudyInfo.SearchRecords uSearchLog) {
		this.uSearchLog = uSearchLog;
	}

	public List<StudyInfo.GuessInterest> getuGuss() {
		return uGuss;
	}

	public void setuGuss(List<StudyInfo.GuessInterest> uGuss) {
		this.uGuss = uGuss;
	}

	@Override
	public String toString() {
		return "StudyInfoByHelp [uInfo=" + uInfo + ", uCourse=" + uCourse
				+ ", uBsLog=" + uBsLog + ", uSearchLog=" + uSearchLog
				+ ", uGuss=" + uGuss + "]";
	}

	
}
