package com.dy.rcp.bean;

/**
 * A topic found for a course; its tid and isComment are read.
 */
public class TopicList extends Discuss {
	private static final long serialVersionUID = 1L;
}
