/*
 * Formats a card number field into space-separated digit groups. Each transform strips every space
 * together with any other non-digit, caps the digits at the length for the card type chosen from
 * those digits, and then inserts the spaces again. A backspace over a space therefore removes the
 * digit before it.
 */
package me.ralverex.ralverex.features.common.view.utils.watcher;

import android.text.Editable;

import me.ralverex.ralverex.utils.BitMask;

@SuppressWarnings("unused")
public class CardNumberTextWatcher extends FormattingTextWatcher
{
    public CardNumberTextWatcher()
    {
        super(false, new BitMask(Mask.Digit), null, ' ');
    }

    @Override
    protected void transform(Editable editable, int start, int count, int after, CharSequence textBefore, boolean isDeleting, boolean isDeletingBackward, boolean isDeletingFormatChar, int formatCharStart)
    {
        deleteFormatCharacterIfRequired(editable, isDeletingBackward, isDeletingFormatChar, formatCharStart);

        // Spaces are not allowed characters, so these three ranges leave only digits across the
        // whole text.
        if(after > 0)
        {
            // Filters in three ranges (before, inside and after the insertion), shifting indices
            // by the characters deleted so far. For example, start 5, deletedBefore 1, after 3 and
            // deletedInserted 1 give insertedEnd 6.
            int deletedBefore = removeNotAllowedCharacters(editable, 0, start);
            int deletedInserted = removeNotAllowedCharacters(editable, start - deletedBefore, after);
            int insertedEnd = start - deletedBefore + after - deletedInserted;

            removeNotAllowedCharacters(editable, insertedEnd, editable.length() - insertedEnd);

            CardType cardType = CardType.getType(editable.toString());
            int maxLength = cardType.getCardNumberLength();
            // Only the pasted or typed range is trimmed, so digits already present stay when the
            // user types past the limit.
            limitInsertedCharacters(editable, maxLength, start - deletedBefore, insertedEnd);
        }
        else
            removeNotAllowedCharacters(editable);

        CardType cardType = CardType.getType(editable.toString());
        // After an insert at i, i++ and the loop step skip both the new space and the digit it
        // displaced.
        for(int i = 0; i < editable.length(); i++)
        {
            if(isCardNumberSpacePos(cardType, i) && editable.charAt(i) != ' ')
                editable.insert(i++, " ");
        }

        int cardSpacesCount = getCardSpacesCount(cardType);
        int maxLength = cardType.getCardNumberLength() + cardSpacesCount;
        limit(editable, maxLength);
    }

    private boolean isCardNumberSpacePos(CardType cardType, int pos)
    {
        switch (cardType)
        {
            case AmericanExpress:
                // Groups of 4, 6 and 5 digits for this type; every other type uses groups of four.
                return pos == 4 || pos == 11;
            default:
                return pos == 4 || pos == 9 || pos == 14;
        }
    }

    private int getCardSpacesCount(CardType cardType)
    {
        switch (cardType)
        {
            case AmericanExpress:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Strips the grouping spaces so the number can be used as plain digits.
     */
    public static String getNormalizedCardNumber(String cardNumber)
    {
        return cardNumber.replaceAll(" ", "");
    }
}
