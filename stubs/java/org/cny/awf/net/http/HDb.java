// Stand-in for the outside library org.cny.awf: the reply/file cache of H (files in the cache dir, text replies also in memory).
package org.cny.awf.net.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HDb {
	private static HDb DB;
	protected final File dir;
	protected final Map<String, String> mem = new ConcurrentHashMap<String, String>();

	protected HDb(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized HDb loadDb_(Context ctx) {
		File d = new File(ctx.getCacheDir(), "_hc_");
		if (DB == null || !DB.dir.equals(d)) {
			DB = new HDb(d);
		}
		return DB;
	}

	/** A new empty file in the cache dir. */
	public File newCacheF() throws IOException {
		dir.mkdirs();
		return File.createTempFile("hcf", ".c", dir);
	}

	protected File file(String key) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			return new File(dir, String.format("%032x", new BigInteger(1, h)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The cached file of key, or null. */
	public String path(String key) {
		File f = file(key);
		return f.exists() ? f.getPath() : null;
	}

	/** The cached text of key, or null. */
	public String body(String key) {
		String b = mem.get(key);
		File f = file(key);
		if (b == null && f.exists()) {
			try {
				mem.put(key, b = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				return null;
			}
		}
		return b;
	}

	public void put(String key, String body) throws IOException {
		put(key, body.getBytes(StandardCharsets.UTF_8));
		mem.put(key, body);
	}

	public void put(String key, byte[] data) throws IOException {
		File t = newCacheF();
		Files.write(t.toPath(), data);
		store(key, t);
	}

	public void put(String key, File src) throws IOException {
		File t = newCacheF();
		Files.copy(src.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
		store(key, t);
	}

	private synchronized void store(String key, File t) throws IOException {
		Files.move(t.toPath(), file(key).toPath(), StandardCopyOption.REPLACE_EXISTING);
		mem.remove(key);
	}
}
