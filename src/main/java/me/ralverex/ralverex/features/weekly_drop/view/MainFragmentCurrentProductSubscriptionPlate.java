/*
 * A frame layout that shows one auto-sizing title, styled in code and turned on its side by a -90
 * degree rotation about its top-left corner. setDeliveryDiscountPercent fills the title with an
 * upper-cased discount string. After a measure pass, isSubscriptionPlateVisible reports whether
 * that text fit, which the parent layout uses to decide whether to show the plate.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.AutoSizeSingleLineTextView;
import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.utils.CommonUtils;

public class MainFragmentCurrentProductSubscriptionPlate extends FrameLayout {
	@BindView(R.id.text_title)
	AutoSizeSingleLineTextView textTitle;

	public MainFragmentCurrentProductSubscriptionPlate(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.weekly_drop_product_item_current_subscription_plate_bg);
		LayoutInflater.from(getContext()).inflate(R.layout.weekly_drop_product_item_current_subscription_plate, this);
		// Binding must follow the inflate, since ButterKnife throws when the required text_title
		// view is not yet among the children.
		ButterKnife.bind(this);

		textTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black_87per));
		textTitle.setTypeface(SpannedStringBuilder.getAllerBoldTypeface());
		// Both sizes are given in dp (12 and 10) and converted to precise float pixels so they
		// scale with screen density.
		textTitle.setTextSize(CommonUtils.dpToPxPrecise(getContext(), 12), CommonUtils.dpToPxPrecise(getContext(), 10));

		// With the pivot at (0,0), the -90 rotation swings the plate counterclockwise about its
		// layout top-left corner. The drawn box then rises above its layout top, and its measured
		// width becomes its on-screen height.
		setPivotX(0);
		setPivotY(0);
		setRotation(-90);
	}

	void setDeliveryDiscountPercent(int deliveryDiscountPercent) {
		textTitle.setText(String.format(getContext().getString(R.string.weekly_drop_main_subscription_delivery_discount), Formatter.formatIntegerNumber(deliveryDiscountPercent)).toUpperCase());
	}

	/**
	 * This is only meaningful after a measure pass, because the answer comes from the title's last
	 * measured space.
	 */
	boolean isSubscriptionPlateVisible() {
		return textTitle.isEnoughSpaceForText();
	}
}
