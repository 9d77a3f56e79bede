/*
 * Loads image files into ImageViews, downsampled toward the screen size, and keeps the decoded
 * bitmaps in an LruCache bounded by memory. A cache hit is shown at once. Otherwise the decode is
 * handed to XinUtils.queueWork and the bitmap is posted to the main looper. The view is updated
 * only while its tag still equals the file path, so callers must set that tag.
 */
package com.talrolix.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.talrolix.net.XinUtils;

/**
 * 异步加载本地图片：按屏幕大小缩小采样并缓存，图片控件的tag仍是该路径时才显示
 */
public class SDCardImageLoader {
	/**
	 * Capacity and sizeOf are both in bytes, so the budget is an eighth of the heap limit.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int screenW, screenH;

	public SDCardImageLoader(int screenW, int screenH) {
		this.screenW = screenW;
		this.screenH = screenH;
	}

	/**
	 * @param smallRate 在屏幕大小的基础上再缩小的倍数
	 */
	public void loadImage(final int smallRate, final String filePath, final ImageView iv) {
		// The rate is part of the key, so the same file loaded at two rates is decoded and cached
		// twice.
		final String key = filePath + "#" + smallRate;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		XinUtils.queueWork(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, opts);
				int sample = 1;
				// The sample doubles while one more halving still reaches the target. Example: a
				// 4000x3000 image on a 1080x1920 screen at rate 1. 2000 reaches 1080, so the
				// sample becomes 2. At 4 the sizes 1000 and 750 both fall short, so the image
				// decodes at 2000x1500.
				while (opts.outWidth / (sample * 2) >= screenW / smallRate
						|| opts.outHeight / (sample * 2) >= screenH / smallRate) {
					sample *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sample;
				final Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
				// A file that cannot be decoded leaves the view as it was and caches nothing.
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (filePath.equals(iv.getTag())) {
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
