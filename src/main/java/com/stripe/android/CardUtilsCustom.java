/*
 * Exposes two CardUtils card-number helpers as plain static calls: brand detection through the
 * static method, and the Luhn check through the INSTANCE object.
 */
package com.stripe.android;

import com.stripe.android.model.CardBrand;

/**
 * Static access to {@link CardUtils} methods.
 */
public abstract class CardUtilsCustom {

    public static CardBrand getPossibleCardBrand(String cardNumber){
        return CardUtils.getPossibleCardBrand(cardNumber);
    }

    public static boolean isValidLuhnNumber(String cardNumber){
        return CardUtils.INSTANCE.isValidLuhnNumber(cardNumber);
    }
}
