package me.ralverex.ralverex.features.common.view.utils.watcher;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import me.ralverex.ralverex.R;

/**
 * Card brands, told from the card number's first digits (its issuer range), with the number's
 * length, the brand's name and its picture.
 */
public enum CardType {
    Visa(16, R.string.card_type_visa, R.string.card_type_visa, R.drawable.card_type_visa, R.drawable.card_type_visa_small),
    Mastercard(16, R.string.card_type_mastercard, R.string.card_type_mastercard, R.drawable.card_type_mastercard, R.drawable.card_type_mastercard_small),
    AmericanExpress(15, R.string.card_type_american_express, R.string.card_type_american_express_short, R.drawable.card_type_american_express, R.drawable.card_type_american_express_small),
    DinersClub(14, R.string.card_type_diners_club, R.string.card_type_diners_club_short, R.drawable.card_type_diners_club, R.drawable.card_type_diners_club_small),
    Discover(16, R.string.card_type_discover, R.string.card_type_discover, R.drawable.card_type_discover, R.drawable.card_type_discover_small),
    Jcb(16, R.string.card_type_jcb, R.string.card_type_jcb, R.drawable.card_type_jcb, R.drawable.card_type_jcb_small),
    Unknown(16, 0, 0, R.drawable.card_type_unknown, R.drawable.card_type_unknown_small);

    private final int cardNumberLength;
    private final int nameRes;
    private final int nameResShort;
    private final int imageRes;
    private final int imageResSmall;

    CardType(int cardNumberLength, int nameRes, int nameResShort, int imageRes, int imageResSmall) {
        this.cardNumberLength = cardNumberLength;
        this.nameRes = nameRes;
        this.nameResShort = nameResShort;
        this.imageRes = imageRes;
        this.imageResSmall = imageResSmall;
    }

    /**
     * The brand of a card number, spaces allowed; Unknown until enough digits tell it.
     */
    public static CardType getType(String cardNumber) {
        String digits = cardNumber.replaceAll("[^0-9]", "");
        if (digits.startsWith("4")) {
            return Visa;
        }
        if (digits.startsWith("34") || digits.startsWith("37")) {
            return AmericanExpress;
        }
        if (isInRange(digits, 300, 305) || digits.startsWith("36") || digits.startsWith("38") || digits.startsWith("39")) {
            return DinersClub;
        }
        if (digits.startsWith("6011") || digits.startsWith("65") || isInRange(digits, 644, 649) || isInRange(digits, 622126, 622925)) {
            return Discover;
        }
        if (isInRange(digits, 3528, 3589)) {
            return Jcb;
        }
        if (isInRange(digits, 51, 55) || isInRange(digits, 2221, 2720)) {
            return Mastercard;
        }
        return Unknown;
    }

    /**
     * Whether the number starts with a prefix, of as many digits as the bounds, between them.
     */
    private static boolean isInRange(String digits, int from, int to) {
        int length = Integer.toString(from).length();
        if (digits.length() < length) {
            return false;
        }
        int prefix = Integer.parseInt(digits.substring(0, length));
        return prefix >= from && prefix <= to;
    }

    /**
     * How many digits a complete number of this brand has.
     */
    public int getCardNumberLength() {
        return cardNumberLength;
    }

    /**
     * The brand's name, 0 for Unknown.
     */
    @StringRes
    public int getNameRes() {
        return nameRes;
    }

    @StringRes
    public int getNameResShort() {
        return nameResShort;
    }

    /**
     * The brand's picture: the full one for card lists, the small one inside a number field.
     */
    @DrawableRes
    public int getImageRes(boolean isLarge) {
        return isLarge ? imageRes : imageResSmall;
    }
}
