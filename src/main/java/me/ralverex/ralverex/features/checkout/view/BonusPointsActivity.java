/*
 * Lets the user choose how many bonus points to spend. Text edits, the keyboard's done action and
 * the Done button are forwarded to a presenter, and the presenter drives the screen back through
 * public setters for the balance, the percent-limit description, the savings line, the entered
 * value and the Done button state. The presenter field is assigned only in createPresenter, and
 * the edit listeners dereference it, so it must be set before any edit event arrives.
 * getBonusPoints returns null for an empty field, so the presenter can tell no input apart from
 * zero.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.math.BigDecimal;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.checkout.presenter.BonusPointsPresenterForCart;
import me.ralverex.ralverex.features.checkout.presenter.BonusPointsPresenterForProduct;
import me.ralverex.ralverex.features.checkout.presenter.BonusPointsPresenterInterface;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.shop.view.ShopUtils;
import me.ralverex.ralverex.utils.CommonUtils;

public class BonusPointsActivity extends BaseActivity {
    @BindView(R.id.text_bonus_points_balance) TextView textBonusPointsBalance;
    @BindView(R.id.text_bonus_points_balance_description) TextView textBonusPointsBalanceDescription;
    @BindView(R.id.edit_bonus_points) EditTextEx editBonusPoints;
    @BindView(R.id.text_bonus_points_save) TextView textBonusPointsSave;
    @BindView(R.id.button_done) Button buttonDone;

    /**
     * Holds either the product or the cart implementation, picked once in createPresenter from the
     * launching intent's extras.
     */
    private BonusPointsPresenterInterface presenter;

    @Override
    protected boolean needClearFocusInOnCreate() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_points, R.id.scroll);
        editBonusPoints.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(EditText view) {
                presenter.onBonusPointsChanged();
            }

            @Override
            public boolean onEditorAction(EditText view, int actionId) {
                // Only the DONE action reaches the presenter; other IME actions such as NEXT are
                // ignored here.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onActionDoneClicked();
                }
                // False is returned for every action, DONE included, so the action is never
                // reported as consumed.
                return false;
            }
        });
        onViewCreationFinished();
    }

    @Override
    protected BonusPointsPresenterInterface createPresenter() {
        // A modification id in the extras means bonus points are chosen for a single product
        presenter = getIntent().getExtras() != null && getIntent().getExtras().containsKey("modificationId") ?
                new BonusPointsPresenterForProduct() :
                new BonusPointsPresenterForCart();
        return presenter;
    }

    public void showKeyboard() {
        CommonUtils.showSoftKeyboard(editBonusPoints);
    }

    public void setBonusPointsBalance(int bonusPointsBalance) {
        textBonusPointsBalance.setText(String.format(getString(R.string.bonus_points_balance), Formatter.formatIntegerNumber(bonusPointsBalance)));
    }

    public void setBonusPointsBalanceDescription(int bonusPointsBalance) {
        // The first format argument is the configured percent limit and the second is the balance.
        textBonusPointsBalanceDescription.setText(String.format(
                getString(R.string.bonus_points_description),
                Formatter.formatIntegerNumber(App.getInjector().getConfig().getBonusPoints().getBonusPointsPercentLimit()),
                Formatter.formatIntegerNumber(bonusPointsBalance)
        ));
    }

    public void setBonusPointsBalanceSave(String description, BigDecimal bonusPrice, Currency currency) {
        SpannedStringBuilder spanText = new SpannedStringBuilder(this).append(description);
        // The savings suffix is added only for a non-null, non-zero price. A null price or a zero
        // amount leaves just the description, while a positive price yields the description, ". ",
        // the savings label, a space and the formatted price.
        if(bonusPrice != null && !ShopUtils.isPriceZero(bonusPrice)) {
            spanText
                    .append(". ")
                    .append(getString(R.string.bonus_points_you_save))
                    .append(" ")
                    .appendPrice(bonusPrice, currency);
        }
        textBonusPointsSave.setText(spanText.build());
    }

    public void setBonusPoints(int bonusPoints) {
        editBonusPoints.setText(Integer.toString(bonusPoints));
        // Moves the cursor after the last character of the new text, so setting 250 places the
        // caret at index 3 and further typing appends.
        editBonusPoints.setSelection(CommonUtils.getTextViewText(editBonusPoints).length());
    }

    public Integer getBonusPoints() {
        // Empty text maps to null; text that does not parse as an int, such as a value above
        // 2147483647, makes Integer.valueOf throw NumberFormatException.
        return CommonUtils.isTextViewEmpty(editBonusPoints) ? null : Integer.valueOf(CommonUtils.getTextViewText(editBonusPoints));
    }

    public void setDoneButtonEnabled(boolean doneButtonEnabled) {
        buttonDone.setEnabled(doneButtonEnabled);
    }

    @OnClick(R.id.button_done) void onDoneClicked() {presenter.onDoneClicked();}
}
