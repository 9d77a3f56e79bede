/*
 * Composes and sends a note, question, discussion or microblog post for a course. The course id
 * comes from the launching intent. operation picks the mode, which sets the title and the visible
 * input section, and reportTopic builds a GET URL from URI-encoded fields, the course id and the
 * SSO token. Each request gets its own SendCallBack that remembers the mode. On a code 0 reply it
 * passes the sent name, message and, for questions and discussions, the tag to the course
 * discussion handler held by the application, then closes. The tag is edited in EditTagActivity
 * and comes back through onActivityResult.
 */
package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.RCPApp;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendAskActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SendAskActivity";
	private static Logger L = LoggerFactory.getLogger(SendAskActivity.class);

	private Context context;
	/**
	 * Mode selector compared with the four constants below; its starting value 0 selects NOTE.
	 */
	private int operation;
	/**
	 * These mode values are also sent as Message.what to the discussion handler.
	 */
	private final static int NOTE = 0;
	private final static int ASK = 1;
	private final static int DISCUSS = 2;
	private final static int WEIBO = 3;

	private TextView publishText;

	private TextView topText;
	private ImageView backImg;
	private View askLinear;
	private View discussLinear;

	private EditText askSendContent;
	private EditText discussSendTitle;
	private EditText discussSendContent;
	private ProgressDialog loadingPD;

	private TextView discussTag;
	private ImageView add;
	private ImageView add_img;
	private View additionalLinear;

	private Bundle bundle;
	/**
	 * Static, so the value read from the most recent launch is shared by every instance.
	 */
	public static int courseId;
	/**
	 * Taken from the application object; it may be null, and SendCallBack checks for that before
	 * sending.
	 */
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	private RCPApp shareHandler;

	/**
	 * msg, name and tag are written by reportTopic and read later by SendCallBack, so they hold
	 * the values of the latest send.
	 */
	private String msg = "";
	private String name = "";
	private String tag = "";// 标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate to apply to this window.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// Android only accepts a window feature request before setContentView; setFeatureInt then
		// installs the custom title bar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.send_ask_c_activity);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.publishmsg_titlebar);
		context = this;
		// Gives the H HTTP helper the application context before this screen sends anything.
		H.CTX = context.getApplicationContext();
		// Created here so Dysso.getToken has an instance when reportTopic builds the URL.
		Dysso.createInstance(this);
		shareHandler = (RCPApp) getApplication();

		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
		initView();
		setListener();
	}

	private void initView() {
		// Runs first so topText exists when swithStyle sets the title.
		initTitleBar();
		loadingPD = new ProgressDialog(this);
		loadingPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingPD.setMessage("发送中，请稍等.....");
		loadingPD.setIndeterminate(false);

		bundle = this.getIntent().getExtras();
		// The launching intent has to carry extras; a missing "courseId" reads as 0.
		courseId = bundle.getInt("courseId");
		askLinear = findViewById(R.id.send_ask_activity_ask_linear);
		askSendContent = (EditText) findViewById(R.id.send_ask_activity_ask_sendContent);
		discussLinear = findViewById(R.id.send_ask_activity_discuss_linear);
		discussSendTitle = (EditText) findViewById(R.id.send_ask_activity_discuss_sendTitle);
		discussSendContent = (EditText) findViewById(R.id.send_ask_activity_discuss_sendContent);
		discussTag = (TextView) findViewById(R.id.send_ask_activity_discuss_tag);
		add_img = (ImageView) findViewById(R.id.send_ask_activity_add_img);
		add = (ImageView) findViewById(R.id.send_ask_activity_add);
		additionalLinear = findViewById(R.id.send_ask_activity_additional_linear);
		swithStyle();
	}

	private void setListener() {
		// Called after initView because the title bar views are looked up in initTitleBar.
		backImg.setOnClickListener(this);
		publishText.setOnClickListener(this);
		discussTag.setOnClickListener(this);
	}

	private void initTitleBar() {
		topText = (TextView) findViewById(R.id.publish_titlebar_toptext);

		backImg = (ImageView) findViewById(R.id.publish_titlebar_backImg);
		backImg.setVisibility(View.VISIBLE);

		publishText = (TextView) findViewById(R.id.publish_titlebar_publish_text);
	}

	/**
	 * NOTE and WEIBO keep the default layout; ASK and DISCUSS show the title-and-content section,
	 * which matches the fields reportTopic reads in those modes.
	 */
	public void swithStyle() {
		switch (operation) {
		case NOTE:
			topText.setText("发笔记");
			break;
		case ASK:
			topText.setText("发问答");
			askLinear.setVisibility(View.GONE);
			discussLinear.setVisibility(View.VISIBLE);
			break;
		case DISCUSS:
			askLinear.setVisibility(View.GONE);
			discussLinear.setVisibility(View.VISIBLE);
			topText.setText("发讨论");
			break;
		case WEIBO:
			topText.setText("发微博");
			break;
		}
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		if (vid == R.id.publish_titlebar_backImg) {// 返回
			finish();
		} else if (vid == R.id.publish_titlebar_publish_text) {// 发送
			reportTopic();
		} else if (vid == R.id.send_ask_activity_add) {// 添加事件
			add.setVisibility(View.GONE);
			additionalLinear.setVisibility(View.VISIBLE);
		} else if (vid == R.id.send_ask_activity_discuss_tag) {// 标签编辑
			Bundle bundle = new Bundle();
			bundle.putString("tag", discussTag.getText().toString().trim());
			Intent tagIntent = new Intent();
			tagIntent.setClass(context, EditTagActivity.class);
			tagIntent.putExtras(bundle);
			// Sends the current tag text so the editor starts from it; the result comes back in
			// onActivityResult.
			startActivityForResult(tagIntent, TAG_REQUEST_C);
		}

	}

	private static final int TAG_REQUEST_C = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 is handled and the request code is not checked; the returned intent
		// has to carry "tag".
		if (20 == resultCode) {
			String tag = data.getExtras().getString("tag");
			discussTag.setText(tag);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The dialog is shown first and dismissed right away if validation fails. NOTE and WEIBO use a
	 * fixed name, so only an empty message blocks them. Text fields go through Uri.encode so
	 * characters such as & or spaces cannot break the query.
	 */
	public void reportTopic() {
		switch (operation) {
		case NOTE:// 笔记
			loadingPD.show();
			name = "逗比来着";
			msg = askSendContent.getText().toString().trim();
			if (name.equals("") || msg.equals("")) {
				loadingPD.dismiss();
				Tools.showToast(context, "内容不能为空");
			} else {
				// The base URL is joined directly with "type=", so it must already end in a query
				// separator.
				H.doGet(Config.getAddCDynamicASKURL() + "type=NOTE" + "&name="
						+ Uri.encode(name) + "&msg=" + Uri.encode(msg) + "&key=" + courseId + "&m=C"
						+ "&token=" + Dysso.getToken(), new SendCallBack(
						NOTE));
			}
			break;
		case ASK:// 提问
			loadingPD.show();
			name = discussSendTitle.getText().toString().trim();
			msg = discussSendContent.getText().toString().trim();
			tag = discussTag.getText().toString().trim();
			if (name.equals("") || msg.equals("")) {
				loadingPD.dismiss();
				Tools.showToast(context, "内容不能为空");
			} else {
				// Questions go out as type QUESTION and, like discussions, carry the tag.
				H.doGet(Config.getAddCDynamicASKURL() + "type=QUESTION"
						+ "&name=" + Uri.encode(name) + "&msg=" + Uri.encode(msg) + "&key=" + courseId
						+ "&tag=" + Uri.encode(tag) + "&m=C" + "&token=" + Dysso.getToken(), new SendCallBack(
						ASK));
			}
			break;
		case DISCUSS// 讨论
		:
			loadingPD.show();
			name = discussSendTitle.getText().toString().trim();
			msg = discussSendContent.getText().toString().trim();
			tag = discussTag.getText().toString().trim();
			if (name.equals("") || msg.equals("")) {
				loadingPD.dismiss();
				Tools.showToast(context, "标题和内容不能为空");
			} else {
				H.doGet(Config.getAddCDynamicASKURL() + "type=DISCUSS"
						+ "&name=" + Uri.encode(name) + "&msg=" + Uri.encode(msg) + "&key=" + courseId
						+ "&tag=" + Uri.encode(tag) + "&m=C" + "&token=" + Dysso.getToken(), new SendCallBack(
						DISCUSS));
			}
			break;
		case WEIBO// 微博
		:
			loadingPD.show();
			name = "逗比来着";
			msg = askSendContent.getText().toString().trim();
			if (name.equals("") || msg.equals("")) {
				loadingPD.dismiss();
				Tools.showToast(context, "内容不能为空");
			} else {
				H.doGet(Config.getAddCDynamicASKURL() + "type=WEIBO" + "&name="
						+ Uri.encode(name) + "&msg=" + Uri.encode(msg) + "&key=" + courseId + "&m=C"
						+ "&token=" + Dysso.getToken(), new SendCallBack(
						WEIBO));

			}
			break;
		}
	}

	/**
	 * key holds the mode of the request; it picks whether the tag is forwarded and becomes
	 * Message.what.
	 */
	public class SendCallBack extends HCallback.HCacheCallback {
		public int key;

		public SendCallBack(int key) {
			this.key = key;
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			// Dismissed first, so the dialog closes whatever the reply contains.
			loadingPD.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(data.toString());
				int code = (Integer) jsonObject.get("code");
				if (code == 0) {
					Tools.showToast(context, "发送成功");
					Bundle bundle = new Bundle();
					bundle.putString("msg", msg);
					bundle.putString("name", name);
					// Only questions and discussions add the tag to the forwarded bundle.
					if (key == DISCUSS || key == ASK) {
						bundle.putString("tag", tag);
					}
					if (courseDiscussOneHandler != null) {
						// Message.obtain takes a message from the shared pool instead of
						// allocating one.
						Message message = Message.obtain();
						message.what = key;
						message.setData(bundle);
						courseDiscussOneHandler.sendMessage(message);
					}
					// The screen closes only on success; on failure it stays open with the input
					// kept for another try.
					finish();
				} else {
					Tools.showToast(context, "发送失败");
					L.info("{} 发送失败：code={}", TAG, code);
				}
			} catch (JSONException e) {

				e.printStackTrace();
				Tools.showToast(context, "发送失败");
				L.warn("{}: {}", TAG, "解析发送返回的数据失败," + e.getMessage());
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// A transport failure ends the dialog and shows the same failure toast as a non-zero
			// code.
			loadingPD.dismiss();
			Tools.showToast(context, "发送失败");
			L.error("{}: {}", TAG, "发送异常");
		}

	};
}
