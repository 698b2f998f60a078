/*
 * Binds the five text views of one A/B test row to its holder by looking each one up by id in the
 * row view, and clears them again on unbind. The constructor fills the holder's fields; unbind
 * drops the holder reference and then nulls every field, so it may run only once per binding.
 */
package me.ralverex.ralverex.features.dev.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

// Generated code. Do not modify!
public final class AbTestsActivity$TestsAdapter$Holder_ViewBinding implements Unbinder {
  private AbTestsActivity.TestsAdapter.Holder target;

  public AbTestsActivity$TestsAdapter$Holder_ViewBinding(AbTestsActivity.TestsAdapter.Holder target, View view) {
    this.target = target;

    // Each lookup fails at bind time when the id is missing from the row layout or the view is not
    // a TextView; the quoted string names the field in that error.
    target.textName = Utils.findRequiredViewAsType(view, R.id.text_name, "field 'textName'", TextView.class);
    target.textDescription = Utils.findRequiredViewAsType(view, R.id.text_description, "field 'textDescription'", TextView.class);
    target.textTask = Utils.findRequiredViewAsType(view, R.id.text_task, "field 'textTask'", TextView.class);
    target.textSegments = Utils.findRequiredViewAsType(view, R.id.text_segments, "field 'textSegments'", TextView.class);
    target.textStartedTime = Utils.findRequiredViewAsType(view, R.id.text_started_time, "field 'textStartedTime'", TextView.class);
  }

  @Override
  public void unbind() {
    AbTestsActivity.TestsAdapter.Holder target = this.target;
    // A second unbind finds the reference already cleared and throws instead of silently nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The reference is cleared before the fields so that any later unbind call reaches the guard
    // above.
    this.target = null;

    target.textName = null;
    target.textDescription = null;
    target.textTask = null;
    target.textSegments = null;
    target.textStartedTime = null;
  }
}
