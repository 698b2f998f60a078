/*
 * Connects one order row's views to the fields of OrderViewHolder, and its clicks to the holder's
 * methods. The constructor looks up each view by id and fails if a view is missing or of the wrong
 * type. It keeps the two clicked views so unbind can remove their listeners. unbind nulls every
 * field on the holder and may run only once.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.shop.view.BadgeCircleView;

/**
 * Binds an order row. Debounced clicks on the row and on its details link call the holder's click
 * handlers.
 */
public final class OrdersActivity$OrdersAdapter$OrderViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws.
   */
  private OrdersActivity.OrdersAdapter.OrderViewHolder target;
  /**
   * Held only so unbind can clear its click listener.
   */
  private View viewOrdersOrderItem;
  /**
   * Held only so unbind can clear its click listener.
   */
  private View viewOrdersOrderItemTextOrderDetails;

  public OrdersActivity$OrdersAdapter$OrderViewHolder_ViewBinding(final OrdersActivity.OrdersAdapter.OrderViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing, naming the field in its message.
    target.imageProduct = Utils.findRequiredViewAsType(source, R.id.view_orders_order_item_image, "field 'imageProduct'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.view_orders_order_item_text_name, "field 'textName'", TextView.class);
    target.viewProductCount = Utils.findRequiredViewAsType(source, R.id.view_orders_order_item_view_product_count, "field 'viewProductCount'", BadgeCircleView.class);
    target.textOrdered = Utils.findRequiredViewAsType(source, R.id.view_orders_order_item_text_ordered, "field 'textOrdered'", TextView.class);
    target.textOrderId = Utils.findRequiredViewAsType(source, R.id.view_orders_order_item_text_order_id, "field 'textOrderId'", TextView.class);
    target.textStatus = Utils.findRequiredViewAsType(source, R.id.view_orders_order_item_text_status, "field 'textStatus'", TextView.class);
    // The details text is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.view_orders_order_item_text_order_details, "field 'textOrderDetails' and method 'onOrderDetailsClicked'");
    target.textOrderDetails = Utils.castView(view, R.id.view_orders_order_item_text_order_details, "field 'textOrderDetails'", TextView.class);
    viewOrdersOrderItemTextOrderDetails = view;
    // A debounced listener, so quick repeated taps do not call onOrderDetailsClicked several
    // times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOrderDetailsClicked();
      }
    });
    // The whole row is only a click target and has no field.
    view = Utils.findRequiredView(source, R.id.view_orders_order_item, "method 'onOrderClicked'");
    viewOrdersOrderItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOrderClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OrdersActivity.OrdersAdapter.OrderViewHolder target = this.target;
    // Stops a second unbind from clearing views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageProduct = null;
    target.textName = null;
    target.viewProductCount = null;
    target.textOrdered = null;
    target.textOrderId = null;
    target.textStatus = null;
    target.textOrderDetails = null;

    // The listeners are removed before the views are dropped, so the row no longer calls into this
    // holder.
    viewOrdersOrderItemTextOrderDetails.setOnClickListener(null);
    viewOrdersOrderItemTextOrderDetails = null;
    viewOrdersOrderItem.setOnClickListener(null);
    viewOrdersOrderItem = null;
  }
}
