/*
 * A process-wide singleton holds an LRU cache of decoded bitmaps, bounded in bytes to one eighth
 * of the maximum heap. The static decoders make two passes: a bounds-only pass reads the image
 * size, then sampleSize picks a power-of-two reduction for the real decode. Callers look in the
 * cache first, decode on a miss, then add the result under a key of their choice.
 */
package com.dy.imsa.msl;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes local images scaled down to a maximum size and keeps them in a memory cache.
 */
public class ImageLoader {

	private static ImageLoader INSTANCE;

	/**
	 * The limit and sizeOf are both in bytes, so the cache evicts by memory used, not by entry
	 * count.
	 */
	private final LruCache<String, BitmapData> cache = new LruCache<String, BitmapData>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, BitmapData value) {
			return value.getBitmap().getByteCount();
		}
	};

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized ImageLoader getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ImageLoader();
		}
		return INSTANCE;
	}

	public BitmapData getBitmapFromMemoryCache(String key) {
		return cache.get(key);
	}

	public void addBitmapToMemoryCache(String key, BitmapData bd) {
		cache.put(key, bd);
	}

	/**
	 * null when the file can't be decoded.
	 */
	public static BitmapData decodeSampledBitmapFromPath(String path, int maxW, int maxH) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels. The flag
		// must be cleared before the second decode, or no bitmap comes back.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = sampleSize(o, maxW, maxH);
		o.inJustDecodeBounds = false;
		return BitmapData.of(BitmapFactory.decodeFile(path, o));
	}

	public static BitmapData decodeSampledBitmapFromUri(ContentResolver cr, Uri uri, int maxW, int maxH) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// The first decode consumes the stream, so it is closed here and the Uri is opened again
		// for the real decode.
		InputStream in = cr.openInputStream(uri);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		o.inSampleSize = sampleSize(o, maxW, maxH);
		o.inJustDecodeBounds = false;
		in = cr.openInputStream(uri);
		try {
			return BitmapData.of(BitmapFactory.decodeStream(in, null, o));
		} finally {
			in.close();
		}
	}

	/**
	 * The largest power of two that keeps the image at least maxW x maxH.
	 */
	static int sampleSize(BitmapFactory.Options o, int maxW, int maxH) {
		int s = 1;
		// Example: a 4000x3000 image with max 540x640 goes to s = 2 (2000, 1500), then s = 4
		// (1000, 750), and stops before 8 because 500 < 540, so it returns 4. max(…, 1) keeps the
		// loop finite when a max is 0. Failed bounds leave s at 1.
		while (o.outWidth / (s * 2) >= Math.max(maxW, 1) && o.outHeight / (s * 2) >= Math.max(maxH, 1)) {
			s *= 2;
		}
		return s;
	}

	public static class BitmapData {
		private final Bitmap bitmap;

		public BitmapData(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		static BitmapData of(Bitmap b) {
			// A failed decode returns null rather than a wrapper around null.
			return b == null ? null : new BitmapData(b);
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
