/*
 * A centered placeholder for product images that picks big or small artwork and passes the same
 * color resource to its base either way.
 */
package me.ralverex.ralverex.features.shop.view;

import android.content.Context;
import android.widget.ImageView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.utils.CenteredDrawable;

public class ProductPlaceholderDrawable extends CenteredDrawable {

    public ProductPlaceholderDrawable(Context context, boolean big) {
        // Passes null for the image view. The second constructor supplies an image view instead,
        // with the same image and color choice.
        super(context, big ? R.drawable.product_placeholder_big : R.drawable.product_placeholder_small, R.color.black_10per, null);
    }

    public ProductPlaceholderDrawable(Context context, boolean big, ImageView view) {
        super(context, big ? R.drawable.product_placeholder_big : R.drawable.product_placeholder_small, R.color.black_10per, view);
    }
}
