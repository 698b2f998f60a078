/*
 * ScrollingViewBehavior for a scrolling child that refuses touch interception and nested
 * scrolling. Layout dependency handling is inherited, so the child still positions itself relative
 * to the app bar. However, its scrolls and flings never reach the app bar through this behavior.
 * The Context/AttributeSet constructor allows declaring it in XML, and both constructors call an
 * empty init hook.
 */
package me.ralverex.ralverex.features.common.view.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class NestedScrollViewBehaviour extends AppBarLayout.ScrollingViewBehavior {

    public NestedScrollViewBehaviour() {
        init();
    }

    public NestedScrollViewBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        // Touches on the child are never intercepted by the behavior.
        return false;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        // Returning false declines the nested scroll, so the pre-scroll, scroll and fling
        // callbacks that would follow an accepted one are skipped.
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        // Flings are reported as not consumed, leaving them entirely to the scrolling child.
        return false;
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velX, float velY, boolean consumed) {
        return false;
    }
}
