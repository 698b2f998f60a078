/*
 * ButterKnife binding that assigns CatalogFragmentOld's list RecyclerView, spin-and-win wheel and
 * spin-and-win checkout view from the source view by resource id. unbind nulls them again.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinWheelView;

public final class CatalogFragmentOld_ViewBinding implements Unbinder {
  private CatalogFragmentOld target;

  @UiThread
  public CatalogFragmentOld_ViewBinding(CatalogFragmentOld target, View source) {
    this.target = target;

    // The lookups are required, so a layout missing one of these ids fails at binding instead of
    // leaving a field null.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.viewSpinAndWinWheel = Utils.findRequiredViewAsType(source, R.id.view_spin_and_win_wheel, "field 'viewSpinAndWinWheel'", SpinAndWinWheelView.class);
    // The checkout is bound as a plain View with no type check.
    target.viewSpinAndWinCheckout = Utils.findRequiredView(source, R.id.view_spin_and_win_checkout, "field 'viewSpinAndWinCheckout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogFragmentOld target = this.target;
    // A second unbind throws. The target is cleared first so the binding keeps no reference to the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.viewSpinAndWinWheel = null;
    target.viewSpinAndWinCheckout = null;
  }
}
