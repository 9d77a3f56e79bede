package com.dy.ebssdk.bean;

import java.io.Serializable;

/**
 * One choice of a question: its answer code (e.g. "A") and HTML text.
 */
public class QuestionOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String content;

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}
}
