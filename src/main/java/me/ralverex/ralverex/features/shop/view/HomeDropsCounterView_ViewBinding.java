/*
 * Connects the digit and colon fields of HomeDropsCounterView to the child views found under a
 * source view, and clears them again. The constructor looks up all eight ids and writes the
 * results straight into the target's package-visible fields. unbind nulls those same fields, and
 * it can succeed only once per binding object.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class HomeDropsCounterView_ViewBinding implements Unbinder {
    private HomeDropsCounterView target;

    /**
     * Each lookup throws if the id is missing or the found view has a different type. The quoted
     * field name is used only in that error message.
     */
    public HomeDropsCounterView_ViewBinding(HomeDropsCounterView target, View source) {
        this.target = target;

        target.viewHoursDigitLeft = Utils.findRequiredViewAsType(source, R.id.view_hours_digit_left, "field 'viewHoursDigitLeft'", HomeDropsCounterDigitView.class);
        target.viewHoursDigitRight = Utils.findRequiredViewAsType(source, R.id.view_hours_digit_right, "field 'viewHoursDigitRight'", HomeDropsCounterDigitView.class);
        target.textColonHours = Utils.findRequiredViewAsType(source, R.id.text_colon_hours, "field 'textColonHours'", TextView.class);
        target.viewMinsDigitLeft = Utils.findRequiredViewAsType(source, R.id.view_mins_digit_left, "field 'viewMinsDigitLeft'", HomeDropsCounterDigitView.class);
        target.viewMinsDigitRight = Utils.findRequiredViewAsType(source, R.id.view_mins_digit_right, "field 'viewMinsDigitRight'", HomeDropsCounterDigitView.class);
        target.textColonMins = Utils.findRequiredViewAsType(source, R.id.text_colon_mins, "field 'textColonMins'", TextView.class);
        target.viewSecsDigitLeft = Utils.findRequiredViewAsType(source, R.id.view_secs_digit_left, "field 'viewSecsDigitLeft'", HomeDropsCounterDigitView.class);
        target.viewSecsDigitRight = Utils.findRequiredViewAsType(source, R.id.view_secs_digit_right, "field 'viewSecsDigitRight'", HomeDropsCounterDigitView.class);
    }

    @Override
    public void unbind() {
        HomeDropsCounterView target = this.target;
        // Copying the target into a local before nulling this.target lets the method still clear
        // the fields. A second call finds null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields means the counter view no longer holds references to its child views
        // after unbinding.
        target.viewHoursDigitLeft = null;
        target.viewHoursDigitRight = null;
        target.textColonHours = null;
        target.viewMinsDigitLeft = null;
        target.viewMinsDigitRight = null;
        target.textColonMins = null;
        target.viewSecsDigitLeft = null;
        target.viewSecsDigitRight = null;
    }
}
