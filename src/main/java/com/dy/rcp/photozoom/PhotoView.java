package com.dy.rcp.photozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A picture loaded from a URL that fits its bounds and can be pinched or double-tapped to zoom
 * (up to 4 times) and dragged while zoomed.
 */
public class PhotoView extends org.cny.awf.view.ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float minScale = 1f, lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector tapDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale() > minScale * 1.01f) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	/** Width of the area the picture is fitted and kept in. */
	protected int boundWidth() {
		return getWidth();
	}

	protected int boundHeight() {
		return getHeight();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/**
	 * Shows the whole picture centred in the bounds. The base constructor may set a picture before
	 * this class's fields exist, so that call is skipped.
	 */
	protected void fit() {
		Drawable d = getDrawable();
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || boundWidth() == 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, boundWidth(), boundHeight()), Matrix.ScaleToFit.CENTER);
		minScale = scale();
		setImageMatrix(matrix);
	}

	private float scale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float x, float y) {
		float s = scale();
		factor = Math.max(minScale / s, Math.min(factor, minScale * MAX_ZOOM / s));
		matrix.postScale(factor, factor, x, y);
		keepInBounds();
	}

	private void keepInBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, boundWidth()), shift(r.top, r.bottom, boundHeight()));
		setImageMatrix(matrix);
	}

	/** Centres a side shorter than the bounds; a longer one may not leave a gap at either edge. */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		scaleDetector.onTouchEvent(e);
		tapDetector.onTouchEvent(e);
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
			keepInBounds();
		}
		// After one finger of a pinch lifts, the drag goes on from the finger that stays.
		int i = action == MotionEvent.ACTION_POINTER_UP && e.getActionIndex() == 0 ? 1 : 0;
		lastX = e.getX(i);
		lastY = e.getY(i);
		// While zoomed, a surrounding pager must not take the drag.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale() > minScale * 1.01f);
		}
		return true;
	}
}
