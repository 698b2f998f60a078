/*
 * Binding for the current-products layout. The superclass binding fills the inherited fields
 * first, and this class adds the two subscription plates and two price badges. Unbind reverses the
 * order: it clears its own fields and then defers to the superclass binding.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentCurrentProductsLayout_ViewBinding extends MainFragmentPreviousCurrentProductsLayout_ViewBinding {
	private MainFragmentCurrentProductsLayout target;

	public MainFragmentCurrentProductsLayout_ViewBinding(MainFragmentCurrentProductsLayout target, View source) {
		// Runs first so the inherited views such as the products are bound before the subclass
		// fields.
		super(target, source);

		this.target = target;

		target.viewSubscriptionPlate0 = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate_0, "field 'viewSubscriptionPlate0'", MainFragmentCurrentProductSubscriptionPlate.class);
		target.viewSubscriptionPlate1 = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate_1, "field 'viewSubscriptionPlate1'", MainFragmentCurrentProductSubscriptionPlate.class);
		target.viewBadge0 = Utils.findRequiredViewAsType(source, R.id.view_badge_0, "field 'viewBadge0'", PriceBadgeView.class);
		target.viewBadge1 = Utils.findRequiredViewAsType(source, R.id.view_badge_1, "field 'viewBadge1'", PriceBadgeView.class);
	}

	@Override
	public void unbind() {
		MainFragmentCurrentProductsLayout target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.viewSubscriptionPlate0 = null;
		target.viewSubscriptionPlate1 = null;
		target.viewBadge0 = null;
		target.viewBadge1 = null;

		// Called last so the superclass binding clears the inherited fields and performs its own
		// already-cleared check.
		super.unbind();
	}
}
