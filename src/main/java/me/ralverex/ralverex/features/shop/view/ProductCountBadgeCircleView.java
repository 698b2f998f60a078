/*
 * A count badge that decides on its own whether a new count should animate.
 */
package me.ralverex.ralverex.features.shop.view;

import android.content.Context;
import android.util.AttributeSet;

public class ProductCountBadgeCircleView extends BadgeCircleView {

    public ProductCountBadgeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is true only when a known count rises to a larger nonzero one: 2 to 3 passes, while
     * 3 to 2 or null to 1 does not. The null checks come first, so the comparison never unboxes a
     * null.
     */
    public void setCount(Integer count) {
        setCount(count, getCount() != null
                        && count != null
                        && count != 0
                        && count > getCount());
    }

    @Override
    protected Integer getDelayBeforeAnimate() {
        return 1000;
    }
}
