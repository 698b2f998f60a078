/*
 * Binds a ProductsAdapterOld.ProductPreviousViewHolder. On top of the superclass's claimed marks
 * and product views, it adds the date text, the two sold-out images and a second, differently
 * typed field for each product view. unbind nulls its five fields and then calls the superclass's
 * unbind.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class ProductsAdapterOld$ProductPreviousViewHolder_ViewBinding extends ProductsAdapterOld$ProductPreviousCurrentViewHolder_ViewBinding {
  private ProductsAdapterOld.ProductPreviousViewHolder target;

  public ProductsAdapterOld$ProductPreviousViewHolder_ViewBinding(final ProductsAdapterOld.ProductPreviousViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.imageSoldOut0 = Utils.findRequiredViewAsType(source, R.id.image_sold_out_0, "field 'imageSoldOut0'", ImageView.class);
    target.imageSoldOut1 = Utils.findRequiredViewAsType(source, R.id.image_sold_out_1, "field 'imageSoldOut1'", ImageView.class);
    // view_product_0 is the same id the superclass binds to viewProduct0 as
    // MainFragmentPreviousCurrentProductLayoutOld. Here the view must also be a
    // MainFragmentPreviousProductLayout, so it has to pass both type checks.
    target.viewProduct0_ = Utils.findRequiredViewAsType(source, R.id.view_product_0, "field 'viewProduct0_'", MainFragmentPreviousProductLayout.class);
    target.viewProduct1_ = Utils.findRequiredViewAsType(source, R.id.view_product_1, "field 'viewProduct1_'", MainFragmentPreviousProductLayout.class);
  }

  @Override
  public void unbind() {
    ProductsAdapterOld.ProductPreviousViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDate = null;
    target.imageSoldOut0 = null;
    target.imageSoldOut1 = null;
    target.viewProduct0_ = null;
    target.viewProduct1_ = null;

    super.unbind();
  }
}
