/*
 * Contract for a touch detector that reports whether it is scaling and forwards recognised
 * gestures to a listener.
 */
package com.talrolix.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
