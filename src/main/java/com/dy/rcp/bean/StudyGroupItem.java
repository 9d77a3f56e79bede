/*
 * Pairs a study group's name with a nested StudyGroupItemExt for its chat group. Both are plain
 * mutable properties, and toString embeds the nested object's own toString.
 */
package com.dy.rcp.bean;

public class StudyGroupItem {
	
	private String gname;
	
	private StudyGroupItemExt chatGrp;

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public StudyGroupItemExt getChatGrp() {
		return chatGrp;
	}

	public void setChatGrp(StudyGroupItemExt chatGrp) {
		this.chatGrp = chatGrp;
	}
	
	@Override
	public String toString() {
		return "StudyGroupItem [gname=" + gname + ", chatGrp=" + chatGrp + "]";
	}

}
