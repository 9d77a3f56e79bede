/*
 * Shows a grid-style password entry in a window anchored to the bottom of the screen, as wide as
 * the screen and three fifths as tall, and shows a toast once input is complete.
 */
package com.talrolix.online;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talrolix.base.BaseActivity;
import com.talrolix.tools.Util;
import com.talrolix.zzxy.R;
import com.jungly.gridpasswordview.GridPasswordView;

public class PayPasswardActivity extends BaseActivity implements GridPasswordView.OnPasswordChangedListener {
    private GridPasswordView gridPasswordView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_pay_pswd);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = Util.getScreenWidth(this);
        // For example, a screen 1920 pixels tall gives a height of 1920*3/5 = 1152.
        lp.height=Util.getScreenHeigh(this)*3/5;
        initView();
    }
    private void initView() {
        gridPasswordView=(GridPasswordView)findViewById(R.id.pswView);
        gridPasswordView.setOnPasswordChangedListener(this);
    }
    /**
     * Typing between keystrokes is ignored; only finished input gets a response.
     */
    @Override
    public void onTextChanged(String s) {

    }

    @Override
    public void onInputFinish(String s) {
        Toast.makeText(this,"shuruwangc",Toast.LENGTH_SHORT).show();
    }
}
