/*
 * Binds the eight view fields of MainFragmentSpecialProductLayoutOld by id from a source view and
 * clears them again on unbind. Each lookup uses ButterKnife's required-view helpers, which throw
 * if the id is missing or the view has the wrong type, naming the field given in the description
 * string.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentSpecialProductLayoutOld_ViewBinding implements Unbinder {
  private MainFragmentSpecialProductLayoutOld target;

  public MainFragmentSpecialProductLayoutOld_ViewBinding(MainFragmentSpecialProductLayoutOld target,
      View source) {
    this.target = target;

    target.imageProduct = Utils.findRequiredViewAsType(source, R.id.image_product, "field 'imageProduct'", ImageView.class);
    target.viewGradient = Utils.findRequiredView(source, R.id.view_gradient, "field 'viewGradient'");
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.imageThumbButtonLeft = Utils.findRequiredViewAsType(source, R.id.image_thumb_button_left, "field 'imageThumbButtonLeft'", ImageView.class);
    target.imageThumbButtonRight = Utils.findRequiredViewAsType(source, R.id.image_thumb_button_right, "field 'imageThumbButtonRight'", ImageView.class);
    target.textOrderDetails = Utils.findRequiredViewAsType(source, R.id.text_order_details, "field 'textOrderDetails'", TextView.class);
    target.textProductInfo = Utils.findRequiredViewAsType(source, R.id.text_product_info, "field 'textProductInfo'", TextView.class);
    target.imageMark = Utils.findRequiredViewAsType(source, R.id.image_mark, "field 'imageMark'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainFragmentSpecialProductLayoutOld target = this.target;
    // A second unbind throws because target is cleared before the fields are nulled. After unbind
    // the layout's fields are null, so its measure and layout code, which reads them without
    // checks, must not run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageProduct = null;
    target.viewGradient = null;
    target.textName = null;
    target.imageThumbButtonLeft = null;
    target.imageThumbButtonRight = null;
    target.textOrderDetails = null;
    target.textProductInfo = null;
    target.imageMark = null;
  }
}
