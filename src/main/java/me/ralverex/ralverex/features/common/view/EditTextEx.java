/*
 * Wraps a Material text field so one Listener hears about text edits, editor actions, focus
 * changes and state restores, and two flags record whether the text or the focus has ever changed.
 * A FormattingTextWatcher is optional, and setListener and setFormattingTextWatcher can be called
 * in either order: whichever runs second hands the listener to the watcher. When a watcher is
 * present, afterTextChanged no longer notifies the listener itself. Each edit also switches the
 * typeface between regular and medium, depending on whether the field is empty. The Enter key can
 * be swallowed through setEnterKeyDisabled.
 */
package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.common.view.utils.watcher.FormattingTextWatcher;
import me.ralverex.ralverex.utils.CommonUtils;

public class EditTextEx extends TextInputEditText implements TextWatcher, View.OnKeyListener
{
    private Listener listener;
    private FormattingTextWatcher watcher;
    /**
     * Set to true by every edit and reset only when a saved state is restored; it is saved and
     * restored together with isFocusChanged.
     */
    private boolean isTextChanged;
    private boolean isFocusChanged;
    private boolean isEnterKeyDisabled;
    /**
     * The -1 value means no length has been recorded yet, so the first updateTextAppearance call,
     * made from init, always sets a typeface.
     */
    private int prevTextLength = -1;

    public EditTextEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        addTextChangedListener(this);
        setOnKeyListener(this);
        updateTextAppearance();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
        // The lambda uses the listener passed in, and its boolean result is returned as the editor
        // action's handled flag.
        setOnEditorActionListener((tv, actionId, event) -> listener.onEditorAction(this, actionId));
        if (watcher != null)
        {
            watcher.addListener(this, listener);
        }
    }

    public void setFormattingTextWatcher(FormattingTextWatcher watcher)
    {
        this.watcher = watcher;
        addTextChangedListener(watcher);
        if (listener != null)
        {
            watcher.addListener(this, listener);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        isTextChanged = true;
        // With a formatting watcher, the listener was already given to the watcher through
        // addListener, so it is not called here.
        if (listener != null && watcher == null)
        {
            listener.onTextChanged(this);
        }
        updateTextAppearance();
    }

    private void updateTextAppearance()
    {
        int textLength = CommonUtils.getTextViewText(this).length();
        // The typeface changes only when the text crosses between empty and non-empty: going from
        // "" to "a" (0 to 1) selects medium, going from "a" to "ab" (1 to 2) leaves it alone, and
        // clearing to "" selects regular again.
        if (prevTextLength == -1 || (prevTextLength == 0 && textLength != 0) || (prevTextLength != 0 && textLength == 0))
        {
            setTypeface(textLength == 0 ? SpannedStringBuilder.getInterRegularTypeface() : SpannedStringBuilder.getInterMediumTypeface());
        }
        prevTextLength = textLength;
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // The superclass state sits under "super" beside the two flags, and onRestoreInstanceState
        // reads back the same keys.
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putBoolean("isTextChanged", isTextChanged);
        bundle.putBoolean("isFocusChanged", isFocusChanged);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // The state must be the Bundle built by onSaveInstanceState, since it is cast without a
        // check; the listener is told only after the superclass has restored the text.
        Bundle bundle = (Bundle) state;
        isTextChanged = bundle.getBoolean("isTextChanged");
        isFocusChanged = bundle.getBoolean("isFocusChanged");
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        if (listener != null)
        {
            listener.onRestoreState(this);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (listener != null)
        {
           listener.onFocusChanged(this, focused);
        }
        isFocusChanged = true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Returning true consumes the event, so only Enter is blocked and only while disabled;
        // every other key goes on to normal handling.
        return keyCode == KeyEvent.KEYCODE_ENTER && isEnterKeyDisabled;
    }

    public void setEnterKeyDisabled(boolean enterKeyDisabled)
    {
        isEnterKeyDisabled = enterKeyDisabled;
    }

    public interface OnTextChangedListener
    {
        void onTextChanged(EditText view);
    }

    public interface Listener extends OnTextChangedListener
    {
        boolean onEditorAction(EditText view, int actionId);

        void onFocusChanged(EditText view, boolean focused);

        void onRestoreState(EditText view);
    }

    /**
     * No-op defaults let callers override just the callbacks they need; returning false from
     * onEditorAction reports the action as not handled, so the field's default action handling
     * still runs.
     */
    public abstract static class SimpleListener implements Listener
    {
        @Override
        public void onTextChanged(EditText view)
        {

        }

        @Override
        public boolean onEditorAction(EditText view, int actionId)
        {
            return false;
        }

        @Override
        public void onFocusChanged(EditText view, boolean focused)
        {

        }

        @Override
        public void onRestoreState(EditText view)
        {

        }
    }
}
