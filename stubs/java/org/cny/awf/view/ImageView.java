// Stand-in for the outside library org.cny.awf: an ImageView that shows the image at a URL, loaded through H's cache.
package org.cny.awf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageView extends android.widget.ImageView {
	private static final Logger L = LoggerFactory.getLogger(ImageView.class);
	private volatile String url;
	private float radius;
	private final Path clip = new Path();

	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads url in the background; the image of the last call is shown. null/"" leaves the view as it is. */
	public void setUrl(final String url) {
		this.url = url;
		if (url == null || url.isEmpty()) {
			return;
		}
		H.POOL.execute(() -> {
			try {
				final Bitmap bm = BitmapFactory.decodeFile(H.cacheFile(url));
				if (bm != null) {
					new Handler(Looper.getMainLooper()).post(() -> {
						if (url.equals(ImageView.this.url)) {
							setImageBitmap(bm);
						}
					});
				}
			} catch (Exception e) {
				L.debug("image {} not loaded: {}", url, e.toString());
			}
		});
	}

	public void setRoundCorner(int radius) {
		this.radius = radius;
		invalidate();
	}

	/** Drops the URL and the image. */
	public void clear() {
		this.url = null;
		setImageDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radius > 0) {
			clip.reset();
			clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
			canvas.clipPath(clip);
		}
		super.onDraw(canvas);
	}
}
