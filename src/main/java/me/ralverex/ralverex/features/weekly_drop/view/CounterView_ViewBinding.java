/*
 * Looks up each counter view of a CounterView, plus the day colon TextView, by id in the given
 * root view and assigns it to the matching field; unbind later clears those fields. Each lookup
 * goes through findRequiredViewAsType, which fails with a message naming the quoted field when the
 * view is absent or of another type.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class CounterView_ViewBinding implements Unbinder {
  private CounterView target;

  /**
   * The target is kept so unbind can clear its fields. text_colon_days is looked up as a TextView
   * and each digit as a CounterDigitView.
   */
  public CounterView_ViewBinding(CounterView target, View source) {
    this.target = target;

    target.viewDaysDigitLeft = Utils.findRequiredViewAsType(source, R.id.view_days_digit_left, "field 'viewDaysDigitLeft'", CounterDigitView.class);
    target.viewDaysDigitRight = Utils.findRequiredViewAsType(source, R.id.view_days_digit_right, "field 'viewDaysDigitRight'", CounterDigitView.class);
    target.textColonDays = Utils.findRequiredViewAsType(source, R.id.text_colon_days, "field 'textColonDays'", TextView.class);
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
    CounterView target = this.target;
    // A second call finds target null and throws instead of clearing anything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the target no longer holds references to the views.
    target.viewDaysDigitLeft = null;
    target.viewDaysDigitRight = null;
    target.textColonDays = null;
    target.viewHoursDigitLeft = null;
    target.viewHoursDigitRight = null;
    target.viewMinsDigitLeft = null;
    target.viewMinsDigitRight = null;
    target.viewSecsDigitLeft = null;
    target.viewSecsDigitRight = null;
  }
}
