/*
 * Holds a boxed Long study time that is null until set, so unboxing it to long would throw
 * NullPointerException.
 */
package com.dy.rcp.bean;

public class LearnTraceItem {

	private Long studyTime;

	public Long getStudyTime() {
		return studyTime;
	}


}
