package com.dy.ebssdk.bean;

import java.util.List;

/**
 * A titled group of questions of a paper.
 */
public class QuestionGrps {

	private String name;
	private List<Question> questions;

	public String getName() {
		return name;
	}

	public List<Question> getQuestions() {
		return questions;
	}
}
