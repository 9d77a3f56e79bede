package com.dy.ebssdk.bean;

import java.util.List;

/**
 * data of get-paper: the title and the question groups.
 */
public class PaperInfo {

	private String name;
	private List<QuestionGrps> qParse;

	public String getName() {
		return name;
	}

	public List<QuestionGrps> getqParse() {
		return qParse;
	}
}
