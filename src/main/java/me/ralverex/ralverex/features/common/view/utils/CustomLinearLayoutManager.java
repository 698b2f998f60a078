/*
 * LinearLayoutManager whose extra off-screen layout space can be set as a multiple of the usable
 * width. Its smooth scrolls use a speed scaled by a factor.
 */
package me.ralverex.ralverex.features.common.view.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * -1 means no override; the superclass decides the extra layout space.
     */
    private int extraLayoutFactor = -1;
    private float scrollSpeedFactor = 1.0f;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setExtraLayoutFactor(int extraLayoutFactor) {
        this.extraLayoutFactor = extraLayoutFactor;
    }

    /**
     * The field is a float but this setter takes an int, so only whole-number factors can be set
     * here.
     */
    public void setScrollSpeedFactor(int scrollSpeedFactor) {
        this.scrollSpeedFactor = scrollSpeedFactor;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutFactor == -1) {
            return super.getExtraLayoutSpace(state);
        }
        // Usable width times the factor; e.g. 1080 px width, 20 px padding each side and factor 2
        // give (1080 - 40) * 2 = 2080 px laid out beyond the screen.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) * extraLayoutFactor;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The base value is milliseconds per pixel, so a factor of 2 makes the scroll
                // twice as slow and 0.5 twice as fast.
                return super.calculateSpeedPerPixel(displayMetrics) * scrollSpeedFactor;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
