/*
 * Binds a store product card. The image, name, discount, subtotal, price and cart-add text go into
 * the holder's fields. The cart-add text forwards clicks to onCartAddClicked, and the whole card
 * forwards clicks and long clicks to onProductClicked and onProductLongClicked. unbind clears the
 * fields and removes all three listeners, and it may be called only once.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class StoreAdapter$ProductViewHolder_ViewBinding implements Unbinder {
  private StoreAdapter.ProductViewHolder target;
  private View viewTextCartAddListened;
  /**
   * viewProduct has no field on the holder, so this reference is the only way unbind can reach it.
   */
  private View viewProductListened;

  public StoreAdapter$ProductViewHolder_ViewBinding(final StoreAdapter.ProductViewHolder target, View source) {
    this.target = target;

    target.imageProduct = Utils.findRequiredViewAsType(source, R.id.imageProduct, "field 'imageProduct'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
    target.textDiscount = Utils.findRequiredViewAsType(source, R.id.textDiscount, "field 'textDiscount'", TextView.class);
    target.textSubtotalPrice = Utils.findRequiredViewAsType(source, R.id.textSubtotalPrice, "field 'textSubtotalPrice'", TextView.class);
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.textPrice, "field 'textPrice'", TextView.class);
    View viewTextCartAdd = Utils.findRequiredView(source, R.id.textCartAdd, "field 'textCartAdd' and method 'onCartAddClicked'");
    target.textCartAdd = Utils.castView(viewTextCartAdd, R.id.textCartAdd, "field 'textCartAdd'", TextView.class);
    viewTextCartAddListened = viewTextCartAdd;
    viewTextCartAdd.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCartAddClicked();
      }
    });
    // This view is looked up only to attach listeners, but the lookup still throws if the layout
    // lacks the id.
    View viewProduct = Utils.findRequiredView(source, R.id.viewProduct, "methods 'onProductClicked' and 'onProductLongClicked'");
    viewProductListened = viewProduct;
    viewProduct.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProductClicked();
      }
    });
    // Returning true marks the long press as handled, so Android does not also deliver a click to
    // the listener above.
    viewProduct.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onProductLongClicked();
        return true;
      }
    });
  }

  @Override
  public void unbind() {
    StoreAdapter.ProductViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageProduct = null;
    target.textName = null;
    target.textDiscount = null;
    target.textSubtotalPrice = null;
    target.textPrice = null;
    target.textCartAdd = null;

    viewTextCartAddListened.setOnClickListener(null);
    viewTextCartAddListened = null;

    // Both the click and the long-click listener are removed, since each one captures the holder.
    viewProductListened.setOnClickListener(null);
    viewProductListened.setOnLongClickListener(null);
    viewProductListened = null;
  }
}
