/*
 * Connects each bound field of a MainFragmentSpecialProductLayout to its child view when
 * ButterKnife.bind runs. The fields are the image, the gradient, the indicator row, eight
 * indicator images, two thumb buttons and four texts. unbind nulls all of them again. The layout's
 * onFinishInflate triggers the binding, so the fields stay null until inflation has finished.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentSpecialProductLayout_ViewBinding implements Unbinder {
  /**
   * The bound layout, held only until unbind, which also uses it as the already-cleared flag.
   */
  private MainFragmentSpecialProductLayout target;

  public MainFragmentSpecialProductLayout_ViewBinding(MainFragmentSpecialProductLayout target,
      View source) {
    this.target = target;

    // Each lookup searches source by id and throws if the id is absent; the AsType variants also
    // cast to the field's class, so the layout resource must supply every one of these ids with a
    // matching view type.
    target.imageProduct = Utils.findRequiredViewAsType(source, R.id.image_product, "field 'imageProduct'", ImageView.class);
    // viewGradient and viewIndicators are plain View fields, so they are found without a type
    // cast.
    target.viewGradient = Utils.findRequiredView(source, R.id.view_gradient, "field 'viewGradient'");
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
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textProductsSentCount = Utils.findRequiredViewAsType(source, R.id.text_products_sent_count, "field 'textProductsSentCount'", TextView.class);
    target.textOrderDetails = Utils.findRequiredViewAsType(source, R.id.text_order_details, "field 'textOrderDetails'", TextView.class);
    target.textBuy = Utils.findRequiredViewAsType(source, R.id.text_buy, "field 'textBuy'", TextView.class);
  }

  @Override
  public void unbind() {
    MainFragmentSpecialProductLayout target = this.target;
    // Unbinding twice throws; target is cleared before the fields, so a repeated call is caught.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, any layout method that touches a bound view, such as updateThumbs
    // or onMeasure, would throw a NullPointerException.
    target.imageProduct = null;
    target.viewGradient = null;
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
    target.textBuy = null;
  }
}
