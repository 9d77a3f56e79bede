package com.dy.ebssdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's answer to one question, kept like the correct one in Analyze: a JSON text
 * [[{"content":..}],..] with one inner list per blank. remark is the marker's note.
 */
public class UserAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int qId;
	private String answer;
	private String remark = "";

	public int getqId() {
		return qId;
	}

	public String getRemark() {
		return remark;
	}

	/** Choice codes, one per letter: "AC" gives [A, C]; empty when unanswered. */
	public List<String> getFuckUserAns() {
		return parsed().getFuckCorrectAns();
	}

	/** One entry per blank; a short answer's whole text is entry 0. */
	public List<String> getFuckBlankUserAns() {
		return parsed().getFuckBlankCorrentAns();
	}

	private Analyze parsed() {
		Analyze a = new Analyze();
		a.setAnswer(answer);
		return a;
	}
}
