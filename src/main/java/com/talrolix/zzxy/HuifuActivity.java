/*
 * Lets the user type a reply to a message and posts it to the server's SMS_interactive.php
 * endpoint. onCreate reads the item data and message and student IDs from the launching Intent,
 * builds the request URL and attaches the length counter. submit checks the text, has initParms
 * build the parameters from those fields, and passes them with the handler to Util.PostRequest.
 * The handler then reacts to the result code, and on success hands a result Intent back to the
 * caller and finishes.
 */
package com.talrolix.zzxy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.base.BaseActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
import com.talrolix.view.ContainsEmojiEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HuifuActivity extends BaseActivity  implements TextWatcher{
	private TextView title;
	private ItemData  itemData;
	private String  studentsId;
	/**
	 * Sent as send_messages_id only when the role is not "0".
	 */
	private String   sendMsgId;  //学生数据库中的发送消息标识ID
	/**
	 * Used as short_messages_id for other roles, but as send_messages_id when the role is "0".
	 */
	String   huifu_id;						  //需要进行回复的消息标识ID
	private String requestUrl;
	private TextView lengthTxt;
	private TextView submitText;
	private Intent  intent;
	private List<NameValuePair> parms;
	/**
	 * Starts at 0 and is only raised once on success, so the caller always receives 1.
	 */
	private int unReplyNum = 0;   //未回复的消息数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huifu);
		intent = getIntent();
		// initParms calls methods on this object, so the launching Intent must supply it.
		itemData = intent.getParcelableExtra("itemData");
		huifu_id = intent.getStringExtra("huifu_id");
		studentsId = intent.getStringExtra("students_id");
		sendMsgId = intent.getStringExtra("send_messages_id");
		etxt = (ContainsEmojiEditText)findViewById(R.id.huifutext);
		title = (TextView)findViewById(R.id.title);
		lengthTxt = (TextView)findViewById(R.id.Length);
		submitText = (TextView)findViewById(R.id.submit);
		title.setText(R.string.reply);
		submitText.setVisibility(View.VISIBLE);
		requestUrl = GetRequest.getUrls(this.getApplicationContext())+"SMS_interactive.php";
		etxt.addTextChangedListener(this);
	}
	String replyContext;
	ContainsEmojiEditText etxt;
	@SuppressLint("ShowToast")
	public void submit(View view){
		// Proceeds only when Util.isFastDoubleClick returns false.
		if(!Util.isFastDoubleClick()){
			replyContext = etxt.getText().toString();
			Log.e("replyContext", replyContext);
			// Whitespace-only text counts as empty and shows the prompt dialog instead of sending.
			if(replyContext.trim().equals("")||replyContext.trim()==null){
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入回复内容").setPositiveButton("确定", null).show();
			}else{
				initParms();  //初始化网络请求带的参数
				Util.PostRequest(requestUrl, parms, handler,this);   //发送请求进行回复操作			
		}
		}
		
	}
	/**
	 * what 0 means success and 274 shows the wifi_remind toast; any other value is reported as a
	 * failed reply.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			if(msg.what==0){
				Toast.makeText(HuifuActivity.this, R.string.reply_succeed, Toast.LENGTH_SHORT).show();
				unReplyNum ++ ;
				Intent intent = new Intent();
				intent.putExtra("unReadNum", unReplyNum);
				// Result code 0 together with the unReadNum extra is what the calling screen
				// receives.
				HuifuActivity.this.setResult(0, intent);
				HuifuActivity.this.finish();
			}else if(msg.what==274){
				Toast.makeText(HuifuActivity.this, R.string.wifi_remind, Toast.LENGTH_SHORT).show();
			} else{
				Toast.makeText(HuifuActivity.this, R.string.reply_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 添加需求带的参数
	 */
	private void initParms(){
		parms = new ArrayList<NameValuePair>();
		BasicNameValuePair contentP = new BasicNameValuePair("content", replyContext);
		BasicNameValuePair senderIdP = new BasicNameValuePair("send_messages_id",sendMsgId);
		BasicNameValuePair shortMessagesIdP = new BasicNameValuePair("short_messages_id",huifu_id);
		BasicNameValuePair studentsIdP = new BasicNameValuePair("students_id",studentsId);
		BasicNameValuePair teachersP = new BasicNameValuePair("teachers_id",itemData.getStuId());
		BasicNameValuePair roleP = new BasicNameValuePair("role",itemData.getRole());
		BasicNameValuePair gridIdP = new BasicNameValuePair("messages_type", itemData.getGridId());
		// The role decides which IDs are sent. With role "0", huifu_id becomes send_messages_id
		// and the item's getStuId becomes students_id. Otherwise four IDs are sent, with getStuId
		// as teachers_id. A null role would throw here.
		if(itemData.getRole().equals("0")){
			BasicNameValuePair senderIdP0 = new BasicNameValuePair("send_messages_id",huifu_id);
			BasicNameValuePair studentsIdP0 = new BasicNameValuePair("students_id",itemData.getStuId());
			parms.add(senderIdP0);
			parms.add(studentsIdP0);
		}else{
			parms.add(shortMessagesIdP);
			parms.add(senderIdP);
			parms.add(teachersP);
			parms.add(studentsIdP);
		}
		// Content, role and messages_type, which is taken from getGridId, are sent for every role.
		parms.add(contentP);
		parms.add(roleP);
		parms.add(gridIdP);
	}

	public void back(View view){
		finish();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the current length against 200, so five typed characters show "5/200". Nothing
		// here stops longer text.
		lengthTxt.setText(s.length()+"/200");	
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
