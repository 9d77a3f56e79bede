/*
 * Abstract callback with one method that receives a failure message string, which subclasses must
 * implement.
 */
package com.dy.sso.view;

public abstract class LoginFailListener {
	public abstract void onFail(String failMsg);
}
