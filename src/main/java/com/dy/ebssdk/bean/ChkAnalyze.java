package com.dy.ebssdk.bean;

import java.util.List;

/**
 * data of chk-analyze: score, submit time (milliseconds, as text), status (N, REMARKING,
 * REMARKED), the analyses and the user's answers.
 */
public class ChkAnalyze {

	private String score;
	private String submitTime;
	private String status;
	private List<Analyze> analyze;
	private List<UserAnswer> answer;

	public String getScore() {
		return score;
	}

	public long getSubmitTime2() {
		return Long.parseLong(submitTime);
	}

	public List<Analyze> getAnalyze() {
		return analyze;
	}

	public List<UserAnswer> getAnswer() {
		return answer;
	}
}
