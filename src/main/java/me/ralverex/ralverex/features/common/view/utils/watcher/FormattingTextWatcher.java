/*
 * Base TextWatcher that filters and reshapes an Editable after each user edit. beforeTextChanged
 * stores the edit's range and whether it deleted only the formatting character. afterTextChanged
 * hands those values to transform and then notifies the registered listeners. The isFormatting
 * flag is set around transform, so the edits that transform makes to the Editable cause no second
 * pass. Subclasses override transform and reuse the static and protected filtering and length
 * helpers.
 */
package me.ralverex.ralverex.features.common.view.utils.watcher;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.utils.BitMask;

@SuppressWarnings({"unused", "WeakerAccess"})
public class FormattingTextWatcher implements TextWatcher
{
    // Maps each EditText to its listener in registration order. Registering the same EditText
    // again replaces its listener.
    private final Map listeners = new LinkedHashMap();

    // True while transform and the listeners run, so the callbacks triggered by the watcher's own
    // edits do nothing.
    private boolean isFormatting;

    private boolean isDeleting, isDeletingBackward, isDeletingFormatChar;
    private CharSequence textBefore;
    private int start, count, after, formatCharStart;

    private final boolean isUpperCase;
    protected final BitMask allowedChars;
    protected final Integer maxLength;
    protected final char formattingChar;

    public FormattingTextWatcher(boolean isUpperCase, BitMask allowedChars, Integer maxLength, char formattingChar)
    {
        this.isUpperCase = isUpperCase;
        this.allowedChars = allowedChars;
        this.maxLength = maxLength;
        this.formattingChar = formattingChar;
    }

    public FormattingTextWatcher(boolean isUpperCase, BitMask allowedChars)
    {
        // A zero formatting character means no separator is treated specially.
        this(isUpperCase, allowedChars, null, (char)0);
    }

    public FormattingTextWatcher(boolean isUpperCase, BitMask allowedChars, Integer maxLength)
    {
        this(isUpperCase, allowedChars, maxLength, (char)0);
    }

    public void addListener(EditText editText, EditTextEx.OnTextChangedListener onTextChangedListener)
    {
        listeners.put(editText, onTextChangedListener);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        if(!isFormatting)
        {
            isDeleting = after < count;
            int selStart = Selection.getSelectionStart(s);
            int selEnd = Selection.getSelectionEnd(s);
            // A delete-only format character is one removed character, with nothing inserted, that
            // equals formattingChar, with a collapsed cursor. The cursor just after it means a
            // backspace; otherwise it is a forward delete.
            if(s.length() > 1 && count == 1 && after == 0 && s.charAt(start) == formattingChar && (selStart == selEnd))
            {
                isDeletingFormatChar = true;
                formatCharStart = start;
                isDeletingBackward = selStart == start + 1;
            }
            else
                isDeletingFormatChar = false;

            // Copies the text as it was before the change.
            textBefore = "" + s;

            this.start = start;
            this.count = count;
            this.after = after;
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if(!isFormatting)
        {
            isFormatting = true;

            transform(s, start, count, after, textBefore, isDeleting, isDeletingBackward, isDeletingFormatChar, formatCharStart);

            // Listeners run after transform, so they see the final formatted text.
            for(Object o : listeners.entrySet())
            {
                Map.Entry entry = (Map.Entry)o;
                EditText editText = (EditText)entry.getKey();
                EditTextEx.OnTextChangedListener onTextChangedListener = (EditTextEx.OnTextChangedListener)entry.getValue();
                onTextChangedListener.onTextChanged(editText);
            }

            isFormatting = false;
        }
    }

    // Default behaviour: filters only the inserted range and, if maxLength is set, trims it.
    protected void transform(Editable editable, int start, int count, int after, CharSequence textBefore, boolean isDeleting, boolean isDeletingBackward, boolean isDeletingFormatChar, int formatCharStart)
    {
        deleteFormatCharacterIfRequired(editable, isDeletingBackward, isDeletingFormatChar, formatCharStart);

        if(after > 0)
        {
            int deleted = removeNotAllowedCharacters(editable, start, after);
            if(maxLength != null)
            {
                int insertedEnd = start + after - deleted;
                limitInsertedCharacters(editable, maxLength, start, insertedEnd);
            }
        }
    }

    // Trims the excess length from the end of the inserted range
    static void limitInsertedCharacters(Editable editable, int maxLength, int start, int insertedEnd)
    {
        // With max 4, inserting "345" after "12" gives excess 1 and deletingStart 4, so "12345"
        // becomes "1234". When the excess is larger than the insert, the whole insert is removed
        // and the text may stay over the limit.
        int excessLength = editable.length() - maxLength;
        if(excessLength > 0)
        {
            int deletingStart = insertedEnd - excessLength;
            if(start > deletingStart)
                editable.delete(start, insertedEnd);
            else
                editable.delete(deletingStart, deletingStart + excessLength);
        }
    }

    static void limit(Editable editable, int maxLength)
    {
        if(editable.length() > maxLength)
            editable.delete(maxLength, editable.length());
    }

    protected void removeNotAllowedCharacters(Editable editable)
    {
        removeNotAllowedCharacters(editable, 0, editable.length());
    }

    protected int removeNotAllowedCharacters(Editable editable, BitMask allowedChars)
    {
        return removeNotAllowedCharacters(editable, allowedChars, 0, editable.length());
    }

    protected int removeNotAllowedCharacters(Editable editable, int start, int count)
    {
        return removeNotAllowedCharacters(editable, allowedChars, start, count);
    }

    protected int removeNotAllowedCharacters(Editable editable, BitMask allowedChars, int start, int count)
    {
        int deleted = 0;
        // i and count both drop after each deletion, because the later characters shift left and
        // the end of the range moves with them.
        for(int i = start; i < start + count; i++)
        {
            char ch = editable.charAt(i);
            if(isUpperCase)
            {
                // Uppercasing replaces one character with one, so the indices stay valid.
                if(Character.isLowerCase(ch))
                    editable.replace(i, i + 1, "" + Character.toUpperCase(ch));
            }
            boolean allowed = false;
            for(Mask mask : Mask.values())
            {
                if(allowedChars.checkFlag(mask) && mask.check(ch))
                {
                    allowed = true;
                    break;
                }
            }

            if(!allowed)
            {
                editable.delete(i, i + 1);
                i--;
                count--;
                deleted++;
            }
        }

        return deleted;
    }

    protected static void deleteFormatCharacterIfRequired(Editable editable, boolean isDeletingBackward, boolean isDeletingFormatChar, int formatCharStart)
    {
        if(isDeletingFormatChar)
        {
            // The format character has already been removed. Backspace therefore also deletes the
            // character before it, and a forward delete deletes the character now at its position.
            if(isDeletingBackward)
            {
                if(formatCharStart > 0)
                    editable.delete(formatCharStart - 1, formatCharStart);
            }
            else
            {
                if(formatCharStart < editable.length())
                    editable.delete(formatCharStart, formatCharStart + 1);
            }
        }
    }
}
