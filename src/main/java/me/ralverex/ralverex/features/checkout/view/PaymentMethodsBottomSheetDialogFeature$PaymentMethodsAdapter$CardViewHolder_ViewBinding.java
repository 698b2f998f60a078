/*
 * Binds one saved-card row to its holder. The constructor looks up the card-type icon, name and
 * expiry text views in the row, stores them in the holder's fields, and routes taps on the card
 * area to the holder's onCardClicked. unbind reverses this by clearing those fields and removing
 * the click listener. It can succeed only once per binding, because a second call throws.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class PaymentMethodsBottomSheetDialogFeature$PaymentMethodsAdapter$CardViewHolder_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the holder's view fields; setting it to null is also the marker that
   * unbinding has already happened.
   */
  private PaymentMethodsBottomSheetDialogFeature.PaymentMethodsAdapter.CardViewHolder target;

  /**
   * Kept only so unbind can remove the click listener it attached.
   */
  private View viewCard;

  public PaymentMethodsBottomSheetDialogFeature$PaymentMethodsAdapter$CardViewHolder_ViewBinding(final PaymentMethodsBottomSheetDialogFeature.PaymentMethodsAdapter.CardViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.imageCardType = Utils.findRequiredViewAsType(source, R.id.image_card_type, "field 'imageCardType'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textExpDate = Utils.findRequiredViewAsType(source, R.id.text_exp_date, "field 'textExpDate'", TextView.class);
    // The description string only labels the failure message if the row layout has no view_card.
    view = Utils.findRequiredView(source, R.id.view_card, "method 'onCardClicked'");
    viewCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentMethodsBottomSheetDialogFeature.PaymentMethodsAdapter.CardViewHolder target = this.target;
    // Throws on a repeated unbind rather than failing later on the already-nulled viewCard.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageCardType = null;
    target.textName = null;
    target.textExpDate = null;

    viewCard.setOnClickListener(null);
    viewCard = null;
  }
}
