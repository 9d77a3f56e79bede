/*
 * Feedback screen that keeps each user's sent items in the "umeng_feedback" preferences, as a JSON
 * array of strings under "conversation_" plus the user name. onCreate loads that history into the
 * list, and add() is where every new entry goes: it appends the entry, refreshes the list and
 * rewrites the whole array. Text comes from the send button. An image is picked from the gallery
 * and handed to UMengB.compressAndSend, and its entry is added when imageHandler receives the
 * message.
 */
package com.talrolix.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolix.base.BaseActivity;
import com.talrolix.tools.ParentDate;
import com.talrolix.zzxy.R;
import com.umeng.fb.util.c;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 意见反馈：发送文字或图片（图片经UMengB压缩到反馈图片目录），发过的反馈按用户保存并列出
 */
public class UserFeedBackActivity extends BaseActivity implements View.OnClickListener {
	private static final int PICK_IMAGE = 1;
	private EditText content;
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private SharedPreferences sp;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// The "userinfo" extra has to be present, because its user name forms the storage key
		// below.
		ParentDate parentDate = getIntent().getParcelableExtra("userinfo");
		setParentDate(parentDate);
		((TextView) findViewById(R.id.title)).setText("意见反馈");
		content = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(this);
		findViewById(R.id.feedback_image).setOnClickListener(this);
		sp = getSharedPreferences("umeng_feedback", MODE_PRIVATE);
		key = "conversation_" + parentDate.getUserName();
		try {
			// A missing key reads as an empty list; when the saved text fails to parse, the error
			// is printed and any entries read before the error stay in the list.
			JSONArray saved = new JSONArray(sp.getString(key, "[]"));
			for (int i = 0; i < saved.length(); i++) {
				items.add(saved.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		((ListView) findViewById(R.id.feedback_list)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.feedback_send) {
			String text = content.getText().toString().trim();
			// Empty or whitespace-only input is not sent, and the field is not cleared.
			if (text.length() > 0) {
				add(text);
				content.setText("");
			}
		} else {
			// Any other click, which here means the image button, opens the gallery picker.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
			UMengB.compressAndSend(this, data.getData(), "fb_" + System.currentTimeMillis() + ".jpg", imageHandler);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler imageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The message object is cast to String and passed, together with this activity, to
			// c.b; its result is shown after the image marker.
			add("[图片] " + c.b(UserFeedBackActivity.this, (String) msg.obj));
		}
	};

	private void add(String item) {
		items.add(item);
		adapter.notifyDataSetChanged();
		// Writing the full array on each add keeps the stored history equal to the shown list;
		// commit writes synchronously.
		sp.edit().putString(key, new JSONArray(items).toString()).commit();
	}

	public void back(View view) {
		finish();
	}
}
