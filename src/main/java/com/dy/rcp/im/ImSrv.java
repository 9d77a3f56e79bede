/*
 * Builds notifications for incoming IM messages and supplies the login token for the base IM
 * service, which calls these overridden hooks. A tapped notification opens MainActivity with a
 * conversation id and an isHide flag. The token comes from SSO, falling back to a cached or newly
 * obtained anonymous token.
 */
package com.dy.rcp.im;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.dy.imsa.bean.Notify;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.cb.UsrLiCBack;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.apache.http.util.TextUtils;
import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;

public class ImSrv extends com.dy.imsa.srv.ImSrv {

	static {
		// Stores this subclass in the inherited static CLS field when the class loads, before any
		// instance exists.
		CLS = ImSrv.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers the inherited receiver ul_bc on lbm for action SSO, after the base setup has
		// run.
		lbm.registerReceiver(ul_bc, new IntentFilter("SSO"));
	}

	@Override
	protected String localAtyName() {
		return "com.dy.rcp.activity.MainActivity";
	}

	@Override
	protected int notifySmallIcon() {
		return R.drawable.icon_book_128;
	}

	@Override
	protected int notifyLargeIcon() {
		return R.drawable.icon_book_128;
	}

	@Override
	protected void execBuilder(NotificationCompat.Builder ncb, Msg m, int unread) {
		Bitmap btm = BitmapFactory.decodeResource(getResources(), notifyLargeIcon());
		ncb.setSmallIcon(notifySmallIcon());
		ncb.setLargeIcon(btm);
		ncb.setContentTitle("你有" + unread + "新的消息");
		boolean isHide = false;
		// Type 101 holds a Notify JSON whose title and content are HTML; on a parse error the raw
		// body becomes the text, and isHide is set either way.
		if (m.t == 101) {
			isHide = true;
			try {
				Notify notify = Notify.fromJson(new String(m.c));
				ncb.setContentTitle(Html.fromHtml(notify.title));
				ncb.setContentText(Html.fromHtml(notify.content));
			} catch (Exception e) {
				e.printStackTrace();
				ncb.setContentText(new String(m.c));
			}
		} else if (m.t == 2) {
			ncb.setContentText("图片");
		} else if (m.t == 3) {
			ncb.setContentText("文件");
		} else {
			ncb.setContentText(new String(m.c));
		}
		ncb.setTicker("您有新消息");
		ncb.setNumber(unread);
		ncb.setLargeIcon(btm);
		ncb.setAutoCancel(true); 
		// Uses the first recipient when ImDbI.isGrp accepts it, otherwise the sender id; m.r must
		// have at least one element.
		String id = m.r[0];
		if(!ImDbI.isGrp(id)){
			id = m.s;
		}
		Log.i("mDebug", "id : " + id);
		Intent mIntent = new Intent(this, MainActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		mIntent.putExtra("notify", id);
		mIntent.putExtra("isHide", isHide);
		// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so the
		// extras match the latest message.
		PendingIntent pit = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		ncb.setContentIntent(pit);
	}

	@Override
	protected String loadUsrToken() throws Exception {
		String token = null;
		try {
			token = Dysso.getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// SSO errors are only logged; a null or empty result falls back to the anonymous token.
		if (Util.isNullOrEmpty(token)) {
			SharedPreferences tokenSP = getSharedPreferences("UserAnoymous", 0);
			token = tokenSP.getString("token", "");
			if (TextUtils.isEmpty(token) ) {
				// With nothing cached, this logs in anonymously and commits the token so later
				// calls reuse it.
				UsrLiCBack ulc = doAnonymousLi();
				SharedPreferences.Editor editor = tokenSP.edit();
				editor.putString("token", ulc.token);
				editor.commit();
				token = ulc.token;
			}
		} 
		return token;
	}

	public static void init(Context ctx) {
		ctx.startService(new Intent(ctx, ImSrv.class));
	}

}
