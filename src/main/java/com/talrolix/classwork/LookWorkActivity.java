/*
 * Shows one class-work item passed in through the launching Intent and fetches its replies from
 * the server. onCreate calls init, which fills the views from Intent extras, turns the attachment
 * string into image URLs and shows a spinner. initParms then builds the POST form, and
 * Util.PostRequest is given handler, which treats message code 0 as a JSONArray of replies and
 * updates the reply button and unread badge. The unread count is shared by handler,
 * onActivityResult, Lookreply and back, and back writes it to SharedPreferences.
 */
package com.talrolix.classwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.adapter.PhotoGridAdapter;
import com.talrolix.photoview.ImagePagerActivity;
import com.talrolix.photoview.NoScrollGridView;
import com.talrolix.tools.BadgeView;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
import com.talrolix.zzxy.HuifuActivity;
import com.talrolix.zzxy.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 查看作业内容
 */
public class LookWorkActivity extends Activity implements AdapterView.OnItemClickListener {


    /**
     * Read from the "zuoye_id" extra in init, so initParms must run after init; it is sent as the
     * message id and passed on to the reply screens as "huifu_id".
     */
    String zuoye_id;

    private List<NameValuePair> parms;

    /**
     * 作业标志
     */
    TextView zuoyebiaozhi;

    /**
     * 回复数量
     */
    Button replyBtn;
    String messages_type;

    /**
     * 回复
     */
    TextView replyText;

    /**
     * Pieces of url split on '|'; image entries are rewritten in place with the server base prefix
     * before being copied into photoList.
     */
    private String[] urls_array;

    /**
     * Raw '|'-separated attachment string from the "url" extra; null or empty hides the grid.
     */
    private static String url;

    /**
     * 作业内容
     */
    TextView zuoye;

    /**
     * 作业时间
     */
    TextView shijian;

    /**
     * 标题
     */
    TextView title;

    /**
     * 对话框
     */
    private ProgressDialog dialog;

    /**
     * 作业图片列表
     */
    private NoScrollGridView gridView;

    /**
     * Full image URLs shared by the adapter and the image pager; entries containing ".mp4" are
     * never added.
     */
    List<String> photoList = new ArrayList<String>(); // 图片url列表

    private PhotoGridAdapter photoGridAdapter;

    /**
     * 用来显示未读数量
     */
    private BadgeView reddot;

    private SharedPreferences sp;

    /**
     * Starts from the stored "unreadNum", grows by counts returned from the reply screen, drops to
     * 0 in Lookreply and is saved back in back.
     */
    private int unread = 0;// 接收初始化未读数量

    private ItemData itemData;

