/*
 * Carries one reply in a discussion as a serializable record: ids, topic link, pid, text, vote
 * counts and flags, receiver, floor number, acceptance value, time, status, topic and
 * previous-comment names, and attrs. ADD1 has only a getter, so it stays null within this class.
 * setUp and setDown are each overloaded, once for the int counts and once for the boolean flags.
 */
package com.dy.rcp.bean;

import java.io.Serializable;

public class DiscussDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private int tid;
	private int topicId;
	private int pid;
	private String msg;
	private int up;
	private int down;
	private int uid;
	public void setTid(int tid) {
		this.tid = tid;
	}
	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}
	public void setUp(int up) {
		this.up = up;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setuName(String uName) {
		this.uName = uName;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}
	/**
	 * Fields are declared after the methods that use them. Java allows this, so their position in
	 * the file has no effect.
	 */
	private String uName;
	
	
	
	private boolean isUp;
	private boolean isDown;
	
	
	
	
	public boolean isUp() {
		return isUp;
	}
	/**
	 * Overload of setUp: setUp(true) updates the isUp flag, while setUp(2) updates the up count.
	 */
	public void setUp(boolean isUp) {
		this.isUp = isUp;
	}
	public boolean isDown() {
		return isDown;
	}
	/**
	 * Overload of setDown: setDown(true) updates the isDown flag, while setDown(4) updates the
	 * down count.
	 */
	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}
	public int getTid() {
		return tid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public void setDown(int down) {
		this.down = down;
	}
	public void setRecieverId(int recieverId) {
		this.recieverId = recieverId;
	}
	public void setRecieverName(String recieverName) {
		this.recieverName = recieverName;
	}
	public void setFloorNo(int floorNo) {
		this.floorNo = floorNo;
	}
	/**
	 * accepted is an int here, not a boolean as in Discuss, so callers compare a number instead of
	 * testing a flag.
	 */
	public void setAccepted(int accepted) {
		this.accepted = accepted;
	}

	public void setPre_commment_name(String pre_commment_name) {
		this.pre_commment_name = pre_commment_name;
	}
	/**
	 * attrs is typed Object, so any value can be stored here, and callers have to cast what
	 * getAttrs returns.
	 */
	public void setAttrs(Object attrs) {
		this.attrs = attrs;
	}
	private int recieverId;
	private String recieverName;
	private int floorNo;
	private int accepted;
	private String time;
	private String status;
	private String ADD1;
	private String topic_name;
	private String pre_commment_name;
	private Object attrs;
	
	public int getTopicId() {
		return topicId;
	}
	public int getPid() {
		return pid;
	}
	public String getMsg() {
		return msg;
	}
	public int getUp() {
		return up;
	}
	public int getDown() {
		return down;
	}
	public int getUid() {
		return uid;
	}
	public String getuName() {
		return uName;
	}
	public int getRecieverId() {
		return recieverId;
	}
	public String getRecieverName() {
		return recieverName;
	}
	public int getFloorNo() {
		return floorNo;
	}
	public int getAccepted() {
		return accepted;
	}
	public String getTime() {
		return time;
	}
	public String getStatus() {
		return status;
	}
	public String getADD1() {
		return ADD1;
	}
	public String getTopic_name() {
		return topic_name;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getPre_commment_name() {
		return pre_commment_name;
	}
	public Object getAttrs() {
		return attrs;
	}

	
	 @Override
	 public String toString() {
	        return "DiscussDetail [tid=" + tid + ", topicId=" + topicId + ", pid="
	                + pid + ", msg=" + msg + ", up=" + up + ", down=" + down
	                + ", uid=" + uid + ", uName=" + uName + ", recieverId="
	                + recieverId + ", recieverName=" + recieverName + ", floorNo="
	                + floorNo + ", accepted=" + accepted + ", time=" + time
	                + ", status=" + status + ", ADD1=" + ADD1 + ", topic_name="
	                + topic_name + ", pre_commment_name=" + pre_commment_name
	                + ", attrs=" + attrs + "]";
	    }
}
