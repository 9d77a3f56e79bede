// Stand-in for the outside library org.cny.awf: multipart file uploads with progress.
package org.cny.awf.net.http.f;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HDb;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.util.CodeException;

public class F {

	/** The bitmap is saved as a JPEG file in H's cache dir first. */
	public static FPis create(String name, Bitmap bmp) throws IOException {
		File f = HDb.loadDb_(H.CTX).newCacheF();
		try (OutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		FPis p = create(name, f);
		p.setCt(ContentType.create("image/jpeg"));
		p.filename = p.info.name = f.getName() + ".jpg";
		return p;
	}

	public static FPis create(String name, File f) {
		FInfo i = new FInfo();
		i.path = f.getAbsolutePath();
		i.name = f.getName();
		i.size = f.length();
		return new FPis(H.CTX, i, name);
	}

	public static FPis create(String name, String fileName, ContentType ct, boolean cached, InputStream in) throws IOException {
		FInfo i = new FInfo();
		i.name = fileName;
		i.size = in.available();
		FPis p = new FPis(H.CTX, i, name);
		p.in = in;
		p.setCt(ct);
		p.setCached(cached);
		return p;
	}

	/** Uploads pis (args in the query) on a worker thread; the callbacks run on that thread. */
	public static void doPost(String url, Args.V args, FPis pis, final FStrCallback cb) {
		final CBase c = new CBase("POST", url, args);
		c.pis = pis;
		H.POOL.execute(() -> H.run(c, cb, Runnable::run));
	}

	/** A reply with code 0 goes to onFSuccess with the file URL, any other to onError. */
	public abstract static class FStrCallback extends CRes.HResStrCallback {

		@Override
		public void onSuccess(CBase c, HResp res, CRes<String> data) throws Exception {
			if (data.code != 0) {
				onError(c, data, new CodeException(data.code, data.msg));
				return;
			}
			FPis p = (FPis) c.pis;
			if (p.cached && p.info.path != null) {
				HDb.loadDb_(p.ctx).put(data.data, new File(p.info.path));
			}
			onFSuccess(c, res, p, data.data);
		}

		public abstract void onFSuccess(CBase c, HResp res, FPis img, String url);
	}
}
