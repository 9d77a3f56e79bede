package com.dy.sso.bean;

import com.dy.imsa.bean.SsoDataUsrAttrs;

import java.util.List;

/**
 * The signed-in user as the SSO server sends it ("usr" of the login reply, "data" of the register
 * reply). Stored as JSON and read again by IM as com.dy.imsa.bean.SsoDataUsr.
 */
public class SsoDataUsr {
	private int tid;
	private String usr;
	private List<SsoDataUsrAttrs> attrs;

	public int getTid() {
		return tid;
	}

	public String getUsr() {
		return usr;
	}

	public List<SsoDataUsrAttrs> getAttrs() {
		return attrs;
	}
}
