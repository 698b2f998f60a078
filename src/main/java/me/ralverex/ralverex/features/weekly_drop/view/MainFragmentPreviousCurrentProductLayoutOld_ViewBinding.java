/*
 * Butterknife binding for MainFragmentPreviousCurrentProductLayoutOld. The constructor finds each
 * listed view by id inside source and stores it in a field of the target, and unbind clears those
 * fields again. Bindings of the base class run first through super, so inherited views such as
 * imageProduct are set before these. unbind goes the other way, nulling this class's fields before
 * calling super.unbind(). The findRequired* lookups throw when an id is missing, so the inflated
 * layout must contain every id listed here.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.FlexibleTextView;

public class MainFragmentPreviousCurrentProductLayoutOld_ViewBinding extends MainFragmentProductLayoutOld_ViewBinding {
    /**
     * Held until unbind, which sets it to null to mark the bindings as cleared.
     */
    private MainFragmentPreviousCurrentProductLayoutOld target;

    public MainFragmentPreviousCurrentProductLayoutOld_ViewBinding(MainFragmentPreviousCurrentProductLayoutOld target, View source) {
        super(target, source);

        this.target = target;

        // The indicator container is bound as a plain View, so it needs no type argument.
        target.viewIndicators = Utils.findRequiredView(source, R.id.view_indicators, "field 'viewIndicators'");
        // The eight dots are looked up by their separate ids and must all exist, even those that
        // updateIndicators later hides.
        target.imageIndicator0 = Utils.findRequiredViewAsType(source, R.id.image_indicator_0, "field 'imageIndicator0'", ImageView.class);
        target.imageIndicator1 = Utils.findRequiredViewAsType(source, R.id.image_indicator_1, "field 'imageIndicator1'", ImageView.class);
        target.imageIndicator2 = Utils.findRequiredViewAsType(source, R.id.image_indicator_2, "field 'imageIndicator2'", ImageView.class);
        target.imageIndicator3 = Utils.findRequiredViewAsType(source, R.id.image_indicator_3, "field 'imageIndicator3'", ImageView.class);
        target.imageIndicator4 = Utils.findRequiredViewAsType(source, R.id.image_indicator_4, "field 'imageIndicator4'", ImageView.class);
        target.imageIndicator5 = Utils.findRequiredViewAsType(source, R.id.image_indicator_5, "field 'imageIndicator5'", ImageView.class);
        target.imageIndicator6 = Utils.findRequiredViewAsType(source, R.id.image_indicator_6, "field 'imageIndicator6'", ImageView.class);
        target.imageIndicator7 = Utils.findRequiredViewAsType(source, R.id.image_indicator_7, "field 'imageIndicator7'", ImageView.class);

        target.imageThumbButtonLeft = Utils.findRequiredViewAsType(source, R.id.image_thumb_button_left, "field 'imageThumbButtonLeft'", ImageView.class);
        target.imageThumbButtonRight = Utils.findRequiredViewAsType(source, R.id.image_thumb_button_right, "field 'imageThumbButtonRight'", ImageView.class);
        target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", FlexibleTextView.class);
        target.textProductsSentCount = Utils.findRequiredViewAsType(source, R.id.text_products_sent_count, "field 'textProductsSentCount'", FlexibleTextView.class);
        target.textOrderDetails = Utils.findRequiredViewAsType(source, R.id.text_order_details, "field 'textOrderDetails'", TextView.class);
        target.textProductInfo = Utils.findRequiredViewAsType(source, R.id.text_product_info, "field 'textProductInfo'", TextView.class);
    }

    @Override
    public void unbind() {
        MainFragmentPreviousCurrentProductLayoutOld target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so even if the clearing fails, a
        // later call still counts as already unbound.
        this.target = null;

        target.viewIndicators = null;
        target.imageIndicator0 = null;
        target.imageIndicator1 = null;
        target.imageIndicator2 = null;
        target.imageIndicator3 = null;
        target.imageIndicator4 = null;
        target.imageIndicator5 = null;
        target.imageIndicator6 = null;
        target.imageIndicator7 = null;

        target.imageThumbButtonLeft = null;
        target.imageThumbButtonRight = null;
        target.textName = null;
        target.textProductsSentCount = null;
        target.textOrderDetails = null;
        target.textProductInfo = null;

        // The base class fields are cleared after this class's own, reversing the order of the
        // constructor.
        super.unbind();
    }
}
