/*
 * Binds the subscription-plan screen's views to fields on the activity and routes clicks on eight
 * views to its handlers. The constructor looks up each view by id in a fixed order. A missing id,
 * or a view of the wrong type where one is cast, throws at that point and leaves earlier fields
 * already assigned. Views that are both fields and click targets are stored twice: once on the
 * activity and once here, so that unbind can remove their listeners after it has nulled the
 * activity's fields. unbind clears every field and listener and throws if it is called again.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.weekly_drop.view.CounterView;

public final class SubscriptionsAnnualActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private SubscriptionsAnnualActivity target;

    /**
     * These eight fields keep the click targets only so that unbind can detach their listeners.
     * The close button has no activity field at all.
     */
    private View viewSubscriptionAnnualClick;
    private View viewSubscriptionHalfAnnualClick;
    private View viewSubscriptionMonthClick;
    private View buttonJoinPremiumClubClick;
    private View buttonPayClick;
    private View buttonPayWithGoogleClick;
    private View buttonPayWithOtherMethodClick;
    private View buttonCloseClick;

    public SubscriptionsAnnualActivity_ViewBinding(SubscriptionsAnnualActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType checks that the view is a ViewGroup and throws if it is not.
        target.viewItems = Utils.findRequiredViewAsType(source, R.id.view_items, "field 'viewItems'", ViewGroup.class);
        target.textThanks = Utils.findRequiredViewAsType(source, R.id.text_thanks, "field 'textThanks'", TextView.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
        // The counter is cast to CounterView from the weekly_drop feature, so the layout must use
        // that class for this id.
        target.viewCounter = Utils.findRequiredViewAsType(source, R.id.view_counter, "field 'viewCounter'", CounterView.class);
        target.textBenefits = Utils.findRequiredViewAsType(source, R.id.text_benefits, "field 'textBenefits'", TextView.class);
        View view;
        // The description names both the field and the handler, so an error for this id points at
        // both uses.
        view = Utils.findRequiredView(source, R.id.view_subscription_annual, "field 'viewSubscriptionAnnual' and method 'onSubscriptionAnnualClicked'");
        target.viewSubscriptionAnnual = view;
        viewSubscriptionAnnualClick = view;
        // The listener calls the constructor's target parameter, not this.target, so it still
        // reaches the activity until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSubscriptionAnnualClicked();
            }
        });
        target.textSubscriptionAnnualPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_annual_price, "field 'textSubscriptionAnnualPrice'", TextView.class);
        target.textSubscriptionAnnualSelectedTitle = Utils.findRequiredViewAsType(source, R.id.text_subscription_annual_selected_title, "field 'textSubscriptionAnnualSelectedTitle'", TextView.class);
        View view1;
        view1 = Utils.findRequiredView(source, R.id.view_subscription_half_annual, "field 'viewSubscriptionHalfAnnual' and method 'onSubscriptionHalfAnnualClicked'");
        target.viewSubscriptionHalfAnnual = view1;
        viewSubscriptionHalfAnnualClick = view1;
        // The half-annual view follows the same pattern as the annual one: an activity field, a
        // copy kept here, and a debounced click handler.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSubscriptionHalfAnnualClicked();
            }
        });
        // This view and the price text are bound but not made clickable; only the half-annual
        // container takes clicks.
        target.viewSubscriptionHalfAnnualSelected = Utils.findRequiredView(source, R.id.view_subscription_half_annual_selected, "field 'viewSubscriptionHalfAnnualSelected'");
        target.textSubscriptionHalfAnnualPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_half_annual_price, "field 'textSubscriptionHalfAnnualPrice'", TextView.class);
        View view2;
        view2 = Utils.findRequiredView(source, R.id.view_subscription_month, "field 'viewSubscriptionMonth' and method 'onSubscriptionMonthlyClicked'");
        target.viewSubscriptionMonth = view2;
        viewSubscriptionMonthClick = view2;
        // The monthly view calls onSubscriptionMonthlyClicked. Its view id and field use "Month",
        // not "Monthly".
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSubscriptionMonthlyClicked();
            }
        });
        target.textSubscriptionMonthPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_month_price, "field 'textSubscriptionMonthPrice'", TextView.class);
        target.textTotalPrice = Utils.findRequiredViewAsType(source, R.id.text_total_price, "field 'textTotalPrice'", TextView.class);
        target.textTotalPriceDescription = Utils.findRequiredViewAsType(source, R.id.text_total_price_description, "field 'textTotalPriceDescription'", TextView.class);
        target.viewPaymentMethodsStaff = Utils.findRequiredView(source, R.id.view_payment_methods_staff, "field 'viewPaymentMethodsStaff'");
        View view3;
        view3 = Utils.findRequiredView(source, R.id.button_join_premium_club, "field 'buttonJoinPremiumClub' and method 'onJoinPremiumClubClicked'");
        // castView checks that the already-found view is a Button and throws if it is not. The raw
        // View is kept below for the listener.
        target.buttonJoinPremiumClub = Utils.castView(view3, R.id.button_join_premium_club, "field 'buttonJoinPremiumClub'", Button.class);
        buttonJoinPremiumClubClick = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onJoinPremiumClubClicked();
            }
        });
        // The plain pay button calls onPaymentMethodClicked, not a pay-specific handler.
        View view4;
        view4 = Utils.findRequiredView(source, R.id.button_pay, "field 'buttonPay' and method 'onPaymentMethodClicked'");
        target.buttonPay = Utils.castView(view4, R.id.button_pay, "field 'buttonPay'", Button.class);
        buttonPayClick = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPaymentMethodClicked();
            }
        });
        View view5;
        view5 = Utils.findRequiredView(source, R.id.button_pay_with_google, "field 'buttonPayWithGoogle' and method 'onPayWithGoogleClicked'");
        // Unlike the neighbouring buttons, this view is stored without castView, so no Button type
        // check happens.
        target.buttonPayWithGoogle = view5;
        buttonPayWithGoogleClick = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPayWithGoogleClicked();
            }
        });
        View view6;
        view6 = Utils.findRequiredView(source, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod' and method 'onPayWithOtherMethodClicked'");
        // The other-method button is cast to Button, like the join and pay buttons.
        target.buttonPayWithOtherMethod = Utils.castView(view6, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod'", Button.class);
        buttonPayWithOtherMethodClick = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPayWithOtherMethodClicked();
            }
        });
        target.textSubscriptionTerms = Utils.findRequiredViewAsType(source, R.id.text_subscription_terms, "field 'textSubscriptionTerms'", TextView.class);
        View view7;
        // The close button is bound only for its click handler, so unbind has no activity field to
        // clear for it.
        view7 = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseClicked'");
        buttonCloseClick = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCloseClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy lets the activity's fields be cleared after this.target is nulled.
        SubscriptionsAnnualActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field set in the constructor is cleared here, so the activity no longer holds views
        // from the released layout.
        target.viewItems = null;
        target.textThanks = null;
        target.textTitle = null;
        target.viewCounter = null;
        target.textBenefits = null;
        target.viewSubscriptionAnnual = null;
        target.textSubscriptionAnnualPrice = null;
        target.textSubscriptionAnnualSelectedTitle = null;
        target.viewSubscriptionHalfAnnual = null;
        target.viewSubscriptionHalfAnnualSelected = null;
        target.textSubscriptionHalfAnnualPrice = null;
        target.viewSubscriptionMonth = null;
        target.textSubscriptionMonthPrice = null;
        target.textTotalPrice = null;
        target.textTotalPriceDescription = null;
        target.viewPaymentMethodsStaff = null;
        target.buttonJoinPremiumClub = null;
        target.buttonPay = null;
        target.buttonPayWithGoogle = null;
        target.buttonPayWithOtherMethod = null;
        target.textSubscriptionTerms = null;

        // Detaching the listeners drops the views' references to the anonymous listeners and,
        // through them, to the activity. Each kept view is then nulled.
        viewSubscriptionAnnualClick.setOnClickListener(null);
        viewSubscriptionAnnualClick = null;
        viewSubscriptionHalfAnnualClick.setOnClickListener(null);
        viewSubscriptionHalfAnnualClick = null;
        viewSubscriptionMonthClick.setOnClickListener(null);
        viewSubscriptionMonthClick = null;
        buttonJoinPremiumClubClick.setOnClickListener(null);
        buttonJoinPremiumClubClick = null;
        buttonPayClick.setOnClickListener(null);
        buttonPayClick = null;
        buttonPayWithGoogleClick.setOnClickListener(null);
        buttonPayWithGoogleClick = null;
        buttonPayWithOtherMethodClick.setOnClickListener(null);
        buttonPayWithOtherMethodClick = null;
        buttonCloseClick.setOnClickListener(null);
        buttonCloseClick = null;
    }
}
