/*
 * Stores the title TextView found in source in the badge's textTitle field and clears it on
 * unbind, which throws if called twice.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentCurrentProductSubscriptionBadge_ViewBinding implements Unbinder {
  private MainFragmentCurrentProductSubscriptionBadge target;

  public MainFragmentCurrentProductSubscriptionBadge_ViewBinding(final MainFragmentCurrentProductSubscriptionBadge target, View source) {
    this.target = target;

    // Fails with IllegalStateException when source has no text_title or when that view is not a
    // TextView.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MainFragmentCurrentProductSubscriptionBadge target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitle = null;
  }
}
