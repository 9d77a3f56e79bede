/*
 * Launch screen that posts the installed version name to the server and then moves on to
 * LogActivity. onCreate stores the version and sends the request. The reply arrives in handler,
 * which saves the answer code in preferences. It passes a VersionData only when the code offers an
 * update, then finishes this screen.
 */
package com.talrolix.zzxy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talrolix.base.BaseActivity;
import com.talrolix.tools.Util;
import com.talrolix.tools.VersionData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 启动页：检查版本后进入登录页。有新版本时把versionData交给登录页；
 * 修改密码后(CLEAR_TOP)重新进入时传autoId="1"，不用旧密码自动登录
 */
public class ZZXYMainActivity extends BaseActivity {
	private static final String VERSION_URL = "http://datacenter.example/version.php";
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("talrolix_userInfo", MODE_PRIVATE);
		// Stays "" if the package lookup fails, and that empty value is both stored and sent.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so "version" is saved before the request goes out.
		sp.edit().putString("version", version).commit();
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("version_number", version));
		parms.add(new BasicNameValuePair("android_ios", "1"));
		Util.PostRequest(VERSION_URL, parms, handler, this);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String code = "000";
			VersionData versionData = null;
			// A message counts as a reply only when what is 0. Any other what, or a reply without
			// retData, keeps code "000" and a null versionData.
			if (msg.what == 0) {
				JSONObject data = ((JSONObject) msg.obj).optJSONObject("retData");
				if (data != null) {
					code = data.optString("code", "000");
					if (code.equals("007")) {
						versionData = new VersionData(code, data.optString("contents"),
								data.optString("even_odds"), data.optString("url"));
					}
				}
			}
			sp.edit().putString("code", code).commit();
			Intent intent = new Intent(ZZXYMainActivity.this, LogActivity.class);
			// The extra is put even when null, so LogActivity receives a null versionData when no
			// update is offered.
			intent.putExtra("versionData", versionData);
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				intent.putExtra("autoId", "1");
			}
			startActivity(intent);
			// Finishing takes this screen off the back stack, so going back from the login screen
			// does not return here.
			finish();
		}
	};
}
