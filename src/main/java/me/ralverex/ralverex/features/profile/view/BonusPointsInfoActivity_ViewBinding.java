/*
 * Looks up the list and empty-text views of a BonusPointsInfoActivity by id on construction and
 * clears them on unbind. Both views must exist with the expected types.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class BonusPointsInfoActivity_ViewBinding implements Unbinder {
  private BonusPointsInfoActivity target;

  public BonusPointsInfoActivity_ViewBinding(BonusPointsInfoActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.textBonusesEmpty = Utils.findRequiredViewAsType(source, R.id.text_bonuses_empty, "field 'textBonusesEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    BonusPointsInfoActivity target = this.target;
    // unbind may run only once; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is dropped before its fields are cleared, so the binding keeps no
    // hold on it.
    this.target = null;

    target.list = null;
    target.textBonusesEmpty = null;
  }
}
