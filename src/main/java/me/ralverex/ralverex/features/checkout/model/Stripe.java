package me.ralverex.ralverex.features.checkout.model;

import kotlin.jvm.functions.Function0;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.checkout.model.dto.StripeKeyResponse;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.utils.Abortable;
import me.ralverex.ralverex.network.RequestHandlerBaseResponse;

/**
 * The Stripe client of the app, made once the server has handed out Stripe's publishable key.
 */
public class Stripe extends RequestBase {
    private com.stripe.android.Stripe stripeApi;

    /**
     * Null until the key is known.
     */
    public com.stripe.android.Stripe getStripeApi() {
        return stripeApi;
    }

    private void setPublishableKey(String publishableKey) {
        stripeApi = new com.stripe.android.Stripe(App.getInjector().getApplicationContext(), publishableKey);
    }

    /**
     * Fetches the key unless it is known or being fetched.
     *
     * @return true when a key request was started
     */
    public boolean requestStripeKeyIfRequired() {
        if (stripeApi == null && !isUpdating()) {
            return startRequest(() -> App.getInjector().getWebClient().requestStripeKey(
                    new RequestHandlerBaseResponse<StripeKeyResponse>(StripeKeyResponse.class, this) {
                        @Override
                        public void onReceiveValidResult(StripeKeyResponse body) {
                            setPublishableKey(body.getPublishableKey());
                            stopRequest();
                        }
                    }));
        }
        return false;
    }

    /**
     * Starts owner's request with block once the key is known: at once when it is, otherwise
     * after owner has fetched it. A failure to fetch the key is owner's error.
     */
    public void requestStripeKeyIfRequired(RequestBase owner, Function0<? extends Abortable> block) {
        if (stripeApi != null) {
            owner.startRequest(() -> block.invoke());
        } else {
            owner.startRequest(() -> App.getInjector().getWebClient().requestStripeKey(
                    new RequestHandlerBaseResponse<StripeKeyResponse>(StripeKeyResponse.class, owner) {
                        @Override
                        public void onReceiveValidResult(StripeKeyResponse body) {
                            setPublishableKey(body.getPublishableKey());
                            owner.continueRequest(block.invoke(), null);
                        }
                    }));
        }
    }

    @Override
    public void clear() {
        super.clear();
        stripeApi = null;
    }
}
