package com.dy.rcp.bean;

import java.util.List;

/**
 * One page of comments or replies.
 */
public class CommentData {
	public int pageNo;
	public int pageSize;
	private int total;
	private List<CommentList> list;

	public List<CommentList> getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}
}
