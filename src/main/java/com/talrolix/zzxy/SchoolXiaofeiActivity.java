/*
 * Fetches and lists the entries for the grid item passed in the launching intent. onCreate
 * inflates the layout, calls init, then creates and shows a spinner dialog. init hands the shared
 * data list to the adapter, builds the request parameters and posts them through Util.PostRequest
 * with handler as the callback; the pull-to-refresh listener reposts the same parameters. handler
 * ends any refresh animation, dismisses the dialog, and on success rebuilds data from the returned
 * JSON array before notifying the adapter.
 */
package com.talrolix.zzxy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.adapter.ComprehensiveAdapter;
import com.talrolix.base.BaseActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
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

public class SchoolXiaofeiActivity extends BaseActivity {
    private ProgressDialog dialog;
    private TextView title, newBtn;
    private com.talrolix.view.RefreshableView refreshableView;
    /**
     * Handed to the adapter in init and refilled in place by handler, so the adapter sees new rows
     * after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    ListView lv;
    private ComprehensiveAdapter adapter;
    private ItemData itemData;
    private List<NameValuePair> parms;

    /**
     * Receives request results: a what of 0 carries a JSONArray in obj, 274 shows the wifi
     * reminder, and any other value shows the no-data toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshableView != null) {
                refreshableView.finishRefreshing();
            }
            dialog.dismiss();
            if (msg.what == 0) {
                // Clearing first makes a refresh replace the rows rather than append, so an array
                // of three objects leaves at most three maps.
                data.clear();
                JSONArray jsonArray = (JSONArray) msg.obj;
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Each element is parsed on its own: getString throws when students_id is
                    // absent, so that element is skipped while the rest still load, and the
                    // optString fields fall back to empty strings.
                    try {
                        JSONObject item = (JSONObject) jsonArray.optJSONObject(i);
                        map.put("students_id", item.getString("students_id"));
                        map.put("classes_id", item.optString("classes_id"));
                        // The server keys send_date and messages_content are stored under date and
                        // message, the keys the adapter receives.
                        map.put("date", item.optString("send_date"));
                        map.put("message", item.optString("messages_content"));
                        data.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == 274) {
                Toast.makeText(SchoolXiaofeiActivity.this, R.string.wifi_remind, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SchoolXiaofeiActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void init() {
        itemData = getIntent().getParcelableExtra("itemData");
        lv = (ListView) findViewById(R.id.list_view);
        newBtn = (TextView) findViewById(R.id.newOne);
        title = (TextView) findViewById(R.id.title);
        refreshableView = (com.talrolix.view.RefreshableView) findViewById(R.id.noticelist);
        // itemData must already be read from the intent here, since its grid id goes to the
        // adapter and its name to the title.
        adapter = new ComprehensiveAdapter(SchoolXiaofeiActivity.this, data, itemData.getGridId());
        Util.isAllowadd(itemData.getAllowAdd(), newBtn);
        lv.setAdapter(adapter);
        title.setText(itemData.getGridName());
        // Parameters are built before the first request, and the same parms list is reused by
        // every later refresh.
        initParms();
        Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler, this);
        refreshableView.setOnRefreshListener(new com.talrolix.view.RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()), parms, handler, SchoolXiaofeiActivity.this);
            }
        }, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_comprehensive);
        init();
        // The spinner is created after init has already started the first request; it is
        // cancelable, so back can hide it early.
        dialog = new ProgressDialog(SchoolXiaofeiActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("请稍候...");
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds the six form fields sent with each request; session_id and id both carry the student
     * id, and the date range is fixed.
     */
    private void initParms() {
        parms = new ArrayList<NameValuePair>();
        NameValuePair infoId = new BasicNameValuePair("infoId", itemData.getGridId());
        NameValuePair id = new BasicNameValuePair("id", itemData.getStuId());
        NameValuePair role = new BasicNameValuePair("role", itemData.getRole());
        NameValuePair sdate = new BasicNameValuePair("startDate", "2013-10-01");
        NameValuePair edate = new BasicNameValuePair("endDate", "2013-10-10");
        NameValuePair sessionid = new BasicNameValuePair("session_id", itemData.getStuId());
        parms.add(sessionid);
        parms.add(infoId);
        parms.add(id);
        parms.add(role);
        parms.add(sdate);
        parms.add(edate);
    }

    /**
     * 添加新消息
     */
    public void newOne(View view) {
        // Passes itemData and request code 272 to the base-class helper together with
        // NewOneActivity.
        PutItemDataBundleForresult(SchoolXiaofeiActivity.this, NewOneActivity.class, itemData, 272);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call so the analytics session covers the visible
        // period.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void back(View view) {
        finish();
    }

}
