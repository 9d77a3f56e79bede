package com.dy.sso.view;

import com.dy.sso.bean.SSOHTTP;

/**
 * Receives the result of Dysso.login: onComplete after a login or registration, onCancel when the
 * pending login is abandoned.
 */
public interface SSOListener {
	void onComplete(SSOHTTP data);

	void onCancel();
}
