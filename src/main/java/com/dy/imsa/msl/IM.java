package com.dy.imsa.msl;

import android.content.Context;

import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.srv.cb.HandleCallback;

/**
 * Entry points for other modules. Each returns "" when the request was handed to the IM service,
 * else the text to show the user; the callback (by default one opening the chat screen) then
 * follows on the UI thread.
 */
public class IM {

	public static final String NOT_READY = "正在连接服务器...";

	protected static ImSrv ready() {
		ImSrv s = ImSrv.SRV;
		return s != null && s.Srvs() != null && s.Srvs().isUsrLi() ? s : null;
	}

	public static String startChat(Context ctx, long uid) {
		return startChat(ctx, uid, new MslChatAtyStarter(ctx));
	}

	public static String startChat(Context ctx, long uid, HandleCallback cb) {
		ImSrv s = ready();
		if (s == null) {
			return NOT_READY;
		}
		s.startChat(uid, cb);
		return "";
	}

	public static String startChat(Context ctx, String r, HandleCallback cb) {
		ImSrv s = ready();
		if (s == null) {
			return NOT_READY;
		}
		s.startChat(r, cb);
		return "";
	}

	public static String callWaiter(Context ctx) {
		return callWaiter(ctx, new MslChatAtyStarter(ctx));
	}

	public static String callWaiter(Context ctx, HandleCallback cb) {
		ImSrv s = ready();
		if (s == null) {
			return NOT_READY;
		}
		s.callWaiter(cb);
		return "";
	}

	/**
	 * Makes the service broadcast the unread total if it changed.
	 */
	public static void chkUnread() {
		if (ImSrv.SRV != null) {
			ImSrv.SRV.checkUnread();
		}
	}
}
