/*
 * Extends the two-product layout with a rotated subscription plate and a price badge for each
 * product. onMeasure runs the superclass pass first, then sizes plate 0 from product 0's height.
 * It keeps the plates only if plate 0's text fits, and gives plate 1 exactly plate 0's size. It
 * also measures both badges and picks their scale from product 0's height. onLayout reads the
 * visibility flag stored by onMeasure. It stands the plates just left of product 0's background,
 * centred on each product's height, and pins both badges at fixed margins from the products'
 * top-left corners.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;
import me.ralverex.ralverex.utils.CommonUtils;

@SuppressWarnings("WeakerAccess")
public class MainFragmentCurrentProductsLayout extends MainFragmentPreviousCurrentProductsLayout {

	@BindView(R.id.view_subscription_plate_0)
	MainFragmentCurrentProductSubscriptionPlate viewSubscriptionPlate0;
	@BindView(R.id.view_subscription_plate_1)
	MainFragmentCurrentProductSubscriptionPlate viewSubscriptionPlate1;
	@BindView(R.id.view_badge_0)
	PriceBadgeView viewBadge0;
	@BindView(R.id.view_badge_1)
	PriceBadgeView viewBadge1;

	/**
	 * Pixel offsets of each badge from its product's left and top edges, read once from dimension
	 * resources.
	 */
	private final int badgeLeftMargin;
	private final int badgeTopMargin;

	/**
	 * Written in onMeasure and read in onLayout, so layout always follows the result of the latest
	 * measure.
	 */
	private boolean isSubscriptionPlateVisible;

	public MainFragmentCurrentProductsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		badgeLeftMargin = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_left);
		badgeTopMargin = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_top);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A zero pivot makes the badge scale toward its top-left corner, so the corner chosen in
		// onLayout stays put when the scale changes.
		viewBadge0.setZeroPivot();
		viewBadge1.setZeroPivot();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		isSubscriptionPlateVisible = viewSubscriptionPlate0.getVisibility() == VISIBLE;
		if (isSubscriptionPlateVisible) {
			// The plate is rotated, so its width becomes its on-screen length. Capping it at
			// product height minus 16 dp per end leaves a gap above and below, e.g. a 300 px
			// product at density 2 allows at most 236 px.
			viewSubscriptionPlate0.measure(MeasureSpec.makeMeasureSpec(viewProduct0.getMeasuredHeight() - CommonUtils.dpToPx(getContext(), 16) * 2, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// A plate whose text does not fit in the capped width is dropped, and so is its twin.
			isSubscriptionPlateVisible = viewSubscriptionPlate0.isSubscriptionPlateVisible();
			// Plate 1 reuses plate 0's measured size, so both plates look identical and only plate
			// 0's text fit is checked.
			if (isSubscriptionPlateVisible)
				viewSubscriptionPlate1.measure(MeasureSpec.makeMeasureSpec(viewSubscriptionPlate0.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(viewSubscriptionPlate0.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}

		RootLayout.measureView(viewBadge0);
		RootLayout.measureView(viewBadge1);

		boolean isProductSmall = MainFragmentLayoutScrollContentOld.isProductHeightSmall(viewProduct0.getMeasuredHeight());
		if (isProductSmall) {
			viewBadge0.setMinimumScale();
			viewBadge1.setMinimumScale();
		} else {
			viewBadge0.setDefaultScale();
			viewBadge1.setDefaultScale();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (isSubscriptionPlateVisible) {
			// Rotated, the plate's on-screen width equals its measured height, so starting this
			// far left puts its right edge on product 0's background.
			int subscriptionPlateLeft = viewProduct0Bg.getLeft() - viewSubscriptionPlate0.getMeasuredHeight();

			// The rotated plate draws upward from its top, so this centres it on the product. For
			// a 300 px product and a 200 px plate, top is bottom minus 50 and the plate spans
			// bottom-250 to bottom-50.
			int subscriptionPlateTop = viewProduct0.getBottom() - (viewProduct0.getMeasuredHeight() - viewSubscriptionPlate0.getMeasuredWidth()) / 2;
			viewSubscriptionPlate0.layout(subscriptionPlateLeft, subscriptionPlateTop, subscriptionPlateLeft + viewSubscriptionPlate0.getMeasuredWidth(), subscriptionPlateTop + viewSubscriptionPlate0.getMeasuredHeight());

			subscriptionPlateTop = viewProduct1.getBottom() - (viewProduct1.getMeasuredHeight() - viewSubscriptionPlate1.getMeasuredWidth()) / 2;
			viewSubscriptionPlate1.layout(subscriptionPlateLeft, subscriptionPlateTop, subscriptionPlateLeft + viewSubscriptionPlate1.getMeasuredWidth(), subscriptionPlateTop + viewSubscriptionPlate1.getMeasuredHeight());
		} else {
			RootLayout.layoutHidden(viewSubscriptionPlate0);
			RootLayout.layoutHidden(viewSubscriptionPlate1);
		}

		// Both badges share product 0's left edge, which assumes the two products are aligned
		// horizontally.
		int badgeLeft = viewProduct0.getLeft() + badgeLeftMargin;
		int badgeTop = viewProduct0.getTop() + badgeTopMargin;
		viewBadge0.layout(badgeLeft, badgeTop, badgeLeft + viewBadge0.getMeasuredWidth(), badgeTop + viewBadge0.getMeasuredHeight());

		badgeTop = viewProduct1.getTop() + badgeTopMargin;
		viewBadge1.layout(badgeLeft, badgeTop, badgeLeft + viewBadge1.getMeasuredWidth(), badgeTop + viewBadge1.getMeasuredHeight());
	}
}
