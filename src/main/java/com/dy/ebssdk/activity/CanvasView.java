/*
 * A freehand drawing view. Touch events build one Path per stroke, and onDraw repaints every
 * finished stroke in pathlist with one shared black 5 px paint, drawing the stroke in progress
 * only while isdrawing is set. clear moves all strokes into clearlist. undo pops the last stroke
 * into undolist, or restores the cleared strokes when the canvas is empty, and redo moves popped
 * strokes back. Finishing a new stroke empties undolist and turns redo off, so redo only replays
 * strokes undone since the last stroke ended.
 */
package com.dy.ebssdk.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CanvasView extends View{

    private final int PENSIZE = 5;
    /**
     * Set by undo and cleared when a stroke ends; redo acts only while it is true.
     */
    private boolean canredo = false;

    private Paint paint;
    private Path path;
    /**
     * downx/downy always hold the previous touch point, which serves as the control point of the
     * next curve segment.
     */
    private float downx,downy,movex,movey;
    private ArrayList<Path> pathlist;
    private ArrayList<Path> undolist;
    /**
     * Strokes removed by the last clear; each clear replaces its contents, and undo on an empty
     * canvas puts them back.
     */
    private ArrayList<Path> clearlist;
    /**
     * True from ACTION_DOWN until ACTION_UP, while path is not yet in pathlist.
     */
    private boolean isdrawing = false;

    public CanvasView(Context context) {
        super(context);
        inisCreate();

    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inisCreate();
    }

    private void inisCreate(){
        paint = new Paint(PENSIZE);
        path = new Path();
        pathlist = new ArrayList<Path>();
        undolist = new ArrayList<Path>();
        clearlist = new ArrayList<Path>();
        // The paint built here is used for every stroke: black, round joins and caps, width
        // PENSIZE.
        inisPaint();
    }

    private void inisPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(PENSIZE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(int i = 0;i<pathlist.size();i++)
            canvas.drawPath(pathlist.get(i), paint);
        if(isdrawing)
            canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("CV------------TOUCH");
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isdrawing = true;
                path = new Path();
                downx = event.getX();
                downy = event.getY();
                path.moveTo(downx, downy);
                break;
            case MotionEvent.ACTION_MOVE:
                movex = event.getX();
                movey = event.getY();
                // 平滑曲线：以上一点为控制点，终点取两点中点
                path.quadTo(downx, downy, (movex+downx)/2, (movey+downy)/2);
                // Example: previous point (10,10) and new point (20,30) add a curve controlled by
                // (10,10) that ends at (15,20), and (20,30) becomes the next control point.
                downx = movex;
                downy = movey;
                break;
            case MotionEvent.ACTION_UP:
                isdrawing = false;
                canredo = false;
                // A new stroke discards undone strokes so that redo cannot insert them after it.
                undolist.clear();
                // Each move segment stops at a midpoint, so this line closes the gap to the point
                // where the finger lifted.
                path.lineTo(event.getX(), event.getY());
                pathlist.add(path);
                break;
        }
        // Returning true for ACTION_DOWN is what keeps the MOVE and UP events of the same gesture
        // coming to this view.
        invalidate();
        return true;
    }

    public void clear(){
        clearlist.clear();
        // The cleared strokes are kept here rather than dropped, so a later undo can restore them.
        clearlist.addAll(pathlist);
        pathlist.clear();
        invalidate();
    }

    public void undo(){
        canredo = true;
        // Drawn strokes are undone one at a time, newest first; only once none are left does undo
        // bring back the whole cleared set at once.
        if(pathlist.size() != 0){
            undolist.add(pathlist.get(pathlist.size()-1));
            pathlist.remove(pathlist.size()-1);
        }else if(clearlist.size() != 0)
        {
            pathlist.addAll(clearlist);
            clearlist.clear();
        }
        invalidate();
    }

    public void redo(){
        // Without a prior undo, or once a new stroke has ended, nothing is moved back.
        if(canredo&&undolist.size() != 0){
            pathlist.add(undolist.get(undolist.size()-1));
            undolist.remove(undolist.size()-1);
        }
        invalidate();

    }

}
