/*
 * Lists text messages for one item, fetched from the server with a POST and refreshable by pulling
 * down. onCreate builds views and fires the first request through init, then shows a spinner;
 * handler receives each response, hides the spinner and refresh indicator, and either rebuilds the
 * list data or shows a toast. The ItemData from the launching Intent supplies the title, the
 * add-button rule and the request parameters, which are built once and reused on every refresh.
 */
package com.talrolix.kaoqin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.adapter.ExpendseAdapter;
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

public class StuKaoQinActivity extends BaseActivity {
    private ExpendseAdapter adapter;
    private TextView newBtn, title;
    private RefreshableView refreshableView;
    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    ListView lv;
    private ItemData itemData;
    private List<NameValuePair> parms;
    private ProgressDialog dialog;
    /**
     * A what of 0 carries a JSONArray in obj; 274 and any other value only show a toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dialog.dismiss();
            if(refreshableView!=null){
                refreshableView.finishRefreshing();
            }
            if (msg.what == 0) {//成功
                // The old list is cleared only on success, so a failed refresh keeps what is
                // already shown.
                data.clear();
                JSONArray obj = (JSONArray) msg.obj;
                // Walking the array from its end puts the last server entry on top, e.g. entries
                // A, B, C show as C, B, A; an entry lacking messages_content is skipped.
                for (int i = obj.length() - 1; i >= 0; i--) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    try {
                        hashMap.put("message",
                                obj.getJSONObject(i).getString("messages_content"));
                        data.add(hashMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == 274) {// 网络不稳定
                Toast.makeText(StuKaoQinActivity.this, R.string.wifi_remind,
                        Toast.LENGTH_SHORT).show();
            } else {// 没有数据
                Toast.makeText(StuKaoQinActivity.this, R.string.no_data,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_comprehensive);
        init();
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("请稍候...");
        // Back can cancel the spinner; it is also dismissed on every response.
        dialog.setCancelable(true);
        dialog.show();
    }

    public void init() {
        itemData = getIntent().getParcelableExtra("itemData");
        newBtn = (TextView) findViewById(R.id.newOne);
        title = (TextView) findViewById(R.id.title);
        lv = (ListView) findViewById(R.id.list_view);
        refreshableView = (RefreshableView) findViewById(R.id.noticelist);
        Util.isAllowadd(itemData.getAllowAdd(),newBtn);
        adapter = new ExpendseAdapter(this, data);
        lv.setAdapter(adapter);
        title.setText(itemData.getGridName());
        initParms();
        Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler,
                this);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler,
                        StuKaoQinActivity.this);
            }
        }, 0);
    }

    private void initParms() {
        parms = new ArrayList<NameValuePair>();
        NameValuePair parm1 = new BasicNameValuePair("infoId", itemData.getGridId());
        NameValuePair parm2 = new BasicNameValuePair("id", itemData.getStuId());
        NameValuePair parm3 = new BasicNameValuePair("role", itemData.getRole());
        // session_id takes the same getStuId value as id and is added first; this one list is sent
        // on the initial load and on each refresh.
        NameValuePair parm4 = new BasicNameValuePair("session_id", itemData.getStuId());
        parms.add(parm4);
        parms.add(parm1);
        parms.add(parm2);
        parms.add(parm3);
    }

    public void newOne(View v) {
        // Opens NewOneActivity with the same ItemData, expecting a result under request code 272.
        this.PutItemDataBundleForresult(this, NewOneActivity.class, itemData, 272);

    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent onResume and onPause pair up to bracket each visible period for analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void back(View v) {
        this.finish();
    }
}
