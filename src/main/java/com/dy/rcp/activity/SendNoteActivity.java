/*
 * Lets the user write a note for a course, publish it to the server, and pass the new note back to
 * the course discussion screen. onCreate sets up a custom title bar and reads the course id from
 * the launching intent. It also fetches the discussion handler from the application and wires the
 * click listener. Tapping publish runs sendNote, which builds a GET URL and hands it to H.doGet.
 * The inner CallBack then closes the progress dialog and, when the server returns code 0, sends
 * the content and name to that handler as a Message before finishing the activity.
 */
package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendNoteActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "SendNoteActivity";
	
	/**
	 * Message.what value the discussion handler receives for a newly published note.
	 */
	private static final int NOTE = 0;
	
	private static Logger L = LoggerFactory.getLogger(SendNoteActivity.class);
	
	private TextView topTitle;
	private ImageView backImg;
	private TextView publishNote;
	private ProgressDialog loadingPD;
	private EditText sendContent;
	private ImageView addImage;//暂时不实现
	
	private Context context; 
	private Bundle bundle;
	/**
	 * Static, so every instance shares one value and the most recently created activity's course
	 * id is the one sendNote puts into the URL.
	 */
	public static int courseId;
	
	private String name;//用户昵称
	private String content;//发送内容
	
	private RCPApp shareHandler;
	/**
	 * Taken from RCPApp in onCreate and may be null, in which case a successful send just finishes
	 * without notifying anyone.
	 */
	private FragmentVPCommunication.CourseDiscussOneHandler crsDisHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws, and setFeatureInt
		// must come after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//给activity添加自定义标题
		setContentView(R.layout.send_note_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.publishmsg_titlebar);
		context = this;
		Dysso.createInstance(this);
		shareHandler = (RCPApp)this.getApplication();
		crsDisHandler = shareHandler.getCourseDiscussOneHandler();
		initView();
		initData();
		setListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		topTitle = (TextView)this.findViewById(R.id.publish_titlebar_toptext);//题目
		backImg = (ImageView)this.findViewById(R.id.publish_titlebar_backImg);//返回
		backImg.setVisibility(View.VISIBLE);
		publishNote = (TextView)this.findViewById(R.id.publish_titlebar_publish_text);//发布
		loadingPD = new ProgressDialog(this);
		loadingPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingPD.setMessage("发送中，请稍等.....");
		loadingPD.setIndeterminate(false);
		sendContent = (EditText)this.findViewById(R.id.send_note_activity_note_content);//发送内容
		addImage = (ImageView)this.findViewById(R.id.send_note_ask_discuss_foot_add_img);//增加图片
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		bundle = this.getIntent().getExtras();
		// getInt returns 0 when the intent carries no "courseId" entry.
		courseId = bundle.getInt("courseId");//课程id
		topTitle.setText("发笔记");
	}
	
	/**
	 * 设置监听
	 */
	private void setListener(){
		backImg.setOnClickListener(this);
		publishNote.setOnClickListener(this);
		addImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId==R.id.publish_titlebar_backImg){//返回，结束该请求
			this.finish();
		}else if(vId==R.id.publish_titlebar_publish_text){//点击发布按钮
			sendNote();
		}else if(vId==R.id.send_note_ask_discuss_foot_add_img){//增加图片
		}
	}
	
	/**
	 * 发送笔记
	 */
	private void sendNote(){
		// The dialog is shown before validation, so the empty-content branch has to dismiss it
		// again.
		loadingPD.show();
		name = "逗比来着";
		content = sendContent.getText().toString().trim();
		// name is always the fixed literal above, so only content decides; because content was
		// trimmed, input of only spaces counts as empty.
		if(name.equals("")||content.equals("")){
			loadingPD.dismiss();
			Tools.showToast(context, "内容不能为空");
			
			return;
		}
		String sendContentURL;
		try {
			// name and msg are URL-encoded because they can hold Chinese text or & and =
			// characters; for example "a b&c" becomes "a+b%26c". courseId and the token are
			// appended unencoded.
			sendContentURL = Config.getAddCDynamicASKURL()+"type=NOTE&name="+URLEncoder.encode(name, "UTF-8")+"&msg="+URLEncoder.encode(content, "UTF-8")+"&key="+courseId+"&m=C&token="+Dysso.getToken();
		} catch (UnsupportedEncodingException e) {
			// UTF-8 始终可用
			throw new RuntimeException(e);
		}
		// The result arrives asynchronously in CallBack, which reads the name and content fields
		// set above.
		H.doGet(sendContentURL, new CallBack());
	}
	
	/**
	 * 发送结果返回
	 */
	public class CallBack extends HCallback.HCacheCallback{

		@Override
		public void onError(CBase cBase, String s, Throwable e)
				throws Exception {
			// Only the dialog is closed, with no message, and the activity stays open so the text
			// can be resent.
			loadingPD.dismiss();
		}

		@Override
		public void onSuccess(CBase cBase, HResp hResp, String data)
				throws Exception {
			loadingPD.dismiss();
			try {
				JSONObject json = new JSONObject(data.toString());
				// json.get throws JSONException when "code" is missing, which is handled by the
				// catch below.
				int code = (Integer) json.get("code");
				if(code==0){
					Tools.showToast(context, "发送成功");
					Bundle bundle = new Bundle();
					// These are the field values from the sendNote call that started this request.
					bundle.putString("msg", content);
					bundle.putString("name", name);
					//将增加的笔记传给父类
					if(crsDisHandler!=null){
						Message msg = Message.obtain();
						msg.what = NOTE;
						msg.setData(bundle);
						crsDisHandler.sendMessage(msg);
					}
					// Finishing happens only on success; on failure the typed text stays in place
					// for another attempt.
					SendNoteActivity.this.finish();
				}else{
					Tools.showToast(context, "发送失败");
					L.info(TAG+" 发送失败："+"code="+code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(context, "发送失败");
				L.error("{}: {}", TAG, "解析发送返回的数据失败,"+e.getMessage());
			}
		}
		
	}
	
}
