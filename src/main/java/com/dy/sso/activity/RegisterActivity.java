/*
 * Registration screen with a phone tab and an email tab, each with its own username and password
 * fields and its own show or hide password toggle. registerBtn validates the fields of the tab
 * selected by isMail and posts them to the registration address. On code 0, cback takes the token
 * from the Set-Cookie header, saves a UserInfo, broadcasts the token, hands the result to Dysso,
 * and finishes both any open login screen and this one. onCreate must run initLoading, because
 * cback dismisses the progressDialog it creates.
 */
package com.dy.sso.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "RegisterActivity";
	private EditText regUsr, regPwd, regUsr_email, regPwd_email;
	private Button regBtn;
	private LinearLayout phoneLayout, mailLayout, backLogin;
	private ImageView phoneImgLabel, topPhoneImg, topMailImg;
	private TextView topPhoneText, topMailText;
	/**
	 * Selects which tab's fields registerBtn reads; initView sets it to false so the phone tab is
	 * the default.
	 */
	private Boolean isMail;
	private RelativeLayout hidePwdLayout, hidePwdLayout_email;
	/**
	 * Each tap flips the flag. A tap while it is false switches the field to masked input, and a
	 * tap while it is true switches it to visible text.
	 */
	private Boolean showPassword = false, showPassword_email = false;
	private ImageView hidePwdImage, hidePwdImage_email;
	private View phoneLayout_f;
	private View emailLayout;
	private ProgressDialog progressDialog;
	private DataHelper dataHelper;
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			progressDialog.dismiss();
			Log.i(TAG, data);
			try {
				JSONObject json = new JSONObject(data);
				Gson gson = new Gson();
				if (json.getInt("code") == 0) {
					SsoDataUsr sso = gson.fromJson(json.getString("data"), new TypeToken<SsoDataUsr>() {
					}.getType());
					// Unlike login, the token comes from the response cookie rather than the JSON
					// body.
					String token = getCookie(res.getHeaders());
					UserInfo info = new UserInfo();
					info.setUserId(sso.getTid());
					info.setToken(token);
					info.setAttrs(gson.toJson(sso));
					if (dataHelper != null) {
						dataHelper.SaveUserInfo(info);
					}
					SSOHTTP http = new SSOHTTP();
					http.setToken(token);
					http.setUsr(sso);
					sendBroadCast(http);
					Dysso.HandleListener(http);
					// Closes the login screen underneath as well, so after registering the user
					// does not land back on it.
					if (LoginActivity.loginActivity != null) {
						LoginActivity.loginActivity.finish();
					}
					finish();
					Toast.makeText(RegisterActivity.this, "注册成功", 1).show();
				} else {
					Toast.makeText(RegisterActivity.this, json.getString("msg"), 1).show();
				}
			} catch (Exception e) {
				Toast.makeText(RegisterActivity.this, "注册失败，请稍后重试", 1).show();
				Log.i(TAG, e.getMessage());
				e.printStackTrace();
			}

		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			progressDialog.dismiss();
			Toast.makeText(RegisterActivity.this, "网络连接失败，请检测网络后重试", 1).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.toolbar);
		H.CTX = getApplicationContext();
		// Uses the application context here, whereas LoginActivity passes the activity itself.
		if (dataHelper == null) {
			dataHelper = new DataHelper(this.getApplicationContext());
		}
		initView();
		initLoading();
	}

	private void initView() {

		regUsr = (EditText) this.findViewById(R.id.regUsr);
		regPwd = (EditText) this.findViewById(R.id.regPwd);
		regUsr_email = (EditText) this.findViewById(R.id.regUsr_imail);
		regPwd_email = (EditText) this.findViewById(R.id.regPwd_email);
		regBtn = (Button) this.findViewById(R.id.registerUsr);
		phoneLayout = (LinearLayout) this.findViewById(R.id.phone_layout);
		mailLayout = (LinearLayout) this.findViewById(R.id.mail_layout);
		phoneImgLabel = (ImageView) this.findViewById(R.id.phone_imglabel);
		topPhoneImg = (ImageView) this.findViewById(R.id.top_phone_label);
		topMailImg = (ImageView) this.findViewById(R.id.top_mail_label);
		topPhoneText = (TextView) this.findViewById(R.id.top_phone_text);
		topMailText = (TextView) this.findViewById(R.id.top_mail_text);
		regBtn.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		mailLayout.setOnClickListener(this);
		// Starts on the phone tab; the tab styling from the layout is not changed until
		// changePhone or changeMail runs.
		isMail = false;
		phoneLayout.setFocusable(true);
		phoneLayout.setPressed(true);
		backLogin = (LinearLayout) this.findViewById(R.id.backLogin);// 返回键
		backLogin.setOnClickListener(this);
		hidePwdLayout = (RelativeLayout) this.findViewById(R.id.hidePwdLayout);
		hidePwdLayout.setOnClickListener(this);
		hidePwdImage = (ImageView) this.findViewById(R.id.hidePwdImg);

		hidePwdLayout_email = (RelativeLayout) this.findViewById(R.id.hidePwdLayout_email);
		hidePwdLayout_email.setOnClickListener(this);
		hidePwdImage_email = (ImageView) this.findViewById(R.id.hidePwdImg_email);

		phoneLayout_f = this.findViewById(R.id.phone_layout_f);
		emailLayout = this.findViewById(R.id.email_layout);
	}

	private void initLoading() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在注册，请稍等.....");
		progressDialog.setIndeterminate(false);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.registerUsr) {
			registerBtn();
		} else if (resId == R.id.backLogin) {
			this.finish();
		} else if (resId == R.id.hidePwdLayout) {
			showHidePwd();
		} else if (resId == R.id.phone_layout) {
			isMail = false;
			changePhone();
		} else if (resId == R.id.mail_layout) {
			isMail = true;
			changeMail();
		} else if (resId == R.id.hidePwdLayout_email) {
			showHidePwdEmail();
		}
	}

	private void showHidePwdEmail() {
		if (showPassword_email) {
			showPassword_email = showPassword_email ? false : true;
			regPwd_email.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			hidePwdImage_email.setBackgroundResource(R.drawable.sso_showpwd);
		} else {
			showPassword_email = showPassword_email ? false : true;
			// The sum equals a bitwise OR because the text class (1) and the password variation
			// (128) occupy different bits, giving 129.
			regPwd_email.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
			hidePwdImage_email.setBackgroundResource(R.drawable.sso_hidepwd);
		}
	}

	private void registerBtn() {
		String usr, pwd;

		if (isMail) {
			usr = regUsr_email.getText().toString().trim();
			pwd = regPwd_email.getText().toString().trim();
		} else {
			usr = regUsr.getText().toString().trim();
			pwd = regPwd.getText().toString().trim();
		}
		// Checks run in order: email or 11-digit mobile format for the active tab, then an empty
		// password, then length. Lengths 6 to 16 inclusive pass, so 5 characters are rejected and
		// 16 accepted. Only when every check passes is the dialog shown and the request sent.
		if (isMail && !Tools.isValidEmail(usr)) {
			Toast.makeText(RegisterActivity.this, "邮箱格式错误，请重新输入", 1).show();
		} else {
			if (!isMail && !Tools.isMobileNO(usr)) {
				Toast.makeText(RegisterActivity.this, "请输入11位手机号码", 1).show();
			} else {
				if (pwd.length() == 0) {
					Toast.makeText(RegisterActivity.this, "请输入密码", 1).show();
				} else if (pwd.length() < 6 || pwd.length() > 16) {
					// 验证密码长度输入
					Toast.makeText(RegisterActivity.this, "密码格式错误,请输入6-16位字符或数字", 1).show();
				} else {
					progressDialog.show();
					H.doPost(Config.RegAddr(), Args.A("usr", usr.trim()).A("pwd", pwd.trim()), cback);
				}
			}
		}
	}

	/**
	 * Mirror of changeMail: shows the phone form, hides the email form and swaps the tab
	 * backgrounds, icons and text colours; the caller sets isMail before calling.
	 */
	private void changePhone() {
		emailLayout.setVisibility(View.GONE);
		phoneLayout_f.setVisibility(View.VISIBLE);
		phoneImgLabel.setImageDrawable(getResources().getDrawable(R.drawable.sso_reg_phone_icon));
		phoneLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.sso_reg_topleft_bg_press));
		mailLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.sso_reg_topright_bg_normal));
		topMailImg.setImageDrawable(getResources().getDrawable(R.drawable.sso_reg_mail_normal));
		topMailText.setTextColor(getResources().getColor(R.color.reg_toptagtext_color));
		topPhoneImg.setImageDrawable(getResources().getDrawable(R.drawable.sso_reg_phone_press));
		topPhoneText.setTextColor(getResources().getColor(R.color.whiteBg));
	}

	private void changeMail() {
		phoneLayout_f.setVisibility(View.GONE);
		emailLayout.setVisibility(View.VISIBLE);
		mailLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.sso_reg_topright_bg_press));
		phoneLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.sso_reg_topleft_bg_normal));
		phoneImgLabel.setImageDrawable(getResources().getDrawable(R.drawable.sso_reg_mail_icon));
		topMailImg.setImageDrawable(getResources().getDrawable(R.drawable.sso_reg_mail_press));
		topMailText.setTextColor(getResources().getColor(R.color.whiteBg));
		topPhoneImg.setImageDrawable(getResources().getDrawable(R.drawable.sso_reg_phone_normal));
		topPhoneText.setTextColor(getResources().getColor(R.color.reg_toptagtext_color));
	}

	private void showHidePwd() {
		if (showPassword) {
			showPassword = showPassword ? false : true;
			regPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			hidePwdImage.setBackgroundResource(R.drawable.sso_showpwd);
		} else {
			showPassword = showPassword ? false : true;
			regPwd.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
			hidePwdImage.setBackgroundResource(R.drawable.sso_hidepwd);
		}
	}

	// 发送广播
	private void sendBroadCast(SSOHTTP data) {
		// Unlike the login broadcast, this carries only the token extra and no user data.
		Intent mIntent = new Intent("SSO");
		// 发送一般广播
		mIntent.putExtra("token", data.getToken());
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
	}

	// Token is the value of the first cookie in the Set-Cookie header
	private String getCookie(Map<String, String> info) {
		Log.i(TAG, "get cooke");
		String val = info.get("Set-Cookie");
		// Example: "sid=abc; Path=/" gives cookieKey "sid=abc". A header with no ';' makes
		// substring throw, and a missing header leaves val null; either exception reaches the
		// catch in cback.onSuccess.
		String cookieKey = val.substring(0, val.indexOf(";"));
		// A header that starts with ';' yields an empty cookieKey, and then an empty token is
		// returned.
		if (!cookieKey.equals("")) {
			String[] key = cookieKey.split("=");
			// Splitting at every '=' means "a=b=c" returns "b", and "sid=" leaves a one-element
			// array, so this index throws.
			return key[1];
		}
		return "";
	}
}
