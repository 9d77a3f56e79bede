/*
 * Downloads a file message in the background and reports through local broadcasts. download parses
 * the message content as FInfo and claims the message id in loading. It broadcasts PROCESS_ACTION
 * with rate 0, fetches on a pool thread, then broadcasts RESULT_ACTION with rate 1 on success or
 * still 0 on failure. isDownloading reads the same set.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.imsa.srv.ImDbI;
import com.dy.rcp.util.ThreadPoolUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.f.FInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads received files into H's cache (IMFileUtils.getFileCachePath finds them afterwards).
 * Start and end are broadcast locally with the message under "im_download_data".
 */
public class IMDownloadManager {

	private static final Logger L = LoggerFactory.getLogger(IMDownloadManager.class);

	public static final String PROCESS_ACTION = "im_download_process_action";
	public static final String RESULT_ACTION = "im_download_result_action";
	public static final String DATA = "im_download_data";

	protected LocalBroadcastManager lbm;
	/**
	 * Synchronized because download adds ids on the caller's thread while the pool thread removes
	 * them.
	 */
	protected Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

	public IMDownloadManager(Context ctx) {
		lbm = LocalBroadcastManager.getInstance(ctx);
	}

	public boolean isDownloading(String mid) {
		return loading.contains(mid);
	}

	/**
	 * Does nothing while the same message is already downloading.
	 */
	public void download(final ImDbI.MsgG mg) {
		final FInfo info = FInfo.fromJson(new String(mg.c));
		// add returns false for an id already present, so this one call both checks for a running
		// download and claims the id.
		if (info == null || info.getUrl() == null || !loading.add(mg.i)) {
			return;
		}
		mg.rate = 0;
		broadcast(PROCESS_ACTION, mg);
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					H.cacheFile(info.getUrl());
					mg.rate = 1;
				} catch (Exception e) {
					L.warn("download {} failed", info.getUrl(), e);
				}
				// Removed before the result broadcast, so receivers that call isDownloading
				// already see the download as finished.
				loading.remove(mg.i);
				broadcast(RESULT_ACTION, mg);
			}
		});
	}

	protected void broadcast(String action, ImDbI.MsgG mg) {
		Intent it = new Intent(action);
		it.putExtra(DATA, mg);
		lbm.sendBroadcast(it);
	}
}
