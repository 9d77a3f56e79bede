/*
 * Login screen that posts the trimmed username and password to the configured login address and
 * handles the JSON reply in cback. On code 0 it builds a UserInfo from the returned token and
 * user. It broadcasts them locally under the action "SSO", saves them through DataHelper, hands
 * the result to Dysso and finishes; any other code shows the server's msg. A global layout
 * listener moves the logo while the soft keyboard is open. The static loginActivity reference lets
 * RegisterActivity close this screen after a successful registration.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at the instance being
	 * destroyed, so a newer instance's reference survives an older one's teardown.
	 */
	public static Activity loginActivity;
	public EditText username, password;
	public Context mContext;
	public Button loginBtn;
	public Intent m_intent;
	private View login_main_view;
	private RelativeLayout loginLogoRel, registerView;
	private ProgressDialog progressDialog;
	/**
	 * Last keyboard state the logo was placed for; it starts false, matching the centred layout.
	 */
	private boolean inputOpen;
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			progressDialog.dismiss();
			Toast toast = Toast.makeText(LoginActivity.this, "网络连接失败，请检查网络后重试", 1);
			toast.show();
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			Log.i(TAG, "success");
			progressDialog.dismiss();
			Gson gson = new Gson();
			JSONObject obj = new JSONObject(data);
			// Code 0 means success, and "data" then holds the SSOHTTP JSON; any other code shows
			// the server's "msg" text as it is.
			if (obj.getInt("code") == 0) {
				SSOHTTP http = gson.fromJson(obj.getString("data"), new TypeToken<SSOHTTP>() {
				}.getType());
				UserInfo info = new UserInfo();
				info.setUserId(http.getUsr().getTid());
				info.setToken(http.token);
				info.setAttrs(gson.toJson(http.getUsr()));

				// The token and user are broadcast before being saved, and saving is skipped if
				// dataHelper was never created.
				sendBroadCast(http);
				if (dataHelper != null) {
					dataHelper.SaveUserInfo(info);
				}
				Dysso.HandleListener(http);
				Toast toast = Toast.makeText(LoginActivity.this, "登录成功", 1);
				toast.show();
				finish();
			} else {
				// Moves focus to the password field so the user can retype it after a rejected
				// login.
				password.requestFocus();
				Toast toast = Toast.makeText(LoginActivity.this, obj.getString("msg"), 1);
				toast.show();
			}

		}
	};
	private DataHelper dataHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_activity);
		loginActivity = this;
		// The HTTP helper gets the application context before any request is posted from this
		// screen.
		H.CTX = getApplicationContext();
		login_main_view = this.findViewById(R.id.login_main_view);
		username = (EditText) this.findViewById(R.id.usr);
		password = (EditText) this.findViewById(R.id.pwd);
		loginBtn = (Button) this.findViewById(R.id.login);
		loginLogoRel = (RelativeLayout) findViewById(R.id.login_logo_rel);
		registerView = (RelativeLayout) this.findViewById(R.id.register);
		// Treat a large gap between root and content height as the soft keyboard being open
		login_main_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Example: with a root height of 1920 and a view height of 1100, dif is 820, which
				// is above 300 and counts as keyboard open.
				int dif = login_main_view.getRootView().getHeight() - login_main_view.getHeight();
				// Only a change moves the logo: setLayoutParams lays out again and calls this again.
				if ((dif > 300) == inputOpen) {
					return;
				}
				inputOpen = dif > 300;
				if (inputOpen) {
					openInput();
				} else {
					closeInput();
				}
			}
		});
		loginBtn.setOnClickListener(this);
		registerView.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登录，请稍等.....");
		progressDialog.setIndeterminate(false);
		if (dataHelper == null) {
			dataHelper = new DataHelper(this);
		}
	}

	public void openInput() {
		LinearLayout.LayoutParams rlParam = (LinearLayout.LayoutParams) loginLogoRel.getLayoutParams();
		// A negative top margin of 160 pixels pulls the logo upward while the keyboard takes
		// space; closeInput restores zero margins and centre gravity.
		rlParam.setMargins(0, -160, 0, 0);
		rlParam.gravity = Gravity.BOTTOM;
		loginLogoRel.setLayoutParams(rlParam);
	}

	public void closeInput() {
		LinearLayout.LayoutParams rlParam = (LinearLayout.LayoutParams) loginLogoRel.getLayoutParams();
		rlParam.setMargins(0, 0, 0, 0);
		rlParam.gravity = Gravity.CENTER;
		loginLogoRel.setLayoutParams(rlParam);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.login) {
			String usr = username.getText().toString().trim();
			String pwd = password.getText().toString().trim();
			// Both values are already trimmed, so input made only of spaces counts as empty and no
			// request is sent.
			if (usr.trim().length() != 0 && pwd.trim().length() != 0) {
				progressDialog.show();
				H.doPost(Config.LoginAddr() + "?&p=1", Args.A("usr", usr).A("pwd", pwd), cback);
			} else {
				Toast toast = Toast.makeText(this, "账号或密码不能为空", 1);
				toast.show();
			}
		} else if (resId == R.id.register) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
		}
	}

	// 发送广播
	private void sendBroadCast(SSOHTTP data) {
		Intent mIntent = new Intent("SSO");
		// 发送一般广播
		mIntent.putExtra("token", data.getToken());
		mIntent.putExtra("userData", new Gson().toJson(data.getUsr()));
		Log.i(TAG, "userData : " + new Gson().toJson(data.getUsr()).toString());
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets the shared Dysso.isShowing flag on every pause, not only when the screen
		// finishes.
		Dysso.isShowing = false;
	}

	@Override
	protected void onDestroy() {
		if (loginActivity == this) {
			loginActivity = null;
		}
		super.onDestroy();
	}

}
