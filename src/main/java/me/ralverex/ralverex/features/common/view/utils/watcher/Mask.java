/*
 * Character classes used as flags in a BitMask of allowed characters. All, Letter and Digit test
 * with their own check, and Letter accepts only ASCII letters. Each remaining constant matches one
 * fixed character.
 */
package me.ralverex.ralverex.features.common.view.utils.watcher;

@SuppressWarnings("unused")
public enum Mask
{
    All
            {
                @Override
                public boolean check(char ch)
                {
                    return true;
                }
            },
    Letter
            {
                @Override
                public boolean check(char ch)
                {
                    return ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z';
                }
            },
    Digit
            {
                @Override
                public boolean check(char ch)
                {
                    return ch >= '0' && ch <= '9';
                }
            },
    Space(' '),
    Minus('-'),
    Underline('_'),
    Point('.'),
    Slash('/');

    private final char ch;

    /**
     * Used by the constants that override check, which never read the stored character.
     */
    Mask()
    {
        this.ch = 0;
    }

    Mask(char ch)
    {
        this.ch = ch;
    }

    /**
     * Default test, used by the single-character constants.
     */
    public boolean check(char ch)
    {
        return this.ch == ch;
    }
}
