package com.dy.sso.view;

/**
 * Subclass this to receive the server's answer to Dysso.checkToken.
 */
public abstract class TokenValidListener {
	public abstract void isOk();

	public abstract void notOk();
}
