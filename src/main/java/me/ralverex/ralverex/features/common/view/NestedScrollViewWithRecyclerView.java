/*
 * Lets the scroll view take downward nested scrolls from its child first, so the outer content
 * scrolls to its bottom before the child scrolls.
 */
package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

public class NestedScrollViewWithRecyclerView extends NestedScrollView
{

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public NestedScrollViewWithRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type)
    {
        //noinspection unused
        RecyclerView recyclerView = (RecyclerView) target;

        // Example: dy = 30 with the outer view 10px from its bottom; scrollBy stops at 10,
        // consumed[1] becomes 10 and 20px are left for the child.
        if (dy > 0 && !isNsvScrolledToBottom(this))
        {
            int oldScrollY = getScrollY();
            scrollBy(0, dy);
            // Marking the scrolled distance consumed keeps the child from scrolling it again; upward scrolls
            // (dy < 0) are not taken here.
            consumed[1] = getScrollY() - oldScrollY;
        }

        super.onNestedPreScroll(target, dx, dy, consumed, type);
    }

    /**
     * Returns true once the view cannot scroll any further downward.
     */
    private static boolean isNsvScrolledToBottom(NestedScrollView nestedScrollView)
    {
        //          confirm|stop
        //              |  /
        //              \ v
        //   (-1: up-facing | 1: down-facing)
        return !nestedScrollView.canScrollVertically(1);
    }
}
