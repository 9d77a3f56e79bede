/*
 * Runs a two-stage login screen. First, the typed username and chosen role are posted to an area
 * lookup. Its reply, a list of student entries, reaches handlers, which either takes the single
 * entry or asks the user to pick one. The chosen entry's request_url, id, area_id and EDB_name are
 * stored in fields, and PostThread then reads them to post the full credentials to that base
 * address. PostThread reports back to handler by message code. On success, handler saves
 * preferences, fills parentDate and opens WorkActivity, while authorityHandler separately loads
 * the role choices and updates the role icon.
 */
package com.talrolix.zzxy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sso.util.Dysso;
import com.dy.sso.view.LoginFailListener;
import com.talrolix.base.BaseActivity;
import com.talrolix.classwork.LookWorkWebviewActivity;
import com.talrolix.dialog.AuthorityDialog;
import com.talrolix.tools.MyHttpClient;
import com.talrolix.tools.ParentDate;
import com.talrolix.tools.Util;
import com.talrolix.tools.VersionData;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the role icon and the forgotten-password link; the three Handler
 * fields bring network replies back to the main thread.
 */
public class LogActivity extends BaseActivity implements View.OnClickListener {
	private VersionData versionData;
	private static final int DOWN_UPDATE = 0;
	private static final int DOWN_OVER = 1;
	/**
	 * Spinner created anew by each login() call and dismissed by handlers or handler when a reply
	 * arrives; some branches also set it to null.
	 */
	private ProgressDialog dialog;
	/**
	 * Holds the saved username, password, ISCHECK and ISAUTOLOGIN states, the role under
	 * "authority", EDB_NAME, REQUEST_URL, version and code.
	 */
	private SharedPreferences sp;
	/**
	 * Last array parsed by PostThread: the grid list on success, or the student list on code 004.
	 */
	JSONArray obj;
	private EditText name;
	private EditText pwd;
	private CheckBox remindPwd;
	private CheckBox autoLogin;
	private TextView where_edb;// 切换学校
	private TextView unremind_pwd;
	/**
	 * Written by PostThread on its worker thread: grid entries (id, gridPic, gridName, webPath,
	 * tradeIn, allowAdd) on success, or student choices (name, schools, id) on code 004; handler
	 * reads it after the message arrives.
	 */
	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	/**
	 * Entries from the area lookup, rebuilt on each code-0 reply; chooser item indexes map
	 * straight onto this list.
	 */
	ArrayList<HashMap<String, String>> twostu = new ArrayList<HashMap<String, String>>();
	/**
	 * Role choices (name, role) loaded by authorityHandler and handed to AuthorityDialog.
	 */
	ArrayList<HashMap<String, String>> roleList = new ArrayList<HashMap<String, String>>();
	/**
	 * Base address for PostThread, which appends login.php; it must be set from the chosen lookup
	 * entry before the thread starts.
	 */
	String request_url;
	/**
	 * Copied from the chosen lookup entry; on success area_id goes into parentDate and edb_name is
	 * saved as EDB_NAME.
	 */
	private String area_id, edb_name;
	Dysso sso;
	int handmsg = 1;
	private List<NameValuePair> parms;
	private int progress;
	private NotificationManager nm = null;
	private Notification nn = null;
	private RemoteViews view = null;
	/**
	 * Queried once in intiView for the list of roles.
	 */
	private String authorityUrl;
	private ImageView authority;
	/**
	 * Intent extra; auto login runs only when it is absent.
	 */
	private String autoId;
	/**
	 * Session data passed on after login: role, student id, area, user info, grid list and school
	 * details.
	 */
	private ParentDate parentDate; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_zzxy);

		intiView();
	}

	/**
	 * Wires the views, restores saved state and may log in at once: auto login runs only when
	 * remember-password and auto-login were both saved as on, the saved code is "000" and no
	 * autoId extra was passed.
	 */
	private void intiView() {
		parentDate = new ParentDate();
		Intent intent = getIntent();
		autoId = intent.getStringExtra("autoId");
		versionData = intent.getParcelableExtra("versionData");
		sp = getSharedPreferences("talrolix_userInfo", MODE_PRIVATE);

		authorityUrl = "http://datacenter.example/get_data.php?type=13";
		name = (EditText) findViewById(R.id.login_account);
		pwd = (EditText) findViewById(R.id.login_pwd);
		where_edb = (TextView) findViewById(R.id.where_edb);
		authority = (ImageView) findViewById(R.id.authority);
		unremind_pwd = (TextView) findViewById(R.id.unremind_pwd);
		remindPwd = (CheckBox) findViewById(R.id.remind_pwd);
		autoLogin = (CheckBox) findViewById(R.id.auto_login);
		// Each toggle is written to preferences immediately, so the next launch restores it even
		// if no login succeeds.
		remindPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// 监听记住密码多选框按钮事件
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (remindPwd.isChecked()) {
					System.out.println("记住密码已选中");
					sp.edit().putBoolean("ISCHECK", true).commit();

				} else {
					System.out.println("记住密码没有选中");
					sp.edit().putBoolean("ISCHECK", false).commit();
				}
			}
		});
		autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// 监听自动登录多选框事件
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (autoLogin.isChecked()) {
					sp.edit().putBoolean("ISAUTOLOGIN", true).commit();
				} else {
					sp.edit().putBoolean("ISAUTOLOGIN", false).commit();
				}
			}
		});

		unremind_pwd.setOnClickListener(this);
		authority.setOnClickListener(this);

		// The stored role chooses the icon: "0" or empty shows the parents image, and every other
		// value shows the teacher image.
		parentDate.setRole(sp.getString("authority", ""));
		if (parentDate.getRole().equals("0")) {
			authority.setImageResource(R.drawable.parents);
		} else if (parentDate.getRole().equals("1")) {
			authority.setImageResource(R.drawable.teacher);
		} else if (parentDate.getRole().equals("2")) {
			authority.setImageResource(R.drawable.teacher);
		} else if (parentDate.getRole().equals("")) {
			authority.setImageResource(R.drawable.parents);
		} else {
			authority.setImageResource(R.drawable.teacher);
		}
		where_edb.setText(sp.getString("EDB_NAME", ""));
		// The reply fills roleList in authorityHandler; it does not change the current role.
		Util.getRequest(authorityUrl, authorityHandler, LogActivity.this);// 获取身份

		// The update check runs only when the launching intent carried version data.
		if (versionData != null) {
			UpdataApp updata = new UpdataApp();
			updata.updataAPP(LogActivity.this, versionData);
		}

		// 初始化登录框的名称密码等信息
		name.setText(sp.getString("USER_NAME", ""));
		setEditTextCursorLocation(name);
		// 判断记住密码多选框的状态
		if (sp.getBoolean("ISCHECK", false)) {

			// 设置默认是记录密码状态
			remindPwd.setChecked(true);
			pwd.setText(sp.getString("PASSWORD", ""));
			setEditTextCursorLocation(pwd);
			// 判断自动登录多选框状态
			if (sp.getBoolean("ISAUTOLOGIN", false)) {
				autoLogin.setChecked(true);
				// A missing code defaults to "000", so it does not block auto login.
				if (sp.getString("code", "000").equals("000")) {
					if (autoId == null)
						// 登录
						login();
					else if (autoId.equals("1")) {

					}

				}

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 游标
	 * 
	 * @param editText
	 */
	public void setEditTextCursorLocation(EditText editText) {

		CharSequence text = editText.getText();

		// The text is normally an Editable, which is Spannable; other CharSequence types are left
		// as they are.
		if (text instanceof Spannable) {

			Spannable spanText = (Spannable) text;

			// Collapses the selection to the end, so a restored value is edited from its last
			// character.
			Selection.setSelection(spanText, text.length());

		}
	}

	/**
	 * 登录
	 * 
	 * @param v
	 */
	public void logging(View v) {
		// Ignores rapid repeat taps. With no stored role, the network is checked first and the
		// role defaults to "0"; with a role already set, login starts without that check.
		if (!Util.isFastDoubleClick()) {
			if (parentDate.getRole().equals("")) {
				if (Util.isNetworkAvailable(LogActivity.this)) {
					parentDate.setRole("0");
					login();
				} else
					Toast.makeText(LogActivity.this, R.string.wifi_remind,
							Toast.LENGTH_LONG).show();
			} else
				login();
		}
	}

	/**
	 * Shows a spinner that cannot be cancelled, then posts username and role to the area lookup;
	 * the spinner stays up until handlers or handler dismisses it.
	 */
	private void login() {
		dialog = new ProgressDialog(LogActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		dialog.setMessage("请稍候...");
		dialog.setCancelable(false);// 设置进度条是否可以按退回键取消
		dialog.show();
		initParms();
		Util.PostRequest("http://datacenter.example/login_area.php", parms,
				handlers, LogActivity.this);
	}

	/**
	 * Builds a fresh list on each call, so nothing carries over from an earlier attempt; the
	 * password is not sent at this stage, only in PostThread.
	 */
	private void initParms() {
		parms = new ArrayList<NameValuePair>();
		BasicNameValuePair iname = new BasicNameValuePair("username", name
				.getText().toString());

		BasicNameValuePair irole = new BasicNameValuePair("role",
				parentDate.getRole());
		parms.add(iname);
		parms.add(irole);

	}

	/**
	 * Handles the area lookup reply: what 0 carries a JSONArray of entries, 274 signals a network
	 * failure, and any other code carries a String message in obj.
	 */
	Handler handlers = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				twostu.clear();

				JSONArray array = (JSONArray) msg.obj;
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					try {
						// An element that is not an object throws here and is skipped, so twostu
						// can end up shorter than the array.
						JSONObject obj = array.getJSONObject(i);
						map.put("name", "" + obj.optString("students_name"));
						map.put("request_url", obj.optString("request_url"));
						map.put("id", obj.optString("id"));
						map.put("area_id", obj.optString("area_id"));
						map.put("EDB_name", obj.optString("EDB_name"));
                        
						twostu.add(map);
						Log.e("area_id:::::::", obj.optString("area_id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Branches on the array length; with exactly one entry its fields are copied
				// without asking, and any other count, including zero, goes to the chooser.
				if (array.length() == 1) {
					for (int j = 0; j < twostu.size(); j++) {
						request_url = twostu.get(j).get("request_url");
						parentDate.setStuId(twostu.get(j).get("id"));
						area_id = twostu.get(j).get("area_id");
						edb_name = twostu.get(j).get("EDB_name");

                    }
					new PostThread().start();
				} else {
					// Labels come from students_name in twostu order, so the clicked index picks
					// the matching entry.
					String mItems1[] = new String[twostu.size()];
					for (int i = 0; i < mItems1.length; i++) {
						mItems1[i] = twostu.get(i).get("name");
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							LogActivity.this);
					builder.setTitle("请选择您想了解孩子的信息");

					builder.setItems(mItems1, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									request_url = twostu.get(which).get("request_url");
									parentDate.setStuId(twostu.get(which).get("id"));
									area_id = twostu.get(which).get("area_id");
									edb_name = twostu.get(which).get("EDB_name");
									new PostThread().start();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									// This dismisses the progress spinner held in the field, not
									// the chooser, which closes on its own when a button is
									// pressed.
									dialog.dismiss();
									;
								}
							});
					builder.setCancelable(false);
					builder.create().show();
				}
			} else if (msg.what == 274) {
				dialog.dismiss();
				dialog = null;
				Toast.makeText(LogActivity.this, R.string.wifi_remind,
						Toast.LENGTH_SHORT).show();
			} else {
				dialog.dismiss();
				String retMessage = (String) msg.obj;
				Toast.makeText(LogActivity.this, retMessage, Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	/**
	 * Handles PostThread results on the main thread: 291 means success, 261 a student list to
	 * choose from, 262 a reply that failed JSON parsing, and 257, 259 or 260 a text message in
	 * obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				// Code 291 is only ever sent with obj "Y", so this branch always runs for it.
				if (msg.obj.equals("Y")) {

					H.CTX = getApplicationContext();
					sso = Dysso.createInstance(getApplicationContext());

					sso.bgLogin(name.getText().toString(), "123456",
							new LoginFailListener() {
								@Override
								public void onFail(String data) {
									Log.i("body", data);
								}
							});

					SharedPreferences.Editor editor = sp.edit();
					// The password is stored only while remember-password is checked; the
					// username, base address and school name are always stored.
					if (remindPwd.isChecked()) {
						editor.putString("PASSWORD", pwd.getText().toString());
					}
					editor.putString("USER_NAME", name.getText().toString());
					editor.putString("REQUEST_URL", request_url);
					editor.putString("EDB_NAME", edb_name);
					editor.commit();

					// At this point mylist holds the grid entries that PostThread parsed from the
					// success reply.
					parentDate.setGridList(mylist);
					parentDate.setArea_id(area_id);
					parentDate.setVersion(sp.getString("version",""));
					PutBundle(LogActivity.this,WorkActivity.class,parentDate);
					finish();
				}
				dialog.dismiss();
			} else if (msg.what == 261) {
				dialog.dismiss();
				String mItems[] = new String[mylist.size()];
				for (int i = 0; i < mItems.length; i++) {
					mItems[i] = mylist.get(i).get("name");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						LogActivity.this);
				builder.setTitle("请选择您想了解孩子的信息");

				builder.setItems(mItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						parentDate.setStuId(mylist.get(which).get("id"));
						new PostThread().start();

					}
				});

				builder.create().show();
			} else if (msg.what == 262) {
				dialog.dismiss();
				dialog = null;
				AlertDialog.Builder builder=new AlertDialog.Builder(LogActivity.this);
				builder.setTitle("该学校无板块，请与信息员联系！");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			} else {
				// Codes 257, 259 and 260 land here, with a String in obj.
				dialog.dismiss();
				dialog = null;
				Toast.makeText(LogActivity.this,
						"" + msg.obj, Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Posts the full login form on a worker thread and turns retCode into a message for handler:
	 * 000 becomes 291, 003 becomes 259, 004 becomes 261, and anything else becomes 260.
	 */
	public class PostThread extends Thread {
		public void run() {
			// input the name and pwd
			String uname = name.getText().toString();
			String upwd = pwd.getText().toString();
			DefaultHttpClient httpclient = MyHttpClient.getHttpClient();
			HttpPost httppost = new HttpPost(request_url + "login.php");
			ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
			BasicNameValuePair username = new BasicNameValuePair("username",
					uname);
			BasicNameValuePair password = new BasicNameValuePair("password",
					upwd);
			// This client always reports android_ios as "1".
			BasicNameValuePair ios = new BasicNameValuePair("android_ios", "1");
			BasicNameValuePair id = new BasicNameValuePair("id",
					parentDate.getStuId()); // stuid
			BasicNameValuePair version = new BasicNameValuePair("version_number",
					sp.getString("version", ""));// 版本号
			BasicNameValuePair iphoneModel = new BasicNameValuePair(
					"iphone_model", Build.MODEL);// 手机型号
			BasicNameValuePair iphoneSystem = new BasicNameValuePair(
					"iphone_system", Build.VERSION.RELEASE);// 手机系统版本
			Log.e("version::::::", version + "");
			BasicNameValuePair role = new BasicNameValuePair("role", parentDate.getRole());
			parms.add(username);
			Log.i("body", "上传参数=" + username + version);
			parms.add(password);
			parms.add(ios);
			parms.add(id);
			parms.add(version);
			parms.add(role);
			parms.add(iphoneModel);
			parms.add(iphoneSystem);
			String responseBody = "ERROR0";
			Message msg;
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parms, "UTF-8");
				httppost.setEntity(entity);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body for 2xx replies and throws otherwise;
				// those throws end in a 257 message.
				responseBody = (String) httpclient.execute(httppost,
						responseHandler);
				Log.i("test", "responseBody=" + responseBody);
				JSONObject json = new JSONObject(responseBody);
				// A body without retCode or retMessage throws JSONException and is reported as
				// 262.
				String retCode = json.getString("retCode");
				Log.i("test", "s=" + json.getString("retMessage"));
				msg = new Message();
				if (retCode.equals("000")) {
					msg.obj = "Y";
					JSONObject data = json.getJSONObject("retData");

					JSONObject o = data.optJSONObject("userInfo");
					// Each key of userInfo becomes one userItem/userContent pair, in the order
					// names() returns them.
					JSONArray array = o.names();
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						String userItem = array.get(i).toString();
						String userContent = o.optString(userItem);
						map.put("userItem", userItem);
						map.put("userContent", userContent);
						list.add(map);
					}
					parentDate.setUserInfos(list);
					obj = data.getJSONArray("grid");
					mylist.clear();
					for (int i = 0; i < obj.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject obj1 = obj.getJSONObject(i);
						// gridId is read as an int and stored as its decimal text, so 7 becomes
						// "7".
						map.put("id", "" + obj1.getInt("gridId"));
						map.put("gridPic", obj1.getString("gridPic"));
						map.put("gridName", obj1.getString("gridName"));
						map.put("webPath", obj1.getString("webPath"));
						map.put("tradeIn", obj1.getString("tradeIn"));
						map.put("allowAdd", obj1.getString("allowAdd"));
						mylist.add(map);
					}
					parentDate.setSchoolName(data.getString("schoolName"));
					parentDate.setSchoolId(data.getString("schools_id"));
					// These values from the reply overwrite what was sent, so after this
					// parentDate holds the server's id and role.
					parentDate.setStuId(data.getString("id"));
					parentDate.setClassId(data.getString("classes_id"));
					parentDate.setRole(data.getString("role"));
					parentDate.setMainName(data.getString("name"));
					parentDate.setUserName(name.getText().toString());
					Log.e("nameJdksjdfh::", name.getText().toString());
					parentDate.setPassword(pwd.getText().toString());
					// The what code is set only after every field has been parsed; a parse failure
					// partway through sends 262 instead, and mylist may then be partly filled.
					msg.what = 291;
				} else if (retCode.equals("003")) {
					msg.obj = json.getString("retMessage");
					msg.what = 259;
				} else if (retCode.equals("004")) {
					// Code 004 means the account has several students; the list is shown as a
					// chooser by handler.
					mylist.clear();
					obj = json.getJSONArray("retData");
					for (int i = 0; i < obj.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject obj1 = obj.getJSONObject(i);
						map.put("name", obj1.getString("name"));
						map.put("schools", obj1.getString("schools"));
						map.put("id", obj1.getString("id"));
						mylist.add(map);
					}
					msg.what = 261;
				} else {
					msg.what = 260;
					msg.obj = json.getString("retMessage");
				}
				handler.sendMessage(msg);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = 257;
				msg.obj = "当前无法访问网络！";
				handler.sendMessage(msg);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = 257;
				msg.obj = "当前无法访问网络！";
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				Message msg1 = new Message();
				msg1.what = 257;
				msg1.obj = "当前无法访问网络！";
				handler.sendMessage(msg1);
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg1 = new Message();
				msg1.what = 262;
				msg1.obj = "该学校无板块，请与信息员联系！";
				handler.sendMessage(msg1);
			}
		}
	}

	/**
	 * 监听back返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back sends the whole task to the background instead of finishing, so the login screen
		// stays alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			moveTaskToBack(true); // 后台运行
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authority:
			// 判断网络状态并提示
			if (Util.isNetworkAvailable(LogActivity.this)) {
				// The dialog gets roleList and authorityHandler, whose 546 branch applies a chosen
				// role.
				AuthorityDialog dialog = new AuthorityDialog(LogActivity.this,
						roleList, authorityHandler);
				dialog.show();
			} else {
				Toast.makeText(LogActivity.this, R.string.wifi_remind,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.unremind_pwd:
			Intent intent = new Intent(LogActivity.this,
					LookWorkWebviewActivity.class);
			intent.putExtra("pwd", "000");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取身份信息
	 */
	Handler authorityHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// Code 0 carries the role list requested in intiView; an entry without a role field
			// throws in getString and is skipped.
			if (msg.what == 0) {
				roleList.clear();
				JSONArray array = (JSONArray) msg.obj;
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					try {
						JSONObject obj = array.getJSONObject(i);
						map.put("name", "" + obj.optString("name"));
						map.put("role", obj.getString("role"));
						roleList.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("roleList::::::", roleList + "");
			} else if (msg.what == 546) {
				// The new role is kept only in parentDate and is not written to preferences here;
				// the icon follows the same rule as in intiView.
				parentDate.setRole((String) msg.obj);
				if (parentDate.getRole().equals("0")) {
					authority.setImageResource(R.drawable.parents);
				} else if (parentDate.getRole().equals("1")) {
					authority.setImageResource(R.drawable.teacher);
				} else if (parentDate.getRole().equals("2")) {
					authority.setImageResource(R.drawable.teacher);
				} else if (parentDate.getRole().equals("")) {
					authority.setImageResource(R.drawable.parents);
				} else {
					authority.setImageResource(R.drawable.teacher);
				}
			} else {
				// Any other code is treated as a network failure.
				Toast.makeText(LogActivity.this, R.string.wifi_remind,
						Toast.LENGTH_LONG).show();
			}
		};
	};

}
