/*
 * Image view whose measured height is always 80% of its measured width, so product images keep a
 * fixed 5:4 box whatever height the layout asks for.
 */
package me.ralverex.ralverex.features.shop.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class StoreProductImageView extends AppCompatImageView {

    public StoreProductImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = getMeasuredWidth();

        float scaleFactor = 0.8f;
        // The height spec is discarded after super.onMeasure; for example, a measured width of 500
        // px yields a height of (int)(500 * 0.8) = 400 px.
        setMeasuredDimension(measureWidth, (int) (measureWidth * scaleFactor));
    }
}
