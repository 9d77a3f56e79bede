/*
 * Shows one recommended item passed in through the Intent and lets the user open its attached
 * file. init derives the local save path and the full remote address from the url extra. upload
 * sends image files to a background download thread and any other file to a browser. The worker
 * thread reports progress only through mHandler, whose main-thread code updates a RemoteViews
 * notification and, when the download ends, opens the saved image in a viewer. downloadFailed
 * removes the partial file and cancels that notification.
 */
package com.talrolix.tuijian;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.base.BaseActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.Util;
import com.talrolix.zzxy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LookTuijianActivity extends BaseActivity {
	Button bt;
	TextView zuoye;
	String txt;
	TextView shijian;
	TextView bodymark;
	String url;
	private TextView title;
	/**
	 * The percentage last shown in the notification; it starts at 1 and the worker raises it by
	 * one step at a time toward progress.
	 */
	int handmsg = 1;
	private int progress;
	/**
	 * These values must equal the case labels 0 and 1 in mHandler.handleMessage.
	 */
	private static final int DOWN_UPDATE = 0;
	private static final int DOWN_OVER = 1;

	private String saveFileName;
	private String savePath;
	private String apkDownloadPath;

	private NotificationManager nm = null;
	private Notification nn = null;
	private RemoteViews view = null;


	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {

				URL url = new URL(apkDownloadPath);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// This is the length from the response header, and getContentLength returns -1
				// when the server does not send it; progress below is a ratio against this value.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				while (true) {
					int numread = is.read(buf);
					count += numread;
					// Example: with length 10240 and full 1024-byte reads, count is 3072 after
					// three reads and progress is 30, so handmsg moves from 1 to 2 and one
					// DOWN_UPDATE is sent. The bar moves up by one percent per read.
					progress = (int) (((float) count / length) * 100);

					if (handmsg < progress) {
						handmsg++;
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
					// read returns -1 at end of stream, and the completion message is sent before
					// leaving the loop.
					if (numread <= 0) {

						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				downloadFailed();
			} catch (IOException e) {
				e.printStackTrace();
				downloadFailed();
			} finally {
				// The finally block also runs on the exception path, so the streams and the
				// connection are released even if the copy stops partway.
				Util.closeQuietly(fos);
				Util.closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}

		}
	};

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Shows handmsg rather than progress, so the displayed value moves in single
				// steps.
				view.setProgressBar(R.id.download_progressbar, 100, handmsg, false);
				view.setTextViewText(R.id.download_progress_text, handmsg + "%");
				nn.contentView = view;
				nm.notify(0, nn);
				super.handleMessage(msg);
				break;
			case 1:
				view.setProgressBar(R.id.download_progressbar, 100, 100, false);
				view.setTextViewText(R.id.download_progress_text, 100 + "%");

				nn.contentView = view;
				// Build.VERSION.SDK is the API level as a string; the final 100% notification is
				// posted only on levels above 10.
				if (Integer.parseInt(Build.VERSION.SDK) > 10) {
					nm.notify(0, nn);
				}

				super.handleMessage(msg);

				// The non-short-circuit | evaluates every test but gives the same result as ||, so
				// only these suffixes open the image viewer.
				if (saveFileName.endsWith("png") | saveFileName.endsWith("jpg")
						| saveFileName.endsWith("bmp")
						| saveFileName.endsWith("gif")) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(saveFileName));
					intent.setDataAndType(uri, "image/*");

					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_tuijian);
		init();
	}

	public void init() {
		Intent intent = getIntent();
		// 显示title标题
		title = (TextView) findViewById(R.id.title);
		// The title and the bodymark both show the same lookmark extra.
		title.setText(intent.getStringExtra("lookmark"));

		// 显示bodymark
		bodymark = (TextView) findViewById(R.id.bodymark);
		bodymark.setText(intent.getStringExtra("lookmark"));

		// 接收数据并显示
		String msg = intent.getStringExtra("message_context");
		zuoye = (TextView) findViewById(R.id.tuijianneirong);
		zuoye.setText(msg);

		// 接收时间并显示
		shijian = (TextView) findViewById(R.id.tuijianshijian);
		shijian.setText(intent.getStringExtra("send_date"));

		bt = (Button) findViewById(R.id.xiazai);
		url = intent.getStringExtra("url");
		Log.i("Body", "url=" + url);
		txt = "点击观看";
		bt.setText(txt);

		nm = (NotificationManager) getSystemService(LookTuijianActivity.NOTIFICATION_SERVICE);
		nn = new Notification();

		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/掌中学园";

		// Keeps the part after the last slash; for example, url files/a.jpg gives savePath/a.jpg.
		// A url with no slash is used whole because lastIndexOf returns -1, and the url extra must
		// be present or this line throws.
		saveFileName = savePath + "/"
				+ url.substring(url.lastIndexOf("/") + 1);

		// The remote address is the stored base from GetRequest.getUrls followed by the relative
		// url.
		apkDownloadPath = GetRequest.getUrls(getApplicationContext()) + url;
		
	}

	public void back(View view) {
		finish();
	}

	public void upload(View v) {
		if (saveFileName.endsWith("png") | saveFileName.endsWith("jpg")
				| saveFileName.endsWith("bmp") | saveFileName.endsWith("gif")) {

			// The RemoteViews is created only here, so mHandler can update the notification only
			// after upload has run for an image.
			view = new RemoteViews(getPackageName(),
					R.layout.download_progress_state_view);
			nn.icon = R.drawable.logo;
			view.setImageViewResource(R.id.download_progress_img,
					R.drawable.logo);
			new Thread(mdownApkRunnable).start();

		} else {
			downloadByBrowser(apkDownloadPath);
		}

	}
	
	// 打开浏览器
	private void downloadByBrowser(String apkDownloadPath) {
		Uri uri = Uri.parse(apkDownloadPath);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void downloadFailed() {
		// Runs on the worker thread. The file is deleted there, but cancelling the notification
		// and showing the Toast are posted to mHandler so they run on the main thread.
		new File(saveFileName).delete();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				nm.cancel(0);
				Toast.makeText(LookTuijianActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
