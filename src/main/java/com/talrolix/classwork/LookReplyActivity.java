/*
 * Shows the replies to one assignment for a student or a teacher. The assignment id comes from the
 * "huifu_id" extra, the item from "itemData". initParms builds a POST that asks by send id for
 * students and by short-message id for other roles. The handler turns the reply array into rows,
 * shown in reverse order, and ends any pull-to-refresh. Tapping a row opens the reply screen with
 * that row's ids. Coming back with request code 0 reloads the list.
 */
package com.talrolix.classwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.adapter.LookReplyAdapter;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
import com.talrolix.view.RefreshableView;
import com.talrolix.zzxy.HuifuActivity;
import com.talrolix.zzxy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity directly, so it does not use BaseActivity's intent helpers or the ParentDate
 * state.
 */
public class LookReplyActivity extends Activity implements AdapterView.OnItemClickListener {
	private ItemData itemData;
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private LookReplyAdapter adapter;
	private ListView list;
	private TextView title; // 回复详情

	private List<NameValuePair> parms;
	private ProgressDialog dialog;
	private RefreshableView refreshableView;// ListView下拉刷新控件
	/**
	 * Read from the "huifu_id" extra; initParms sends it as the filter, and onItemClick passes it
	 * on unchanged.
	 */
	private String zuoye_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comprehensive);
		init();
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍后...");
		dialog.setCancelable(true);
		dialog.show();

	}

	public void init() {
		/*
		 * 教师和学生通用
		 */
		Intent it = getIntent();
		zuoye_id = it.getStringExtra("huifu_id");
		itemData = it.getParcelableExtra("itemData");
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.Look_reply);
		findViewById(R.id.newOne).setVisibility(View.GONE); // a replies list has nothing to create
		list = (ListView) findViewById(R.id.list_view);
		refreshableView = (RefreshableView) findViewById(R.id.noticelist);

		/*
		 * 初始化网络请求的数据信息，教师和学生通用，按信息ID过滤出全部回复
		 */
		initParms();
		Util.PostRequest(GetRequest.getItemUrl(this.getApplicationContext()),
				parms, handler, this);
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {

					@Override
					public void onRefresh() {

						Util.PostRequest(
								GetRequest.getItemUrl(getApplicationContext()),
								parms, handler, LookReplyActivity.this);
					}
				}, 0);

		// The grid id is also passed to the adapter, besides being sent as messages_type.
		adapter = new LookReplyAdapter(this, data, itemData.getGridId());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	private void initParms() {
		parms = new ArrayList<NameValuePair>();
		// infoId is a fixed value here, not the item's grid id that the other list screens send.
		BasicNameValuePair infoId = new BasicNameValuePair("infoId", "98");
		BasicNameValuePair role = new BasicNameValuePair("role",
				this.itemData.getRole()); // 0-学生；1-教师
		BasicNameValuePair zyID;
		// Role "0" (student) filters by send_messages_id; every other role filters by
		// short_messages_id, with the same id value.
		if (itemData.getRole().equals("0")) {
			// 在学生这边，只需要找到对应作业的id
			zyID = new BasicNameValuePair("send_messages_id", zuoye_id);
		} else {
			// 在老师或者其他角色的时候通过作业ID来查找对这份作业的回复
			zyID = new BasicNameValuePair("short_messages_id", zuoye_id);
		}
		// The item's grid id is sent as the message type.
		BasicNameValuePair msgtype = new BasicNameValuePair("messages_type",
				this.itemData.getGridId());
		parms.add(infoId);
		parms.add(role);
		parms.add(zyID);
		parms.add(msgtype);

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			// Every handled code ends the refresh; code 1 does so without a toast, and codes other
			// than 0, 1 and 274 only dismiss the spinner.
			if (msg.what == 0) {
				data.clear();
				JSONArray obj = (JSONArray) msg.obj;

				// Reversed like the other list screens: with four replies the rows come from
				// indexes 3, 2, 1 and 0.
				for (int i = obj.length() - 1; i >= 0; i--) {
					HashMap<String, Object> list = new HashMap<String, Object>();

					try {
						JSONObject e1 = obj.getJSONObject(i);

						list.put("message", e1.getString("content"));
						list.put("date", e1.getString("create_date"));
						// The row keeps send_messages_id under the key "zuoyebianhao", which
						// onItemClick reads back.
						list.put("zuoyebianhao",
								e1.getString("send_messages_id"));
						// 为了点进去详情界面而准备的
						list.put("short_messages_id",
								e1.getString("short_messages_id"));
						list.put("stu_id", e1.getString("students_id"));
						list.put("role", e1.getString("role"));
						list.put("students_name", e1.getString("students_name"));
						list.put("teachers_name", e1.getString("teachers_name"));
						data.add(list);

					} catch (JSONException e) {
						// Any missing field drops that whole reply, because data.add comes last in
						// the try block.
						e.printStackTrace();
					}

				}
				if (refreshableView != null) {
					refreshableView.finishRefreshing();
				}
				Log.e("datahjfdjghtik", ""+data);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				// 无数据时不提示
				if (refreshableView != null) {
					refreshableView.finishRefreshing();
				}
			} else if (msg.what == 274) {
				if (refreshableView != null) {
					refreshableView.finishRefreshing();
				}
				Toast.makeText(LookReplyActivity.this, R.string.wifi_remind,
						Toast.LENGTH_LONG).show();
			}
		};
	};

	public void back(View v) {

		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the item on together with the row's send, short-message and student ids, so the
		// reply screen can address that one reply.
		Intent intent = new Intent(LookReplyActivity.this, HuifuActivity.class);
		Bundle budle = new Bundle();
		budle.putParcelable("itemData", itemData);
		intent.putExtras(budle);
		// 这个是用于查看回复
		intent.putExtra("huifu_id", zuoye_id);

		intent.putExtra("send_messages_id", data.get(position).get("zuoyebianhao") + "");
		intent.putExtra("short_messages_id", data.get(position).get("short_messages_id") + "");
		intent.putExtra("students_id", data.get(position).get("stu_id") + "");
		// Request code 0 matches the single case in onActivityResult, which reloads the list.
		startActivityForResult(intent, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Rebuilds parms before posting, although zuoye_id and itemData have not changed since
			// init.
			initParms();
			Util.PostRequest(GetRequest.getItemUrl(this.getApplicationContext()),
					parms, handler, this);
			break;

		default:

			break;
		}
	}

}
