/*
 * Looks up an editors' choice item's views in source and stores them in the holder's fields, and
 * wires the left and right thumb buttons to the holder's click methods. The constructor is the
 * only place views are looked up, so the holder's fields stay valid from construction until
 * unbind. unbind reverses both the fields and the listeners, and it may run only once.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class StoreAdapter$EditorsChoiceViewHolder_ViewBinding implements Unbinder {
  private StoreAdapter.EditorsChoiceViewHolder target;
  /**
   * The binding keeps its own reference so unbind can still remove the listener after it has
   * nulled the holder's imageThumbButtonLeft field.
   */
  private View viewImageThumbButtonLeftListened;
  private View viewImageThumbButtonRightListened;

  public StoreAdapter$EditorsChoiceViewHolder_ViewBinding(final StoreAdapter.EditorsChoiceViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if source lacks the id. A layout
    // missing any of these views therefore fails here rather than at first use.
    target.viewProgress = Utils.findRequiredView(source, R.id.viewProgress, "field 'viewProgress'");
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    // The view is found as a plain View first because it serves both a field and a click method,
    // as the message says. castView then checks that it is an ImageView.
    View viewImageThumbButtonLeft = Utils.findRequiredView(source, R.id.imageThumbButtonLeft, "field 'imageThumbButtonLeft' and method 'onThumbButtonLeftClicked'");
    target.imageThumbButtonLeft = Utils.castView(viewImageThumbButtonLeft, R.id.imageThumbButtonLeft, "field 'imageThumbButtonLeft'", ImageView.class);
    viewImageThumbButtonLeftListened = viewImageThumbButtonLeft;
    // The debouncing listener drops rapid repeated clicks before it calls the holder.
    viewImageThumbButtonLeft.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbButtonLeftClicked();
      }
    });
    View viewImageThumbButtonRight = Utils.findRequiredView(source, R.id.imageThumbButtonRight, "field 'imageThumbButtonRight' and method 'onThumbButtonRightClicked'");
    target.imageThumbButtonRight = Utils.castView(viewImageThumbButtonRight, R.id.imageThumbButtonRight, "field 'imageThumbButtonRight'", ImageView.class);
    viewImageThumbButtonRightListened = viewImageThumbButtonRight;
    viewImageThumbButtonRight.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbButtonRightClicked();
      }
    });
    // The indicators and selectors are kept as plain Views, with no type check.
    target.viewIndicators = Utils.findRequiredView(source, R.id.viewIndicators, "field 'viewIndicators'");
    target.viewIndicator0 = Utils.findRequiredView(source, R.id.viewIndicator0, "field 'viewIndicator0'");
    target.viewIndicator1 = Utils.findRequiredView(source, R.id.viewIndicator1, "field 'viewIndicator1'");
    target.viewIndicator2 = Utils.findRequiredView(source, R.id.viewIndicator2, "field 'viewIndicator2'");
    target.viewIndicator3 = Utils.findRequiredView(source, R.id.viewIndicator3, "field 'viewIndicator3'");
    target.viewSelectorThumbButtonLeft = Utils.findRequiredView(source, R.id.viewSelectorThumbButtonLeft, "field 'viewSelectorThumbButtonLeft'");
    target.viewSelectorThumbButtonRight = Utils.findRequiredView(source, R.id.viewSelectorThumbButtonRight, "field 'viewSelectorThumbButtonRight'");
  }

  @Override
  public void unbind() {
    StoreAdapter.EditorsChoiceViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of running the cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewProgress = null;
    target.list = null;
    target.imageThumbButtonLeft = null;
    target.imageThumbButtonRight = null;
    target.viewIndicators = null;
    target.viewIndicator0 = null;
    target.viewIndicator1 = null;
    target.viewIndicator2 = null;
    target.viewIndicator3 = null;
    target.viewSelectorThumbButtonLeft = null;
    target.viewSelectorThumbButtonRight = null;

    // Listeners are removed through the saved views because the holder's image fields are already
    // null here. If they were not removed, a click would still call into the unbound holder.
    viewImageThumbButtonLeftListened.setOnClickListener(null);
    viewImageThumbButtonLeftListened = null;

    viewImageThumbButtonRightListened.setOnClickListener(null);
    viewImageThumbButtonRightListened = null;
  }
}
