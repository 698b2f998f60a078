/*
 * Extends the parent binding. super binds the inherited fields first, then this class adds
 * imageMark. unbind clears imageMark and then delegates to super.unbind, so both levels are
 * released in one call.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentCurrentProductLayoutOld_ViewBinding extends MainFragmentPreviousCurrentProductLayoutOld_ViewBinding {
  /**
   * Separate from the superclass's own target reference; each level checks and clears its own.
   */
  private MainFragmentCurrentProductLayoutOld target;

  public MainFragmentCurrentProductLayoutOld_ViewBinding(MainFragmentCurrentProductLayoutOld target,
      View source) {
    super(target, source);

    this.target = target;

    target.imageMark = Utils.findRequiredViewAsType(source, R.id.image_mark, "field 'imageMark'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainFragmentCurrentProductLayoutOld target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageMark = null;

    // Called after this level is cleared, so the superclass's double-unbind check still applies.
    super.unbind();
  }
}
