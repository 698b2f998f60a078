/*
 * Holds the two phone-verification requests, one that sends a code and one that checks it, so
 * callers can abort or clear both through one object.
 */
package me.ralverex.ralverex.features.profile.model;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.RequestBase;

public class Verification {

    private final SendPhoneVerificationCode sendPhoneVerificationCode;
    private final VerifyCode verifyCode;
    private final Profile profile;

    public Verification() {
        sendPhoneVerificationCode = new SendPhoneVerificationCode();
        verifyCode = new VerifyCode();
        profile = App.getInjector().getProfile();
    }

    /**
     * Aborts the send request before the verify request; clear below follows the same order.
     */
    public void abort() {
        sendPhoneVerificationCode.abort();
        verifyCode.abort();
    }

    public void clear() {
        sendPhoneVerificationCode.clear();
        verifyCode.clear();
    }

    public class SendPhoneVerificationCode extends RequestBase {

    }

    public class VerifyCode extends RequestBase {

        @Override
        public void abort() {
            super.abort();
        }
    }
}
