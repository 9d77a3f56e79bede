package com.dy.rcp.bean;

/**
 * The user's answer record of a test paper; answerIds is a comma-separated list of answer ids.
 */
public class ExtraRecord {
	private int id;
	private int bankId;
	private int p2bId;
	private String a_status;
	private String submitTime;
	private String answerIds;

	public int getId() {
		return id;
	}

	public int getBankId() {
		return bankId;
	}

	public int getP2bId() {
		return p2bId;
	}

	public String getA_status() {
		return a_status;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public String getAnswerIds() {
		return answerIds;
	}
}
