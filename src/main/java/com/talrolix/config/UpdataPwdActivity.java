/*
 * Lets the user change the password. Change checks the three fields against the password held in
 * ParentDate, then builds the form in initParms and posts it to change_password.php with handler
 * as the callback. handler closes the spinner and either shows a success dialog that returns to
 * ZZXYMainActivity or, for any code other than 0, a failure toast.
 */
package com.talrolix.config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.base.BaseActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ParentDate;
import com.talrolix.tools.Util;
import com.talrolix.zzxy.R;
import com.talrolix.zzxy.ZZXYMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码
 */
public class UpdataPwdActivity extends BaseActivity {

	private EditText old_pwd, new_pwd, sure_pwd;

	private String pwdUrl;

	private SharedPreferences sp;

	private ParentDate parentDate;

	private TextView title;
	/**
	 * 版本信息
	 */
	private TextView versionInfo;
	/**
	 * 正在修改...
	 */
	private ProgressDialog dialog;

	private List<NameValuePair> parms;

	/**
	 * dialog is created in Change right after the request is sent, and handler dismisses it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 0) {
				toLogPage();
			} else {
				Toast.makeText(UpdataPwdActivity.this, "修改失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updata_pwd);
		UpdataPwdInit();
	}

	public void UpdataPwdInit() {
		sp = getSharedPreferences("talrolix_userInfo", Context.MODE_PRIVATE);
		parentDate = getIntent().getParcelableExtra("userinfo");
		setParentDate(parentDate);
		// Endpoint is built from the server base returned by GetRequest.
		pwdUrl = GetRequest.getUrls(getApplicationContext()) + "change_password.php";
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		sure_pwd = (EditText) findViewById(R.id.sure_pwd);
		versionInfo = (TextView) findViewById(R.id.version_info);
		// Shows the stored version, or "2.23" when none is saved.
		versionInfo.setText("掌中学园V" + sp.getString("version", "2.23"));
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.change_pwd);
	}
	
	/**
	 * Reads the new password at send time; the student id is sent both as "id" and as
	 * "session_id".
	 */
	public void initParms() {
		parms = new ArrayList<NameValuePair>();
		BasicNameValuePair pwd = new BasicNameValuePair("password",
				new_pwd.getText().toString());
		BasicNameValuePair stuid = new BasicNameValuePair("id",
				parentDate.getStuId());
		BasicNameValuePair roleid = new BasicNameValuePair("role",
				parentDate.getRole());
		BasicNameValuePair sessionid = new BasicNameValuePair("session_id",
				parentDate.getStuId());
		parms.add(sessionid);
		parms.add(pwd);
		parms.add(stuid);
		parms.add(roleid);
	}

	public void Change(View view) {

		String pwdvalue = old_pwd.getText().toString();
		String newvalue = new_pwd.getText().toString();
		String surevalue = sure_pwd.getText().toString();
		// Checks run in order: old password matches the stored one, new equals confirmation and is
		// not empty, new differs from old. E.g. stored "abc", old "abc", new "x", confirm "y"
		// gives the mismatch alert.
		if (parentDate.getPassword().equals(pwdvalue)) {

			if (newvalue.equals(surevalue) && !"".equals(newvalue)) {
				if (pwdvalue.equals(newvalue)) {
					new AlertDialog.Builder(this).setTitle("提示")
							.setMessage("原密码和新密碼一致")
							.setPositiveButton("确定", null).show();
				} else {
					initParms();
					Util.PostRequest(pwdUrl, parms, handler, this);
					dialog = new ProgressDialog(this);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

					dialog.setMessage("请稍候...");
					dialog.setCancelable(false);
					dialog.show();
				}

			} else {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("确认密码与新密码不一致！")
						.setPositiveButton("确定", null).show();
			}
		} else {
			// An empty old password gets its own message; any other mismatch is reported as wrong.
			if (pwdvalue.equals("") || pwdvalue == null) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("原密码不能为空，请重新输入！")
						.setPositiveButton("确定", null).show();
			} else {
				new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("原密码错误，请重新输入！")
				.setPositiveButton("确定", null).show();
			}

		}

	}

	public void back(View view) {

		finish();
	}

	public void toLogPage() {

		new AlertDialog.Builder(this).setTitle("密码修改成功，请重新登录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								ZZXYMainActivity.class);
						// CLEAR_TOP removes activities above the main screen if it is already in
						// the stack, and finish closes this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}).show();
	}

}
