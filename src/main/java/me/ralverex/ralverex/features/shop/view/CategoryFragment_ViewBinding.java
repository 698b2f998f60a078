/*
 * ButterKnife binding that fills CategoryFragment's main list, breadcrumbs list and categories
 * list, plus the spin-and-win wheel and checkout view, from the source view by resource id. unbind
 * nulls all five fields.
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

public final class CategoryFragment_ViewBinding implements Unbinder {
  private CategoryFragment target;

  @UiThread
  public CategoryFragment_ViewBinding(CategoryFragment target, View source) {
    this.target = target;

    // Each RecyclerView lookup is required and type-checked, so a layout missing list,
    // list_breadcrumbs or list_categories fails at binding time.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.listBreadcrumbs = Utils.findRequiredViewAsType(source, R.id.list_breadcrumbs, "field 'listBreadcrumbs'", RecyclerView.class);
    target.listCategories = Utils.findRequiredViewAsType(source, R.id.list_categories, "field 'listCategories'", RecyclerView.class);
    target.viewSpinAndWinWheel = Utils.findRequiredViewAsType(source, R.id.view_spin_and_win_wheel, "field 'viewSpinAndWinWheel'", SpinAndWinWheelView.class);
    // The checkout is bound as a plain View without a type check.
    target.viewSpinAndWinCheckout = Utils.findRequiredView(source, R.id.view_spin_and_win_checkout, "field 'viewSpinAndWinCheckout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryFragment target = this.target;
    // A second unbind throws IllegalStateException. The target is dropped before its fields are
    // cleared, so later calls cannot reach the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.listBreadcrumbs = null;
    target.listCategories = null;
    target.viewSpinAndWinWheel = null;
    target.viewSpinAndWinCheckout = null;
  }
}
