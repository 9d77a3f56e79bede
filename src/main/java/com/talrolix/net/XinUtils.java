/*
 * Runs background work on lazily built thread pools and offers two small helpers. queueWork sends
 * tasks to a pool with four core threads and an unbounded queue. The private overload can send a
 * task to a cached pool instead when that queue is backed up. getMODE_MULTI_PROCESS reads a
 * Context constant by reflection, and getWeek turns a date into a weekday number.
 */
package com.talrolix.net;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XinUtils {

	private static final Object cLockQueue = new Object();
	private static final int TH_QUEUE_SIZE = 30;
	private static String TAG = XinUtils.class.getSimpleName();

	/**
	 * 把任务加到线程池中，后台最多运行四个线程，其他的在等待队列中
	 */
	public static void queueWork(Runnable task) {
		queueWork(task, false);
	}

	// 负责管理线程的服务
	private static ExecutorService exctorService;

	/**
	 * 加入队列
	 */
	private static void queueWork(Runnable task, boolean immediately) {
		// The pool is built on first use under cLockQueue, the same lock that guards the cached
		// pool.
		if (exctorService == null) {
			synchronized (cLockQueue) {
				if (exctorService == null) {
					// With an unbounded LinkedBlockingQueue, extra tasks wait in the queue instead
					// of adding threads, so the pool never grows past its 4 core threads and the
					// maximum of 30 is never reached.
					exctorService = new ThreadPoolExecutor(4, TH_QUEUE_SIZE, 30L, TimeUnit.SECONDS,
							new LinkedBlockingQueue<Runnable>(), new CJThreadFactory("fixed"),
							new ThreadPoolExecutor.DiscardPolicy());
				}
			}
		}
		ThreadPoolExecutor executor = (ThreadPoolExecutor) exctorService;
		BlockingQueue<Runnable> queue = executor.getQueue();
		// An immediate task bypasses the queue once 4 or more tasks are waiting and runs on the
		// cached pool; the public overload always passes false.
		if (immediately && queue != null && queue.size() >= executor.getCorePoolSize()) {
			runWork(task);
		} else {
			executor.execute(task);
		}
		if (CJhunccLog.isPrintLog) {
			CJhunccLog.d(TAG, "queueWork task=" + task + ",immdeiately=" + immediately);
		}
	}

	private static ExecutorService mExecutorService;

	/**
	 * 在缓存线程池中立即执行任务
	 */
	private static void runWork(Runnable task) {
		if (mExecutorService == null) {
			synchronized (cLockQueue) {
				if (mExecutorService == null) {
					mExecutorService = Executors.newCachedThreadPool(new CJThreadFactory("cached"));
				}
			}
		}
		mExecutorService.submit(task);
		if (CJhunccLog.isPrintLog) {
			CJhunccLog.d(TAG, "runWork");
		}
	}

	/**
	 * 获取多进程模式
	 */
	public static int getMODE_MULTI_PROCESS() {
		int MODE_MULTI_PROCESS = 0;
		// The constant is read by reflection only on API level 9 and above; on lower levels, or
		// when the field is absent or not an Integer, 0 is returned.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			Object obj = ReflectHelper.getStaticFieldValue(Context.class, "MODE_MULTI_PROCESS");
			if (obj != null && obj instanceof Integer) {
				MODE_MULTI_PROCESS = (Integer) obj;
			}
		}
		return MODE_MULTI_PROCESS;
	}

	public static int getWeek(int y, int m, int d) {
		if (m < 3) {
			m += 12;
			--y;
		}
		// January and February count as months 13 and 14 of the previous year, and the result runs
		// from 0 for Sunday to 6 for Saturday; for example, 2024-01-01 becomes m=13, y=2023, and
		// the sum 2549 % 7 gives 1, Monday.
		int w = (d + 1 + 2 * m + 3 * (m + 1) / 5 + y + (y >> 2) - y / 100 + y / 400) % 7;
		return w;
	}
}
