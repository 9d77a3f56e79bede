package com.dy.rcp.bean;

import java.util.List;

/**
 * The user's info with the chat groups the user belongs to.
 */
public class StudyGroup {
	private List<StudyGroupItem> chatGrp;

	public List<StudyGroupItem> getChatGrp() {
		return chatGrp;
	}

	@Override
	public String toString() {
		return "StudyGroup [chatGrp=" + chatGrp + "]";
	}
}
