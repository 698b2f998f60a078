/*
 * Adds a setError overload to the material text input layout that takes a string resource id and
 * resolves it through the view's context.
 */
package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A TextInputLayout whose error is set from a string resource; null clears it.
 */
public class TextInputLayoutEx extends TextInputLayout {
    public TextInputLayoutEx(Context context) {
        super(context);
    }

    public TextInputLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A boxed Integer rather than int, so callers can pass null and reach the inherited
     * setError(CharSequence) with null.
     */
    public void setError(@StringRes Integer errorRes) {
        setError(errorRes == null ? null : getContext().getString(errorRes));
    }
}
