// Stand-in for the outside library org.cny.awf: a test receiver that counts broadcasts.
package org.cny.awf.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

public class BroadcastAssert extends BroadcastReceiver {
	protected final BroadcastReceiver inner;
	protected final AtomicInteger count = new AtomicInteger();

	public BroadcastAssert() {
		this(null);
	}

	public BroadcastAssert(BroadcastReceiver inner) {
		this.inner = inner;
	}

	@Override
	public void onReceive(Context ctx, Intent it) {
		if (inner != null) {
			inner.onReceive(ctx, it);
		}
		count.incrementAndGet();
	}

	/** Waits up to 10 s for n broadcasts, then asserts exactly n. */
	public void except(int n) throws InterruptedException {
		waitFor(n);
		if (count.get() != n) {
			throw new AssertionError("expect " + n + " broadcasts, but " + count.get());
		}
	}

	/** Waits up to 10 s for more than n broadcasts. */
	public void more(int n) throws InterruptedException {
		waitFor(n + 1);
		if (count.get() <= n) {
			throw new AssertionError("expect more than " + n + " broadcasts, but " + count.get());
		}
	}

	private void waitFor(int n) throws InterruptedException {
		for (int t = 0; count.get() < n && t < 10000; t += 100) {
			Thread.sleep(100);
		}
	}
}
