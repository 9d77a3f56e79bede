package com.dy.ebssdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One question of a paper (get-paper). Type 10 single choice, 20 multiple choice, 30 judgement, 35
 * blanks ("___" in desc), 40 short answer, 70 unlabelled choice. The analysis and the user's answer
 * are attached later, so both start empty.
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int p2qId;
	private int type;
	private int seq;
	private float score;
	private String qGrp;
	private String desc;
	private List<QuestionOption> options;
	private Analyze analyze = new Analyze();
	private UserAnswer answers = new UserAnswer();

	public int getId() {
		return id;
	}

	public int getP2qId() {
		return p2qId;
	}

	public int getType() {
		return type;
	}

	public int getSeq() {
		return seq;
	}

	public float getScore() {
		return score;
	}

	public String getqGrp() {
		return qGrp;
	}

	public String getDesc() {
		return desc;
	}

	public List<QuestionOption> getOptions() {
		return options;
	}

	public Analyze getAnalyze() {
		return analyze;
	}

	public void setAnalyze(Analyze analyze) {
		this.analyze = analyze;
	}

	public UserAnswer getAnswers() {
		return answers;
	}

	public void setAnswers(UserAnswer answers) {
		this.answers = answers;
	}
}
