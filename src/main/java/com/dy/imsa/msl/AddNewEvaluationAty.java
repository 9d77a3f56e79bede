/*
 * A compose screen for a new evaluation label for a user whose id arrives in the Intent. Earlier
 * labels can be passed in as a list and shown as tappable chips; tapping a chip copies its text
 * into the input. Send trims the text and posts it as JSON to the add-evaluation URL. The HTTP
 * callback maps the server reply to a message code, and the handler turns that code into a toast.
 * On success the activity returns the new label to its caller as the result.
 */
package com.dy.imsa.msl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.StudyInfo.Evaluation;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.FlowLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddNewEvaluationAty extends BaseAty implements View.OnClickListener {

    private static final Logger L = LoggerFactory.getLogger(AddNewEvaluationAty.class);

    /**
     * Message codes sent from the callback to the handler; each one picks one toast and dismisses
     * the progress dialog.
     */
    protected static final int MSG_LOAD_FAIL = 0;
    protected static final int MSG_LOAD_SUCCESS = 1;
    protected static final int MSG_LOAD_CONTENT_EXIST = 2;
    protected static final int MSG_LOAD_NO_INTERNET = 3;
    private TextView mCancel;
    private TextView mSend;
    private EditText mEvaluationContent;
    private ArrayList<Evaluation> mEvaluations;
    /**
     * Holds the submitted text from the moment of sending, so the success case can put it into the
     * returned Evaluation.
     */
    private String mContent;
    private FlowLayout mHotLabelLayout;
    private ProgressDialog mProgressDialog;
    private String mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msl_chat_add_evaluation_aty);
        initViews();
        initData();
        initEvents();
    }

    private void initViews() {
        mCancel = (TextView) findViewById(R.id.add_evaluation_cancel);
        mSend = (TextView) findViewById(R.id.add_evaluation_send);
        mEvaluationContent = (EditText) findViewById(R.id.add_evaluation_content);
        mHotLabelLayout = (FlowLayout) findViewById(R.id.add_evaluation_hot_label_layout);
    }

    private void initData() {
        mUid = getIntent().getStringExtra("guide_uid");
        // This list is optional; when it is null, no chips are built.
        mEvaluations = (ArrayList<Evaluation>) getIntent().getSerializableExtra("guide_evaluation_label");

        // The send request parses this id with Integer.valueOf, so an empty id closes the screen.
        if (TextUtils.isEmpty(mUid)) {
            finish();
        }

        if (mEvaluations != null) {
            this.initHotLabelLayout(mEvaluations);
        }
    }

    private void initEvents() {
        mCancel.setOnClickListener(this);
        mSend.setOnClickListener(this);
    }


    /**
     * Each chip's text view calls back into onClick with the chip-content id, which is how a tap
     * fills the input field.
     */
    private void initHotLabelLayout(ArrayList<Evaluation> evaluations) {
        for (final Evaluation e : evaluations) {
            mHotLabelLayout.addView(getHotLabelLayout(e));
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_evaluation_cancel) {
            finish();
        } else if (id == R.id.add_evaluation_send) {
            String content = mEvaluationContent.getText().toString().trim();
            requestAddEvaluation(content, mUid);
        } else if (id == R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content) {
            TextView evaluantionTV = (TextView) v;
            mEvaluationContent.setText(evaluantionTV.getText());
        }
    }


    /**
     * 请求添加评价
     */
    private void requestAddEvaluation(String content, String uid) {
        try {
            // Whitespace-only input arrives here as empty because onClick trims it first, so it
            // gets the toast and no request is sent.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is shown before any step that can throw. The catch path's
                // MSG_LOAD_FAIL therefore always has a dialog to hide, for example when a uid like
                // "abc" makes Integer.valueOf throw NumberFormatException.
                createProgressDialog(" 加载中，请稍候... ");
                mContent = content;
                final Map<String, Object> args = new HashMap<String, Object>();
                // The body is a JSON object with a numeric uid and the text under "style"; for uid
                // "42" and text "patient" Gson produces {"uid":42,"style":"patient"}. The token
                // goes as a separate request argument.
                args.put("uid", Integer.valueOf(uid));
                args.put("style", content);
                Gson gson = new Gson();
                String json = gson.toJson(args);
                json = new String(json.getBytes(), "iso8859-1");
                H.doPostData(UrlConfig.getAddEvaluationUrl(), Args.A("token", AppUserData.getToken()), json, cb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_LOAD_FAIL);
        }

    }


    /**
     * This Handler is created while the activity is constructed, so it binds to that thread's
     * looper. Toasts, dialog changes and finish therefore run there, whatever thread the HTTP
     * callback uses.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FAIL:
                    Toast.makeText(AddNewEvaluationAty.this, "请求失败！", Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    break;

                // The result Intent carries only the style text, wrapped in a new Evaluation under
                // the same extra key this screen reads its input list from.
                case MSG_LOAD_SUCCESS:
                    Toast.makeText(AddNewEvaluationAty.this, "评价成功！", Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    Intent intent = new Intent();
                    Evaluation e = new Evaluation();
                    e.setStyle(mContent);
                    intent.putExtra("guide_evaluation_label", e);
                    AddNewEvaluationAty.this.setResult(RESULT_OK, intent);
                    finish();
                    break;

                case MSG_LOAD_CONTENT_EXIST:
                    Toast.makeText(AddNewEvaluationAty.this, "该评价已存在！", Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    break;

                case MSG_LOAD_NO_INTERNET:
                    Toast.makeText(AddNewEvaluationAty.this, "请检查网络！", Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    break;
            }
        }
    };


    /**
     * 异步获取数据
     */
    protected HCallback.HCacheCallback cb = new HCallback.HCacheCallback() {

        // Any transport failure is reported as the no-network case. The dialog is hidden here and
        // again by the handler, and hideProgressDialog tolerates that second call.
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            hideProgressDialog();
            Message msg = Message.obtain();
            msg.what = MSG_LOAD_NO_INTERNET;
            handler.sendMessage(msg);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            // The reply must be JSON with an integer "code". Code 0 means success. Code 1 means
            // duplicate only when "msg" equals the exact server text checked here. Any other code,
            // or code 1 with a different msg, is a general failure.
            L.debug("jdoe : add new evaluation data : {}", data);
            Message msg = Message.obtain();
            try {
                JSONObject obj = new JSONObject(data);
                int result = obj.getInt("code");
                if (result == 0) {
                    msg.what = MSG_LOAD_SUCCESS;
                    handler.sendMessage(msg);
                } else if (result == 1 && "该风格已存在".equals(obj.getString("msg"))) {
                    msg.what = MSG_LOAD_CONTENT_EXIST;
                    handler.sendMessage(msg);
                } else {
                    msg.what = MSG_LOAD_FAIL;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideProgressDialog();
                handler.sendEmptyMessage(MSG_LOAD_FAIL);
            }

        }

    };


    /**
     * The view is inflated without a parent, so the FlowLayout supplies the layout params when
     * addView is called.
     */
    private View getHotLabelLayout(Evaluation e) {
        View impressionItem = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_impression_item, null);
        TextView content = (TextView) impressionItem.findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content);
        content.setText(e.getStyle());
        content.setOnClickListener(this);
        return impressionItem;
    }

    private void createProgressDialog(String str) {

        // The dialog is indeterminate and cannot be cancelled by the user. It stays up until a
        // handler message or an error path dismisses it.
        mProgressDialog = ProgressDialog.show(this, "", str, true, false, null);
    }

    private void hideProgressDialog() {

        // The guard makes a repeated hide, or a hide before any dialog exists, do nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


}
