/*
 * Binds the coordinator, scroll view and bottom button of a BottomButtonWithSnackBarFragment from
 * a source view, and sets the three fields back to null on unbind.
 */
package me.ralverex.ralverex.features.common.view;

import android.view.View;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class BottomButtonWithSnackBarFragment_ViewBinding implements Unbinder {
  private BottomButtonWithSnackBarFragment target;

  public BottomButtonWithSnackBarFragment_ViewBinding(BottomButtonWithSnackBarFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or, where a class is given, has the wrong type.
    target.viewCoordinator = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'viewCoordinator'", CoordinatorLayout.class);
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
    target.viewBottomButton = Utils.findRequiredView(source, R.id.view_bottom_button, "field 'viewBottomButton'");
  }

  @Override
  public void unbind() {
    BottomButtonWithSnackBarFragment target = this.target;
    // Unbinding twice throws, because the target is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCoordinator = null;
    target.scroll = null;
    target.viewBottomButton = null;
  }
}
