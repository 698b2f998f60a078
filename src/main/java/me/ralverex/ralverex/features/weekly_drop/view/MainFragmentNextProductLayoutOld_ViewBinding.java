/*
 * The super constructor binds the base card fields first, then this class adds its two fields from
 * the same source. unbind clears these two before handing over to super.unbind.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.FlexibleTextView;

/**
 * Binds the description and name on top of the card binding.
 */
public class MainFragmentNextProductLayoutOld_ViewBinding extends MainFragmentProductLayoutOld_ViewBinding {
  /**
   * Typed as the subclass so the extra fields can be set, while the parent keeps its own reference
   * for the base fields.
   */
  private MainFragmentNextProductLayoutOld target;

  public MainFragmentNextProductLayoutOld_ViewBinding(final MainFragmentNextProductLayoutOld target, View source) {
    super(target, source);

    this.target = target;

    // text_description must be a FlexibleTextView, and castView rejects any other type.
    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", FlexibleTextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
  }

  @Override
  public void unbind() {
    MainFragmentNextProductLayoutOld target = this.target;
    // This check runs before super.unbind, so a second call fails here without touching the base
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDescription = null;
    target.textName = null;

    super.unbind();
  }
}
