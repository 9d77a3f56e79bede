/*
 * Shows a pull-to-refresh list of messages for one grid entry, taken from the ItemData passed in
 * the launching Intent. init builds the POST parameters from that ItemData and sends the first
 * request. The same request is sent again on each pull-down. The handler turns the JSON array it
 * receives into maps in the shared data list, which the adapter renders. Tapping a row opens a
 * detail screen, chosen by grid id, with the ItemData and the row's id.
 */
package com.talrolix.view;

import android.annotation.SuppressLint;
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
import com.talrolix.classwork.LookWorkActivity;
import com.talrolix.classwork.LookWorkWebviewActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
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

/************************************************
 * 通知页面
 */
public class ComprehensiveActivity  extends BaseActivity implements  AdapterView.OnItemClickListener{
	//刷新布局
	private RefreshableView	 		refreshableView;
	//展示数据
	ArrayList<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
	//标题
	private TextView 				title; 
	//发布一条新作业
	private TextView 				newBtn;
	//listview
	private ListView 				lv;
	//请求服务器的参数
	private List<NameValuePair> 	parms;
	//对应的数据实体
	private ItemData 				itemData;
	//进度条
	private ProgressDialog 			dialog;
	//适配器
	private ComprehensiveAdapter 	adapter;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		// The layout must be set before init, because init looks up its views with findViewById.
		setContentView(R.layout.activity_comprehensive);
		init();
	}
	@SuppressLint("HandlerLeak")
	public void init(){

		//获取Item的数据实体
		itemData = getIntent().getParcelableExtra("itemData");
		
		title = (TextView) findViewById(R.id.title);
		newBtn = (TextView) findViewById(R.id.newOne);
		refreshableView =  (RefreshableView) findViewById(R.id.noticelist);
		lv = (ListView) findViewById(R.id.list_view);

		title.setText(itemData.getGridName());

		//设置按钮是否显示
		if(!itemData.getGridId().equals("57")) Util.isAllowadd(itemData.getAllowAdd(),newBtn);

		//请求服务器参数
		initParms();
		//添加下拉监听
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Each refresh reuses the parms built once in initParms, so it reloads the whole
				// list rather than adding to it.
				Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler, ComprehensiveActivity.this);
			}
		
		}, 0);

		//第一次进入页面进行刷新
		Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler, ComprehensiveActivity.this);


		// The adapter keeps this same data list, which handleMessage clears and refills in place
		// before calling notifyDataSetChanged.
		adapter = new ComprehensiveAdapter(ComprehensiveActivity.this, data,itemData.getGridId());
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(this);


		//展示进度条
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		dialog.setMessage("请稍候...");
		dialog.setCancelable(true);// 设置进度条是否可以按退回键取消
		dialog.show();
	}
	/**
	 * 请求服务器的参数
	 */
	private void initParms(){
		// Both "id" and "teachers_id" carry getStuId(). The list is rebuilt from itemData, so
		// calling this again gives the same values.
		parms  =   new  ArrayList<NameValuePair>();
		BasicNameValuePair infoId = new BasicNameValuePair("infoId", itemData.getGridId());
		BasicNameValuePair id     = new BasicNameValuePair("id", itemData.getStuId());
		BasicNameValuePair role   = new BasicNameValuePair("role", itemData.getRole());
		BasicNameValuePair tid = new BasicNameValuePair("teachers_id", itemData.getStuId());
		BasicNameValuePair classesId = new BasicNameValuePair("classes_id", itemData.getClassId());
		
		parms.add(classesId);
		parms.add(infoId);
		parms.add(id);
		parms.add(role);
		parms.add(tid);
	}




	/**
	 * Opens NewOneActivity for a result, with request code 0, and passes it the same ItemData.
	 */
	public void newOne(View view){
		//将参数传到发布新作业页面
		PutItemDataBundleForresult(ComprehensiveActivity.this, NewOneActivity.class, itemData , 0);
	}

	/**
	 * 请求服务器数据的Handler对象
	 */

	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){

		public void handleMessage(Message msg) {
			// The dialog is dismissed and the pull-down finished on every reply, whether it
			// succeeded or failed.
			dialog.dismiss();
			if(refreshableView!=null) refreshableView.finishRefreshing();
			if(msg.what==0){
				// Clearing first keeps a refresh from appending duplicate rows after the old ones.
				data.clear();
				JSONArray obj=(JSONArray) msg.obj;

				for(int i=0;i<obj.length();i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					// If an element is not a JSON object, it is logged and skipped, so the list
					// can have fewer rows than the array.
					try {
						JSONObject temp= obj.getJSONObject(i);
						// optString gives "" for a missing key, so each map always has all four
						// keys.
						map.put("message", temp.optString("messages_content"));
						map.put("date", temp.optString("send_date"));
						map.put("huifu_id", temp.optString("id"));
						map.put("url", temp.optString("url"));
						data.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
			}else{
				// 274 shows the Wi-Fi reminder. Any other non-zero code shows the no-data toast,
				// and the old list stays on screen.
				if(msg.what==274 ){
					Toast.makeText(ComprehensiveActivity.this, R.string.wifi_remind, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ComprehensiveActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		
		Intent intent=new Intent();
		
		//数据实体类
		Bundle bundle = new Bundle();
		bundle.putParcelable("itemData", itemData);
		intent.putExtras(bundle);
		

		
		// position indexes data directly. Concatenating with "" turns the stored Object into a
		// String.
		intent.putExtra("zuoye_id",""+data.get(position).get("huifu_id"));
		

		// Grid "5", for example, opens LookWorkActivity with the row's text, date, type "2" and
		// url. Grids "2" and "57" open the web view with only itemData and zuoye_id.
		if(!itemData.getGridId().equals("2") && !itemData.getGridId().equals("57")){
			intent.setClass(ComprehensiveActivity.this, LookWorkActivity.class);
			intent.putExtra("message_context",""+data.get(position).get("message"));
			intent.putExtra("send_date",""+data.get(position).get("date"));
			
			intent.putExtra("messages_type", "2");
			intent.putExtra("url",""+data.get(position).get("url"));
		}else{
			
			
			intent.setClass(ComprehensiveActivity.this, LookWorkWebviewActivity.class);
		}
		startActivityForResult(intent, 272);
		
	}
}
