package com.dy.sso.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.config.Config;
import com.dy.sso.view.LoginFailListener;
import com.dy.sso.view.LogoutListener;
import com.dy.sso.view.SSOListener;
import com.dy.sso.view.TokenValidListener;
import com.google.gson.Gson;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * Single sign-on entry: the session (token and user) lives in DataHelper's database, so every
 * static getter reads what the last login, registration or logout left there.
 */
public class Dysso {
	/** True while LoginActivity is up, so login() does not open it twice. */
	public static boolean isShowing = false;
	private static Dysso instance;
	private static Context ctx;
	private static DataHelper db;
	// Waits for the login that login() started.
	private static SSOListener listener;

	private Dysso() {
	}

	public static synchronized Dysso createInstance(Context context) {
		Context app = context.getApplicationContext();
		if (ctx != app) {
			if (db != null) {
				db.close();
			}
			ctx = app;
			db = new DataHelper(app);
		}
		if (instance == null) {
			instance = new Dysso();
		}
		return instance;
	}

	private static UserInfo user() {
		return db == null ? null : db.getUserInfo();
	}

	/** The session token, "" when logged out. */
	public static String getToken() {
		UserInfo u = user();
		return u == null || u.getToken() == null ? "" : u.getToken();
	}

	/** The user's tid, 0 when logged out. */
	public static int getUid() {
		UserInfo u = user();
		return u == null ? 0 : u.getUserId();
	}

	/** The user JSON, null when logged out. */
	public static String getUsrDataStr() {
		UserInfo u = user();
		return u == null ? null : u.getAttrs();
	}

	public static SsoDataUsr getUsrDataObj() {
		String s = getUsrDataStr();
		return s == null ? null : new Gson().fromJson(s, SsoDataUsr.class);
	}

	public static void closeDb() {
		if (db != null) {
			db.close();
		}
	}

	/** Called once a login or registration has stored the session: completes the pending login. */
	public static void HandleListener(SSOHTTP http) {
		SSOListener l = listener;
		listener = null;
		if (l != null) {
			l.onComplete(http);
		}
	}

	public boolean isSessionValid() {
		return getToken().length() > 0;
	}

	/** Opens LoginActivity; a login still pending from an earlier call counts as cancelled. */
	public void login(Activity act, SSOListener l) {
		if (listener != null && listener != l) {
			listener.onCancel();
		}
		listener = l;
		if (isShowing) {
			return;
		}
		isShowing = true;
		act.startActivity(new Intent(act, LoginActivity.class));
	}

	public void logout(LogoutListener l) {
		deleteToken();
		if (l != null) {
			l.onLogout("退出登录");
		}
	}

	public void deleteToken() {
		db.deleteToken();
	}

	/** Login without UI, handled as LoginActivity handles it; a refusal or failure goes to fail. */
	public void bgLogin(String usr, String pwd, final LoginFailListener fail) {
		H.doPost(Config.LoginAddr() + "?&p=1", Args.A("usr", usr).A("pwd", pwd), new HCallback.HCacheCallback() {
			@Override
			public void onSuccess(CBase c, HResp res, String data) throws Exception {
				JSONObject obj = new JSONObject(data);
				if (obj.getInt("code") != 0) {
					fail.onFail(obj.getString("msg"));
					return;
				}
				Gson gson = new Gson();
				SSOHTTP http = gson.fromJson(obj.getString("data"), SSOHTTP.class);
				String usrData = gson.toJson(http.getUsr());
				UserInfo info = new UserInfo();
				info.setUserId(http.getUsr().getTid());
				info.setToken(http.token);
				info.setAttrs(usrData);
				db.SaveUserInfo(info);
				Intent it = new Intent("SSO");
				it.putExtra("token", http.token);
				it.putExtra("userData", usrData);
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(it);
				HandleListener(http);
			}

			@Override
			public void onError(CBase c, String cache, Throwable err) throws Exception {
				fail.onFail(String.valueOf(err));
			}
		});
	}

	/** Asks the server whether the token still holds; code 1 (or 301, expired) means not. No answer, no call. */
	public void checkToken(final TokenValidListener l) {
		H.doGet(Config.getSrvAddr() + "sso/api/auth?m=C&token=" + getToken(), new HCallback.HCacheCallback() {
			@Override
			public void onSuccess(CBase c, HResp res, String data) throws Exception {
				int code = new JSONObject(data).getInt("code");
				if (code == 1 || code == 301) {
					l.notOk();
				} else {
					l.isOk();
				}
			}

			@Override
			public void onError(CBase c, String cache, Throwable err) throws Exception {
			}
		});
	}
}
