/*
 * Loads a web page into a WebView, choosing the page and title from Intent extras. Without a "pwd"
 * extra, itemData's grid id picks either its web path with the item id or the class attendance
 * page; a "pwd" of "000" loads the forgotten-password page. A spinner shown during setup closes
 * once the WebChromeClient reports progress 100, and the WebViewClient keeps followed links inside
 * the same WebView.
 */
package com.talrolix.classwork;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrolix.base.BaseActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.zzxy.R;

/**
 * 作业详细内容
 */
public class LookWorkWebviewActivity extends BaseActivity {

    private ProgressDialog dialog;

    private WebView webView;

    private TextView title;

    private String id;

    private ItemData itemData;

    /**
     * url is the item's web path plus "?id=" and the item id; checkUrl is the attendance page on
     * the server base with the class id.
     */
    private String url, checkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lookworkwebview);

        Intent intent = getIntent();
        id = intent.getStringExtra("zuoye_id");
        title = (TextView) findViewById(R.id.title);

        webView = (WebView) findViewById(R.id.webView);

        // A missing "pwd" extra marks a normal item view, which needs itemData in the Intent.
        if (intent.getStringExtra("pwd") == null) {
            itemData = intent.getParcelableExtra("itemData");

            url = itemData.getWebPath() + "?id=" + id;
            checkUrl = GetRequest.getUrls(getApplicationContext()) + "kaoqin.show.php?classes_id="
                    + itemData.getClassId();
           // Grid ids "57" and "2" load the item page, "7" loads the attendance page, and any
           // other id loads nothing.
           if (itemData.getGridId() != null) {
               if (itemData.getGridId().equals("57")) {
                   title.setText(itemData.getGridName());
                   webView.loadUrl(url);
               }else if (itemData.getGridId().equals("2")) {
                   title.setText(itemData.getGridName());
                   webView.loadUrl(url);
               } else if (itemData.getGridId().equals("7")) {
                   title.setText(itemData.getGridName());
                   webView.loadUrl(checkUrl);
               }

           }

        } else if (intent.getStringExtra("pwd").equals("000")) {

            title.setText("忘记密码");
            webView.loadUrl("http://datacenter.example/forget_password.show.php");

        }

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dialog.setMessage("请稍候...");
        dialog.setCancelable(true);
        dialog.show();
        WebSettings webSettings = webView.getSettings();
        // JavaScript is switched on so the loaded pages can run their scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);// 显示放大缩小 controler

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of an outside browser.
                view.loadUrl(url);
                return true;

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The spinner closes only when progress reaches 100.
                if (progress == 100) {
                    dialog.dismiss();
                }
            }
        });

    }

    public void back(View view) {
        finish();
    }

}
