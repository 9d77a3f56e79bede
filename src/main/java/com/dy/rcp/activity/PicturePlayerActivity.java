/*
 * Displays one image, given by the "imgUrl" extra, in a DragImageView with no title bar. The
 * screen size is read once in onCreate. After the first layout pass that reports a status bar, the
 * view is told it may use the full width and the screen height minus the status bar. A static
 * helper also decodes a raw resource into a lower-memory bitmap.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.view.DragImageView;
import com.dy.rcpsdk.R;

import java.io.IOException;
import java.io.InputStream;

public class PicturePlayerActivity extends BaseActivity {
    private static final String TAG = "PicturePlayerActivity";
    
    private DragImageView dragImageView;
    private int window_width, windowHeight;// 控件宽度,由于默认是全屏，所以控件宽度即屏幕宽度
    private int stateHeight;// 状态栏的高度
    private ViewTreeObserver viewTreeObserver; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉Activity上面的标题栏 
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        // The no-title feature requested above must come before content is set, because requesting
        // a window feature after setContentView throws.
        setContentView(R.layout.pictureplayer);
        
        WindowManager manager = getWindowManager(); 
        // These values cover the whole display, including the status bar, whose height is
        // subtracted once a layout reports it.
        window_width = manager.getDefaultDisplay().getWidth();
        windowHeight = manager.getDefaultDisplay().getHeight();
        
        dragImageView = (DragImageView) findViewById(R.id.div_main);
        String imgUrl = getIntent().getStringExtra("imgUrl");
        Log.i(TAG, "imgUrl-------->" + imgUrl);
        dragImageView.setUrl(imgUrl);
        dragImageView.setmActivity(this);
        
        viewTreeObserver = dragImageView.getViewTreeObserver(); 
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
                // stateHeight stays 0 until a layout reports a nonzero frame top, so the sizes are
                // normally pushed only once; if the top is 0, the block runs again on each layout.
                // Example: screen height 1920 and frame.top 72 give setScreen_H(1848).
                if (stateHeight == 0) {
                    // 获得状态栏高度
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    stateHeight = frame.top;
                    dragImageView.setScreen_H(windowHeight - stateHeight);// 控件高度为，屏幕高度减去状态栏高度
                    dragImageView.setScreen_W(window_width);
                }
            } 
         }); 
        
    }

    public static Bitmap ReadBitmapById(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four, which halves the decoded size. If
        // the data cannot be decoded, decodeStream returns null to the caller.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // The stream is closed whether or not decoding succeeded. A close failure is only
            // logged, and the decoded bitmap is still returned.
            try {
                is.close();
            } catch (IOException e) {
                Log.w(TAG, "close raw resource stream failed", e);
            }
        }
    }
}
