/*
 * Holds an answer string and an analysis text for one item, and turns the answer into lists of
 * strings. The answer is a JSON array of arrays of objects that each have a content field. Both
 * parsers create a fresh Gson and a fresh list on each call, so the stored answer is never
 * changed, and a null or empty answer gives an empty list.
 */
package com.dy.ebssdk.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析答案类
 * 
 */
public class Analyze implements Serializable {

	private static final long serialVersionUID = 4250764405100594761L;
	private String answer;
	private String analyze;
	private int id;

	/**
	 * Gson target for each inner element; only content is read.
	 */
	@SuppressWarnings("unused")
	class Ans {
		public String content;
	}
	public List<String> getFuckCorrectAns() {
		List<String> correctAns;
		if (answer != null && !"".equals(answer)) {
			Gson g = new Gson();
			Log.i("AAAAA", answer);
			List<List<Ans>> anss = g.fromJson(answer,
					new TypeToken<List<List<Ans>>>() {
					}.getType());
			if (anss.size() == 0) {
				correctAns = new ArrayList<String>();
			} else {
				Ans con = anss.get(0).get(0);
				// Splits the first element's content into one-character strings, e.g. content
				// "ABD" gives ["A","B","D"].
				char[] s = con.content.toCharArray();
				correctAns = new ArrayList<String>();
				for (int i = 0; i < s.length; i++) {
					correctAns.add(String.valueOf(s[i]));
				}
			}
		} else {
			correctAns = new ArrayList<String>();
		}
		return correctAns;
	}

	public List<String> getFuckBlankCorrentAns() {
		List<String> correctAns;
		if (answer != null && !"".equals(answer)) {
			Gson g = new Gson();
			List<List<Ans>> anss = g.fromJson(answer,
					new TypeToken<List<List<Ans>>>() {
					}.getType());
			correctAns = new ArrayList<String>();
			// Adds one entry per outer array, taken from that array's first element, e.g.
			// [[{"content":"2"}],[{"content":"5"}]] gives ["2","5"].
			for (int i = 0; i < anss.size(); i++) {
				correctAns.add(anss.get(i).get(0).content);
			}
		} else {
			correctAns = new ArrayList<String>();
		}
		return correctAns;
	}

	/**
	 * @return the analyze
	 */
	public String getAnalyze() {
		return analyze;
	}

	/**
	 * @param analyze
	 *            the analyze to set
	 */
	public void setAnalyze(String analyze) {
		this.analyze = analyze;
	}

	/**
	 * @return the answer
	 */
	public String getAnswer() {
		return answer;
	}

	/**
	 * @param answer
	 *            the answer to set
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

}
