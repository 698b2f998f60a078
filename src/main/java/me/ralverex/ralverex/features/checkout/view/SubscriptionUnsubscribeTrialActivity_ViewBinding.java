/*
 * Binds the unsubscribe-trial screen's views to fields on the activity and routes taps on two
 * buttons to its handler methods. The constructor looks up every view by id under the source view,
 * and unbind later clears those fields and listeners. Each lookup goes through ButterKnife's
 * required-view helpers, which throw when the id is absent, so a layout missing any of these ids
 * fails during binding. unbind is meant to run once; a second call throws because the target has
 * already been cleared.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class SubscriptionUnsubscribeTrialActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; a null value marks the bindings as already cleared.
     */
    private SubscriptionUnsubscribeTrialActivity target;

    /**
     * The two buttons have no fields on the activity, so their views are kept here only so unbind
     * can remove their listeners.
     */
    private View buttonTrialAccept;
    private View buttonUnsubscribe;

    public SubscriptionUnsubscribeTrialActivity_ViewBinding(SubscriptionUnsubscribeTrialActivity target, View source) {
        this.target = target;

        // The quoted description is used in the error message if the view is missing or has the
        // wrong type.
        target.textTrialSaveTitle = Utils.findRequiredViewAsType(source, R.id.text_trial_save_title, "field 'textTrialSaveTitle'", TextView.class);
        target.viewOffer = Utils.findRequiredView(source, R.id.view_offer, "field 'viewOffer'");
        target.textPricePerMonth = Utils.findRequiredViewAsType(source, R.id.text_price_per_month, "field 'textPricePerMonth'", TextView.class);
        target.textPriceZero = Utils.findRequiredViewAsType(source, R.id.text_price_zero, "field 'textPriceZero'", TextView.class);
        target.textSubscriptionTerms = Utils.findRequiredViewAsType(source, R.id.text_subscription_terms, "field 'textSubscriptionTerms'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button_trial_accept, "method 'onAcceptOfferClicked'");
        buttonTrialAccept = view;
        // A debouncing listener drops a second click that arrives before the first one's reset has
        // run, so a quick double tap calls onAcceptOfferClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAcceptOfferClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_unsubscribe, "method 'onUnsubscribeClicked'");
        buttonUnsubscribe = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onUnsubscribeClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy lets the activity's fields be cleared after this.target is set to null.
        SubscriptionUnsubscribeTrialActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textTrialSaveTitle = null;
        target.viewOffer = null;
        target.textPricePerMonth = null;
        target.textPriceZero = null;
        target.textSubscriptionTerms = null;

        // Removing the listener drops the button's reference to the anonymous listener, which
        // captured the activity.
        buttonTrialAccept.setOnClickListener(null);
        buttonTrialAccept = null;
        buttonUnsubscribe.setOnClickListener(null);
        buttonUnsubscribe = null;
    }
}
