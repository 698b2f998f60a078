/*
 * Products layout that adds a "coming soon" image at its natural size and centres it over the
 * whole layout after the superclass has laid out its own children.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;

public class MainFragmentNextProductsLayout extends MainFragmentProductsLayout {

	@BindView(R.id.image_coming_soon)
	ImageView imageComingSoon;

	public MainFragmentNextProductsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		RootLayout.measureView(imageComingSoon);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Integer halving puts any odd leftover pixel on the right and bottom. If the image is
		// larger than the layout, the offsets go negative and it overflows evenly.
		left = (getMeasuredWidth() - imageComingSoon.getMeasuredWidth()) / 2;
		top = (getMeasuredHeight() - imageComingSoon.getMeasuredHeight()) / 2;
		imageComingSoon.layout(left, top, left + imageComingSoon.getMeasuredWidth(), top + imageComingSoon.getMeasuredHeight());
	}
}
