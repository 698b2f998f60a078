/*
 * Shows the subscription offer screen edge to edge. The screen shows the delivery benefit, the
 * price per period, a bottom description and the terms with two tappable links, and the presenter
 * supplies these values through the public setters. onCreate inflates the layout, applies
 * system-bar and cutout insets by hand, enters fullscreen and then signals that the view is ready.
 * The presenter it creates is kept in a field so that button clicks and the link spans can call
 * it. Every button handler passes through checkClick first and only then calls the presenter.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.OnClick;

import java.math.BigDecimal;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.checkout.model.dto.Card;
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionPresenter;
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionPresenterInterface;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.utils.CommonUtils;

public class SubscriptionActivity extends BaseActivity {
    @BindView(R.id.image_logo) ImageView imageLogo;
    @BindView(R.id.image_products_bg) ImageView imageProductsBg;
    @BindView(R.id.text_benefit_delivery) TextView textBenefitDelivery;
    @BindView(R.id.text_price) TextView textPrice;
    @BindView(R.id.button_pay) Button buttonPay;
    @BindView(R.id.button_pay_with_google) View buttonPayWithGoogle;
    @BindView(R.id.button_pay_with_other_method) Button buttonPayWithOtherMethod;
    @BindView(R.id.text_subscription_description_bottom) TextView textSubscriptionDescriptionBottom;
    @BindView(R.id.text_subscription_terms) TextView textSubscriptionTerms;

    /**
     * Set in createPresenter and used by the click handlers and the terms link callbacks, so those
     * paths expect it to have been created.
     */
    private SubscriptionPresenterInterface presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription);

        // Insets are applied by hand: the content keeps the side and bottom insets as padding, but
        // not the top one, which instead goes into the top margins of the logo and the background
        // image.
        ViewCompat.setOnApplyWindowInsetsListener(getViewContent(), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.displayCutout());

            getViewContent().setPadding(insets.left, 0, insets.right, insets.bottom);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageLogo.getLayoutParams();
            // For example, a 24px top inset on a screen where 16dp is 32px gives the logo a 56px
            // top margin.
            int margin = insets.top + CommonUtils.dpToPx(getContext(), 16);
            // Layout is requested only when the margin actually changes, so repeated inset
            // dispatches cause no extra layout passes.
            if (layoutParams.topMargin != margin) {
                layoutParams.topMargin = margin;
                imageLogo.requestLayout();
            }

            layoutParams = (ViewGroup.MarginLayoutParams) imageProductsBg.getLayoutParams();
            // With the same 24px inset and 8dp = 16px, the margin is 8px, so the background image
            // sits 8dp higher than the logo's inset line.
            margin = insets.top - CommonUtils.dpToPx(getContext(), 8);
            if (layoutParams.topMargin != margin) {
                layoutParams.topMargin = margin;
                imageProductsBg.requestLayout();
            }

            // Consuming the insets stops them from reaching child views, so the padding and
            // margins set above are the only inset handling.
            return WindowInsetsCompat.CONSUMED;
        });

        setFullscreen();

        onViewCreationFinished();
    }

    @Override
    protected SubscriptionPresenterInterface createPresenter() {
        // Stored here as well as returned, so this class can call the subscription-specific
        // methods.
        presenter = new SubscriptionPresenter();

        return presenter;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplied each time the window regains focus, which restores the flags if they were
        // changed while focus was elsewhere.
        if (hasFocus) {
            setFullscreen();
        }
    }

    private void setFullscreen() {
        // LAYOUT flags let the content draw behind the system bars, and FULLSCREEN hides the
        // status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void setSubscriptionDeliveryDiscount(int discountPercent) {
        // When store free shipping is enabled, a second template is used that adds the premium
        // discount in USD without decimals next to the percentage.
        if (getConfig().isStoreFreeShippingEnabled()) {
            textBenefitDelivery.setText(String.format(getString(R.string.weekly_drop_main_subscription_benefit_delivery_excluding_store), Formatter.formatIntegerNumber(discountPercent), Formatter.formatPriceWithoutFraction(getConfig().getStoreFreeShippingPremiumDiscountUsd(), Currency.Companion.getUSD())));
        } else {
            textBenefitDelivery.setText(String.format(getString(R.string.weekly_drop_main_subscription_benefit_delivery), Formatter.formatIntegerNumber(discountPercent)));
        }
    }

    public void setSubscriptionPrice(BigDecimal price, Currency currency, String periodStr) {
        // For example, price 9.99 and periodStr "month" produce the formatted price, a slash, then
        // "month".
        textPrice.setText((Formatter.formatPrice(price, currency) + "/" + periodStr));
    }

    public void setSubscriptionDescriptionBottomText(String text) {
        textSubscriptionDescriptionBottom.setText(text);
    }

    public void updatePayButton(Card card, boolean isGooglePayAvailable) {
        // Delegates to the checkout screen's static helper, so both screens show the pay buttons
        // the same way for a given card and Google Pay availability.
        CheckoutFragment.updatePayButton(card, isGooglePayAvailable, buttonPay, buttonPayWithGoogle, buttonPayWithOtherMethod);
    }

    public void setSubscriptionTerms(BigDecimal price, Currency currency) {
        // Builds a bold title, a line break, the description with the formatted price filled in
        // twice, and then two bold tappable parts, the policy and the terms, each calling its own
        // presenter handler.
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

    @OnClick(R.id.button_pay) void onPaymentMethodClicked() {
        // checkClick decides whether the tap is dropped; the same guard comes first in every
        // handler below.
        if (checkClick()) {
            return;
        }

        presenter.onPayClicked();
    }

    @OnClick(R.id.button_pay_with_google) void onPayWithGoogleClicked() {
        if (checkClick()) {
            return;
        }

        presenter.onPayWithGoogleClicked();
    }

    @OnClick(R.id.button_pay_with_other_method) void onPayWithOtherMethodClicked() {
        if (checkClick()) {
            return;
        }

        presenter.onPayWithOtherMethodClicked();
    }

    @OnClick(R.id.button_close) public void onCloseClicked() {
        if (checkClick()) {
            return;
        }

        presenter.onCloseClicked();
    }
}
