/*
 * Lists class assignments for a student or a teacher and lets the user add one or open one. The
 * item from the "itemData" extra decides the title, whether the add button shows and which
 * parameters go into the POST. The handler fills the shared list from the JSON reply. Each row
 * keeps the content, date, id and url that the detail screen needs. The list is requested again on
 * every pull, and on every return from the create or detail screen.
 */
package com.talrolix.classwork;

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

import com.talrolix.adapter.ClassWorkAdapter;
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

/*
 * 学生主页的 班级作业和教师主页的发布作业只是提供权限，根据item中的allowAdd决定
 * 布局界面是同一个，都是可以新建及查看作业详情
 */
public class ClassWorkActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code for the create screen; the detail screen uses 272, and onActivityResult reloads
	 * for both.
	 */
	private static final int NEWCCLASSWORK = 0;
	public ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	ListView lv;
	TextView wnew;// 标题的按钮
	private ClassWorkAdapter adapter;
	private ProgressDialog dialog;
	private RefreshableView refreshableView;
	private TextView title;
	private ItemData itemData;
	private List<NameValuePair> parms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comprehensive);

		init();
		// init must run first because it builds parms; the request then sends those parameters.
		Util.PostRequest(GetRequest.getItemUrl(this.getApplicationContext()), parms, handler, this);
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍后...");
		dialog.setCancelable(true);
		dialog.show();

	}
	
	public void init(){
		itemData = getIntent().getParcelableExtra("itemData");
		title = (TextView) findViewById(R.id.title);
		wnew = (TextView) findViewById(R.id.newOne);// 标题的按钮
		refreshableView = (RefreshableView) findViewById(R.id.noticelist);
		lv = (ListView) findViewById(R.id.list_view);
		title.setText(itemData.getGridName());
		Util.isAllowadd(itemData.getAllowAdd(), wnew);

		adapter = new ClassWorkAdapter(this, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);// 实现条目的点击
		// Only for role "1" (teacher) is teachers_id added, set to the same id that is sent as
		// "id".
		intnParms();// 实现派发作业的基本属性（正常数据类）---学生或者教师角色的参数
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler, ClassWorkActivity.this);
			}
		}, 0);
	}

	/* 实现派发作业的基本属性(正常数据类) */
	public void intnParms() {
		parms = new ArrayList<NameValuePair>();
		BasicNameValuePair infoId = new BasicNameValuePair("infoId",// 项目ID
				itemData.getGridId()); // 完成各参数信息
		BasicNameValuePair id = new BasicNameValuePair("id", itemData.getStuId());// 学生id
		BasicNameValuePair role = new BasicNameValuePair("role", itemData.getRole());// 角色
		// The role must be non-null, or equals throws; any role other than "1" is treated as a
		// student.
		if (itemData.getRole().equals("1")) { // 如果是教师，要获取本教师的作业
			BasicNameValuePair teachers_id = new BasicNameValuePair("teachers_id", itemData.getStuId());// 老师ID
			parms.add(teachers_id);
		}
		// teachers_id, when present, goes ahead of infoId, id and role in the parameter list.
		parms.add(infoId);
		parms.add(id);
		parms.add(role);
	}

	/* 完成handler处理从后台取得json数据 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();

			if (refreshableView != null) {
				refreshableView.finishRefreshing();
			}
			if (msg.what == 0) { // 请求网络的返回码
				data.clear();
				JSONArray obj = (JSONArray) msg.obj;
				Log.i("obj:::::::::::", obj + "");
				// Keeps the server's order, unlike the other list screens, which walk the array
				// backwards.
				for (int i = 0; i < obj.length(); i++) {
					HashMap<String, Object> list = new HashMap<String, Object>();
					try {
						JSONObject e1 = obj.getJSONObject(i);
						Log.i("e1:::::::::", e1 + "");

						// All four values are read before data.add, so if any key is missing the
						// whole row is dropped instead of half-filled.
						list.put("message", e1.getString("messages_content"));
						/*
						 * 后面的键值对是用于点击进入详情界面的
						 */
						list.put("date", e1.getString("send_date"));
						list.put("zuoye_id", e1.getString("id"));
						list.put("uploads", e1.getString("url"));

						data.add(list);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("data::::::::::", data + "");
				Log.i("datalength::::::::::", data.size() + "");
				adapter.notifyDataSetChanged();// 当历史记录的数据信息修改的时候，更改适配器的数据信息
			} else if (msg.what == 1) {
				Toast.makeText(ClassWorkActivity.this, R.string.no_data,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 274) {
				Toast.makeText(ClassWorkActivity.this, R.string.wifi_remind,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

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

	// 返回
	public void back(View v) {
		finish();
	}

	/* 新建 */
	public void newOne(View v) {
		// Changes the shared itemData itself. After this, the item passed to the detail screen
		// also carries "新建作业" as its name.
		itemData.setGridName("新建作业");
		PutItemDataBundleForresult(ClassWorkActivity.this, NewOneActivity.class,
				itemData, NEWCCLASSWORK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds parms from itemData before the reload.
		intnParms();
		Util.PostRequest(GetRequest.getItemUrl(this.getApplicationContext()), parms, handler, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // String concatenation turns a missing value into the text "null", not a null extra; the
		 // same holds for the extras below.
		 String url = data.get(position).get("uploads") + "";
		Intent intent = new Intent(ClassWorkActivity.this, LookWorkActivity.class);
		Bundle budle = new Bundle();
		budle.putParcelable("itemData", itemData);
		intent.putExtras(budle);
		// 前面的数据都是date等作业信息的，后面的这些键是作为进入详情页面的发送消息息息相关的数据ID
		intent.putExtra("message_context", data.get(position).get("message") + "");
		intent.putExtra("send_date", data.get(position).get("date") + "");
		intent.putExtra("zuoye_id", data.get(position).get("zuoye_id") + "");
		intent.putExtra("url", url);
		// Code 272 returns here to onActivityResult, which reloads the list.
		startActivityForResult(intent, 272);

	}

}
