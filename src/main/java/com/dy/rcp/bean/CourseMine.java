/*
 * Holds a course entry with ids, display text, a float process value, a status and a nested
 * CourseMineDetail of counts.
 */
package com.dy.rcp.bean;

public class CourseMine {
	private int bankId,cid,id,uid;		
	private String description,imgs,name;
	private float process;
	/**
	 * Null until setDetail is called, so any code that reads counts through getDetail has to
	 * handle that case.
	 */
	private CourseMineDetail detail;

	private String status;
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public CourseMineDetail getDetail() {
		return detail;
	}
	public void setDetail(CourseMineDetail detail) {
		this.detail = detail;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getBankId() {
		return bankId;
	}
	public int getCid() {
		return cid;
	}
	public String getDescription() {
		return description;
	}
	public int getId() {
		return id;
	}
	public String getImgs() {
		return imgs;
	}
	public String getName() {
		return name;
	}
	public float getProcess() {
		return process;
	}
	/**
	 * Prints the ids, the text and process, but leaves out status and detail.
	 */
	@Override
	public String toString() {
		return "CourseMine [bankId=" + bankId + ", cid=" + cid + ", description=" + description + ", id=" + id
				+ ", imgs=" + imgs + ", name=" + name + ", process=" + process + ", uid=" + uid + "]";
	}
}
