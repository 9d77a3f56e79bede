/*
 * Draws a value series as a smooth curve with a dot on each point. onDraw spaces the points evenly
 * across the padded width, maps each value linearly onto the padded height, and joins neighbours
 * with cubic Bezier segments. setData and setMaxY store their argument and request a redraw.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Smooth line through equally spaced values from 0 (bottom) to maxY (top); the axis labels are
 * views of their own.
 */
public class SmoothLineChartEquallySpaced extends View {

	private static final float PAD_DP = 4;

	private float[] values;
	private float maxY = 1;
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SmoothLineChartEquallySpaced(Context context) {
		this(context, null);
	}

	public SmoothLineChartEquallySpaced(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(2 * d);
		line.setColor(Color.rgb(0xFF, 0x98, 0x00));
		dot.setColor(line.getColor());
	}

	public void setData(float[] values) {
		this.values = values;
		invalidate();
	}

	public void setMaxY(float maxY) {
		this.maxY = maxY;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (values == null || values.length == 0) {
			return;
		}
		// The padding keeps the stroke and the dots, of radius pad / 2, inside the view.
		float pad = PAD_DP * getResources().getDisplayMetrics().density;
		float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
		int n = values.length;
		float[] x = new float[n], y = new float[n];
		for (int i = 0; i < n; i++) {
			// A single value is centred. Otherwise, for example, w=300 and n=4 place the points at
			// 0, 100, 200 and 300 past pad.
			x[i] = pad + (n == 1 ? w / 2 : w * i / (n - 1));
			// Screen y grows downward, hence h minus the scaled value. Example: maxY 10 and h 200
			// put value 5 at pad+100. A value of 15 clamps to the top, and a negative value clamps
			// to the bottom.
			y[i] = pad + h - h * Math.min(Math.max(values[i] / maxY, 0), 1);
		}
		Path p = new Path();
		p.moveTo(x[0], y[0]);
		for (int i = 1; i < n; i++) {
			// Catmull-Rom tangents give the Bezier control points.
			float c1x = x[i - 1] + (x[i] - x[Math.max(i - 2, 0)]) / 6;
			float c1y = y[i - 1] + (y[i] - y[Math.max(i - 2, 0)]) / 6;
			// At either end the missing neighbour index is clamped to the point itself, so the
			// first and last tangents use only one side.
			float c2x = x[i] - (x[Math.min(i + 1, n - 1)] - x[i - 1]) / 6;
			float c2y = y[i] - (y[Math.min(i + 1, n - 1)] - y[i - 1]) / 6;
			p.cubicTo(c1x, c1y, c2x, c2y, x[i], y[i]);
		}
		canvas.drawPath(p, line);
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(x[i], y[i], pad / 2, dot);
		}
	}
}
