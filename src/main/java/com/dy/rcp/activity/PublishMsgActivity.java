/*
 * Lets the user type a reply and hands it back to the calling activity rather than sending it
 * here. The "pid" and "tid" extras received at start are returned unchanged with the typed text,
 * so the caller knows which discussion and which user the reply is for. The custom title bar
 * supplies the back and publish controls that onClick handles.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishMsgActivity extends BaseActivity implements View.OnClickListener {
    protected static final Logger LOGGER = LoggerFactory
            .getLogger(PublishMsgActivity.class);

    private ImageView backImg;
    private TextView publishText;
    private EditText commentEditText;
    private int tid;// 讨论id
    private int pid;// 被回复用户的uid

    private ProgressDialog loadingProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is already in effect when the window is
        // created.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        // The custom-title feature must be requested before setContentView. setFeatureInt then
        // fills the title area with the title-bar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.publish_msg_activity);
        // 设置titlebar
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.publishmsg_titlebar);

        loadingProgressDialog = new ProgressDialog(PublishMsgActivity.this);
        loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgressDialog.setMessage("发送中，请稍等.....");
        loadingProgressDialog.setIndeterminate(false);

        initView();
        // Both ids default to 0 when the caller leaves them out.
        pid = getIntent().getIntExtra("pid", 0);
        tid = getIntent().getIntExtra("tid", 0);
        // setListener must run after initView, because it uses backImg and publishText, which are
        // only looked up there.
        setListener();
    }

    private void initView() {
        initTitleBar();
        commentEditText = (EditText) findViewById(R.id.publish_msg_activity_edittext);
    }

    private void setListener() {
        backImg.setOnClickListener(this);
        publishText.setOnClickListener(this);
    }

    private void initTitleBar() {
        backImg = (ImageView) findViewById(R.id.publish_titlebar_backImg);
        backImg.setVisibility(View.VISIBLE);
        publishText = (TextView) findViewById(R.id.publish_titlebar_publish_text);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.publish_titlebar_backImg) {
            // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and
            // no data.
            finish();
        } else if (vid == R.id.publish_titlebar_publish_text) {
            // Only an empty string is rejected. Text made only of spaces is still returned as the
            // content.
            if(commentEditText.getText().toString() != null && !commentEditText.getText().toString().equals("")){
                Intent dataIntent = new Intent();
                dataIntent.putExtra("content", commentEditText.getText().toString());
                dataIntent.putExtra("pid", pid);
                dataIntent.putExtra("tid", tid);
                setResult(Activity.RESULT_OK, dataIntent);
                this.finish();
            }else{
                Tools.showToast(this, "您未输入任何内容~");    
            }
        }
    }
}
