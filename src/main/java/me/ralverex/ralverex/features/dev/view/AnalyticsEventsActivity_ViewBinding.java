/*
 * Looks up the RecyclerView with id list in the source view and stores it in an
 * AnalyticsEventsActivity; unbind clears that field, and only once.
 */
package me.ralverex.ralverex.features.dev.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class AnalyticsEventsActivity_ViewBinding implements Unbinder {
    private AnalyticsEventsActivity target;

    public AnalyticsEventsActivity_ViewBinding(AnalyticsEventsActivity target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or the view is not a RecyclerView, so the
        // layout must contain it.
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AnalyticsEventsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list = null;
    }
}
