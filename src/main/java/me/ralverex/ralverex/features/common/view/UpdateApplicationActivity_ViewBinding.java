/*
 * Butter Knife binding that finds the required update button in the activity's decor view, or in a
 * given source view, and sends its clicks to onUpdateClicked. The target field doubles as a bound
 * flag, so a second unbind throws.
 */
package me.ralverex.ralverex.features.common.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

/**
 * Binds UpdateApplicationActivity's update button to its click handler; unbind reverses it.
 */
public class UpdateApplicationActivity_ViewBinding implements Unbinder {
  private UpdateApplicationActivity target;

  private View boundUpdateView;

  public UpdateApplicationActivity_ViewBinding(UpdateApplicationActivity target) {
    // Searching the decor view finds the button only after the activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateApplicationActivity_ViewBinding(UpdateApplicationActivity target, View source) {
    this.target = target;

    View view = Utils.findRequiredView(source, R.id.button_update, "method 'onUpdateClicked'");
    boundUpdateView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a double tap calls onUpdateClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    boundUpdateView.setOnClickListener(null);
    boundUpdateView = null;
  }
}
