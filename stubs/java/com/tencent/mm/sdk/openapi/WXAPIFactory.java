// Stand-in for the outside library WeChat SDK: no WeChat here, so every request is answered at once as the
// user cancelling (unpaid), sent back like WeChat does: an intent to <package>.wxapi.WXPayEntryActivity
// that the activity hands to handleIntent, which calls onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WXAPIFactory {
	/** The app ids registered with WeChat. */
	public static final Set<String> REGISTERED = Collections.synchronizedSet(new HashSet<String>());

	private static final String TYPE = "_wxapi_command_type", ERR = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context ctx, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				REGISTERED.add(id);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent it = new Intent().setComponent(new ComponentName(ctx.getPackageName(), ctx.getPackageName() + ".wxapi.WXPayEntryActivity"));
				it.putExtra(TYPE, req.getType());
				it.putExtra(ERR, BaseResp.ErrCode.ERR_USER_CANCEL);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | (ctx instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
				ctx.startActivity(it);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(TYPE)) {
					return false;
				}
				final int type = intent.getIntExtra(TYPE, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(ERR, BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
