/*
 * Binds the card's views to the fields of a MainFragmentPreviousCurrentProductLayout and clears
 * them again. The constructor lets the superclass bind its own fields first, then looks up each
 * view by id in source. unbind nulls this class's fields before handing over to the superclass,
 * and it may run only once per binding.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.FlexibleTextView;

public class MainFragmentPreviousCurrentProductLayout_ViewBinding extends MainFragmentProductLayout_ViewBinding {
    private MainFragmentPreviousCurrentProductLayout target;

    public MainFragmentPreviousCurrentProductLayout_ViewBinding(MainFragmentPreviousCurrentProductLayout target, View source) {
        // Base-class fields are bound first, so this class's fields are filled only after those
        // lookups succeed.
        super(target, source);

        this.target = target;

        // Each required lookup throws if the id is missing from source or the view has the wrong
        // type, so the layout must contain all fifteen views.
        target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", FlexibleTextView.class);
        // viewIndicators is a plain View field, so no type check is made.
        target.viewIndicators = Utils.findRequiredView(source, R.id.view_indicators, "field 'viewIndicators'");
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
        target.textProductsSentCount = Utils.findRequiredViewAsType(source, R.id.text_products_sent_count, "field 'textProductsSentCount'", FlexibleTextView.class);
        target.textOrderDetails = Utils.findRequiredViewAsType(source, R.id.text_order_details, "field 'textOrderDetails'", TextView.class);
        target.textBuy = Utils.findRequiredViewAsType(source, R.id.text_buy, "field 'textBuy'", TextView.class);
    }

    @Override
    public void unbind() {
        MainFragmentPreviousCurrentProductLayout target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textName = null;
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
        target.textProductsSentCount = null;
        target.textOrderDetails = null;
        target.textBuy = null;

        // Superclass fields are cleared last, after this class's own fields.
        super.unbind();
    }
}
