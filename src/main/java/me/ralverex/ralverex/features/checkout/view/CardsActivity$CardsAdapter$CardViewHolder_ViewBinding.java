/*
 * Binds a CardViewHolder to its views. The constructor finds the card-type image and the name and
 * expiry text views in source, checking each against its expected class. It also sends debounced
 * clicks on image_more to onMoreClicked. unbind nulls those fields and detaches the listener, and
 * it throws if called again after the target has been cleared.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class CardsActivity$CardsAdapter$CardViewHolder_ViewBinding implements Unbinder {
	private CardsActivity.CardsAdapter.CardViewHolder target;
	private View viewImageMore;

	public CardsActivity$CardsAdapter$CardViewHolder_ViewBinding(CardsActivity.CardsAdapter.CardViewHolder target,
			View source) {
		this.target = target;
		target.imageCardType = Utils.findRequiredViewAsType(source, R.id.image_card_type, "field 'imageCardType'", ImageView.class);
		target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
		target.textExpDate = Utils.findRequiredViewAsType(source, R.id.text_exp_date, "field 'textExpDate'", TextView.class);
		viewImageMore = Utils.findRequiredView(source, R.id.image_more, "method 'onMoreClicked'");
		viewImageMore.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// The clicked view is passed on because showCardPopup uses it as the popup's
				// anchor.
				target.onMoreClicked(p0);
			}
		});
	}

	@Override
	public void unbind() {
		CardsActivity.CardsAdapter.CardViewHolder target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		target.imageCardType = null;
		target.textName = null;
		target.textExpDate = null;
		viewImageMore.setOnClickListener(null);
		viewImageMore = null;
	}

}
