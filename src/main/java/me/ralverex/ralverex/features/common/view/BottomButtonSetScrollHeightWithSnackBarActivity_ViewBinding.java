/*
 * Looks up the coordinator, scroll container and bottom button of a
 * BottomButtonSetScrollHeightWithSnackBarActivity in the source view and stores them in its
 * fields. unbind clears them again.
 */
package me.ralverex.ralverex.features.common.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class BottomButtonSetScrollHeightWithSnackBarActivity_ViewBinding implements Unbinder {
  private BottomButtonSetScrollHeightWithSnackBarActivity target;

  public BottomButtonSetScrollHeightWithSnackBarActivity_ViewBinding(
      BottomButtonSetScrollHeightWithSnackBarActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has the wrong type; the quoted string names the
    // field in that error.
    target.viewCoordinator = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'viewCoordinator'", CoordinatorLayout.class);
    target.viewScroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'viewScroll'", ViewGroup.class);
    target.viewBottomButton = Utils.findRequiredView(source, R.id.view_bottom_button, "field 'viewBottomButton'");
  }

  @Override
  public void unbind() {
    BottomButtonSetScrollHeightWithSnackBarActivity target = this.target;
    // A binding can be undone only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCoordinator = null;
    target.viewScroll = null;
    target.viewBottomButton = null;
  }
}
