/*
 * Binds the coordinator and bottom button of a BottomButtonSetScrollPaddingWithSnackBarActivity
 * from a source view, and clears both on unbind.
 */
package me.ralverex.ralverex.features.common.view;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class BottomButtonSetScrollPaddingWithSnackBarActivity_ViewBinding implements Unbinder {
  private BottomButtonSetScrollPaddingWithSnackBarActivity target;

  public BottomButtonSetScrollPaddingWithSnackBarActivity_ViewBinding(
      BottomButtonSetScrollPaddingWithSnackBarActivity target, View source) {
    this.target = target;

    target.viewCoordinator = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'viewCoordinator'", CoordinatorLayout.class);
    // Throws unless R.id.scroll exists as a ScrollViewEx, but stores the result nowhere, so unbind
    // has only two fields to clear.
    Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollViewEx.class);
    target.viewBottomButton = Utils.findRequiredView(source, R.id.view_bottom_button, "field 'viewBottomButton'");
  }

  @Override
  public void unbind() {
    BottomButtonSetScrollPaddingWithSnackBarActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCoordinator = null;
    target.viewBottomButton = null;
  }
}
