package com.dy.rcp.bean;

import java.util.List;

/**
 * The topics found for a course; the first holds its comments.
 */
public class TopicData {
	private List<TopicList> list;

	public List<TopicList> getList() {
		return list;
	}
}
