/*
 * Binds a CardAddViewHolder to its views. The constructor looks up the divider and the add-card
 * view in source, failing if either is missing, and sends debounced clicks to onCardAddClicked.
 * unbind clears these references and the listener.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class CardsActivity$CardsAdapter$CardAddViewHolder_ViewBinding implements Unbinder {
	private CardsActivity.CardsAdapter.CardAddViewHolder target;
	private View viewCardAdd;

	public CardsActivity$CardsAdapter$CardAddViewHolder_ViewBinding(CardsActivity.CardsAdapter.CardAddViewHolder target,
			View source) {
		this.target = target;
		target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
		viewCardAdd = Utils.findRequiredView(source, R.id.view_card_add, "method 'onCardAddClicked'");
		viewCardAdd.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onCardAddClicked();
			}
		});
	}

	@Override
	public void unbind() {
		CardsActivity.CardsAdapter.CardAddViewHolder target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// The target is cleared first, so a second unbind call reaches the check above and throws.
		this.target = null;
		target.divider = null;
		viewCardAdd.setOnClickListener(null);
		viewCardAdd = null;
	}
}
