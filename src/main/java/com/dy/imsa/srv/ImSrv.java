/*
 * Messaging service that limits broadcasts per M.A value: after a broadcast, further messages with
 * the same M.A within 3000 ms are only remembered, the newest replacing older ones. The periodic
 * onTime sends each remembered message once more than 1500 ms have passed since the last send.
 * After each send, checkUnread broadcasts the unread total only when it changed. createNotify
 * builds a notification carrying that total; type 101 messages carry JSON with an HTML title and
 * text. The constructor publishes the instance in SRV and registers it as a timer.
 */
package com.dy.imsa.srv;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.dy.imsa.bean.Notify;
import com.dy.imsa.srv.ent.MsgBcStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cny.jwf.im.Msg;

public class ImSrv extends ImSrvBase implements ImThrH.HandlerTimer {
	public static ImSrv SRV = null; // 单例模式
	public static Class<? extends ImSrv> CLS = ImSrv.class;

	protected BroadcastReceiver ul_bc = new UsrLoginBc(this);

	/**
	 * Milliseconds within which a second message with the same M.A is held back instead of
	 * broadcast.
	 */
	protected long msgDelay = 3000;

	/**
	 * Last send time, pending flag and newest message per M.A; doBroadcast and onTime are
	 * synchronized on this service because both change it.
	 */
	private Map<String, MsgBcStatus> msgTime = new HashMap<String, MsgBcStatus>();
	private int lastUr = 0;

	public ImSrv() {
		super();
		SRV = this;
		// Registering with cmdh makes it call onTime.
		this.cmdh.addTimer(this);
	}

	@Override
	protected synchronized void doBroadcast(Msg m) {
		final long now = new Date().getTime();
		MsgBcStatus last;
		// Example: a message at t=0 is sent and the time is stored. One at t=1000 is held with
		// sended false, and onTime sends it once now minus 0 exceeds 1500.
		if (this.msgTime.containsKey(m.a)) {            //check and add time
			last = this.msgTime.get(m.a);
			last.msg = m;
			if (now - last.time < this.msgDelay) {
				last.sended = false;
				return;
			}
		} else {
			last = new MsgBcStatus(now, true);
			last.msg = m;
		}
		last.sended = true;
		last.time = now;
		this.msgTime.put(m.a, last);
		super.doBroadcast(last.msg);

		checkUnread();
	}

	@Override
	public IBinder onBind(Intent intent) {
		checkStart();
		ImBinder b = new ImBinder(this);
		return b;    // 返回自定义对象
	}

	@Override
	public synchronized int onTime() {
		final long now = new Date().getTime();
		for (MsgBcStatus bs : this.msgTime.values()) {
			// bs.time is only updated by doBroadcast, so the 1500 ms is counted from the last
			// immediate send.
			if (!bs.sended && now - bs.time > 1500) {
				bs.sended = true;
				super.doBroadcast(bs.msg);
				checkUnread();
			}
		}
		checkMr();
		return 1;
	}

	@Override
	public void checkUnread() {
		int ur = sumUnread();
		// lastUr starts at 0, so a first total of zero sends no broadcast.
		if (this.lastUr != ur) {
			doUnreadBroadcase(ur);
			this.lastUr = ur;
		}
	}

	/******************************** Override : 通知相关 **********************************/
	@Override
	protected Notification createNotify(Msg m) {
		NotificationCompat.Builder ncb = new NotificationCompat.Builder(this);

		int unread = sumUnread();
		execBuilder(ncb, m, unread);
		// The count is broadcast on every notification, unlike checkUnread, which only broadcasts
		// changes.
		doUnreadBroadcase(unread);

		return ncb.build();
	}

	protected void execBuilder(NotificationCompat.Builder ncb, Msg m, int unread) {
		Bitmap btm = BitmapFactory.decodeResource(getResources(), notifyLargeIcon());
		ncb.setSmallIcon(notifySmallIcon());
		ncb.setLargeIcon(btm);
		ncb.setContentTitle("你有" + unread + "新的消息");
		// Type 101 content is parsed as a Notify JSON whose title and content are HTML; if parsing
		// fails, the raw content text is shown.
		if (m.t == 101) {
			try {
				Notify notify = Notify.fromJson(new String(m.c));
				ncb.setContentTitle(Html.fromHtml(notify.title));
				ncb.setContentText(Html.fromHtml(notify.content));
			} catch (Exception e) {
				e.printStackTrace();
				ncb.setContentText(new String(m.c));
			}
		} else {
			ncb.setContentText(new String(m.c));
		}
		ncb.setTicker("您有新消息");
		ncb.setNumber(unread);
		ncb.setLargeIcon(btm);
		ncb.setAutoCancel(true);

		// Tapping the notification starts the localAtyName activity as a launcher entry in a new
		// task.
		Intent mit = new Intent(Intent.ACTION_MAIN);
		mit.addCategory(Intent.CATEGORY_LAUNCHER);    // LAUNCH
		mit.setComponent(new ComponentName(getPackageName(), localAtyName()));
		mit.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK); // 在新的Task中启动新的AT
		PendingIntent pit = PendingIntent.getActivity(this, 0, mit, 0);
		ncb.setContentIntent(pit);
	}
}
