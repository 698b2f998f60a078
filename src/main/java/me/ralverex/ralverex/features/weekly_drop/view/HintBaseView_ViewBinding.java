/*
 * Binds HintBaseView's child views by id. The cutout and the arrow are required, so a missing one
 * throws. The title, description and next texts are optional and stay null when the layout lacks
 * them. unbind clears all five fields and throws if it is called again.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.HintCutoutWithOutlineView;

public class HintBaseView_ViewBinding implements Unbinder {
  private HintBaseView target;

  public HintBaseView_ViewBinding(HintBaseView target, View source) {
    this.target = target;

    target.viewCutout = Utils.findRequiredViewAsType(source, R.id.view_cutout, "field 'viewCutout'", HintCutoutWithOutlineView.class);
    target.imageArrow = Utils.findRequiredViewAsType(source, R.id.image_arrow, "field 'imageArrow'", ImageView.class);
    // findOptionalViewAsType yields null for an absent id, so code that reads textTitle,
    // textDescription or textNext must allow for null.
    target.textTitle = Utils.findOptionalViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textDescription = Utils.findOptionalViewAsType(source, R.id.text_description, "field 'textDescription'", TextView.class);
    target.textNext = Utils.findOptionalViewAsType(source, R.id.text_next, "field 'textNext'", TextView.class);
  }

  @Override
  public void unbind() {
    HintBaseView target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewCutout = null;
    target.imageArrow = null;
    target.textTitle = null;
    target.textDescription = null;
    target.textNext = null;
  }
}
