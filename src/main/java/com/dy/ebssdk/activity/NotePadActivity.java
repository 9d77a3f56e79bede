/*
 * A scratch pad that hosts a CanvasView with exit, clear, undo, redo and save buttons. Clear, undo
 * and redo go straight to the canvas. Save captures the canvas through ScreenShot and then opens
 * the MypopShare app chooser, unless it is already open. On message 1, handler closes the chooser
 * and passes the app at index arg1 of GetAppList to Share. Share sends the captured image to that
 * app's launcher component as an ACTION_SEND image with a fixed text and title.
 */
package com.dy.ebssdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.util.AppInfo;
import com.dy.ebssdk.util.MypopShare;
import com.dy.ebssdk.util.ScreenShot;

import java.io.File;

/**
 * 记事本功能
 */
@SuppressLint("HandlerLeak")
public class NotePadActivity extends Activity implements View.OnClickListener{

    private ImageView clear,undo,redo,save,exit;
    private CanvasView canvasview;
    private ScreenShot screenshot;
    private MypopShare share;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebs_activity_layout_note);
        // Slides the screen in from the bottom.
        overridePendingTransition(R.anim.ebs_bottom_in, R.anim.ebs_bottom_out);

        context = this;
        canvasview = (CanvasView) findViewById(R.id.CanvasView);
        exit = (ImageView) findViewById(R.id.ebs_exit);
        exit.setOnClickListener(this);
        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(this);
        undo = (ImageView) findViewById(R.id.undo);
        undo.setOnClickListener(this);
        redo = (ImageView) findViewById(R.id.redo);
        redo.setOnClickListener(this);
        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(this);
        // share receives the handler field; field initializers run before onCreate, so the handler
        // already exists at this point.
        screenshot = new ScreenShot(getWindowManager(),canvasview);
        share = new MypopShare(context,handler);
    }
    
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ebs_exit) {
            finish();
        } else if (id == R.id.clear) {
            canvasview.clear();
        } else if (id == R.id.undo) {
            canvasview.undo();
        } else if (id == R.id.redo) {
            canvasview.redo();
        } else if (id == R.id.save) {
            // While the chooser is open, further save clicks take no new screenshot.
            if(!share.isOpen()){
                screenshot.ShotScreenwithNPG();
                share.openMypop();
            }
        }
    }
    
    /**
     * 跳转应用程序
     */
    public void Share(AppInfo app) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        // A null app sends nothing.
        if (app != null) {
            // 参数为目标应用的包名和启动Activity
            ComponentName name = new ComponentName(app.getAppPkgName(), app.getAppLauncherClassName());
            intent.setComponent(name);
            intent.setType("image/jpeg");
            // setFlags replaces all flags on the intent with NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The attachment is the file at the path ScreenShot reports, so a screenshot must have
            // been taken first, as the save button does.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(screenshot.getBitmapPath())));
            intent.putExtra(Intent.EXTRA_TEXT, "分享自云平台");
            intent.putExtra(Intent.EXTRA_TITLE, "我的草稿");
            context.startActivity(intent);

        }
    }

    /**
     * Gives other code access to this screen's chooser instance.
     */
    public MypopShare getMypopShare() {
        return share;
    }


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    share.closeMypop();
                    // arg1 is the chosen app's index in GetAppList; the chooser is closed before
                    // the target app starts.
                    NotePadActivity.this.Share(share.GetAppList().get(msg.arg1));

                    break;

                default:
                    break;

            }
        };

    };

}
