/*
 * Material auto-complete field that reports edits, focus changes, editor actions and state
 * restoration to an EditTextEx.Listener. It switches between the regular and medium Inter
 * typefaces as the text becomes empty or non-empty, and it can swallow Enter key presses. When a
 * FormattingTextWatcher is attached, text changes reach the listener through the watcher rather
 * than through afterTextChanged. setListener and setFormattingTextWatcher each link the watcher to
 * the listener if the other is already set, so they can be called in either order. Whether text or
 * focus has ever changed is kept across instance-state save and restore.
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

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.common.view.utils.watcher.FormattingTextWatcher;
import me.ralverex.ralverex.utils.CommonUtils;

public class AutoCompleteTextViewEx extends MaterialAutoCompleteTextView implements TextWatcher, View.OnKeyListener {
    private EditTextEx.Listener listener;
    private FormattingTextWatcher watcher;
    private boolean isTextChanged;
    private boolean isFocusChanged;
    /**
     * -1 means no length has been recorded yet, so the first updateTextAppearance always sets a
     * typeface.
     */
    private int prevTextLength = -1;
    private boolean isEnterKeyDisabled;

    public AutoCompleteTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(this);
        setOnKeyListener(this);

        // Runs from the constructor, so the initial typeface matches whatever text the view starts
        // with.
        updateTextAppearance();
    }

    public void setListener(EditTextEx.Listener listener) {
        this.listener = listener;
        setOnEditorActionListener((v, actionId, event) -> listener.onEditorAction(this, actionId));
        if (watcher != null) {
            watcher.addListener(this, listener);
        }
    }

    public void setFormattingTextWatcher(FormattingTextWatcher watcher) {
        this.watcher = watcher;
        addTextChangedListener(watcher);
        if (listener != null) {
            watcher.addListener(this, listener);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        isTextChanged = true;
        // With a watcher attached, the direct call is skipped because the watcher was given the
        // listener.
        if (listener != null && watcher == null) {
            listener.onTextChanged(this);
        }
        updateTextAppearance();
    }

    private void updateTextAppearance() {
        int newLength = CommonUtils.getTextViewText(this).length();
        // The typeface changes only when the text crosses between empty and non-empty. For
        // example, lengths 0 to 3 set medium, 3 to 5 leave it, and 5 to 0 set regular.
        if (prevTextLength == -1 || prevTextLength == 0 && newLength != 0 || prevTextLength != 0 && newLength == 0) {
            setTypeface(newLength == 0 ? SpannedStringBuilder.getInterRegularTypeface() : SpannedStringBuilder.getInterMediumTypeface());
        }
        prevTextLength = newLength;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putBoolean("isTextChanged", isTextChanged);
        state.putBoolean("isFocusChanged", isFocusChanged);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;

        isTextChanged = bundle.getBoolean("isTextChanged");
        isFocusChanged = bundle.getBoolean("isFocusChanged");

        super.onRestoreInstanceState(bundle.getParcelable("super"));

        // Called after super restores the view, so the listener runs with the restored flags and
        // view state.
        if (listener != null) {
            listener.onRestoreState(this);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (listener != null) {
            listener.onFocusChanged(this, focused);
        }
        // Set after the listener call, so on the first focus change the listener still sees the
        // old value.
        isFocusChanged = true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes the event; only Enter is consumed, and only while disabled, for
        // both key down and key up.
        return keyCode == KeyEvent.KEYCODE_ENTER && isEnterKeyDisabled;
    }

    public void setEnterKeyDisabled(boolean isEnterKeyDisabled) {
        this.isEnterKeyDisabled = isEnterKeyDisabled;
    }
}
