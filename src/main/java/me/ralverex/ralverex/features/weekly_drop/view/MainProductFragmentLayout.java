/*
 * Coordinator layout that lets a listener decide each touch dispatch before the normal handling
 * runs.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import me.ralverex.ralverex.utils.LogUtils;

public class MainProductFragmentLayout extends CoordinatorLayout {
    private Listener listener;

    public MainProductFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A null result falls through to the standard dispatch, and any non-null Boolean is
        // returned as is. The listener must be set before touches arrive. Its call runs outside
        // the try, so only errors from the standard dispatch are logged, and the event is then
        // reported as handled.
        Boolean handled = listener.onDispatchTouchEvent(ev);

        try {
            return handled == null ? super.dispatchTouchEvent(ev) : handled;
        } catch (Throwable error) {
            LogUtils.logError("MainProductFragmentLayout", error, "dispatchTouchEvent");
        }
        return true;
    }

    public interface Listener {
        Boolean onDispatchTouchEvent(MotionEvent ev);
    }
}
