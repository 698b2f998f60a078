/*
 * Binds the two product views and their backgrounds into MainFragmentProductsLayout and clears
 * them on unbind. Subclass bindings call this constructor first and this unbind last.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentProductsLayout_ViewBinding implements Unbinder {
    private MainFragmentProductsLayout target;

    public MainFragmentProductsLayout_ViewBinding(MainFragmentProductsLayout target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if its id is missing from source.
        target.viewProduct0 = Utils.findRequiredView(source, R.id.view_product_0, "field 'viewProduct0'");
        target.viewProduct1 = Utils.findRequiredView(source, R.id.view_product_1, "field 'viewProduct1'");
        target.viewProduct0Bg = Utils.findRequiredView(source, R.id.view_product_0_bg, "field 'viewProduct0Bg'");
        target.viewProduct1Bg = Utils.findRequiredView(source, R.id.view_product_1_bg, "field 'viewProduct1Bg'");
    }

    @Override
    public void unbind() {
        MainFragmentProductsLayout target = this.target;
        // Throws on a second unbind, once target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewProduct0 = null;
        target.viewProduct1 = null;
        target.viewProduct0Bg = null;
        target.viewProduct1Bg = null;
    }
}
