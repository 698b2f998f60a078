/*
 * An image view whose height is always reset to 0.7 times its measured width, overriding whatever
 * height the parent offered.
 */
package me.ralverex.ralverex.features.shop.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class HomeEditorsChoiceImageView extends AppCompatImageView {

    public HomeEditorsChoiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMeasuredSize = getMeasuredWidth();
        // The cast truncates toward zero, so a 301-pixel width gives 210.7 and is stored as 210.
        int heightMeasuredSize = (int) (widthMeasuredSize * 0.7f);
        setMeasuredDimension(widthMeasuredSize, heightMeasuredSize);
    }
}
