/*
 * Each setter writes one text view, taking a price and a Currency (or only a Currency) and passing
 * them through Formatter.formatPrice. The accept and unsubscribe handlers, and the two links built
 * into the terms text, call back into the presenter made by createPresenter. The activity keeps no
 * offer data of its own, so what it shows depends only on which setters are called and with what
 * values.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.math.BigDecimal;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionUnsubscribeTrialPresenter;
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionUnsubscribeTrialPresenterInterface;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.shop.view.ShopUtils;

/**
 * Offered instead of cancelling: a free period of the subscription, with what it saves, the
 * monthly price it would otherwise cost and the terms. Accepting or unsubscribing goes to the
 * presenter.
 */
public class SubscriptionUnsubscribeTrialActivity extends BaseActivity {
    /**
     * ButterKnife fills these views from the ids in the layout set in onCreate. Each TextView is
     * written only by its own setter below.
     */
    @BindView(R.id.text_trial_save_title) TextView textTrialSaveTitle;
    @BindView(R.id.view_offer) View viewOffer;
    @BindView(R.id.text_price_per_month) TextView textPricePerMonth;
    @BindView(R.id.text_price_zero) TextView textPriceZero;
    @BindView(R.id.text_subscription_terms) TextView textSubscriptionTerms;

    /**
     * Assigned in createPresenter, and used by the click handlers and the terms links, so those
     * rely on createPresenter having run first.
     */
    private SubscriptionUnsubscribeTrialPresenterInterface presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_unsubscribe_trial);

        // Comes after setContentView, so the layout's views exist when it runs.
        onViewCreationFinished();
    }

    @Override
    protected SubscriptionUnsubscribeTrialPresenterInterface createPresenter() {
        // Kept in the field as well as returned, so the activity and the base class hold the same
        // instance.
        presenter = new SubscriptionUnsubscribeTrialPresenter();

        return presenter;
    }

    public void setSavePrice(BigDecimal price, Currency currency) {
        // The price is formatted for the currency before it fills the title string's placeholder,
        // so the resource sets the wording and Formatter sets the number.
        textTrialSaveTitle.setText(String.format(getString(R.string.subscription_unsubscribe_trial_save_title), Formatter.formatPrice(price, currency)));
    }

    public void setSubscriptionPricePerMonth(BigDecimal price, Currency currency) {
        textPricePerMonth.setText(String.format(getString(R.string.subscriptions_after_order_price_per_month_old), Formatter.formatPrice(price, currency)));
    }

    public void setSubscriptionZeroPrice(Currency currency) {
        // Shows ShopUtils.ZERO_PRICE with the same currency formatting as the other prices, so the
        // free period reads as a price.
        textPriceZero.setText(Formatter.formatPrice(ShopUtils.ZERO_PRICE, currency));
    }

    /**
     * The link spans are set on textSubscriptionTerms itself, so taps reach the presenter only
     * when this view shows the built text.
     */
    public void setSubscriptionTerms(BigDecimal price, Currency currency) {
        // The same terms as the subscription screen: the price goes into both places of the
        // description, and the policy and terms labels are links to the presenter.
        textSubscriptionTerms.setText(new SpannedStringBuilder(getContext())
                .setInterSemiBoldTypeface()
                    .append(R.string.checkout_subscription_terms_title)
                .unsetTypeface()
                .appendNewLine()
                .append(String.format(getString(R.string.checkout_subscription_terms_description), Formatter.formatPrice(price, currency), Formatter.formatPrice(price, currency)))
                .appendSpace()
                .setInterSemiBoldTypeface()
                    .setClickable(textSubscriptionTerms, () -> { presenter.onSubscriptionPolicyClicked(); }, false)
                        .append(R.string.checkout_subscription_policy)
                    .unsetClickable()
                .unsetTypeface()
                .appendSpace()
                .append(R.string.common_and)
                .appendSpace()
                .setInterSemiBoldTypeface()
                    .setClickable(textSubscriptionTerms, () -> { presenter.onSubscriptionTermsClicked(); }, false)
                        .append(R.string.checkout_subscription_terms)
                .build());
    }

    void onAcceptOfferClicked() {
        // When checkClick returns true, the tap is dropped and the presenter is not called; the
        // unsubscribe handler uses the same guard.
        if (checkClick()) {
            return;
        }

        presenter.onAcceptOfferClicked();
    }

    void onUnsubscribeClicked() {
        if (checkClick()) {
            return;
        }

        presenter.onUnsubscribeClicked();
    }
}
