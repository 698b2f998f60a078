/*
 * Binds a weekly drop item. The image, days-left, name, subtotal and price texts go into the
 * holder's fields. The product area and the first product-info area each send clicks and long
 * clicks to the holder's matching methods. Neither clickable area is stored on the holder, so this
 * binding keeps them until unbind detaches all four listeners.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class StoreAdapter$WeeklyDropViewHolder_ViewBinding implements Unbinder {
  private StoreAdapter.WeeklyDropViewHolder target;
  private View viewProductListened;
  private View viewProductInfo0Listened;

  public StoreAdapter$WeeklyDropViewHolder_ViewBinding(final StoreAdapter.WeeklyDropViewHolder target, View source) {
    this.target = target;

    target.imageProduct = Utils.findRequiredViewAsType(source, R.id.imageProduct, "field 'imageProduct'", ImageView.class);
    target.textDaysLeft = Utils.findRequiredViewAsType(source, R.id.textDaysLeft, "field 'textDaysLeft'", TextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
    target.textSubtotalPrice = Utils.findRequiredViewAsType(source, R.id.textSubtotalPrice, "field 'textSubtotalPrice'", TextView.class);
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.textPrice, "field 'textPrice'", TextView.class);
    // The message names two methods and no field because this view is bound only for its
    // listeners.
    View viewProduct = Utils.findRequiredView(source, R.id.viewProduct, "methods 'onProductClicked' and 'onProductLongClicked'");
    viewProductListened = viewProduct;
    viewProduct.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProductClicked();
      }
    });
    // Returning true consumes the long press, so the debounced click above does not also fire.
    viewProduct.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onProductLongClicked();
        return true;
      }
    });
    // This follows the same pattern as viewProduct but targets the info methods.
    View viewProductInfo0 = Utils.findRequiredView(source, R.id.viewProductInfo0, "methods 'onProductInfoClicked' and 'onProductInfoLongClicked'");
    viewProductInfo0Listened = viewProductInfo0;
    viewProductInfo0.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProductInfoClicked();
      }
    });
    viewProductInfo0.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onProductInfoLongClicked();
        return true;
      }
    });
  }

  @Override
  public void unbind() {
    StoreAdapter.WeeklyDropViewHolder target = this.target;
    // Nulling target before any cleanup makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageProduct = null;
    target.textDaysLeft = null;
    target.textName = null;
    target.textSubtotalPrice = null;
    target.textPrice = null;

    // Both the click and the long-click listener are cleared on each saved view. Leaving either in
    // place would keep the holder reachable from the view.
    viewProductListened.setOnClickListener(null);
    viewProductListened.setOnLongClickListener(null);
    viewProductListened = null;

    viewProductInfo0Listened.setOnClickListener(null);
    viewProductInfo0Listened.setOnLongClickListener(null);
    viewProductInfo0Listened = null;
  }
}
