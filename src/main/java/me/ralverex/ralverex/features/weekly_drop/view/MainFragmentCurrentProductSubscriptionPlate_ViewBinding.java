/*
 * Assigns the plate's textTitle from the inflated source by id, and clears it again on unbind.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.AutoSizeSingleLineTextView;

public class MainFragmentCurrentProductSubscriptionPlate_ViewBinding implements Unbinder {
	private MainFragmentCurrentProductSubscriptionPlate target;

	public MainFragmentCurrentProductSubscriptionPlate_ViewBinding(MainFragmentCurrentProductSubscriptionPlate target, View source) {
		this.target = target;

		target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", AutoSizeSingleLineTextView.class);
	}

	@Override
	public void unbind() {
		MainFragmentCurrentProductSubscriptionPlate target = this.target;
		// Clearing target before nulling the field makes a second unbind call fail here instead of
		// silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textTitle = null;
	}
}
