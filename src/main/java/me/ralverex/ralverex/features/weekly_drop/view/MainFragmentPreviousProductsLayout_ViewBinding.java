/*
 * Binds and releases the sold-out images and the redeclared product fields of
 * MainFragmentPreviousProductsLayout, on top of the parent bindings.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentPreviousProductsLayout_ViewBinding extends MainFragmentPreviousCurrentProductsLayout_ViewBinding {
    private MainFragmentPreviousProductsLayout target;

    public MainFragmentPreviousProductsLayout_ViewBinding(MainFragmentPreviousProductsLayout target, View source) {
        // The parent chain runs first, so the inherited viewProduct0/1 fields are bound before
        // these same-id fields, and both end up pointing at the same views.
        super(target, source);
        this.target = target;

        target.imageSoldOut0 = Utils.findRequiredViewAsType(source, R.id.image_sold_out_0, "field 'imageSoldOut0'", ImageView.class);
        target.imageSoldOut1 = Utils.findRequiredViewAsType(source, R.id.image_sold_out_1, "field 'imageSoldOut1'", ImageView.class);
        target.viewProduct0 = Utils.findRequiredView(source, R.id.view_product_0, "field 'viewProduct0'");
        target.viewProduct1 = Utils.findRequiredView(source, R.id.view_product_1, "field 'viewProduct1'");
    }

    @Override
    public void unbind() {
        MainFragmentPreviousProductsLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Once target is cleared, any later unbind hits the exception above. This class's fields
        // are nulled before the parents clear theirs.
        this.target = null;

        target.imageSoldOut0 = null;
        target.imageSoldOut1 = null;
        target.viewProduct0 = null;
        target.viewProduct1 = null;

        super.unbind();
    }
}
