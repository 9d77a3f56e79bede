/*
 * One shared instance holds one progress listener. uploadFile takes that listener at call time and
 * does its work on XinUtils' queue. The work adds each param as UTF-8 text and each file path as a
 * binary part, then reports the total byte count. It then posts through the shared client and
 * reports the status code and body, or -1 with the error text when an I/O error occurs.
 */
package com.talrolix.tools;

import android.content.Context;

import com.talrolix.net.XinUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

/**
 * 以multipart/form-data上传文字参数及图片，图片的表单名为fileKey加fileMap的键(file0, file1...)
 */
public class UploadUtil {
	private static final UploadUtil instance = new UploadUtil();
	private OnUploadProcessListener listener;

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	public static UploadUtil getInstance() {
		return instance;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.listener = listener;
	}

	public void uploadFile(final Map<String, String> fileMap, final String fileKey, final String url,
			final Map<String, String> params, Context ctx) {
		// The listener is read now, so one set after this call does not affect this upload; a
		// listener has to be set before calling.
		final OnUploadProcessListener l = listener;
		XinUtils.queueWork(new Runnable() {
			@Override
			public void run() {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Consts.UTF_8);
				ContentType text = ContentType.create("text/plain", Consts.UTF_8);
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A null value is sent as an empty string.
					builder.addTextBody(e.getKey(), e.getValue() == null ? "" : e.getValue(), text);
				}
				int size = 0;
				for (Map.Entry<String, String> e : fileMap.entrySet()) {
					File file = new File(e.getValue());
					// The file lengths add up into an int; for example, files of 1000 and 2500
					// bytes give 3500.
					size += file.length();
					builder.addBinaryBody(fileKey + e.getKey(), file);
				}
				l.initUpload(size);
				HttpPost post = new HttpPost(url);
				post.setEntity(builder.build());
				try {
					HttpResponse resp = MyHttpClient.getHttpClient().execute(post);
					String body = EntityUtils.toString(resp.getEntity(), "UTF-8");
					// Progress is reported only once, with the full size, after the whole response
					// has been read.
					l.onUploadProcess(size);
					l.onUploadDone(resp.getStatusLine().getStatusCode(), body);
				} catch (IOException e) {
					l.onUploadDone(-1, e.toString());
				}
			}
		});
	}
}
