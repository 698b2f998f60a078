/*
 * Wires a holder that shows two products side by side. The constructor stores both product views,
 * their images, names and two prices, and the counter view in the holder's fields. It routes taps
 * and long presses on each product view and on two info views to the holder's matching methods.
 * The four views with listeners are also kept here, so unbind can detach them after nulling the
 * holder's fields. Every lookup is required, so a layout lacking any of these ids throws while
 * binding.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class StoreAdapter$DropsViewHolder_ViewBinding implements Unbinder {
  private StoreAdapter.DropsViewHolder target;
  /**
   * Views that got listeners, kept only so unbind can clear them; the two info views have no
   * holder field at all.
   */
  private View viewProduct0Listened;
  private View viewProduct1Listened;
  private View viewProductInfo0Listened;
  private View viewProductInfo1Listened;

  public StoreAdapter$DropsViewHolder_ViewBinding(final StoreAdapter.DropsViewHolder target, View source) {
    this.target = target;

    View viewProduct0 = Utils.findRequiredView(source, R.id.viewProduct0, "field 'viewProduct0' and methods 'onProduct0Clicked' and 'onProduct0LongClicked'");
    target.viewProduct0 = viewProduct0;
    viewProduct0Listened = viewProduct0;
    // Debounced: after a click it drops further debounced clicks until a task it posts to the view
    // has run, so a quick double tap calls onProduct0Clicked once.
    viewProduct0.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProduct0Clicked();
      }
    });
    // Returning true consumes the long press, so no click follows when the finger lifts.
    viewProduct0.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onProduct0LongClicked();
        return true;
      }
    });
    target.imageProduct0 = Utils.findRequiredViewAsType(source, R.id.imageProduct0, "field 'imageProduct0'", ImageView.class);
    target.textName0 = Utils.findRequiredViewAsType(source, R.id.textName0, "field 'textName0'", TextView.class);
    target.textSubtotalPrice0 = Utils.findRequiredViewAsType(source, R.id.textSubtotalPrice0, "field 'textSubtotalPrice0'", TextView.class);
    target.textPrice0 = Utils.findRequiredViewAsType(source, R.id.textPrice0, "field 'textPrice0'", TextView.class);
    View viewProduct1 = Utils.findRequiredView(source, R.id.viewProduct1, "field 'viewProduct1' and methods 'onProduct1Clicked' and 'onProduct1LongClicked'");
    target.viewProduct1 = viewProduct1;
    viewProduct1Listened = viewProduct1;
    // The second product view mirrors the first with its own ids and handlers.
    viewProduct1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProduct1Clicked();
      }
    });
    viewProduct1.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onProduct1LongClicked();
        return true;
      }
    });
    target.imageProduct1 = Utils.findRequiredViewAsType(source, R.id.imageProduct1, "field 'imageProduct1'", ImageView.class);
    target.textName1 = Utils.findRequiredViewAsType(source, R.id.textName1, "field 'textName1'", TextView.class);
    target.textSubtotalPrice1 = Utils.findRequiredViewAsType(source, R.id.textSubtotalPrice1, "field 'textSubtotalPrice1'", TextView.class);
    target.textPrice1 = Utils.findRequiredViewAsType(source, R.id.textPrice1, "field 'textPrice1'", TextView.class);
    // Bound by type, so the view at viewCounter must be a HomeDropsCounterView.
    target.viewCounter = Utils.findRequiredViewAsType(source, R.id.viewCounter, "field 'viewCounter'", HomeDropsCounterView.class);
    // Only listeners here: the holder gets the callbacks but keeps no reference to this view.
    View viewProductInfo0 = Utils.findRequiredView(source, R.id.viewProductInfo0, "methods 'onProductInfo0Clicked' and 'onProductInfo0LongClicked'");
    viewProductInfo0Listened = viewProductInfo0;
    viewProductInfo0.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProductInfo0Clicked();
      }
    });
    viewProductInfo0.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onProductInfo0LongClicked();
        return true;
      }
    });
    View viewProductInfo1 = Utils.findRequiredView(source, R.id.viewProductInfo1, "methods 'onProductInfo1Clicked' and 'onProductInfo1LongClicked'");
    viewProductInfo1Listened = viewProductInfo1;
    viewProductInfo1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProductInfo1Clicked();
      }
    });
    viewProductInfo1.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onProductInfo1LongClicked();
        return true;
      }
    });
  }

  @Override
  public void unbind() {
    StoreAdapter.DropsViewHolder target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewProduct0 = null;
    target.imageProduct0 = null;
    target.textName0 = null;
    target.textSubtotalPrice0 = null;
    target.textPrice0 = null;
    target.viewProduct1 = null;
    target.imageProduct1 = null;
    target.textName1 = null;
    target.textSubtotalPrice1 = null;
    target.textPrice1 = null;
    target.viewCounter = null;

    // The listeners hold the final target, so they are removed too; otherwise these views would
    // keep the holder reachable after unbind.
    viewProduct0Listened.setOnClickListener(null);
    viewProduct0Listened.setOnLongClickListener(null);
    viewProduct0Listened = null;

    viewProduct1Listened.setOnClickListener(null);
    viewProduct1Listened.setOnLongClickListener(null);
    viewProduct1Listened = null;

    viewProductInfo0Listened.setOnClickListener(null);
    viewProductInfo0Listened.setOnLongClickListener(null);
    viewProductInfo0Listened = null;

    viewProductInfo1Listened.setOnClickListener(null);
    viewProductInfo1Listened.setOnLongClickListener(null);
    viewProductInfo1Listened = null;
  }
}
