package com.dy.sso.bean;

/**
 * "data" of the login reply: the session token and the user.
 */
public class SSOHTTP {
	public String token;
	private SsoDataUsr usr;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public SsoDataUsr getUsr() {
		return usr;
	}

	public void setUsr(SsoDataUsr usr) {
		this.usr = usr;
	}
}
