/*
 * Shows a pull-to-refresh list of the items a user can buy for the grid entry passed in the
 * intent, and opens a payment screen for the item the user picks. init posts a request with the
 * entry's ids, and the handler turns the reply into list rows, each with its own list of payment
 * methods. Tapping a row copies that row's payment methods into itemData. It then starts
 * WXPayEntryActivity with the row's text fields and a formatted price.
 */
package com.talrolix.online;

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

import com.talrolix.adapter.OnlineAdapter;
import com.talrolix.base.BaseActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
import com.talrolix.view.RefreshableView;
import com.talrolix.zzxy.NewOneActivity;
import com.talrolix.zzxy.R;
import com.talrolix.zzxy.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private List<NameValuePair> parms;
	private RefreshableView refreshableView;
	private OnlineAdapter adapter;
	private ItemData itemData;
	private static final int RQF_PAY = 1;
	private TextView newBtn,title;
	ListView lv;
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog dialog;
	private ArrayList<HashMap<String,String>> payList=new ArrayList<HashMap<String,String>>();
	public void init(){
		// The intent must carry itemData; the title, permission check and request parameters below
		// all read it without a null check.
		itemData=getIntent().getParcelableExtra("itemData");
		lv = (ListView) findViewById(R.id.list_view);
		newBtn=(TextView)findViewById(R.id.newOne);
		title=(TextView)findViewById(R.id.title); 
		refreshableView = (RefreshableView) findViewById(R.id.noticelist);
		
		adapter = new OnlineAdapter(this, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		title.setText(itemData.getGridName());
		Util.isAllowadd(itemData.getAllowAdd(), newBtn);
		initParms();
		// This is the first load; the refresh listener repeats the same request with the same
		// parms, so every refresh fetches the same entry.
		Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()),parms, handler,this);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler,OnlineActivity.this);
			}
		}, 0);
	}

	private void initParms() {
		parms = new ArrayList<NameValuePair>();
		BasicNameValuePair infoId = new BasicNameValuePair("infoId",itemData.getGridId());
		BasicNameValuePair schoolID = new BasicNameValuePair("schools_id", itemData.getSchoolId());
		BasicNameValuePair stuID = new BasicNameValuePair("students_id", itemData.getStuId());
		BasicNameValuePair roleId = new BasicNameValuePair("role",itemData.getRole());
		parms.add(schoolID);
		parms.add(infoId);
		parms.add(stuID);
		parms.add(roleId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comprehensive);
		init();
		// handleMessage dismisses this dialog, so it must exist before any reply is handled.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍候...");
		dialog.setCancelable(false);
		dialog.show();
	}

	public void back(View view){
		finish();
	}
	public void newOne(View view){
		// 272 is the request code used for the result from NewOneActivity.
		PutItemDataBundleForresult(OnlineActivity.this, NewOneActivity.class, itemData, 272);
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every reply, success or not, hides the spinner and ends any pull-to-refresh that is
			// running.
			dialog.dismiss();
			if (refreshableView != null) {
				refreshableView.finishRefreshing();
			}
			
			// Code 0 carries a JSONArray of items, 274 shows the network reminder, and any other
			// code shows the no-data message.
			if (msg.what==0) {
			// Clearing first means each reply replaces the list instead of adding to it.
			data.clear();
			JSONArray obj = (JSONArray)msg.obj;
			for (int i = 0; i < obj.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject e1=obj.getJSONObject(i);
					map.put("title", e1.optString("name"));
					map.put("body", e1.optString("body"));
					map.put("price", e1.optString("price"));
					map.put("unit", e1.optString("unit"));
					map.put("unitdesc",e1.optString("unitdesc"));
					map.put("in_activity",e1.optString("in_activity"));
					// A row missing payInfo or any payment field throws here and is skipped whole,
					// so the list can hold fewer rows than the array.
					JSONArray payInfo = e1.getJSONArray("payInfo");
					// Each row gets a new list, so rows never share payment entries; the field
					// ends up holding only the last row's list.
					payList = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < payInfo.length(); j++) {
						HashMap<String ,String>payMap=new HashMap<String, String>();
						JSONObject jo = payInfo.getJSONObject(j);
						payMap.put("id", jo.getString("id"));
						payMap.put("pament_name", jo.getString("pament_name"));
						payMap.put("logo_url", jo.getString("logo_url"));
						payMap.put("status", jo.getString("status"));
						payList.add(payMap);
					}
					map.put("payList", payList);
					data.add(map);
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			}else if(msg.what==274){
				Toast.makeText(OnlineActivity.this,R.string.wifi_remind, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(OnlineActivity.this,R.string.no_data,Toast.LENGTH_LONG).show();
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id){
		// The tapped row's own payment methods travel to the payment screen inside itemData.
		itemData.setPayList((ArrayList<HashMap<String, String>>) data.get(position).get("payList"));
		DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
		Intent intent=new Intent(this,com.talrolix.zzxy.wxapi.WXPayEntryActivity.class);
		Bundle budle = new Bundle();
		budle.putParcelable("itemData",itemData);
		intent.putExtras(budle);
		intent.putExtra("title", data.get(position).get("title")+"");
		intent.putExtra("body", data.get(position).get("body")+"");
		// price is in cents, so "1250" times 0.01 with the "0.00" format becomes 12.50, shown as
		// ￥12.50/ followed by unit and unitdesc; a price that is not an integer string throws
		// NumberFormatException.
		intent.putExtra("price", "\uffe5"+df.format(Integer.parseInt((String)data.get(position).get("price"))*0.01)
				+"/"+data.get(position).get("unit")+data.get(position).get("unitdesc"));
		intent.putExtra("quantity",data.get(position).get("unit")+"");
		// total_fee passes the raw cents string, without formatting.
		intent.putExtra("total_fee", data.get(position).get("price").toString());
		intent.putExtra("in_activity", data.get(position).get("in_activity")+"");
		startActivity(intent);
	}
}
