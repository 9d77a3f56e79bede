/*
 * Bundles the paper and record parts of a paper's front matter, held in public fields that the
 * getters and setters also expose.
 */
package com.dy.ebssdk.bean;

import com.dy.rcp.bean.ExtraPaper;
import com.dy.rcp.bean.ExtraRecord;

/**
 * Title: Extra
 * Description:试卷前言类
 */
public class Extra {


    public ExtraPaper paper;  //paper对象，
    public ExtraRecord record;//record对象，
    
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
