package com.dy.rcp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class ThreadPoolUtils {

	private static final ThreadPoolUtils INSTANCE = new ThreadPoolUtils();

	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadPoolUtils getInstance() {
		return INSTANCE;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
