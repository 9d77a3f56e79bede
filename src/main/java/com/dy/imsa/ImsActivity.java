/*
 * Test screen whose button handlers exercise the IM service. They start the service, open the Msl
 * screen, log in, dump every thread's stack, run a multi-file send test on a background thread and
 * post a sample notification. Login is a chain: onClkLogin posts fixed credentials to the SSO
 * endpoint, and on success it passes the returned token to login. login then hands the token to
 * the running service only when that service reports it is ready.
 */
package com.dy.imsa;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.msl.IM;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.srv.ImSrvTest;
import com.dy.imsa.srv.cb.CBack;

import java.util.Map;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class ImsActivity extends Activity {

	/**
	 * Runs the ImSrvTest multi-file send off the UI thread. Any exception is printed and does not
	 * propagate.
	 */
	private final Runnable task = new Runnable() {

		@Override
		public void run() {

			try {
				new ImSrvTest.SendFile(getBaseContext()).testMultiSendFile();
				System.err.println("all done...............<<<----->>>");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * A Java thread can be started only once, so onClkSc replaces this field after the thread
	 * ends.
	 */
	private Thread thr = new Thread(task);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ims);
	}

	public void ssss(View v) {
		System.err.println("----->");
	}

	public void onClkStart(View v) {
		startService(new Intent(this, ImSrv.CLS));
	}

	public void onClkMsl(View v) {
		startActivity(new Intent(this, MslActivity.class));
	}

	private void login(String tk) {

		// The token is passed on only when the service instance exists and its Srvs().isUsrLi()
		// returns true; otherwise a toast is shown and the method returns.
		if (ImSrv.SRV == null || !ImSrv.SRV.Srvs().isUsrLi()) {
			Toast.makeText(this, "初始化中", Toast.LENGTH_SHORT).show();
			return;
		}

		ImSrv.SRV.doUsrLi(tk, new CBack<Rinfo>() {
			@Override
			public void done(Rinfo data, Exception err) {
				if (err == null) {
					Toast.makeText(ImsActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ImsActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					err.printStackTrace();
				}
			}
		});
		// This toast appears right after doUsrLi is called, before the callback's success or
		// failure toast.
		Toast.makeText(this, "登录中...", Toast.LENGTH_SHORT).show();

	}

	public void onClkLogin(View v) {

		H.doPost("http://192.168.2.57:7700/sso/api/login", Args.A("usr", "testing").A("pwd", "PASSWORD"),
				new CRes.HResMapCallback() {

					@Override
					public void onSuccess(CBase c, HResp res, CRes<Map<String, Object>> data) throws Exception {

						// The token is read from the data map of the SSO response.
						login(data.data.get("token").toString());
					}

					@Override
					public void onError(CBase c, CRes<Map<String, Object>> cache, Throwable err) throws Exception {
						Toast.makeText(ImsActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						err.printStackTrace();
					}
				});

	}

	public void onClkWaiter(View v)
	{
		String msg = IM.callWaiter(this);
		// A toast is shown only when callWaiter returns a non-empty message.
		if(!msg.isEmpty())
		{
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onClkChat(View v) {
		// Prints every live thread's name followed by its stack frames to stderr.
		Map<Thread, StackTraceElement[]> ts = Thread.getAllStackTraces();
		for (Thread thr : ts.keySet()) {
			System.err.println(thr.getName() + "-------->");
			for (StackTraceElement t : ts.get(thr)) {
				System.err.println("   " + t);
			}
		}
	}

	public void onClkSc(View v) {
		System.err.println(ImSrv.class);
		// A running thread is left alone. A finished one is replaced with a new thread on the same
		// task before start, and a never-started one is started directly.
		if (!thr.isAlive()) {
			if (thr.getState() == Thread.State.TERMINATED) {
				thr = new Thread(task);
			}
			thr.start();
			System.err.println("starting");
		}

	}
	
	public void onClkNotify(View v)
	{
		NotificationCompat.Builder ncbss = new NotificationCompat.Builder(this);
		
		Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		ncbss.setSmallIcon(R.drawable.ic_launcher);
		ncbss.setLargeIcon(btm);
		
		ncbss.setContentTitle("dsfsdf");
		ncbss.setContentText("sfsdfsds");
		ncbss.setTicker("New message");
		ncbss.setNumber(12);
		 ncbss.setLargeIcon(btm);
		 // Auto-cancel removes the notification when it is tapped.
		 ncbss.setAutoCancel(true);
		
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Tag "IMC" with id 10 identifies this notification, so each later tap replaces it
			// instead of adding another.
			mNotificationManager.notify("IMC", 10, ncbss.build());
	}

}
