/*
 * Looks up each counter view of a CounterViewFull by id in the given root view and assigns it to
 * the matching field; unbind later clears those fields. Each lookup goes through
 * findRequiredViewAsType, which fails with a message naming the quoted field when the view is
 * absent or of another type.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class CounterViewFull_ViewBinding implements Unbinder {
  private CounterViewFull target;

  /**
   * The target is kept so unbind can clear its fields. group_days is looked up as a Group and each
   * digit as a CounterDigitView.
   */
  public CounterViewFull_ViewBinding(CounterViewFull target, View source) {
    this.target = target;

    target.groupDays = Utils.findRequiredViewAsType(source, R.id.group_days, "field 'groupDays'", Group.class);
    target.viewDaysDigitLeft = Utils.findRequiredViewAsType(source, R.id.view_days_digit_left, "field 'viewDaysDigitLeft'", CounterDigitView.class);
    target.viewDaysDigitRight = Utils.findRequiredViewAsType(source, R.id.view_days_digit_right, "field 'viewDaysDigitRight'", CounterDigitView.class);
    target.viewHoursDigitLeft = Utils.findRequiredViewAsType(source, R.id.view_hours_digit_left, "field 'viewHoursDigitLeft'", CounterDigitView.class);
    target.viewHoursDigitRight = Utils.findRequiredViewAsType(source, R.id.view_hours_digit_right, "field 'viewHoursDigitRight'", CounterDigitView.class);
    target.viewMinsDigitLeft = Utils.findRequiredViewAsType(source, R.id.view_mins_digit_left, "field 'viewMinsDigitLeft'", CounterDigitView.class);
    target.viewMinsDigitRight = Utils.findRequiredViewAsType(source, R.id.view_mins_digit_right, "field 'viewMinsDigitRight'", CounterDigitView.class);
    target.viewSecsDigitLeft = Utils.findRequiredViewAsType(source, R.id.view_secs_digit_left, "field 'viewSecsDigitLeft'", CounterDigitView.class);
    target.viewSecsDigitRight = Utils.findRequiredViewAsType(source, R.id.view_secs_digit_right, "field 'viewSecsDigitRight'", CounterDigitView.class);
  }

  /**
   * unbind can succeed only once, because it nulls the stored target before clearing the fields.
   */
  @Override
  public void unbind() {
    CounterViewFull target = this.target;
    // A second call finds target null and throws instead of clearing anything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the target no longer holds references to the views.
    target.groupDays = null;
    target.viewDaysDigitLeft = null;
    target.viewDaysDigitRight = null;
    target.viewHoursDigitLeft = null;
    target.viewHoursDigitRight = null;
    target.viewMinsDigitLeft = null;
    target.viewMinsDigitRight = null;
    target.viewSecsDigitLeft = null;
    target.viewSecsDigitRight = null;
  }
}