    /**
     * 回复的请求码
     */
    private int requestCode = 1;
    /**
     * Number of replies in the latest response, shown on the button, e.g. 3 replies give
     * "查看回复(3)".
     */
    private int replyLength = 0;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before checking the code, so the spinner closes whatever message arrives.
            dialog.dismiss();
            if (msg.what == 0) {
                JSONArray obj = (JSONArray) msg.obj;
                // An empty reply array hides the button entirely, so neither the count nor the
                // badge is shown.
                if (obj.length() == 0) {
                    replyBtn.setVisibility(View.GONE);
                } else {
                    replyBtn.setVisibility(View.VISIBLE);
                    replyLength = obj.length();
                    replyBtn.setText("查看回复(" + replyLength + ")");
                    // The badge is only shown when there are unread replies; a count of 0 leaves
                    // it hidden.
                    if (unread != 0) {
                        //给textview小部件添加未读数量信息
                        reddot.setText(unread + "");
                        reddot.setTextSize(14);
                        //在此处显示未读数量信息
                        reddot.show();
                    }
                }

            } else if (msg.what == 274) {
                // Any code other than 0 and this one only closes the spinner.
                Toast.makeText(LookWorkActivity.this, R.string.wifi_remind, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_look_work);
        init();
        initParms();
        Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler, this);

    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void init() {

        Intent intent = getIntent();
        // The caller must supply itemData; its getters are used below without a null check.
        itemData = intent.getParcelableExtra("itemData");
        title = (TextView) findViewById(R.id.title);
        zuoyebiaozhi = (TextView) findViewById(R.id.zuoyebiaozhi);
        replyBtn = (Button) findViewById(R.id.reply_btn);
        replyText = (TextView) findViewById(R.id.reply_txt);

        title.setText(itemData.getGridName());
        zuoyebiaozhi.setText(itemData.getGridName());

        //专为replyBtn生成新的未读数量信息
        reddot = new BadgeView(LookWorkActivity.this, replyBtn);
        sp = getSharedPreferences("talrolix_userInfo",
                Context.MODE_PRIVATE);
        unread = sp.getInt("unreadNum", 0);

        // Grid id "3" always shows the reply text, "1" lets Util.isReply decide from the role, and
        // every other id hides it.
        if (itemData.getGridId().equals("1") || itemData.getGridId().equals("3")) {
            if (itemData.getGridId().equals("3")) {
                replyText.setVisibility(View.VISIBLE);
            } else {
                Util.isReply(itemData.getRole(), replyText);
            }
        } else {
            replyText.setVisibility(View.GONE);
        }

        gridView = (NoScrollGridView) findViewById(R.id.gridView);
        url = intent.getStringExtra("url");
        Log.i("Body", "" + url);
        // The literal is compared first so a null url does not throw here.
        if (!"".equals(url) && url != null) {

            // init is called from onCreate on the UI thread, so runOnUiThread runs this at once
            // and photoList is filled before the adapter below is created.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Visibility is set per entry, so the last one wins: "a.jpg|b.mp4" ends with
                    // the grid hidden while "b.mp4|a.jpg" ends with it shown holding one image.
                    urls_array = url.split("\\|");

                    for (int i = 0; i < urls_array.length; i++) {
                        if (urls_array[i].contains(".mp4")) {//视频
                            gridView.setVisibility(View.GONE);
                        } else {
                            gridView.setVisibility(View.VISIBLE);
                            urls_array[i] = GetRequest.getUrls(getApplicationContext())
                                    + urls_array[i];
                            photoList.add(urls_array[i]);
                        }

                    }
                }
            });

        } else {
            gridView.setVisibility(View.GONE);
        }
        Log.i("Body=photoList", "" + photoList);
        photoGridAdapter = new PhotoGridAdapter(photoList, LookWorkActivity.this,
                1);
        gridView.setAdapter(photoGridAdapter);
        gridView.setOnItemClickListener(this);

        zuoye_id = intent.getStringExtra("zuoye_id");
        messages_type = intent.getStringExtra("messages_type");
        String msg = intent.getStringExtra("message_context");
        zuoye = (TextView) findViewById(R.id.workneirong);
        zuoye.setText(msg);
        // Build.VERSION.SDK is a string, hence the parse; setTextIsSelectable only exists from API
        // level 11.
        if (Integer.parseInt(Build.VERSION.SDK) > 10) {
            zuoye.setTextIsSelectable(true);// 设置可以选择文本
        }
        shijian = (TextView) findViewById(R.id.shijian);
        shijian.setText(intent.getStringExtra("send_date"));

        dialog = new ProgressDialog(LookWorkActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dialog.setMessage("请稍后...");
        // The spinner can be cancelled by the user; otherwise handler closes it when the response
        // arrives.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Rebuilt from scratch on every call so repeated requests never pile up duplicate pairs; role
     * "0" sends the id as send_messages_id, any other role as short_messages_id, and the grid id
     * goes out as messages_type.
     */
    private void initParms() {
        parms = new ArrayList<NameValuePair>();
        BasicNameValuePair infoId = new BasicNameValuePair("infoId", "98");
        BasicNameValuePair role = new BasicNameValuePair("role",
                itemData.getRole());
        BasicNameValuePair zyID;
        if (itemData.getRole().equals("0")) {
            zyID = new BasicNameValuePair("send_messages_id", zuoye_id);
        } else {
            zyID = new BasicNameValuePair("short_messages_id", zuoye_id);
        }
        BasicNameValuePair msgtype = new BasicNameValuePair("messages_type",
                itemData.getGridId());
        parms.add(infoId);
        parms.add(role);
        parms.add(zyID);
        parms.add(msgtype);
    }

    public void back(View view) {
        finish();
        // The commit still runs because finish only schedules the activity to close.
        sp.edit().putInt("unreadNum", unread).commit();//存储未读数目
    }

    public void reply(View view) {
        Intent intent = new Intent(this,
                HuifuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemData", itemData);
        intent.putExtras(bundle);
        intent.putExtra("huifu_id", zuoye_id);
        // requestCode is 1, which onActivityResult checks before reading the returned unread
        // count.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0:
                // Result code 0 re-sends the reply request so the button count reflects any new
                // reply.
                initParms();
                Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler, this);

                if (requestCode == 1 && data != null) {
                    int unReadNum = data.getExtras().getInt(
                            "unReadNum");
                    // Adds to the running count, e.g. 2 unread plus a returned 3 shows 5 on the
                    // badge.
                    unread += unReadNum;
                    reddot.setText(unread + "");
                    //在此处显示未读数量信息
                    reddot.show();
                }
                break;

            default:
                break;
        }
    }

    public void Lookreply(View view) {
        // Hiding the badge and zeroing unread before leaving means back will store 0.
        reddot.setVisibility(View.GONE);
        unread = 0;
        Intent intent = new Intent(this,
                LookReplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemData", itemData);
        intent.putExtras(bundle);
        intent.putExtra("huifu_id", zuoye_id);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent intent = new Intent();
        //以下switch判断事件发生的View
        switch (parent.getId()) {
            case R.id.gridView: {
                intent.setClass(LookWorkActivity.this, ImagePagerActivity.class);
                // The cast holds because photoList is always created as an ArrayList.
                intent.putStringArrayListExtra("image_urls", (ArrayList<String>) photoList);
                intent.putExtra("image_index", position);
                startActivity(intent);
                break;
            }

        }
    }

}
