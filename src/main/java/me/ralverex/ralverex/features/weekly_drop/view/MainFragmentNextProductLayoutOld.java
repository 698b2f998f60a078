/*
 * A product card that adds a name and a multi-line description beside the product image. The width
 * left for text is the content width minus the image and a border margin on both sides. The name
 * is measured first, and the description takes whatever height remains after the name, its top
 * margin, and fixed 16 dp and 8 dp gaps around the description. onLayout lets the superclass place
 * its children, then puts the description 16 dp below the name, aligned to the name's left edge.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.FlexibleTextView;
import me.ralverex.ralverex.features.common.view.RootLayout;
import me.ralverex.ralverex.utils.CommonUtils;

public class MainFragmentNextProductLayoutOld extends MainFragmentProductLayoutOld {

	@BindView(R.id.text_description)
	FlexibleTextView textDescription;
	@BindView(R.id.text_name)
	TextView textName;

	/**
	 * Gap above and below the description, fixed in dp and converted at construction.
	 */
	private final int textDescriptionTopMargin;
	private final int textDescriptionBottomMargin;

	public MainFragmentNextProductLayoutOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		textDescriptionTopMargin = CommonUtils.dpToPx(getContext(), 16);
		textDescriptionBottomMargin = CommonUtils.dpToPx(getContext(), 8);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textDescription.setTextSizeDp(16);
		textDescription.setLineSpacingExtra(CommonUtils.dpToPx(getContext(), 1));
		textDescription.setEllipsize(TextUtils.TruncateAt.END);
		textDescription.setTextColorRes(R.color.gray24);
		textDescription.setInterRegularTypeface();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int contentHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The text sits beside the image with a border margin at each side, hence the doubled
		// margin.
		int contentInternalWidth = contentWidth - imageProduct.getMeasuredWidth() - getTextBorderMargin() * 2;

		RootLayout.measureView(textName, contentInternalWidth, contentHeight);

		// Example at density 2 with a 400 px height, a 20 px name top margin and a 50 px name:
		// 400-20-50-32-16 leaves 282 px for the description.
		int textHeight = contentHeight - textNameTopMargin - textName.getMeasuredHeight() - textDescriptionTopMargin - textDescriptionBottomMargin;
		textDescription.measureLayout(contentInternalWidth, textHeight, true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The name's position is decided by the superclass layout, so this must run after
		// super.onLayout.
		left = textName.getLeft();
		top = textName.getBottom() + textDescriptionTopMargin;
		textDescription.layout(left, top, left + textDescription.getMeasuredWidth(), top + textDescription.getMeasuredHeight());
	}
}
