/*
 * Restricts a card security code field to digits only, at most four, without uppercasing.
 */
package me.ralverex.ralverex.features.common.view.utils.watcher;

import me.ralverex.ralverex.utils.BitMask;

public class CardCvcTextWatcher extends FormattingTextWatcher
{
    public CardCvcTextWatcher()
    {
        super(false, new BitMask(Mask.Digit), 4);
    }

}
