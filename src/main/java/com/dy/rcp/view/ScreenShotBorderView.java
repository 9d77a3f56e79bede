/*
 * A view that draws a crop frame: a translucent mask outside an inner rectangle, with handles at
 * its top-left and bottom-right corners. Before any stroke exists, dragging a handle resizes the
 * frame. Touches that start inside the frame draw freehand strokes, which are kept as Paths in
 * pathlist and undolist for undo and redo. The frame is sized on the first onDraw, once the view's
 * width and height are known, and getRect hands it out in integer pixels.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ScreenShotBorderView extends View {
	private final String TAG=getClass().getName();
	/** View宽度高度 */
	private int SWitdh, SHeight;
	/** 判断是否第一次加载View */
	private boolean isFrist = true;
	/** 画笔大小 */
	private final int PENSIZE = 5;
	/** 画笔 */
	private Paint paint, paintline, paintout,paintwrite,paintcircle;
	/** 记录坐标 */
	private float downx, downy;
	/** 记录是否在画 */
	private boolean isdrawing = false;
	/** 是否可以重做 */
	private boolean canredo = false;
	/** 保存的path list*/
	private ArrayList<Path> pathlist, undolist;
	/** 画笔 Path */
	private Path path;
	/** 边框坐标 */
	private float Left, Top, Right, Bottom, Radius;
	
	private Rect rect;

	public ScreenShotBorderView(Context context) {
		super(context);
		inisCreate();
	}

	public ScreenShotBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inisCreate();
	}

	/**
	 * 初始化画笔等
	 */
	private void inisCreate() {
		paint = new Paint(PENSIZE);
		path = new Path();
		pathlist = new ArrayList<Path>();
		undolist = new ArrayList<Path>();
		// inisPaint replaces paint with the anti-aliased, round-capped black stroke pen that every
		// path is drawn with.
		inisPaint();
	}

	/**
	 * 重画画笔
	 */

	private void inisPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(PENSIZE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
	}

	/**
	 * Reads getWidth and getHeight, so it must run after layout. The frame is inset 5% on each
	 * side and the handle radius is 3% of the width. A 1000x600 view gives left 50, top 30, right
	 * 950, bottom 570 and radius 30.
	 */
	private void initView() {
		paintline = new Paint();
		paintline.setColor(Color.parseColor("#33ffffff"));
		paintout = new Paint();
		paintout.setColor(Color.parseColor("#997a7a7a"));
		paintwrite = new Paint();
		paintwrite.setColor(Color.parseColor("#ffffff"));
		paintcircle = new Paint();
		paintcircle.setColor(Color.parseColor("#02c0b9"));
		SWitdh = getWidth();
		SHeight = getHeight();
		Log.i(TAG, "SWitdh ="+SWitdh+"  SHeight="+SHeight);
		Top = SHeight * 0.05f;
		Left = SWitdh * 0.05f;
		Right = SWitdh * 0.95f;
		Bottom = SHeight * 0.95f;
		Radius = SWitdh * 0.03f;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs initView on the first draw only, so later size changes do not move the frame.
		if (isFrist) {
			initView();
			isFrist = false;
		}
		
		canvas.drawRect(Left, Top, Right, Bottom, paintline);
		// Four rectangles mask everything outside the frame: a top band, left and right strips,
		// and a bottom band.
		canvas.drawRect(0, 0, SWitdh, Top, paintout);
		canvas.drawRect(0, Top, Left, Bottom, paintout);
		canvas.drawRect(Right, Top, SWitdh, Bottom, paintout);
		canvas.drawRect(0, Bottom, SWitdh, SHeight, paintout);
			
		canvas.drawCircle(Left, Top, Radius, paintcircle);
		canvas.drawCircle(Right, Bottom, Radius, paintcircle);
		// White discs at 80% of the radius leave a colored ring as each handle.
		canvas.drawCircle(Left, Top, Radius-Radius*0.2f, paintwrite);
		canvas.drawCircle(Right, Bottom, Radius-Radius*0.2f, paintwrite);
		
	
		for (int i = 0; i < pathlist.size(); i++)
			canvas.drawPath(pathlist.get(i), paint);

		// The stroke in progress is drawn on its own until it is added to pathlist.
		if (isdrawing)
			canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downx = x;
			downy = y;
			Log.i(TAG, "down");
			/** 判断是否在边框内 */
			if (x > Left && x < Right && y > Top && y < Bottom) {
				isdrawing = true;
				path = new Path();
				path.moveTo(downx, downy);
			}

			break;
		case MotionEvent.ACTION_UP:
			if (isdrawing) {
				isdrawing = false;
				canredo = false;
				path.lineTo(event.getX(), event.getY());
				pathlist.add(path);

			}
			break;
		/**
		 * 移动：未画线时拖动边框角，否则继续画线
		 */
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "x "+x);
			Log.i(TAG, "y "+y);
			// With no active stroke and no saved strokes, a move drags whichever handle contained
			// the previous point. Once any stroke exists, the frame stays fixed.
			if(!isdrawing){
				if (pathlist.size() == 0) {
					if (IntheCircle(downx, downy, Left, Top, Radius)) {
						Left += x - downx;
						Top += y - downy;
					} else if (IntheCircle(downx, downy, Right, Bottom, Radius)) {
						Right += x - downx;
						Bottom += y - downy;
					}
					// Clamped only against the view's edges.
					if(Left<0)
						Left=0;
					if(Top<0)
						Top=0;
					if(Right>SWitdh)
						Right=SWitdh;
					if(Bottom>SHeight)
						Bottom=SHeight;
				}
			}else{
				if (x > Left && x < Right && y > Top && y < Bottom) {
					// A quadratic segment, with the previous point as control and the midpoint as
					// its end, smooths the stroke.
					path.quadTo(downx, downy, (downx + x) / 2,
							(downy + y) / 2);
				} else {
					// Leaving the frame ends the stroke, closed with a line to the last point
					// inside it.
					isdrawing = false;
					canredo = false;
					path.lineTo(downx, downy);
					pathlist.add(path);
				}
	
			}
			
			invalidate();
			// The previous point is updated after every move, so deltas and curves use consecutive
			// samples.
			downx = x;
			downy = y;
			break;
		}
		return true;

	}

	/**
	 * Moves the newest stroke onto undolist. Finishing a new stroke sets canredo false, so redo is
	 * refused, but undolist keeps its entries.
	 */
	public void undo() {
		canredo = true;
		if (pathlist.size() != 0) {
			undolist.add(pathlist.get(pathlist.size() - 1));
			pathlist.remove(pathlist.size() - 1);
		}

		invalidate();
	}

	public void redo() {
		// Restores the most recently undone stroke first (last in, first out).
		if (canredo && undolist.size() != 0) {
			pathlist.add(undolist.get(undolist.size() - 1));
			undolist.remove(undolist.size() - 1);
		}

		invalidate();
	}

	/**
	 * True when (x, y) lies inside or on the circle, found by comparing the squared distance with
	 * R squared. A point offset 3,4 from the centre with R 5 gives 25 <= 25, so it is inside.
	 */
	private boolean IntheCircle(float x, float y, float Cx, float Cy, float R) {

		return (Math.abs(x - Cx) * Math.abs(x - Cx) + Math.abs(y - Cy)
				* Math.abs(y - Cy) > R * R) ? false : true;
	}
	public Rect getRect(){
		// Coordinates are cast to int, so 49.9 becomes 49.
		rect=new Rect((int)Left, (int)Top, (int)Right, (int)Bottom);
		return rect;
	}
}
