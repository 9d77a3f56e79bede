package com.dy.db;

/**
 * The signed-in user as DataHelper keeps it: user id, token and the user JSON.
 */
public class UserInfo {
	private int userId;
	private String token;
	private String attrs;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}
}
