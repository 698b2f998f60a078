/*
 * Binds the imageProduct field of a MainFragmentProductLayout to its image_product child when
 * ButterKnife.bind runs, failing if that child is missing or not an ImageView, and clears the
 * field again on unbind.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentProductLayout_ViewBinding implements Unbinder {
  private MainFragmentProductLayout target;

  public MainFragmentProductLayout_ViewBinding(MainFragmentProductLayout target, View source) {
    this.target = target;

    target.imageProduct = Utils.findRequiredViewAsType(source, R.id.image_product, "field 'imageProduct'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainFragmentProductLayout target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageProduct = null;
  }
}
