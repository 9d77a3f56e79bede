/*
 * Groups an ExtraPaper and an ExtraRecord, each a public field that also has a getter and setter.
 */
package com.dy.rcp.bean;

public class Extra {

	public ExtraPaper paper;
	public ExtraRecord record;
	
	public ExtraPaper getPaper() {
		return paper;
	}
	public void setPaper(ExtraPaper paper) {
		this.paper = paper;
	}
	public ExtraRecord getRecord() {
		return record;
	}
	public void setRecord(ExtraRecord record) {
		this.record = record;
	}
	
}
