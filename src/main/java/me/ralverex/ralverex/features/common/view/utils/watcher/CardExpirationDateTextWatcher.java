/*
 * Formats a card expiry field as month, slash, year while the user types or deletes. The
 * superclass's afterTextChanged calls transform once per edit. An edit that inserts text first
 * cleans the separators, then places the slash from the leading month digits and caps the length.
 * A pure deletion instead keeps digits and slashes and moves the slash so that the remaining
 * digits still read as month and year. The static helpers read month and year back from the
 * formatted text and give the length allowed for it.
 */
package me.ralverex.ralverex.features.common.view.utils.watcher;

import android.text.Editable;

import me.ralverex.ralverex.utils.BitMask;

@SuppressWarnings("unused")
public class CardExpirationDateTextWatcher extends FormattingTextWatcher
{
    private final BitMask digits;
    /**
     * Digits plus the separators a user may type (slash, space, point, minus). Only the insertion
     * path uses this set; the first separator is rewritten to a slash.
     */
    private final BitMask typingAllowedChars;

    public CardExpirationDateTextWatcher()
    {
        super(false, new BitMask(Mask.Digit, Mask.Slash), null, '/');

        digits = new BitMask(Mask.Digit);
        typingAllowedChars = new BitMask(Mask.Digit, Mask.Slash, Mask.Space, Mask.Point, Mask.Minus);
    }

