/*
 * Attaches BonusPointsActivity's view fields to views looked up by id in a source view, and routes
 * Done button clicks to onDoneClicked; unbind clears those fields and detaches the click listener.
 * Each lookup throws if the id is missing or the view has the wrong type, and unbind may be called
 * only once per binding.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.EditTextEx;

public class BonusPointsActivity_ViewBinding implements Unbinder {
    private BonusPointsActivity target;
    /**
     * Kept separately so unbind can still remove the click listener after the activity's
     * buttonDone field has been nulled.
     */
    private View viewButtonDone;

    public BonusPointsActivity_ViewBinding(final BonusPointsActivity target, View source) {
        this.target = target;
        target.textBonusPointsBalance = Utils.findRequiredViewAsType(source, R.id.text_bonus_points_balance, "field 'textBonusPointsBalance'", TextView.class);
        target.textBonusPointsBalanceDescription = Utils.findRequiredViewAsType(source, R.id.text_bonus_points_balance_description, "field 'textBonusPointsBalanceDescription'", TextView.class);
        target.editBonusPoints = Utils.findRequiredViewAsType(source, R.id.edit_bonus_points, "field 'editBonusPoints'", EditTextEx.class);
        target.textBonusPointsSave = Utils.findRequiredViewAsType(source, R.id.text_bonus_points_save, "field 'textBonusPointsSave'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button_done, "field 'buttonDone' and method 'onDoneClicked'");
        target.buttonDone = Utils.castView(view, R.id.button_done, "field 'buttonDone'", Button.class);
        viewButtonDone = view;
        // ButterKnife's debouncing listener drops clicks that arrive before the main thread runs
        // its next posted task, so a rapid double tap calls onDoneClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BonusPointsActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before anything else makes a repeated unbind hit the exception above
        // instead of nulling fields twice.
        this.target = null;

        target.textBonusPointsBalance = null;
        target.textBonusPointsBalanceDescription = null;
        target.editBonusPoints = null;
        target.textBonusPointsSave = null;
        target.buttonDone = null;

        viewButtonDone.setOnClickListener(null);
        viewButtonDone = null;
    }
}
