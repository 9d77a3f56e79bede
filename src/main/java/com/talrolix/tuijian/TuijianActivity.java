/*
 * Lists recommendation messages for one grid entry and opens a detail screen for the tapped one.
 * The ItemData extra supplies the request parameters, the title and the publish flag.
 * Util.PostRequest posts to the item URL and answers through handler, which rebuilds the shared
 * data list that backs the adapter. Pull-to-refresh repeats the same request with the same parms.
 * onCreate runs init, which already sends one request, and then sends another, so the list is
 * requested twice on start.
 */
package com.talrolix.tuijian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.adapter.ComprehensiveAdapter;
import com.talrolix.base.BaseActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
import com.talrolix.view.RefreshableView;
import com.talrolix.zzxy.NewOneActivity;
import com.talrolix.zzxy.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuijianActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ListView lv;
	private TextView newBtn;
	private RefreshableView refreshableView;
	private ProgressDialog dialog;
	private TextView title;
	private ItemData itemData;
	private ComprehensiveAdapter adapter;
	private List<NameValuePair> parms;
	/**
	 * Shared between handler and adapter; it is cleared and refilled in place so the adapter's
	 * reference stays valid.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	// 使用Handler机制，收线程运行信息
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (refreshableView != null) {
				refreshableView.finishRefreshing();
			}

			// handler runs on the main thread, so it only handles messages after init has returned
			// and dialog has been assigned.
			dialog.dismiss();
			// 用于判断handler发送来的信息
			if (msg.what == 0) {
				// 将信息转化为Json
				data.clear();
				// For what 0, msg.obj must be a JSONArray whose elements supply messages_content,
				// send_date and url.
				JSONArray obj = (JSONArray) msg.obj;
				for (int i = 0; i < obj.length(); i++) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					try {
						JSONObject object;

						object = obj.getJSONObject(i);

						map.put("message", object.getString("messages_content"));

						map.put("date", object.getString("send_date"));
						map.put("url", object.getString("url"));

						data.add(map);

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
			} else if (msg.what == 274) {
				Toast.makeText(TuijianActivity.this, R.string.wifi_remind,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(TuijianActivity.this, R.string.no_data,
						Toast.LENGTH_SHORT).show();
			}

		};
	};

	public void init() {
		// 接收传递的值
		itemData = getIntent().getParcelableExtra("itemData");

		// ListView
		lv = (ListView) findViewById(R.id.list_view);
		refreshableView = (RefreshableView) findViewById(R.id.noticelist);
		adapter = new ComprehensiveAdapter(this, data,
				itemData.getGridId());
		title = (TextView) findViewById(R.id.title);
		newBtn = (TextView) findViewById(R.id.newOne);

		lv.setAdapter(adapter);
		// listView条目点击事件
		lv.setOnItemClickListener(this);
		// 用于接收成功后返回到显示页面的标题
		title.setText(itemData.getGridName());
		// 判断是否可以发布
		Util.isAllowadd(itemData.getAllowAdd(), newBtn);
		// 联网，获得数据
		initParms();
		Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler,
				this);
		refreshableView
				.setOnRefreshListener(
						new RefreshableView.PullToRefreshListener() {
							@Override
							public void onRefresh() {
								Util.PostRequest(
										GetRequest
												.getItemUrl(getApplicationContext()),
										parms, handler, TuijianActivity.this);
							}
						}, 0);

		// 显示圆形进度条动画，直到获取到数据
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍后...");
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_comprehensive);
		init();
		initParms();

		Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler,
				this);
	}

	/** 
	 * 设置参数发送到服务器
	 */
	private void initParms() {
		// Builds a fresh list on each call; session_id and id both carry the student id, and
		// infoId carries the grid id.
		parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("session_id", itemData.getStuId()));
		parms.add(new BasicNameValuePair("infoId", itemData.getGridId()));
		parms.add(new BasicNameValuePair("id", itemData.getStuId()));
		parms.add(new BasicNameValuePair("role", itemData.getRole()));
		parms.add(new BasicNameValuePair("classes_id", itemData.getClassId()));
	}

	public void newOne(View view) {
		PutItemDataBundleForresult(this, NewOneActivity.class,
				itemData, 272);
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

	public void back(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, LookTuijianActivity.class);
		intent.putExtra("lookmark", itemData.getGridName());
		// The empty-string prefix turns the stored Object into a String, so a missing key gives
		// the text null.
		intent.putExtra("message_context", ""+data.get(position).get("message"));
		intent.putExtra("send_date", ""+data.get(position).get("date"));
		intent.putExtra("url", ""+data.get(position).get("url"));
		// Request code 272 is also the one newOne passes.
		startActivityForResult(intent, 272);
	}
}
