/*
 * Finds the orders list and the empty-orders text in the source view and stores them on an
 * OrdersActivity. unbind clears both fields and throws IllegalStateException if called again.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class OrdersActivity_ViewBinding implements Unbinder {
  private OrdersActivity target;

  public OrdersActivity_ViewBinding(OrdersActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if either id is missing or is of the wrong class.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.textOrdersEmpty = Utils.findRequiredViewAsType(source, R.id.text_orders_empty, "field 'textOrdersEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    OrdersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.textOrdersEmpty = null;
  }
}
