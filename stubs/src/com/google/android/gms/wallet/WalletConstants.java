// A stand-in for Google Pay's wallet constants, because play-services-wallet is not served here
// (see Wallet.java).
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;

    private WalletConstants() {
    }
}
