/*
 * Holds chapter, section and join counts with plain getters and setters; all three start at 0.
 */
package com.dy.rcp.bean;

public class CourseMineDetail {

	private int chapterCnt,sectionCnt,joinCount;
	public int getChapterCnt() {
		return chapterCnt;
	}
	public void setChapterCnt(int chapterCnt) {
		this.chapterCnt = chapterCnt;
	}
	public int getJoinCount() {
		return joinCount;
	}
	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}
	public int getSectionCnt() {
		return sectionCnt;
	}
	public void setSectionCnt(int sectionCnt) {
		this.sectionCnt = sectionCnt;
	}
}
