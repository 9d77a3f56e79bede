// Stand-in for the outside library org.cny.awf: a test latch that can wait for part of its counts.
package org.cny.awf.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

public class CDL extends CountDownLatch {
	private final long all;

	public CDL(int count) {
		super(count);
		this.all = count;
	}

	/** Waits until n counts are down, up to a minute. */
	public void waitc(int n) throws InterruptedException, TimeoutException {
		for (long t = 0; all - getCount() < n; t += 100) {
			if (t > 60000) {
				throw new TimeoutException("counted " + (all - getCount()) + " of " + n);
			}
			Thread.sleep(100);
		}
	}
}
