/*
 * Formats a saved Card for display: the type icon, a long or short name built from the card type's
 * name resource and the last four digits, and an expiry line with a zero-padded month.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.checkout.model.dto.Card;
import me.ralverex.ralverex.features.common.view.utils.watcher.CardType;

public abstract class CardUtils {
    // Pads the month to two digits
    private static String getExpirationMonth(int expirationMonth) {
        // Single-digit months gain a leading zero, so 3 becomes "03" while 11 stays "11".
        return expirationMonth < 10 ? "0" + expirationMonth : Integer.toString(expirationMonth);
    }

    public static void updateCard(Card card, ImageView imageCardType, TextView textCardName, TextView textCardExpirationDate) {
        imageCardType.setImageResource(card.getType().getImageRes(true));
        textCardName.setText(getCardName(card, textCardName.getContext()));
        // The year is appended as stored, so month 3 gives the expires label, a space, then "03/"
        // followed by the year.
        textCardExpirationDate.setText(textCardExpirationDate.getContext().getString(R.string.card_item_expires) + " " + getExpirationMonth(card.getExpirationMonth()) + "/" + card.getExpirationYear());
    }

    public static String getCardNameShort(Card card, Context context) {
        CardType cardType = card.getType();
        return String.format(
                context.getString(R.string.card_item_name_short),
                (cardType.getNameResShort() == 0 ? "" : context.getString(cardType.getNameResShort()) + " "),
                card.getLast4Digits()
        );
    }

    public static String getCardName(Card card, Context context) {
        CardType cardType = card.getType();
        return String.format(
                context.getString(R.string.card_item_name),
                (cardType.getNameRes() == 0 ? "" : context.getString(cardType.getNameRes()) + " "),
                card.getLast4Digits()
        );
    }
}
