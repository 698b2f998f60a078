/*
 * Abstract adapter for GestureDetector.OnGestureListener: every callback is a no-op, and the
 * boolean ones return false (not handled), so subclasses override only the gestures they need.
 */
package me.ralverex.ralverex.features.common.view.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class BaseGestureDetectorListener implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
