/*
 * Binds CardsActivity's list field to the RecyclerView with id list and clears it on unbind. The
 * lookup throws if that view is missing or of another type, and a second unbind throws
 * IllegalStateException because the first one nulls the target reference.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class CardsActivity_ViewBinding implements Unbinder {
    private CardsActivity target;

    public CardsActivity_ViewBinding(CardsActivity target, View source) {
        this.target = target;
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CardsActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.list = null;
    }
}
