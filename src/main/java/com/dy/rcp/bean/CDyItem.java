/*
 * Carries one question thread as a serializable record: ids, author, vote counts, text, type,
 * status, four per-viewer flags, an image holder and a list of replies. Most scalar fields have
 * paired setters and getters, while the nested Attrs and ReplyContent types are mostly read-only.
 * toString prints every field except attrs, and it prints the replies through the list's own
 * toString.
 */
package com.dy.rcp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CDyItem implements Serializable {
	/**
	 * A fixed version id lets serialized instances be read back as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private int tid;
	private String key;
	private String name;
	private String tag;
	private int uid;
	private String uname;
	private int up;
	private int down;
	private String msg;
	private String type;					/*问题类型 0：普通 1：典型*/
	private int clicks;
	private int floorsCount;
	private String time;
	private String status;
	/**
	 * The four flags are boxed Boolean, so each one is null until it is set. Unboxing a null
	 * result from a getter into a boolean throws NullPointerException.
	 */
	private Boolean isComment;
	private Boolean isAccepted;
	private Boolean isUp;
	private Boolean isDown;
	private String ADD1;
	private Attrs attrs;
	/**
	 * Declared as the concrete ArrayList type. It is null until setComments is called, and until
	 * then toString prints comments=null.
	 */
	private ArrayList<ReplyContent> comments;
	public Boolean getIsDown() {
		return isDown;
	}
	public void setIsDown(Boolean isDown) {
		this.isDown = isDown;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public void setDown(int down) {
		this.down = down;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setClicks(int clicks) {
		this.clicks = clicks;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setIsComment(Boolean isComment) {
		this.isComment = isComment;
	}
	public void setIsAccepted(Boolean isAccepted) {
		this.isAccepted = isAccepted;
	}
	public void setADD1(String aDD1) {
		ADD1 = aDD1;
	}
	
	public void setAttrs(Attrs attrs) {
		this.attrs = attrs;
	}
	public void setComments(ArrayList<ReplyContent> comments) {
		this.comments = comments;
	}
	
	public Attrs getAttrs() {
		return attrs;
	}
	public void setFloorsCount(int floorsCount) {
		this.floorsCount = floorsCount;
	}
	public void setUp(int up) {
		this.up = up;
	}
	
	public void setIsUp(Boolean isUp) {
		this.isUp = isUp;
	}
	
	public String getKey() {
		return key;
	}
	public int getDown() {
		return down;
	}
	public String getType() {
		return type;
	}
	
	public int getClicks() {
		return clicks;
	}
	public String getStatus() {
		return status;
	}
	public Boolean getIsComment() {
		return isComment;
	}
	public Boolean getIsUp() {
		return isUp;
	}
	public String getADD1() {
		return ADD1;
	}
	public int getUp() {
		return up;
	}
	public int getTid() {
		return tid;
	}
	public int getUid() {
		return uid;
	}
	public Boolean getIsAccepted() {
		return isAccepted;
	}
	
	public String getName() {
		return name;
	}
	public String getTag() {
		return tag;
	}
	public String getUname() {
		return uname;
	}
	public int getFloorsCount() {
		return floorsCount;
	}
	public String getTime() {
		return time;
	}
	public String getMsg() {
		return msg;
	}
	public ArrayList<ReplyContent> getComments() {
		return comments;
	}
	@Override
	public String toString() {
		return "CDyItem [tid=" + tid + ", key=" + key + ", name=" + name
				+ ", tag=" + tag + ", uid=" + uid + ", uname=" + uname + ", up="
				+ up + ", down=" + down + ", msg=" + msg + ", type=" + type
				+ ", clicks=" + clicks + ", floorsCount=" + floorsCount
				+ ", time=" + time + ", status=" + status + ", isComment="
				+ isComment + ", isAccepted=" + isAccepted + ", isUp=" + isUp
				+ ", isDown=" + isDown + ", ADD1=" + ADD1 + ", comments="
				+ comments + "]";
	}
	/**
	 * Inner (non-static) class, so each instance is tied to an enclosing CDyItem, and serializing
	 * it also writes that outer object. It declares no serialVersionUID of its own, so one is
	 * computed from the class shape.
	 */
	public class Attrs implements Serializable {
		public String getIMG() {
			return IMG;
		}
		private String IMG;
	}
	/**
	 * Another inner class, holding one reply's msg, up count, uName and time.
	 */
	public class ReplyContent implements Serializable {
		private static final long serialVersionUID = 1L;
		private String msg;
		public String getMsg() {
			return msg;
		}
		public int getUp() {
			return up;
		}
		public String getuName() {
			return uName;
		}
		public String getTime() {
			return time;
		}
		/**
		 * The only mutator on a reply, so the up count can change after the reply is built.
		 */
		public void setUp(int up) {
			this.up = up;
		}
		private int up;
		private String uName;
		private String time;
	}
}
