package me.ralverex.ralverex.features.common.view.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll positions and change notifications of lists with a LinearLayoutManager.
 */
public class RecyclerViewUtils {
    /**
     * The first visible item and how far its start is from the list's start: 0 when aligned,
     * negative when it is partly scrolled off.
     */
    public static class ScrollPosition {
        private final int firstVisibleItemPosition;
        private final int scrollOffset;

        ScrollPosition(int firstVisibleItemPosition, int scrollOffset) {
            this.firstVisibleItemPosition = firstVisibleItemPosition;
            this.scrollOffset = scrollOffset;
        }

        public int getFirstVisibleItemPosition() {
            return firstVisibleItemPosition;
        }

        public int getScrollOffset() {
            return scrollOffset;
        }
    }

    public static ScrollPosition getScrollPosition(RecyclerView list) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return new ScrollPosition(0, 0);
        }
        View view = layoutManager.findViewByPosition(position);
        int offset = 0;
        if (view != null) {
            offset = layoutManager.getOrientation() == RecyclerView.HORIZONTAL
                    ? layoutManager.getDecoratedLeft(view) - list.getPaddingLeft()
                    : layoutManager.getDecoratedTop(view) - list.getPaddingTop();
        }
        return new ScrollPosition(position, offset);
    }

    /**
     * Scrolls the item to the list's start, shifted by the offset.
     */
    public static void setScrollPosition(RecyclerView list, int position, int offset) {
        list.stopScroll();
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    /**
     * Scrolls just enough for the item to show.
     */
    public static void setScrollPositionMinimumScroll(RecyclerView list, int position, boolean smoothScroll) {
        if (smoothScroll) {
            list.smoothScrollToPosition(position);
        } else {
            list.stopScroll();
            list.scrollToPosition(position);
        }
    }

    public static void resetScrolling(RecyclerView list) {
        setScrollPosition(list, 0, 0);
    }

    public static void smoothResetScrolling(RecyclerView list) {
        list.smoothScrollToPosition(0);
    }

    /**
     * True when the list's views may not match the adapter right now (a layout is computed or
     * pending, or another adapter is set), so they must not be updated in place.
     */
    public static boolean checkInconsistency(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        return list.getAdapter() != adapter || list.isComputingLayout() || list.hasPendingAdapterUpdates()
                || list.isLayoutRequested();
    }

    /**
     * Notifies every item that is not on screen, so that each is bound again when it shows.
     */
    public static void notifyItemRangeChangedBeyondVisibleItems(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        int count = adapter.getItemCount();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            adapter.notifyItemRangeChanged(0, count);
            return;
        }
        if (first > 0) {
            adapter.notifyItemRangeChanged(0, first);
        }
        if (last + 1 < count) {
            adapter.notifyItemRangeChanged(last + 1, count - last - 1);
        }
    }
}
