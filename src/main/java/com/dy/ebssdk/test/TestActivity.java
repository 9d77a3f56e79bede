/*
 * Offers a screen of twelve buttons that each start EbsMainActivity with a different set of launch
 * extras, for trying the activity by hand. Launches with extras all use the same Bundle keys:
 * paperId, bankId, p2bId and aid as ints, and status and submitTime as strings. Buttons 6 to 11
 * each change one of these values from a known set. Button 12 passes no extras.
 */
package com.dy.ebssdk.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.EbsMainActivity;

/**
 * 直接加载EbsMainActiviy的测试方法 和简化初始化方法
 */
public class TestActivity extends Activity implements View.OnClickListener {
    /**
     * One field per test button; all twelve share this activity as their click listener.
     */
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10,
            btn11, btn12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebs_test);
        // The layout must be set before initViews looks up the buttons, or findViewById finds none
        // of them.
        initViews();
    }

    private void initViews() {
        btn1 = (Button) findViewById(R.id.btn_test1);
        btn2 = (Button) findViewById(R.id.btn_test2);
        btn3 = (Button) findViewById(R.id.btn_test3);
        btn4 = (Button) findViewById(R.id.btn_test4);
        btn5 = (Button) findViewById(R.id.btn_test5);
        btn6 = (Button) findViewById(R.id.btn_test6);
        btn7 = (Button) findViewById(R.id.btn_test7);
        btn8 = (Button) findViewById(R.id.btn_test8);
        btn9 = (Button) findViewById(R.id.btn_test9);
        btn10 = (Button) findViewById(R.id.btn_test10);
        btn11 = (Button) findViewById(R.id.btn_test11);
        btn12 = (Button) findViewById(R.id.btn_test12);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn10.setOnClickListener(this);
        btn11.setOnClickListener(this);
        btn12.setOnClickListener(this);
    }

    /**
     * 测试加载EbsActivity
     *
     */
    @Override
    public void onClick(View v) {
        // Buttons 1 to 3 share one launch and buttons 4 and 5 share another, so each group behaves
        // identically.
        if (v.getId() == R.id.btn_test1) {
            initIntent_1();
        } else if (v.getId() == R.id.btn_test2) {
            initIntent_1();
        } else if (v.getId() == R.id.btn_test3) {
            initIntent_1();
        } else if (v.getId() == R.id.btn_test4) {
            initIntent_2();
        } else if (v.getId() == R.id.btn_test5) {
            initIntent_2();
        } else if (v.getId() == R.id.btn_test6) {
            // Buttons 6 to 9 start from paperId 8973, bankId 35528, p2bId 10332 and aid 666666,
            // and each zeroes one of them; e.g. button 7 sends bankId 0 with the other values
            // unchanged.
            initIntent_3(0, 35528, 10332, 666666, "1", "0000-00-00 00:00");
        } else if (v.getId() == R.id.btn_test7) {
            initIntent_3(8973, 0, 10332, 666666, "1", "0000-00-00 00:00");
        } else if (v.getId() == R.id.btn_test8) {
            initIntent_3(8973, 35528, 0, 666666, "1", "0000-00-00 00:00");
        } else if (v.getId() == R.id.btn_test9) {
            initIntent_3(8973, 35528, 10332, 0, "1", "0000-00-00 00:00");
        } else if (v.getId() == R.id.btn_test10) {
            // Buttons 10 and 11 use paper 8975 with aid 0, and send an empty status or an empty
            // submitTime respectively.
            initIntent_3(8975, 35528, 10334, 0, "", "0000-00-00 00:00");
        } else if (v.getId() == R.id.btn_test11) {
            initIntent_3(8975, 35528, 10334, 0, "1", "");
        } else if (v.getId() == R.id.btn_test12) {
            // Starts the activity with no extras at all, so it receives none of the keys above.
            Intent extraPaper = new Intent();
            extraPaper.setClass(this, EbsMainActivity.class);
            startActivity(extraPaper);
        }
    }

    /**
     * 以试卷8973启动
     */
    private void initIntent_1() {
        // Uses the same keys as initIntent_3 with paperId 8973, bankId 35528, p2bId 10332, aid 0
        // and status "1", so it matches calling initIntent_3 with those values.
        Intent extraPaper = new Intent();
        Bundle extraPaperInfo = new Bundle();
        extraPaper.setClass(this, EbsMainActivity.class);
        extraPaperInfo.putInt("paperId", 8973);
        extraPaperInfo.putInt("bankId", 35528);
        extraPaperInfo.putInt("p2bId", 10332);
        extraPaperInfo.putInt("aid", 0);
        extraPaperInfo.putString("status", "1");
        extraPaperInfo.putString("submitTime", "0000-00-00 00:00");
        extraPaper.putExtras(extraPaperInfo);
        startActivity(extraPaper);
    }


    /**
     * 以试卷8975启动
     */
    private void initIntent_2() {
        // Differs from initIntent_1 only in paperId 8975 and p2bId 10334.
        Intent extraPaper = new Intent();
        Bundle extraPaperInfo = new Bundle();
        extraPaper.setClass(this, EbsMainActivity.class);
        extraPaperInfo.putInt("paperId", 8975);
        extraPaperInfo.putInt("bankId", 35528);
        extraPaperInfo.putInt("p2bId", 10334);
        extraPaperInfo.putInt("aid", 0);
        extraPaperInfo.putString("status", "1");
        extraPaperInfo.putString("submitTime", "0000-00-00 00:00");
        extraPaper.putExtras(extraPaperInfo);
        startActivity(extraPaper);
    }

    /**
     * 自定义启动参数
     *
     * @param paperId
     * @param bankId
     * @param p2bId
     * @param aid
     * @param status
     * @param submitTime
     */
    private void initIntent_3(int paperId, int bankId, int p2bId, int aid,
                              String status, String submitTime) {
        // Copies each argument unchanged into the Bundle under its key; empty strings and zeros
        // are passed through as given.
        Intent extraPaper = new Intent();
        Bundle extraPaperInfo = new Bundle();
        extraPaper.setClass(this, EbsMainActivity.class);
        extraPaperInfo.putInt("paperId", paperId);
        extraPaperInfo.putInt("bankId", bankId);
        extraPaperInfo.putInt("p2bId", p2bId);
        extraPaperInfo.putInt("aid", aid);
        extraPaperInfo.putString("status", status);
        extraPaperInfo.putString("submitTime", submitTime);
        extraPaper.putExtras(extraPaperInfo);
        startActivity(extraPaper);
    }

}
