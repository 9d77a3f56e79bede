/*
 * Plays a video by loading the URL from the "VideoUrl" intent extra in a WebView, with JavaScript
 * and plugins enabled and caching off. onCreate sets the theme before super, requests the custom
 * title before setContentView, then reads the URL, configures the WebView and binds the back
 * image. Pause and resume are forwarded to the WebView and it is destroyed with the activity; back
 * steps through web history before leaving.
 */
package com.dy.rcp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;

/**
 * 点视频播放页面
 */
public class CourseNewVideoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private WebView wv_video;
	
	private String videoUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and the custom title layout is
		// set right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_course_new_video);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.item_titlebar);
		initData();
		initViews();
		bindEvent();
	}

	private void initData() {
		videoUrl = getIntent().getStringExtra("VideoUrl");
		// An empty URL shows a toast and finishes the activity.
		if(videoUrl!=null&&"".equals(videoUrl)){
			ToastUtil.toastLong("该视频已被删除");
			finish();
		}
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.backImg);
		wv_video = (WebView) findViewById(R.id.wv_video);
		iv_back.setVisibility(View.VISIBLE);
		
		initWebView();
	}

	private void initWebView() {
		try{
			wv_video.setVerticalScrollBarEnabled(false);
	        wv_video.setHorizontalScrollBarEnabled(false);
	        wv_video.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
	        WebSettings webSettings = wv_video.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	        webSettings.setPluginState(WebSettings.PluginState.ON);
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	        webSettings.setLoadWithOverviewMode(true);
	        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        wv_video.setScrollbarFadingEnabled(false);
	        wv_video.setWebChromeClient(new WebChromeClient() {
	        	@Override
	        	public boolean onJsAlert(WebView view, String url,
	        			String message, JsResult result) {
	        		// JavaScript alerts are confirmed at once and shown as a toast instead of a
	        		// dialog, so the page does not block.
	        		result.confirm();
	        		ToastUtil.toastLong(message);
	        		return true;
	        	}
			});
	        // A plain WebViewClient keeps link navigation inside this WebView instead of handing
	        // it to another app.
	        wv_video.setWebViewClient(new WebViewClient());
	        wv_video.loadUrl(videoUrl);
		}catch(Exception e){
			e.printStackTrace();
			// Any exception while setting up or loading ends the activity after a toast.
			ToastUtil.toastLong("该手机不支持此视频格式");
			finish();
		}
	}

	private void bindEvent() {
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onBackPressed() {
		// Back first walks the WebView's history; only when there is no page to return to does it
		// clear the history and leave.
		if (wv_video.canGoBack()) {
			wv_video.goBack();
		} else {
			wv_video.clearHistory();
			super.onBackPressed();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		wv_video.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wv_video.onResume();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so it does not outlive the activity.
		wv_video.destroy();
		super.onDestroy();
	}
}
