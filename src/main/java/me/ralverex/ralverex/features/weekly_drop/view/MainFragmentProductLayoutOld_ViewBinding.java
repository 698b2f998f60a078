/*
 * Binds and clears the image and corner-mask fields of MainFragmentProductLayoutOld. textName is
 * looked up separately and is not handled here.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentProductLayoutOld_ViewBinding implements Unbinder {
    private MainFragmentProductLayoutOld target;

    public MainFragmentProductLayoutOld_ViewBinding(MainFragmentProductLayoutOld target, View source) {
        this.target = target;

        target.imageProduct = Utils.findRequiredViewAsType(source, R.id.image_product, "field 'imageProduct'", ImageView.class);
        target.viewRoundedCorner = Utils.findRequiredViewAsType(source, R.id.view_rounded_corner, "field 'viewRoundedCorner'", MainFragmentProductRoundedCornerView.class);
    }

    @Override
    public void unbind() {
        MainFragmentProductLayoutOld target = this.target;
        // Nulling target before clearing the fields makes a repeated unbind throw instead of
        // acting on stale state.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageProduct = null;
        target.viewRoundedCorner = null;
    }
}
