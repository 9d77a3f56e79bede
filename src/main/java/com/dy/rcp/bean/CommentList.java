package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment or reply. A reply's pid is the tid of the comment it answers; replies are fetched
 * apart and attached here.
 */
public class CommentList {
	private int tid;
	private int topicId;
	private int pid;
	public String uName;
	/** "yyyy-MM-dd…"; the first 10 characters are shown. */
	public String time;
	public String msg;
	private CommentAttrs attrs;
	private List<CommentList> replys = new ArrayList<CommentList>();

	public int getTid() {
		return tid;
	}

	public int getTopicId() {
		return topicId;
	}

	public int getPid() {
		return pid;
	}

	public CommentAttrs getAttrs() {
		return attrs;
	}

	public List<CommentList> getReplys() {
		return replys;
	}

	public void setReplys(List<CommentList> replys) {
		this.replys = replys;
	}
}
