/*
 * An EditText that, after its normal text drawing, draws a horizontal rule under each line of its
 * text in a settable color and stroke width.
 */
package com.dy.ebssdk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.EditText;

public class LineEditText extends EditText {

    private int lineColor;
    private float lineWidth;

    public LineEditText(Context context) {
        super(context);
        // The default is opaque blue in ARGB, with a half-pixel stroke.
        lineColor = 0xff0000ff;
        lineWidth = (float) 0.5;
    }

    public LineEditText(Context context, int lineColor, float lineWidth) {
        super(context);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(lineWidth); /*线的宽度*/
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(lineColor);   /*线的颜色*/

        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();

        int lineCount = getLineCount();
        float textheight = getTextSize();

        // Rule i sits at top padding + textSize/6 + i*lineHeight. With padding 10, text size 36
        // and line height 48, the first two rules fall at 64 and 112. Each rule runs from the left
        // padding to the view width minus the right padding.
        float base = top + textheight / 6;
        float linehight = getLineHeight();
        for (int i = 1; i <= lineCount; i++) {
            canvas.drawLine(left, base + i * linehight, this.getWidth() - right, base + i * linehight, mPaint);
        }
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        // The setters only store the value, and the change shows at the next onDraw.
        this.lineColor = lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
