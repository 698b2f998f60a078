/*
 * AppBarLayout behavior that turns off the app bar's touch and nested-scroll handling. It does not
 * intercept touches and refuses nested scrolls and flings, so the bar is not dragged or collapsed
 * by them. The constructor taking a Context and AttributeSet lets a layout declare it in XML. Both
 * constructors call an empty init hook.
 */
package me.ralverex.ralverex.features.common.view.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FlingBehavior extends AppBarLayout.Behavior {

    public FlingBehavior() {
        init();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Returning false means touches on the app bar are never intercepted to drag it.
        return false;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        // Refusing here means no nested scroll is accepted, so the later pre-scroll and scroll
        // callbacks never reach this behavior.
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY) {
        // Fling callbacks return false so the app bar neither consumes nor reacts to flings.
        return false;
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velX, float velY, boolean consumed) {
        return false;
    }
}
