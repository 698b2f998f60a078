/*
 * Wraps a single-line text field in a frame layout and reports each edit and the keyboard's Done
 * action to the Listener given at construction. Every change, including the setText inside
 * clear(), reaches onTextChanged once the text is updated, and callers read the text back with
 * getSearch. Pressing Done hides the keyboard and drops focus before onActionDoneClicked runs, so
 * the listener sees the field already unfocused. showKeyboard and hideKeyboard each pair a focus
 * change with an input method request.
 */
package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import me.ralverex.ralverex.R;

/**
 * The search field that SearchFeature puts into the options menu when the search is expanded.
 */
public class SearchFeatureView extends FrameLayout {
    /**
     * Neither callback carries the text, so the owner reads it with getSearch when notified.
     */
    public interface Listener {
        void onTextChanged();
        void onActionDoneClicked();
    }

    private final EditText editSearch;

    public SearchFeatureView(Context context, Listener listener) {
        super(context);
        editSearch = new EditText(context);
        editSearch.setHint(R.string.store_search);
        editSearch.setSingleLine(true);
        editSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        // The keyboard shows a Done key, and its action arrives at the editor action listener set
        // below.
        editSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs once the Editable holds the new text, so a getSearch call
                // made here already returns it.
                listener.onTextChanged();
            }
        });
        // Returning true consumes Done; any other action id returns false and gets the default
        // handling.
        editSearch.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
                listener.onActionDoneClicked();
                return true;
            }
            return false;
        });
        addView(editSearch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void showKeyboard() {
        editSearch.requestFocus();
        // post delays the showSoftInput call until the focus request above has been handled, so
        // the keyboard is asked for on a focused field.
        editSearch.post(() -> getInputMethodManager().showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT));
    }

    public void hideKeyboard() {
        // The window token tells the input method which window's keyboard to hide; 0 adds no extra
        // flags.
        getInputMethodManager().hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        editSearch.clearFocus();
    }

    public void clear() {
        editSearch.setText("");
    }

    public String getSearch() {
        return editSearch.getText().toString();
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
