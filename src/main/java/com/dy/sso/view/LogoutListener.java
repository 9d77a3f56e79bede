package com.dy.sso.view;

/**
 * Subclass this to be told when Dysso.logout has cleared the session.
 */
public abstract class LogoutListener {
	public abstract void onLogout(String msg);
}
