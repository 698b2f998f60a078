/*
 * Finds the background, title text and line image in source and stores them in the view's fields.
 * unbind nulls them again and throws if called a second time. No listeners are set.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class HintDropsNotificationsEnableView_ViewBinding implements Unbinder {
  private HintDropsNotificationsEnableView target;

  public HintDropsNotificationsEnableView_ViewBinding(final HintDropsNotificationsEnableView target, View source) {
    this.target = target;

    // Throws IllegalStateException naming the field if the id is missing. view_background is
    // stored as a plain View with no type check.
    target.viewBackground = Utils.findRequiredView(source, R.id.view_background, "field 'viewBackground'");
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.imageLine = Utils.findRequiredViewAsType(source, R.id.image_line, "field 'imageLine'", ImageView.class);
  }

  @Override
  public void unbind() {
    HintDropsNotificationsEnableView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewBackground = null;
    target.textTitle = null;
    target.imageLine = null;
  }
}