    @Override
    protected void transform(Editable editable, int start,
                             int count, int after, CharSequence textBefore,
                             boolean isDeleting, boolean isDeletingBackward,
                             boolean isDeletingFormatChar, int formatCharStart)
    {
        // Runs first so that a backspace over the slash also removes the digit before it, before
        // the slash is placed again below.
        deleteFormatCharacterIfRequired(editable, isDeletingBackward, isDeletingFormatChar, formatCharStart);

        // Positive when the edit inserted characters; zero for a pure deletion, which takes the
        // else branch.
        if(after > 0)
        {
            // Keep only the first separator and turn it into a slash
            boolean haveSlash = false;
            for(int i = 0; i < editable.length(); i++)
            {
                boolean allowed = false;
                char ch = editable.charAt(i);
                for(Mask mask : Mask.values())
                {
                    if(typingAllowedChars.checkFlag(mask) && mask.check(ch))
                    {
                        allowed = true;
                        break;
                    }
                }
                // A second separator of any kind is treated like a disallowed character and
                // deleted.
                if(allowed && haveSlash && (ch == '/' || ch == ' ' || ch == '.' || ch == '-'))
                    allowed = false;

                if(allowed)
                {
                    if(ch == '/' || ch == ' ' || ch == '.' || ch == '-')
                    {
                        if(ch == ' ' || ch == '.' || ch == '-')
                            editable.replace(i, i + 1, "/");
                        haveSlash = true;
                    }
                }
                else
                {
                    editable.delete(i, i + 1);
                    i--;
                }
            }

            if(editable.length() > 0)
            {
                // A leading 0 means a two-digit month, so the slash goes after index 1; for
                // example "0525" becomes "05/25".
                if(editable.charAt(0) == '0')
                {
                    if(editable.length() > 2)
                    {
                        // A single-digit month written as "0/" keeps up to two year digits, four
                        // characters in all.
                        if(editable.charAt(1) == '/')
                            limit(editable, 4);
                        else
                        {
                            // Any misplaced slash is stripped with the other non-digits and then
                            // put back at index 2.
                            if(editable.charAt(2) != '/')
                            {
                                removeNotAllowedCharacters(editable, digits);
                                editable.insert(2, "/");
                            }
                            limit(editable, 5);
                        }
                    }
                }
                else if(editable.charAt(0) == '1')
                {
                    if(editable.length() > 1)
                    {
                        // "1/25" keeps the one-digit month 1.
                        if(editable.charAt(1) == '/')
                            limit(editable, 4);
                        else if(editable.charAt(1) == '0' || editable.charAt(1) == '1' || editable.charAt(1) == '2')
                        {
                            if(editable.length() > 2)
                            {
                                removeNotAllowedCharacters(editable, digits);
                                editable.insert(2, "/");
                                limit(editable, 5);
                            }
                        }
                        else
                        {
                            // Any other second digit cannot extend month 1, so it starts the year:
                            // "13" becomes "1/3".
                            removeNotAllowedCharacters(editable, digits);
                            editable.insert(1, "/");
                            limit(editable, 4);
                        }
                    }
                }
                else
                {
                    // A leading 2 to 9 is a one-digit month: "525" becomes "5/25", capped at four
                    // characters.
                    if(editable.length() > 1)
                    {
                        // A leading slash with no month keeps at most three characters.
                        if(editable.charAt(0) == '/')
                            limit(editable, 3);
                        else
                        {
                            if(editable.charAt(1) != '/')
                            {
                                removeNotAllowedCharacters(editable, digits);
                                editable.insert(1, "/");
                            }
                            limit(editable, 4);
                        }
                    }
                }
            }
        }
        else
        {
            // Deletion path: anything outside digits and slash is removed, and the slash is moved
            // to match the remaining digits.
            removeNotAllowedCharacters(editable, allowedChars);

            if(editable.length() > 0)
            {
                if(editable.charAt(0) == '0')
                {
                    if(editable.length() > 2)
                    {
                        // After a deletion "0/52" becomes "052" and then "05/2".
                        if(editable.charAt(1) == '/')
                        {
                            editable.delete(1, 2);
                            if(editable.length() > 2)
                                editable.insert(2, "/");
                        }
                        else if(editable.charAt(2) != '/')
                            editable.insert(2, "/");
                    }
                }
                else if(editable.charAt(0) == '1')
                {
                    if(editable.length() > 1)
                    {
                        if(editable.charAt(1) == '/')
                        {
                            // If the year now starts with 0 to 2, the month absorbs it: "1/25"
                            // becomes "12/5".
                            if(editable.length() > 2 && (editable.charAt(2) == '0' || editable.charAt(2) == '1' || editable.charAt(2) == '2'))
                            {
                                editable.delete(1, 2);
                                editable.insert(2, "/");
                            }
                        }
                        else if(editable.charAt(1) == '0' || editable.charAt(1) == '1' || editable.charAt(1) == '2')
                        {
                            if(editable.length() > 2)
                            {
                                if(editable.charAt(2) != '/')
                                    editable.insert(2, "/");
                            }
                        }
                        else
                            editable.insert(1, "/");
                    }
                }
                else
                {
                    // A one-digit month of 2 to 9 needs the slash at index 1; when either of the
                    // first two characters is already a slash, nothing is added.
                    if(editable.length() > 1 && editable.charAt(0) != '/' && editable.charAt(1) != '/')
                        editable.insert(1, "/");
                }

                // Drop a trailing slash left after deletion
                if(editable.charAt(editable.length() - 1) == '/')
                    editable.delete(editable.length() - 1, editable.length());
            }
        }
    }

    /**
     * Parses the text before the first slash, so "05/25" gives 5. It returns null when there is no
     * slash or the slash is at index 0.
     */
    public static Integer getMonth(String text)
    {
        if(text.indexOf("/") > 0)
        {
            String monthLiteral = text.substring(0, text.indexOf("/"));
            return Integer.parseInt(monthLiteral);
        }
        return null;
    }

    /**
     * "05/25" gives 25. It returns null when the text has no slash or ends with one, as in "05/".
     */
    public static Integer getYear(String text)
    {
        if(text.contains("/"))
        {
            if(text.indexOf("/") == text.length() - 1)
                return null;

            String yearLiteral = text.substring(text.indexOf("/") + 1);
            return Integer.parseInt(yearLiteral);
        }
        else
            return null;
    }

    /**
     * Allows two year characters after the slash: "5/2" gives 4 and "05/2" gives 5. Text without a
     * slash gives 5.
     */
    public static int getExpDateMaxLength(String text)
    {
        int maxLength = 5;
        if(text.contains("/"))
            maxLength = text.indexOf("/") + 2 + 1;
        return maxLength;
    }
}
