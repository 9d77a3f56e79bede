// Stand-in for the outside library UMeng push (PushAgent): one agent per app that counts app starts; no push channel.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static PushAgent agent;
	private int starts;

	public static synchronized PushAgent getInstance(Context ctx) {
		if (agent == null) {
			agent = new PushAgent();
		}
		return agent;
	}

	public void onAppStart() {
		Log.i("PushAgent", "app start " + (++starts));
	}
}
