/*
 * Binds the old main fragment's views by id into its fields and wires three views to fragment
 * click handlers: the close button, the get-free-product button and the special product. Those
 * three clicks go through ButterKnife's debouncing listener, which ignores rapid repeat taps. The
 * binding also keeps those three views itself, so unbind can detach their listeners after clearing
 * every fragment field. Any missing or wrongly typed view makes construction throw, and a second
 * unbind throws IllegalStateException.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinWheelView;

public final class MainFragmentOld_ViewBinding implements Unbinder {
	private MainFragmentOld target;

	/**
	 * Views holding this binding's click listeners, kept so unbind can remove them. This
	 * viewSpecialProduct is the clickable view_special_product, not the parent view stored in the
	 * fragment's field of the same name.
	 */
	private View viewSpecialProduct;
	private View buttonClose;
	private View viewGetFreeProductButton;

	/**
	 * target is final so the anonymous click listeners can capture it and call the fragment's
	 * handlers.
	 */
	public MainFragmentOld_ViewBinding(final MainFragmentOld target, View source) {
		this.target = target;

		target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
		target.viewLayout = Utils.findRequiredViewAsType(source, R.id.view_content, "field 'viewLayout'", MainFragmentLayoutOld.class);
		target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
		View view;
		// The description string names both the field and the handler, so a missing view produces
		// an error that points at each of them.
		view = Utils.findRequiredView(source, R.id.button_close, "field 'buttonClose' and method 'onCloseClicked'");
		// castView checks that the view found is a Button and throws with that description if it
		// is not.
		target.buttonClose = Utils.castView(view, R.id.button_close, "field 'buttonClose'", Button.class);
		buttonClose = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onCloseClicked();
			}
		});
		target.viewBanner = Utils.findRequiredView(source, R.id.view_banner, "field 'viewBanner'");
		target.imageBannerLogo = Utils.findRequiredViewAsType(source, R.id.image_banner_logo, "field 'imageBannerLogo'", ImageView.class);
		target.textBannerTitle = Utils.findRequiredViewAsType(source, R.id.text_banner_title, "field 'textBannerTitle'", TextView.class);
		target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
		// The fragment's viewSpecialProduct is the parent layout (view_special_product_parent);
		// clicks are bound on a different id further below.
		target.viewSpecialProduct = Utils.findRequiredViewAsType(source, R.id.view_special_product_parent, "field 'viewSpecialProduct'", MainFragmentSpecialProductParentLayoutOld.class);
		target.viewGetFreeProduct = Utils.findRequiredView(source, R.id.view_get_free_product, "field 'viewGetFreeProduct'");
		view = Utils.findRequiredView(source, R.id.view_get_free_product_button, "field 'viewGetFreeProductButton' and method 'onGetFreeProductClicked'");
		target.viewGetFreeProductButton = view;
		viewGetFreeProductButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onGetFreeProductClicked();
			}
		});
		target.imageGetFreeProduct = Utils.findRequiredViewAsType(source, R.id.image_get_free_product, "field 'imageGetFreeProduct'", ImageView.class);
		target.textGetFreeProduct = Utils.findRequiredViewAsType(source, R.id.text_get_free_product, "field 'textGetFreeProduct'", TextView.class);
		target.viewSubscriptionBadge = Utils.findRequiredViewAsType(source, R.id.view_subscription_badge, "field 'viewSubscriptionBadge'", MainFragmentCurrentProductSubscriptionBadge.class);
		target.viewSpinAndWinWheel = Utils.findRequiredViewAsType(source, R.id.view_spin_and_win_wheel, "field 'viewSpinAndWinWheel'", SpinAndWinWheelView.class);
		target.viewSpinAndWinCheckout = Utils.findRequiredView(source, R.id.view_spin_and_win_checkout, "field 'viewSpinAndWinCheckout'");
		target.viewCounter = Utils.findRequiredViewAsType(source, R.id.view_counter, "field 'viewCounter'", CounterView.class);
		target.viewItems = Utils.findRequiredViewAsType(source, R.id.view_items, "field 'viewItems'", LinearLayout.class);
		// This id is bound only for its click handler, so no fragment field receives it.
		view = Utils.findRequiredView(source, R.id.view_special_product, "method 'onSpecialProductClicked'");
		viewSpecialProduct = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSpecialProductClicked();
			}
		});
	}

	@Override
	public void unbind() {
		MainFragmentOld target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target first makes any later unbind call fail at the check above.
		this.target = null;

		target.scroll = null;
		target.viewLayout = null;
		target.textTitle = null;
		target.buttonClose = null;
		target.viewBanner = null;
		target.imageBannerLogo = null;
		target.textBannerTitle = null;
		target.list = null;
		target.viewSpecialProduct = null;
		target.viewGetFreeProduct = null;
		target.viewGetFreeProductButton = null;
		target.imageGetFreeProduct = null;
		target.textGetFreeProduct = null;
		target.viewSubscriptionBadge = null;
		target.viewSpinAndWinWheel = null;
		target.viewSpinAndWinCheckout = null;
		target.viewCounter = null;
		target.viewItems = null;

		// Removing the listeners drops the references they hold to the fragment through the
		// captured target.
		buttonClose.setOnClickListener(null);
		buttonClose = null;
		viewGetFreeProductButton.setOnClickListener(null);
		viewGetFreeProductButton = null;
		viewSpecialProduct.setOnClickListener(null);
		viewSpecialProduct = null;
	}
}
