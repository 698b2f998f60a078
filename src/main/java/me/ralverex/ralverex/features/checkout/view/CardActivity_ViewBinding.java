/*
 * Binds the card entry form of CardActivity: cardholder name, card number, expiry date and CVC
 * each as a TextInputLayoutEx wrapper plus its EditTextEx, the country picker, the billing
 * postcode pair and the add-card button, whose clicks call onCardAddClicked. It extends the
 * binding of BottomButtonSetScrollHeightWithSnackBarActivity. The constructor lets the parent bind
 * its fields first, and unbind clears this class's fields and listener before handing over to the
 * parent's unbind.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewEx;
import me.ralverex.ralverex.features.common.view.BottomButtonSetScrollHeightWithSnackBarActivity_ViewBinding;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx;

public final class CardActivity_ViewBinding extends BottomButtonSetScrollHeightWithSnackBarActivity_ViewBinding {
    private CardActivity target;
    /**
     * The add button's view is kept here so unbind can remove its listener after the activity
     * field is cleared.
     */
    private View viewButtonCardAdd;

    public CardActivity_ViewBinding(final CardActivity target, View source) {
        // The parent binds against the same source view before any subclass field is touched, so
        // parent fields are set by the time this constructor returns.
        super(target, source);
        this.target = target;
        target.viewCardholderName = Utils.findRequiredViewAsType(source, R.id.view_cardholder_name, "field 'viewCardholderName'", TextInputLayoutEx.class);
        target.editCardholderName = Utils.findRequiredViewAsType(source, R.id.edit_cardholder_name, "field 'editCardholderName'", EditTextEx.class);
        target.viewCardNumber = Utils.findRequiredViewAsType(source, R.id.view_card_number, "field 'viewCardNumber'", TextInputLayoutEx.class);
        target.editCardNumber = Utils.findRequiredViewAsType(source, R.id.edit_card_number, "field 'editCardNumber'", EditTextEx.class);
        target.viewExpDate = Utils.findRequiredViewAsType(source, R.id.view_exp_date, "field 'viewExpDate'", TextInputLayoutEx.class);
        target.editExpDate = Utils.findRequiredViewAsType(source, R.id.edit_exp_date, "field 'editExpDate'", EditTextEx.class);
        target.viewCvc = Utils.findRequiredViewAsType(source, R.id.view_cvc, "field 'viewCvc'", TextInputLayoutEx.class);
        target.editCvc = Utils.findRequiredViewAsType(source, R.id.edit_cvc, "field 'editCvc'", EditTextEx.class);
        // Country is the only input bound without a wrapping TextInputLayoutEx field, and it is an
        // autocomplete view rather than an EditTextEx.
        target.editCountry = Utils.findRequiredViewAsType(source, R.id.edit_country, "field 'editCountry'", AutoCompleteTextViewEx.class);
        target.viewBillingPostcode = Utils.findRequiredViewAsType(source, R.id.view_billing_postcode, "field 'viewBillingPostcode'", TextInputLayoutEx.class);
        target.editBillingPostcode = Utils.findRequiredViewAsType(source, R.id.edit_billing_postcode, "field 'editBillingPostcode'", EditTextEx.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button_card_add, "field 'buttonCardAdd' and method 'onCardAddClicked'");
        target.buttonCardAdd = Utils.castView(view, R.id.button_card_add, "field 'buttonCardAdd'", Button.class);
        viewButtonCardAdd = view;
        // Debounced so rapid repeated taps on the add button call onCardAddClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCardAddClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CardActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first means a second unbind throws here before the parent's unbind can
        // run again.
        this.target = null;

        target.viewCardholderName = null;
        target.editCardholderName = null;
        target.viewCardNumber = null;
        target.editCardNumber = null;
        target.viewExpDate = null;
        target.editExpDate = null;
        target.viewCvc = null;
        target.editCvc = null;
        target.editCountry = null;
        target.viewBillingPostcode = null;
        target.editBillingPostcode = null;
        target.buttonCardAdd = null;

        viewButtonCardAdd.setOnClickListener(null);
        viewButtonCardAdd = null;

        // Called last so the parent releases its own bindings only after this class has finished
        // clearing its fields.
        super.unbind();
    }
}
