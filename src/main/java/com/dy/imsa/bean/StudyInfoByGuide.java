/*
 * Holds a student's study profile as seen by a guide: user info, progress, progress chart points,
 * course and personal activity values kept as strings, trends, comments, style and course list.
 * Helpers derive view data from it: the activity values parsed and capped at MAX_DYNAMIC_PROGRESS,
 * the last seven chart points in their original order, and the course list without one given
 * course id. Lists are stored and returned by reference unless a helper builds a new one.
 */
package com.dy.imsa.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.util.TextUtils;

public class StudyInfoByGuide {

	private StudyInfo.UserInfo uInfo; // 个人信息

	private StudyInfo.StudyProgress uProgress; // 个人进度

	private List<StudyInfo.StudyProgressChartItem> duration; // 学习进度图列表

	private String cDynamic; // 课程动态

	private String uDynamic; // 个人动态

	private StudyInfo.StudyTrends trends; // 课程动态列表

	private StudyInfo.CourseComments cComment; // 课程评价列表

	private StudyInfo.UserEvaluation uStyle; // 个人风格图

	private List<StudyInfo.StudyCourse> uCourse; // 个人课程列表
	
	/**
	 * Upper limit applied by getUserDynamic and getCourseDynamic.
	 */
	public static final int MAX_DYNAMIC_PROGRESS = 100;

	public StudyInfo.UserInfo getuInfo() {
		return uInfo;
	}

	public void setuInfo(StudyInfo.UserInfo uInfo) {
		this.uInfo = uInfo;
	}

	public StudyInfo.StudyProgress getuProgress() {
		return uProgress;
	}

	public void setuProgress(StudyInfo.StudyProgress uProgress) {
		this.uProgress = uProgress;
	}

	public String getcDynamic() {
		return cDynamic;
	}

	public void setcDynamic(String cDynamic) {
		this.cDynamic = cDynamic;
	}

	public String getuDynamic() {
		return uDynamic;
	}

	public void setuDynamic(String uDynamic) {
		this.uDynamic = uDynamic;
	}

	public StudyInfo.StudyTrends getTrends() {
		return trends;
	}

	public void setTrends(StudyInfo.StudyTrends trends) {
		this.trends = trends;
	}

	public StudyInfo.CourseComments getcComment() {
		return cComment;
	}

	public void setcComment(StudyInfo.CourseComments cComment) {
		this.cComment = cComment;
	}

	public StudyInfo.UserEvaluation getuStyle() {
		return uStyle;
	}

	public void setuStyle(StudyInfo.UserEvaluation uStyle) {
		this.uStyle = uStyle;
	}

	public List<StudyInfo.StudyCourse> getuCourse() {
		return uCourse;
	}

	public void setuCourse(List<StudyInfo.StudyCourse> uCourse) {
		this.uCourse = uCourse;
	}

	public List<StudyInfo.StudyProgressChartItem> getDuration() {
		return duration;
	}

	public void setDuration(List<StudyInfo.StudyProgressChartItem> duration) {
		this.duration = duration;
	}

	public static int getMaxDynamicProgress() {
		return MAX_DYNAMIC_PROGRESS;
	}

	/**
	 * Copies the course list and removes only the first entry whose cid matches, so [A,B,A] with A
	 * gives [B,A]. With a null list or an empty or null cid, it returns the held list itself, so
	 * changes the caller makes to it also change this object.
	 */
	public List<StudyInfo.StudyCourse> getTaskCourse(String cid) {
		List<StudyInfo.StudyCourse> result;
		if (this.uCourse != null && !TextUtils.isEmpty(cid)) {
			result = new ArrayList<StudyInfo.StudyCourse>(this.uCourse);
			int findIndex = 0;
			boolean has = false;
			for (int i = 0; i < result.size(); i++) {
				if (cid.equals(result.get(i).getCid())) {
					findIndex = i;
					has = true;
					break;
				}
			}
			if (has) {
				result.remove(findIndex);
			}
		} else {
			result = this.uCourse;
		}
		return result;
	}

	/**
	 * Parses uDynamic and caps it, so "150" gives 100 and "42" gives 42. Null or non-numeric text
	 * gives 0 because the exception is swallowed, and negative values such as "-5" pass through
	 * unchanged.
	 */
	public int getUserDynamic() {

		int process = 0;
		try {
			// 动态百分比
			if (Integer.valueOf(getuDynamic()) > MAX_DYNAMIC_PROGRESS) {

				process = MAX_DYNAMIC_PROGRESS;

			} else {
				process = Integer.valueOf(getuDynamic());
			}
		} catch (Exception e) {
		}
		return process;
	}

	/**
	 * Same parsing and capping as getUserDynamic, applied to cDynamic.
	 */
	public int getCourseDynamic() {

		int process = 0;
		try {
			// 动态百分比
			if (Integer.valueOf(getcDynamic()) > MAX_DYNAMIC_PROGRESS) {

				process = MAX_DYNAMIC_PROGRESS;
			} else {
				process = Integer.valueOf(getcDynamic());
			}
		} catch (Exception e) {
		}

		return process;
	}

	/**
	 * Walks back from the end collecting at most seven points, then reverses them to restore the
	 * original order. For example, ten points at indices 0 to 9 give indices 3 through 9, and
	 * fewer than seven give them all. Null or empty duration returns null, not an empty list.
	 */
	public List<StudyInfo.StudyProgressChartItem> getLast7ChartItems() {

		List<StudyInfo.StudyProgressChartItem> result;
		if (this.getDuration() != null && this.getDuration().size() != 0) {

			result = new ArrayList<StudyInfo.StudyProgressChartItem>();
			for (int i = this.getDuration().size() - 1; i >= 0
					&& result.size() < 7; i--) {
				result.add(this.getDuration().get(i));
			}
			Collections.reverse(result);
		} else {
			result = null;
		}

		return result;
	}

	@Override
	public String toString() {
		return "StudyInfoByGuide [uInfo=" + uInfo + ", uProgress=" + uProgress
				+ ", duration=" + duration + ", cDynamic=" + cDynamic
				+ ", uDynamic=" + uDynamic + ", trends=" + trends
				+ ", cComment=" + cComment + ", uStyle=" + uStyle
				+ ", uCourse=" + uCourse + "]";
	}

}
