/*
 * Adds a mark image to the inherited product layout, placed over the bottom-left corner of
 * imageProduct. The parent measures and lays out first; then the mark is measured and positioned
 * using its own measured size.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;

public class MainFragmentCurrentProductLayoutOld extends MainFragmentPreviousCurrentProductLayoutOld {
    @BindView(R.id.image_mark)
    ImageView imageMark;

    public MainFragmentCurrentProductLayoutOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        RootLayout.measureView(imageMark);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Left inset is taken from this view's left edge, not from imageProduct's left.
        int left = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_item_current_product_mark_margin);
        // The same margin lifts the mark off the image bottom; e.g. image bottom 300, margin 8,
        // mark height 40 gives top 300 - 8 - 40 = 252, so the mark ends 8px above the image
        // bottom.
        int top = imageProduct.getBottom() - getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_item_current_product_mark_margin) - imageMark.getMeasuredHeight();

        imageMark.layout(left, top, left + imageMark.getMeasuredWidth(), top + imageMark.getMeasuredHeight());
    }
}
