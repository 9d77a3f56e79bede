/*
 * A two-button dialog whose text and actions are picked by tvRole: 0 and 1 show string resources
 * and open a screen on confirm, 2 offers to uninstall another package, and 3 shows a single button
 * with text chosen by a result code. Each constructor fills a different subset of fields (id, code
 * or itemData), so the caller must pick the one matching the tvRole it passes; unset fields keep
 * their defaults of null or 0. onCreate sets up texts and listeners, and onClick runs the action
 * and then dismisses after either button.
 */
package com.talrolix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrolix.online.OnlineActivity;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
import com.talrolix.zzxy.PaySuccedActivity;
import com.talrolix.zzxy.R;

public class PaySucceedDialog extends Dialog implements android.view.View.OnClickListener {

    private Button cancle, confirm;
    private TextView tvContent;
    private Activity context;
    private String id;
    /**
     * tvRole selects both the text branch in onCreate and the action in onClick; code is read only
     * when tvRole is 3.
     */
    private int tvRole, code;
    private ItemData itemData;

    public PaySucceedDialog(Activity context, String id, int tvRole) {
        super(context, R.style.dialog_pay);
        this.context = context;
        this.id = id;
        this.tvRole = tvRole;
    }

    public PaySucceedDialog(Activity context, int code, int tvRole) {
        super(context, R.style.dialog_pay);
        this.context = context;
        this.code = code;
        this.tvRole = tvRole;
    }

    public PaySucceedDialog(Activity context, int tvRole, ItemData itemData) {
        super(context, R.style.dialog_pay);
        this.context = context;
        this.itemData = itemData;
        this.tvRole = tvRole;
    }

    public PaySucceedDialog(Activity context, int tvRole) {
        super(context, R.style.dialog_pay);
        this.context = context;
        this.tvRole = tvRole;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay);
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Window height is a third of the screen, e.g. 1920 gives 640; setAttributes below applies
        // the changed params.
        lp.height = Util.getScreenHeigh(context) * 1 / 3;
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        cancle = (Button) findViewById(R.id.cancle);
        confirm = (Button) findViewById(R.id.confirm);
        tvContent = (TextView) findViewById(R.id.tvContent);
        cancle.setOnClickListener(this);
        confirm.setOnClickListener(this);
        if (tvRole == 0) {
            tvContent.setText(R.string.content);
            confirm.setText(R.string.confirm);
            cancle.setText(R.string.cancle);
        } else if (tvRole == 1) {
            tvContent.setText(R.string.gridcontent);
            confirm.setText(R.string.gridconfirm);
            cancle.setText(R.string.gridcancle);
        } else if (tvRole == 2) {
            tvContent.setText("掌中学园已整体改版，请您卸载以前的掌中学园应用");
            confirm.setText("卸载");
            cancle.setText("不卸载");
        }else if (tvRole == 3) {
            cancle.setVisibility(View.GONE);
            confirm.setText(R.string.ok_btn);
            // A code of 0 gets one message in larger 22sp text, -2 a second message, and any other
            // value, such as 1 or -1, a third.
            if(code == 0){
                tvContent.setText(R.string.wx_ok);
                tvContent.setTextSize(22);
            }else if(code == -2){
                tvContent.setText(R.string.wx_cancle);
            }else {
                tvContent.setText(R.string.wx_fail);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                Intent intent = new Intent();
                if (tvRole == 0) {
                    intent.setClass(context, PaySuccedActivity.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                }else if(tvRole == 1){
                    intent.setClass(context, OnlineActivity.class);
                    Bundle bundle=new Bundle();
                    // The passed ItemData is changed in place before being parcelled, so the
                    // caller's same object also ends up with grid id "9" and adding disallowed.
                    itemData.setGridId("9");
                    itemData.setGridName("在线订阅");
                    itemData.setAllowAdd("0");
                    bundle.putParcelable("itemData", itemData);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if(tvRole == 2){
                    Uri uri = Uri.parse("package:com.talrolix.main");
                    Intent intent1 = new Intent();
                    intent1.setAction(Intent.ACTION_DELETE);
                    intent1.setData(uri);
                    // Started for result with request code 0, so the hosting activity's
                    // onActivityResult can see when the uninstall screen returns.
                    context.startActivityForResult(intent1, 0);
                }
                // A tvRole of 3 has no branch here, so confirm only closes the dialog.
                dismiss();
                break;
            case R.id.cancle:
                // Cancel opens OnlineActivity, without extras, only for tvRole 0; other roles just
                // close.
                if(tvRole == 0){
                    Intent p_intent = new Intent(context,OnlineActivity.class);
                    context.startActivity(p_intent);
                }
                dismiss();
                break;
        }
    }
}
