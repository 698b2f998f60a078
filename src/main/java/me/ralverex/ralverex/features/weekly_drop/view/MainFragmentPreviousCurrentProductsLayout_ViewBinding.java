/*
 * Binds and releases the divider and the two claimed overlays of
 * MainFragmentPreviousCurrentProductsLayout. It chains to the parent binding, so the inherited
 * product and background fields are bound first and released last.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentPreviousCurrentProductsLayout_ViewBinding extends MainFragmentProductsLayout_ViewBinding {
    private MainFragmentPreviousCurrentProductsLayout target;

    public MainFragmentPreviousCurrentProductsLayout_ViewBinding(MainFragmentPreviousCurrentProductsLayout target, View source) {
        super(target, source);
        this.target = target;

        // Each findRequired call fails with an exception naming the field when the id is absent
        // from source, so the layout must contain all three ids.
        target.viewOr = Utils.findRequiredView(source, R.id.view_or, "field 'viewOr'");
        target.viewClaimed0 = Utils.findRequiredViewAsType(source, R.id.view_claimed_0, "field 'viewClaimed0'", MainFragmentPreviousCurrentProductsClaimed.class);
        target.viewClaimed1 = Utils.findRequiredViewAsType(source, R.id.view_claimed_1, "field 'viewClaimed1'", MainFragmentPreviousCurrentProductsClaimed.class);
    }

    @Override
    public void unbind() {
        MainFragmentPreviousCurrentProductsLayout target = this.target;
        // A second unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewOr = null;
        target.viewClaimed0 = null;
        target.viewClaimed1 = null;

        super.unbind();
    }
}
