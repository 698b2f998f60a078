/*
 * Activity with an email field that sends text changes, the keyboard done action and the proceed
 * click to its presenter. It also lets the presenter read the email text and enable or disable the
 * proceed button. createPresenter creates the presenter and stores it. onCreate inflates the
 * layout, attaches the field listener and then reports that view creation has finished.
 */
package me.ralverex.ralverex.features.profile.view;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.profile.presenter.FillInEmailPresenter;
import me.ralverex.ralverex.features.profile.presenter.FillInEmailPresenterInterface;
import me.ralverex.ralverex.utils.CommonUtils;

public class FillInEmailActivity extends BaseActivity {

    @BindView(R.id.button_proceed)
    Button buttonProceed;

    @BindView(R.id.edit_email)
    EditTextEx editEmail;

    private FillInEmailPresenterInterface presenter;

    @Override
    protected FillInEmailPresenterInterface createPresenter() {
        // Every listener and click handler reads this field, so they rely on createPresenter
        // having run before any input arrives.
        presenter = new FillInEmailPresenter();
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_in_email, R.id.scroll);

        editEmail.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(EditText editText) {
                presenter.onEmailChanged();
            }

            @Override
            public boolean onEditorAction(EditText editText, int actionId) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onActionDoneClicked();
                }

                // False is returned even after DONE is handled, so the action is reported as not
                // consumed.
                return false;
            }
        });

        onViewCreationFinished();
    }

    @OnClick
    void onProceedClicked() {
        presenter.onProceedClicked();
    }

    public void setProceedButtonEnabled(boolean enabled) {
        buttonProceed.setEnabled(enabled);
    }

    public String getEmail() {
        return CommonUtils.getTextViewText(editEmail);
    }
}
