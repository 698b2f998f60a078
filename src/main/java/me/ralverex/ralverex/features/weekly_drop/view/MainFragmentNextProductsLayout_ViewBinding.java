/*
 * Binding that lets the superclass bind the inherited product views first, then adds the
 * coming-soon image. Its own field is cleared before the superclass unbinds.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainFragmentNextProductsLayout_ViewBinding extends MainFragmentProductsLayout_ViewBinding {
	private MainFragmentNextProductsLayout target;

	public MainFragmentNextProductsLayout_ViewBinding(MainFragmentNextProductsLayout target, View source) {
		super(target, source);

		this.target = target;

		target.imageComingSoon = Utils.findRequiredViewAsType(source, R.id.image_coming_soon, "field 'imageComingSoon'", ImageView.class);
	}

	@Override
	public void unbind() {
		MainFragmentNextProductsLayout target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imageComingSoon = null;

		super.unbind();
	}
}
