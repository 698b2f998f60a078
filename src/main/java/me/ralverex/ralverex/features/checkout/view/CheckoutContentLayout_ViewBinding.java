/*
 * Binds CheckoutContentLayout's scroll container, bottom panel shadow and bottom panel, with no
 * listeners; unbind nulls the three fields and throws IllegalStateException on a second call.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class CheckoutContentLayout_ViewBinding implements Unbinder {
    private CheckoutContentLayout target;

    public CheckoutContentLayout_ViewBinding(CheckoutContentLayout target, View source) {
        this.target = target;
        // All three are looked up with findRequiredView and no type check, so they are only known
        // to be Views; a missing id throws.
        target.scroll = Utils.findRequiredView(source, R.id.scroll, "field 'scroll'");
        target.viewBottomPanelShadow = Utils.findRequiredView(source, R.id.view_bottom_panel_shadow, "field 'viewBottomPanelShadow'");
        target.viewBottomPanel = Utils.findRequiredView(source, R.id.view_bottom_panel, "field 'viewBottomPanel'");
    }

    @Override
    public void unbind() {
        CheckoutContentLayout target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.scroll = null;
        target.viewBottomPanelShadow = null;
        target.viewBottomPanel = null;
    }
}
