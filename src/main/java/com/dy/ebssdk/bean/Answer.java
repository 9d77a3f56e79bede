/*
 * Carries one answer record: tid, qid, answerOrder, content, status and time. Only getters are
 * declared, so no code in this class assigns the fields.
 */
package com.dy.ebssdk.bean;

/**
 * Title: Answer
 * Description: 答案实体类
 */
public class Answer {

	private int tid;
	private int qid;
	private int answerOrder;
	private String content;
	private String status;
	private String time;

	public int getTid() {
		return tid;
	}

	public int getQid() {
		return qid;
	}

	public int getAnswerOrder() {
		return answerOrder;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

}
