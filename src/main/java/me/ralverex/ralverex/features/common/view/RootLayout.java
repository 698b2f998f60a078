package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The root of every activity (ActivityInterface.getViewContentParent()): holds the app bar and
 * content column, the loading progress and the progress dialog. Its static helpers measure and
 * lay out children for the custom layouts.
 */
public class RootLayout extends FrameLayout {
    public RootLayout(Context context) {
        super(context);
    }

    public RootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the view by its layout params alone: fixed sizes exactly, the others unbounded.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(getUnboundedSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width),
                getUnboundedSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
    }

    /**
     * Measures the view within the width: exactly when it matches its parent or has a fixed
     * width, at most the width when it wraps; its height by its layout params alone.
     */
    public static void measureView(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(getSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, width),
                getUnboundedSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
    }

    /**
     * Measures the view within the width and the height, as above for both.
     */
    public static void measureView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(getSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, width),
                getSpec(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height, height));
    }

    /**
     * Measures the view without bounds, whatever its layout params, and returns its height.
     */
    public static int measureViewWithoutLayoutParams(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Lays a view that is not shown out at zero size, so it keeps no stale bounds.
     */
    public static void layoutHidden(View view) {
        view.layout(0, 0, 0, 0);
    }

    private static int getSpec(int layoutSize, int size) {
        size = Math.max(0, size);
        if (layoutSize == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else if (layoutSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(layoutSize, MeasureSpec.EXACTLY);
    }

    private static int getUnboundedSpec(int layoutSize) {
        if (layoutSize >= 0) {
            return MeasureSpec.makeMeasureSpec(layoutSize, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }
}
