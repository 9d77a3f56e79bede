/*
 * Serializable record of a comment's text, its up count, and topicId, tid and pid.
 */
package com.dy.rcp.bean;

import java.io.Serializable;

public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String msg;
	private int up,topicId,tid,pid;
}
