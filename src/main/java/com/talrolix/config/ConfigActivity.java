/*
 * Settings screen for the signed-in user. init reads the "userinfo" ParentDate, which the
 * change-password, user-info and feedback buttons forward through PutBundle. logOut signs out of
 * the SSO service, finishes the running WorkActivity and opens LogActivity with "autoId" set to
 * "1" before closing itself.
 */
package com.talrolix.config;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dy.sso.util.Dysso;
import com.dy.sso.view.LogoutListener;
import com.talrolix.base.BaseActivity;
import com.talrolix.feedback.UserFeedBackActivity;
import com.talrolix.tools.ParentDate;
import com.talrolix.zzxy.LogActivity;
import com.talrolix.zzxy.R;
import com.talrolix.zzxy.WorkActivity;
import com.umeng.message.PushAgent;

/**
 * 我的
 */
public class ConfigActivity extends BaseActivity {

    private TextView title;

    private ParentDate parentDate;

    private Dysso sso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_config);
        init();
    }

    public void init() {
        // The caller must pass "userinfo"; the log line below dereferences it at once.
        parentDate = (ParentDate) getIntent().getParcelableExtra("userinfo");
        Log.e("parentData", parentDate.getUserName() + "");

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.configInfo);
    }

    public void back(View view) {

        finish();
    }

    public void changePwd(View view) {
        PutBundle(ConfigActivity.this, UpdataPwdActivity.class, parentDate);
    }

    public void userInfopage(View view) {
        PutBundle(ConfigActivity.this, UserInfoActivity.class, parentDate);
    }

    /**
     * 跳转意见反馈
     *
     * @param view
     */
    public void toUpdataVersion(View view) {
        PutBundle(ConfigActivity.this, UserFeedBackActivity.class,
                parentDate);
    }

    /**
     * 跳转登陆
     */
    public void logOut(View view) {
        // 退出单点登陆
        sso = Dysso.createInstance(getApplicationContext());
        // The listener does nothing, so the code carries on without waiting for the logout
        // callback.
        sso.logout(new LogoutListener() {

            @Override
            public void onLogout(String m) {

            }
        });
        // Uses the static WorkActivity instance, which must be set when this runs.
        WorkActivity.activityInstance.finish();
        // finish老师端workactivity
        Intent intent = new Intent(ConfigActivity.this, LogActivity.class);
        intent.putExtra("autoId", "1");
        startActivity(intent);
        finish();
    }

}
