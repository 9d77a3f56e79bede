/*
 * Describes a course class through public fields and supplies Gson type tokens for a CRes wrapping
 * one CourseClassBean and for a CRes wrapping a List of them.
 */
package com.dy.rcp.bean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class CourseClassBean extends CRes.BaseRes<CourseClassBean> {

	public float burden;
	public int user;
	public int chapterCnt;
	public int sectionCnt;
	public int paperCnt;
	public int bankId;
	public String guide;
	public int joinCnt;
	public String time;
	public String name;
	public String startTime;
	public int totalPrice;
	public int sectionPrice;
	public int answerPrice;
	public int testPrice;
	public int activityPrice;
	public int teachPrice;
	public int id;
	public float score;
	public String status;
	public String userName;
	public String imgs;
	public String courseType;
	public float credit;
	
	@Override
	public TypeToken<CRes<CourseClassBean>> createToken() {
		return new TypeToken<CRes<CourseClassBean>>(){};
	}

	@Override
	public TypeToken<CRes<List<CourseClassBean>>> createTokenL() {
		return new TypeToken<CRes<List<CourseClassBean>>>(){};
	}
	
}
