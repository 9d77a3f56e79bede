/*
 * Per-question state for the user's answer sheet: identifiers, score, type and sequence, whether
 * the question was answered or judged right, and two answer lists. Fields are public and also have
 * getters and setters, so either path reads the same value.
 */
package com.dy.ebssdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: AnswerCard
 * Description: 用户回答列表类
 */
public class AnswerCard {
	public String gid;
	public String gType;
	public float score;//题目分数
	public int qType;//题目类型
	public boolean isAnswered = false;
	public int qid;
	public int paper2qId;
	public int qSeq;
	/**
	 * Both flags start false; isRight has no getter or setter and is read or written only through
	 * the field.
	 */
	public boolean isRight = false;
	/**abs为1则为主观提，为0则为客观题*/
	public int abs;
	/** 用户答案集合 */
	//课本答案
	public List<String> answerList = new ArrayList<String>();

	/** 用户手填答案 */
	public List<String> ranswerList = new ArrayList<String>();

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public List<String> getAnswerList() {
		return answerList;
	}

	/**
	 * Replaces the list reference rather than copying its items. Both lists start empty, so they
	 * are never null unless a setter passes null.
	 */
	public void setAnswerList(List<String> answerList) {
		this.answerList = answerList;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getqType() {
		return qType;
	}

	public void setqType(int qType) {
		this.qType = qType;
	}

	public boolean isAnswered() {
		return isAnswered;
	}

	public String getgType() {
		return gType;
	}

	public void setgType(String gType) {
		this.gType = gType;
	}

	public void setAnswered(boolean isAnswered) {
		this.isAnswered = isAnswered;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public int getPaper2qId() {
		return paper2qId;
	}

	public void setPaper2qId(int paper2qId) {
		this.paper2qId = paper2qId;
	}

	public int getqSeq() {
		return qSeq;
	}

	public void setqSeq(int qSeq) {
		this.qSeq = qSeq;
	}

	public List<String> getRanswerList() {
		return ranswerList;
	}

	public void setRanswerList(List<String> ranswerList) {
		this.ranswerList = ranswerList;
	}

	public int getAbs() {
		return abs;
	}

	public void setAbs(int abs) {
		this.abs = abs;
	}
	
}
