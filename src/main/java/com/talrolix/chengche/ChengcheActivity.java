/*
 * Shows a pull-to-refresh list of ride messages for the item passed in through the "itemData"
 * extra. init reads that item, builds the POST parameters once, and starts the first request while
 * a spinner dialog is shown. Each pull repeats the same request. The handler receives the result
 * codes, dismisses the spinner, ends the refresh and rebuilds the list from the "messages_content"
 * field. A title button opens the new-message screen when the item allows adding.
 */
package com.talrolix.chengche;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.adapter.ExpendseAdapter;
import com.talrolix.base.BaseActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
import com.talrolix.view.RefreshableView;
import com.talrolix.zzxy.NewOneActivity;
import com.talrolix.zzxy.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 乘车
 *
 */
public class ChengcheActivity extends BaseActivity {

	/**
	 * Built once in initParms and reused unchanged by the first load and by every pull-to-refresh.
	 */
	private List<NameValuePair> parms;
	private ProgressDialog dialog;
	private ExpendseAdapter busadpater;// 适配器对象
	private ListView buslv;// 列表数据展示
	private RefreshableView refreshableView;// ListView下拉刷新控件
	private TextView title;
	private TextView newBtn;// 新建
	private ItemData itemData;
	/**
	 * Owned by the adapter as well; the handler changes it in place, so it must never be replaced
	 * by a new list.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();// 要显示的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_comprehensive);
		init();

	}

	public void init() {
		// The launching screen must supply this extra; without it the getGridName call below
		// throws a NullPointerException.
		itemData = getIntent().getParcelableExtra("itemData");
		buslv = (ListView) findViewById(R.id.list_view);// 列表数据展示
		title = (TextView) findViewById(R.id.title);
		newBtn = (TextView) findViewById(R.id.newOne);
		refreshableView = (RefreshableView) findViewById(R.id.noticelist);// ListView下拉刷新控件
		title.setText(itemData.getGridName());
		busadpater = new ExpendseAdapter(this, data);// 直接获取数据
		buslv.setAdapter(busadpater);
		// Shows or hides the new button from the item's allowAdd flag.
		Util.isAllowadd(itemData.getAllowAdd(), newBtn);

		// Must run before the first PostRequest, which sends parms.
		initParms();
		Util.PostRequest(GetRequest.getItemUrl(this.getApplicationContext()),
				parms, handler, this);
		// The second argument, 0, is passed to RefreshableView together with the listener.
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {

					@Override
					public void onRefresh() {

						Util.PostRequest(GetRequest
								.getItemUrl(getApplicationContext()), parms,
								handler, ChengcheActivity.this);
					}
				}, 0);

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍后...");
		dialog.setCancelable(true);
		// The handler dismisses this dialog on every result code, and cancel is allowed, so the
		// user can close it if no response arrives.
		dialog.show();

	}

	private void initParms() {
		parms = new ArrayList<NameValuePair>();
		BasicNameValuePair infoId = new BasicNameValuePair("infoId",// 项目ID
				itemData.getGridId());

		BasicNameValuePair id = new BasicNameValuePair("id",// 学生/老师ID
				itemData.getStuId());
		BasicNameValuePair role = new BasicNameValuePair("role",// 角色
				itemData.getRole());

		BasicNameValuePair schools_id = new BasicNameValuePair("schools_id",// 学校ID
				itemData.getSchoolId());
		parms.add(infoId);
		parms.add(id);
		parms.add(role);
		parms.add(schools_id);
	}

	/**
	 * Code 0 carries a JSONArray in msg.obj; 274 shows the network reminder; any other code shows
	 * the no-data toast.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			if (refreshableView != null) {
				refreshableView.finishRefreshing();
			}
			if (msg.what == 0) {
				// Cleared first so a refresh replaces the rows instead of adding to them.
				data.clear();

				JSONArray obj = (JSONArray) msg.obj;
				// Walks the array backwards, so the last element is shown first; with three items
				// the rows come from indexes 2, 1 and 0.
				for (int i = obj.length() - 1; i >= 0; i--) {

					HashMap<String, Object> list = new HashMap<String, Object>();

					try {
						list.put("message", obj.getJSONObject(i).getString(
								"messages_content"));

						data.add(list);

					} catch (JSONException e) {
						// An element without "messages_content" is skipped and the other rows
						// still load.
						e.printStackTrace();
					}

				}
				busadpater.notifyDataSetChanged();

			} else if (msg.what == 274) {
				Toast.makeText(ChengcheActivity.this, R.string.wifi_remind,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ChengcheActivity.this, R.string.no_data,
						Toast.LENGTH_SHORT).show();
			}
		};

	};

	public void back(View v) {
		finish();
	}

	public void newOne(View v) {
		// Sends the current item to the create screen with request code 272.
		PutItemDataBundleForresult(ChengcheActivity.this, NewOneActivity.class,
				itemData, 272);
	}
}
