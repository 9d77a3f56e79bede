/*
 * Shows the logged-in user's study groups in a pull-to-refresh list. onCreate and every
 * pull-to-refresh run checkLogin, which either starts SSO login and loads once it completes, or
 * loads straight away. loadGroupInfo shows a cancellable progress dialog and POSTs the token. Its
 * callback parses the JSON into mStudyGroup and mData, then posts a message code to the handler,
 * which refreshes the adapter, toggles the empty view and hides the dialog. Between onResume and
 * onPause, local broadcasts make the adapter redraw.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.StudyGroup;
import com.dy.rcp.bean.StudyGroupItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.adapter.StudyGroupAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyGroupActivity extends BaseActivity {

	private static final Logger L = LoggerFactory
			.getLogger(StudyGroupActivity.class);

	private StudyGroupAdapter mAdapter;
	private Pull2RefreshListView mListView;

	private StudyGroup mStudyGroup;
	/**
	 * Written by the callback before it posts MSG_LOAD_SUCCESS; null means no groups, so the
	 * handler shows the empty view.
	 */
	private List<StudyGroupItem> mData;

	private ProgressDialog mProgressDialog;

	private RelativeLayout mBackBtn;

	private ViewStub mContentEmpty;

	private View mHeaderView;

	protected LocalBroadcastManager lbm;
	protected boolean registered;

	/**
	 * Codes the callback posts to the handler: a transport error, a successful parse, or a
	 * non-zero server code or parse failure.
	 */
	protected static final int MSG_LOAD_FAIL_NO_INTERNET = 0;
	protected static final int MSG_LOAD_SUCCESS = 1;
	protected static final int MSG_LOAD_FAIL = 2;

	/**
	 * Only parses the response and posts a code; all view changes are made in handler.
	 */
	private HCallback.HCacheCallback loadGroupInfoCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase arg0, String arg1, Throwable t)
				throws Exception {
			Message msg = new Message();
			msg.what = MSG_LOAD_FAIL_NO_INTERNET;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(CBase arg0, HResp arg1, String data)
				throws Exception {
			Message msg = new Message();
			try {
				L.debug("loadGroupInfoCallBack json : {}", data);
				JSONObject obj = new JSONObject(data);

				// Only code 0 counts as success; any other value becomes MSG_LOAD_FAIL.
				if (obj.getInt("code") == 0) {
					Gson gson = new Gson();
					// optString returns null when "data" is absent, and Gson turns a null string
					// into a null object, which leads to mData being null.
					mStudyGroup = gson.fromJson(obj.optString("data", null),
							StudyGroup.class);
					L.debug("mStudyGroup : {}", mStudyGroup);
					// An empty chat group list is treated like no group at all: mData becomes null
					// and the empty view is shown.
					if (mStudyGroup != null
							&& mStudyGroup.getChatGrp().size() > 0) {
						mData = mStudyGroup.getChatGrp();
					} else {
						mData = null;
					}
					msg.what = MSG_LOAD_SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg.what = MSG_LOAD_FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception here, such as malformed JSON or a missing "code", hides the dialog
				// and reports MSG_LOAD_FAIL.
				e.printStackTrace();
				hideProgressDialog();
				handler.sendEmptyMessage(MSG_LOAD_FAIL);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_FAIL_NO_INTERNET:// 获取网络数据失败
				Toast.makeText(getApplicationContext(), "请求失败，请检查网络！",
						Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				break;
			case MSG_LOAD_SUCCESS:
				// refresh receives null when there are no groups.
				mAdapter.refresh(mData);
				
				if (mData != null) {
					mContentEmpty.setVisibility(View.GONE);
				} else {
					// The first time a ViewStub is made visible, it inflates its layout.
					mContentEmpty.setVisibility(View.VISIBLE);
				}
				
				hideProgressDialog();
				break;
			case MSG_LOAD_FAIL:
				Toast.makeText(getApplicationContext(), "请求失败！",
						Toast.LENGTH_SHORT).show();
				// Only this branch closes the pull header here; the other paths rely on checkLogin
				// having already called onRefreshComplete.
				mListView.onRefreshComplete();
				hideProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	protected BroadcastReceiver srvs_change = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	protected BroadcastReceiver on_imc = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateMsgCount();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_group);

		lbm = LocalBroadcastManager.getInstance(this);

		initViews();
		initClick();
		checkLogin();
	}

	// 初始化
	@SuppressLint("InflateParams")
	private void initViews() {
		// Inflated with no parent and added as a header before setAdapter, which older ListView
		// versions require.
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.study_group_header, null);

		mBackBtn = (RelativeLayout) findViewById(R.id.titlebar_menu_bt_layout);
		mListView = (Pull2RefreshListView) findViewById(R.id.study_group_listview);
		mContentEmpty = (ViewStub) findViewById(R.id.study_group_content_empty_view);
		mListView.addHeaderView(mHeaderView);

		// Starts as an empty list so the adapter has non-null data until the first load finishes.
		mData = new ArrayList<StudyGroupItem>();
		mAdapter = new StudyGroupAdapter(StudyGroupActivity.this, mData);
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull repeats the full login check and reload, not just the request.
				checkLogin();
			}
		});
	}

	// 设置点击事件
	private void initClick() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initData() {
		loadGroupInfo();
	}

	private void checkLogin() {
		// 检查登陆，要求sso的session在有效期内
		Dysso sso = Dysso.createInstance(this);
		// On a cancelled login only a toast is shown and nothing is loaded.
		if (!sso.isSessionValid()) {
			// session invalid
			L.debug("session invalid!");
			L.debug("token : ***");
			mListView.onRefreshComplete();
			sso.login(this, new SSOListener() {

				@Override
				public void onComplete(SSOHTTP data) {
					initData();
				}

				@Override
				public void onCancel() {
					Toast.makeText(StudyGroupActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			mListView.onRefreshComplete();
			L.debug("session valid!");
			initData();
		}
	}

	private void loadGroupInfo() {
		// Each call replaces mProgressDialog, so hideProgressDialog can only dismiss the newest
		// dialog.
		createProgressDialog();

		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("token", Dysso.getToken()));

		H.doPost(Config.getStudyGroupURL(), args, loadGroupInfoCallBack);

		L.debug("study group request url : {}, token : ***",
				Config.getStudyGroupURL());
	}

	private void createProgressDialog() {
		// Cancelable, so Back closes the dialog while the request keeps running and its callback
		// still updates the list.
		mProgressDialog = ProgressDialog.show(this, "", " 加载中，请稍候... ",
				true, true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		// The registered flag stops a second registration if onResume runs twice without onPause.
		regRec();
		super.onResume();

		// Redraws on resume to pick up changes broadcast while the activity was paused.
		updateMsgCount();
	}

	@Override
	public void onPause() {
		unRegRec();
		super.onPause();
	}

	private void updateMsgCount() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void regRec() {
		if (!registered) {
			lbm.registerReceiver(srvs_change, new IntentFilter(
					"SRVS_CHANGE"));
			// The same receiver is registered under three separate filters, so any of the three
			// actions triggers updateMsgCount.
			lbm.registerReceiver(on_imc, new IntentFilter("ON_IMC"));
			lbm.registerReceiver(on_imc, new IntentFilter("ON_NMB"));
			lbm.registerReceiver(on_imc, new IntentFilter("ON_SME"));

			registered = true;
		}
	}

	private void unRegRec() {
		lbm.unregisterReceiver(srvs_change);
		lbm.unregisterReceiver(on_imc);
		lbm.unregisterReceiver(on_imc);
		lbm.unregisterReceiver(on_imc);

		// Reset so that the next onResume registers the receivers again.
		registered = false;
	}

}
