/*
 * Connects an AbTestsActivity to its segment spinner, list and empty-state text. The constructor
 * looks up each view in the source view and stores it in the activity, and unbind later clears
 * those three fields.
 */
package me.ralverex.ralverex.features.dev.view;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class AbTestsActivity_ViewBinding implements Unbinder {
    private AbTestsActivity target;

    public AbTestsActivity_ViewBinding(AbTestsActivity target, View source) {
        this.target = target;

        target.spinnerSegment = Utils.findRequiredViewAsType(source, R.id.spinner_segment, "field 'spinnerSegment'", Spinner.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.textTestsEmpty = Utils.findRequiredViewAsType(source, R.id.text_tests_empty, "field 'textTestsEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        AbTestsActivity target = this.target;
        // A second unbind finds target already null and throws, so callers must unbind exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spinnerSegment = null;
        target.list = null;
        target.textTestsEmpty = null;
    }
}
