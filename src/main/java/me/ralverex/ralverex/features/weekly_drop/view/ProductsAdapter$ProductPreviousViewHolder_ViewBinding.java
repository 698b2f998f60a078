/*
 * Binds the date text and the two sold-out images of a ProductsAdapter.ProductPreviousViewHolder
 * from its row view. The superclass constructor first binds its own fields on the same holder.
 * unbind clears this class's three fields, then hands over to the superclass, and a second call
 * throws.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class ProductsAdapter$ProductPreviousViewHolder_ViewBinding extends ProductsAdapter$ProductPreviousCurrentViewHolder_ViewBinding {
  private ProductsAdapter.ProductPreviousViewHolder target;

  public ProductsAdapter$ProductPreviousViewHolder_ViewBinding(final ProductsAdapter.ProductPreviousViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws at construction when the row lacks this id or the view has
    // another type; the quoted text names the field in that message.
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.imageSoldOut0 = Utils.findRequiredViewAsType(source, R.id.image_sold_out_0, "field 'imageSoldOut0'", ImageView.class);
    target.imageSoldOut1 = Utils.findRequiredViewAsType(source, R.id.image_sold_out_1, "field 'imageSoldOut1'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProductsAdapter.ProductPreviousViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDate = null;
    target.imageSoldOut0 = null;
    target.imageSoldOut1 = null;

    // The superclass is cleared last, after its subclass has let go of its own fields.
    super.unbind();
  }
}
