/*
 * Shows the paper title and submission time while grading is still running, and lets the user
 * leave the whole exam flow. The back arrow and the system back key both finish the question-list
 * and main screens through their static references, clear those references, then finish this
 * screen.
 */
package com.dy.ebssdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;

import org.cny.awf.base.BaseAty;

public class RemarkingActivity extends BaseAty {
    private TextView title;
    private TextView subTime;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebs_activity_remarking);
        initViews();
        // initViews must run first because bindEvent and initDatas use the views it finds.
        bindEvent();
        initDatas();
    }

    private void initViews() {
        subTime = (TextView) findViewById(R.id.subtime);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.paper_return_icon);
    }

    private void bindEvent() {
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each reference is cleared after finish so a later back press does not finish the
                // same activity again.
                if (QuestionListActivity.listActivity != null) {
                    QuestionListActivity.listActivity.finish();
                    QuestionListActivity.listActivity = null;
                }
                if (EbsMainActivity.ebsActivity != null) {
                    EbsMainActivity.ebsActivity.finish();
                    EbsMainActivity.ebsActivity = null;
                }

                RemarkingActivity.this.finish();
            }
        });
    }

    private void initDatas() {
        // Intent extras take priority; an absent or empty title falls back to Paper.paperTitle,
        // and an absent or empty time to the current time formatted by Tools.
        String t = getIntent().getStringExtra("paperTitle");
        if (t == null || "".equals(t)) {
            t = Paper.paperTitle;
        }
        String s = getIntent().getStringExtra("submitTime");
        if (s == null || "".equals(s)) {
            s = Tools.formatLong2String(System.currentTimeMillis());
        }

        title.setText(t);
        subTime.setText(s);
    }

    @Override
    public void onBackPressed() {
        // Repeats the back arrow's steps instead of calling super, so the system back key also
        // closes the whole flow.
        if (QuestionListActivity.listActivity != null) {
            QuestionListActivity.listActivity.finish();
            QuestionListActivity.listActivity = null;
        }
        if (EbsMainActivity.ebsActivity != null) {
            EbsMainActivity.ebsActivity.finish();
            EbsMainActivity.ebsActivity = null;
        }

        this.finish();
    }
}
