// A stand-in for Google Pay's wallet API (play-services-wallet), because the registry does not
// serve it and Google Pay is a payment service: the wallet here holds no card, answers "not ready"
// and fails every payment request. Task, Tasks, ApiException and Status are the real Play services
// classes.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        private final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
