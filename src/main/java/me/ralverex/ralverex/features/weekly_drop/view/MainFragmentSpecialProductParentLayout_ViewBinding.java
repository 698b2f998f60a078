/*
 * Looks up five child views of a special-product parent layout by resource id within a source view
 * and assigns them to that layout's fields, then clears them on unbind. The constructor must run
 * before unbind, and unbind works only once, because the stored target is the guard.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentSpecialProductParentLayout_ViewBinding implements Unbinder {
    /**
     * Holds the bound layout until unbind, where it becomes null to mark the bindings as cleared.
     */
    private MainFragmentSpecialProductParentLayout target;

    public MainFragmentSpecialProductParentLayout_ViewBinding(MainFragmentSpecialProductParentLayout target, View source) {
        this.target = target;

        // Each required lookup fails with an exception when the id is missing from the source
        // view, so a layout lacking any of these ids cannot be bound.
        target.viewProduct = Utils.findRequiredViewAsType(source, R.id.view_special_product, "field 'viewProduct'", MainFragmentSpecialProductLayout.class);
        target.viewSubscriptionPlate = Utils.findRequiredViewAsType(source, R.id.view_subscription_plate, "field 'viewSubscriptionPlate'", MainFragmentCurrentProductSubscriptionPlate.class);
        // Kept as a plain View, so no type check is made.
        target.viewProductBg = Utils.findRequiredView(source, R.id.view_product_bg, "field 'viewProductBg'");
        target.viewBadge = Utils.findRequiredViewAsType(source, R.id.view_badge, "field 'viewBadge'", SpecialPriceBadgeView.class);
        target.viewClaimed = Utils.findRequiredViewAsType(source, R.id.view_claimed, "field 'viewClaimed'", MainFragmentPreviousCurrentProductsClaimed.class);
    }

    @Override
    public void unbind() {
        MainFragmentSpecialProductParentLayout target = this.target;
        // A second unbind call throws here instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewProduct = null;
        target.viewSubscriptionPlate = null;
        target.viewProductBg = null;
        target.viewBadge = null;
        target.viewClaimed = null;
    }
}
