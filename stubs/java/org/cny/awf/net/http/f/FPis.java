// Stand-in for the outside library org.cny.awf: a file part of an upload, described by its FInfo.
package org.cny.awf.net.http.f;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.PIS;

public class FPis extends PIS {
	protected final Context ctx;
	protected final FInfo info;
	protected InputStream in;
	/** Keep the uploaded file in H's cache under its URL. */
	protected boolean cached;

	public FPis(Context ctx, FInfo info, String name) {
		super(name);
		this.ctx = ctx;
		this.info = info;
		this.filename = info.name;
		if (info.ct != null) {
			this.ct = info.ct;
		}
	}

	public FInfo info() {
		return info;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public void setCt(ContentType ct) {
		this.ct = info.ct = ct.getMimeType();
	}

	public void setPath(String path) {
		info.path = path;
	}

	@Override
	public InputStream open() throws IOException {
		return in != null ? in : new FileInputStream(info.path);
	}

	@Override
	public long length() {
		try {
			return in != null ? in.available() : new File(info.path).length();
		} catch (IOException e) {
			return 0;
		}
	}
}
