package com.dy.imsa.msl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.cb.HandleCallback;

/**
 * Opens the chat screen for the conversation the IM service hands back. done arrives on the IM
 * worker thread; onDone runs on the UI thread, so subclasses may touch views there.
 */
public class MslChatAtyStarter implements HandleCallback {

	protected Context ctx;
	protected boolean isHide;
	protected String pageTheme;

	public MslChatAtyStarter(Context ctx) {
		this(ctx, false, null);
	}

	public MslChatAtyStarter(Context ctx, boolean isHide, String pageTheme) {
		this.ctx = ctx;
		this.isHide = isHide;
		this.pageTheme = pageTheme;
	}

	@Override
	public void done(final int code, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onDone(code, data);
			}
		});
	}

	public void onDone(int code, Object data) {
		if (code == 0 && data instanceof ImDbI.MsgG) {
			Intent it = new Intent(ctx, MslChatAty.class);
			it.putExtra(MslChatAty.MG, (ImDbI.MsgG) data);
			it.putExtra(MslChatAty.IS_HIDE, isHide);
			it.putExtra(MslChatAty.COLOR, pageTheme);
			if (!(ctx instanceof Activity)) {
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ctx.startActivity(it);
		}
	}
}
