/*
 * Shows a searchable list of currencies and lets the user pick one, while a presenter decides what
 * is shown. Each edit of the search field updates the clear icon and notifies the presenter. The
 * presenter reads the query back through getSearch and pushes results through updateCurrencies,
 * the visibility setters and setSearchResultsNotFoundQuery. The nested adapter keeps its own copy
 * of the list and asks the presenter for each row whether that code is selected. A row click hands
 * the code to presenter.selectCurrency. The presenter field is assigned only in createPresenter,
 * which every listener and row relies on.
 */
package me.ralverex.ralverex.features.shop.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.shop.presenter.CurrencyChangePresenter;
import me.ralverex.ralverex.features.shop.presenter.CurrencyChangePresenterInterface;
import me.ralverex.ralverex.utils.CommonUtils;

public class CurrencyChangeActivity extends BaseActivity {
  private CurrencyChangePresenterInterface presenter;
  private CurrenciesAdapter adapter;
  @BindView(R.id.list) RecyclerView list;
  @BindView(R.id.edit_search) EditTextEx editSearch;
  @BindView(R.id.image_clear) ImageView imageClear;
  @BindView(R.id.view_search_results_not_found) View viewSearchResultsNotFound;
  @BindView(R.id.text_search_results_not_found) TextView textSearchResultsNotFound;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The bound view fields are used right after this call, so it has to leave them populated.
    setContentViewWithAppbar(R.layout.currency_change, R.layout.currency_change_appbar, true);

    // On each text change the clear icon is updated first and the presenter is told second, so the
    // icon reflects the new text before the presenter reacts.
    editSearch.setListener(new EditTextEx.SimpleListener() {
      @Override public void onTextChanged(EditText editText) {
        updateSearchClearVisibility();
        presenter.onSearchTextChanged();
      }
    });
    // Focus is requested here and kept because needClearFocusInOnCreate returns false.
    editSearch.requestFocus();

    // The adapter's constructor configures list, so list must already be bound at this point.
    adapter = new CurrenciesAdapter();
    list.setAdapter(adapter);

    updateSearchClearVisibility();

    // Called last, after the listener, adapter and clear icon are in place.
    onViewCreationFinished();
  }

  @Override protected CurrencyChangePresenterInterface createPresenter() {
    return presenter = new CurrencyChangePresenter();
  }

  /**
   * Replaces the rows with a copy of the given list. The no-argument overload only redraws the
   * current rows, for example after the selected code changes.
   */
  public void updateCurrencies(List<Currency> currencies) {
    adapter.update(currencies);
  }

  public void updateCurrencies() {
    adapter.notifyDataSetChanged();
  }

  public void setItemsVisibility(boolean set) {
    list.setVisibility(set ? View.VISIBLE : View.GONE);
  }

  public void setSearchResultsNotFoundVisibility(boolean set) {
    viewSearchResultsNotFound.setVisibility(set ? View.VISIBLE : View.GONE);
  }

  /**
   * Builds the prefix, a space, the query in the medium 14sp style, a space, then the suffix. For
   * a query of "usd" only "usd" carries that style.
   */
  public void setSearchResultsNotFoundQuery(String text) {
    textSearchResultsNotFound.setText(new SpannedStringBuilder(textSearchResultsNotFound.getContext())
      .append(R.string.store_results_not_found_title_prefix).appendSpace()
      .setTextAppearance(R.style.TextInterMedium_14sp_Black87per)
      .append(text)
      .unsetTextAppearance().appendSpace()
      .append(R.string.store_results_not_found_title_suffix)
      .build());
  }

  public String getSearch() {
    return CommonUtils.getTextViewText(editSearch);
  }

  public void clearSearch() {
    editSearch.setText("");
  }

  private void updateSearchClearVisibility() {
    // An empty query hides the clear icon (GONE), and any text shows it.
    imageClear.setVisibility(getSearch().isEmpty() ? View.GONE : View.VISIBLE);
  }

  /**
   * Returning false keeps the focus requested in onCreate on the search field.
   */
  @Override protected boolean needClearFocusInOnCreate() {
    return false;
  }

  @OnClick(R.id.image_back) void onSearchResultsBackClicked() {
    presenter.onBackClicked();
  }

  @OnClick(R.id.image_clear) void onSearchResultsClearClicked() {
    clearSearch();
  }

  public void resetScrolling() {
    RecyclerViewUtils.resetScrolling(list);
  }

  class CurrenciesAdapter extends RecyclerView.Adapter<CurrenciesAdapter.CurrencyViewHolder> {
    /**
     * The adapter owns this list. update copies into it, so later changes to the caller's list do
     * not reach the adapter until update is called again.
     */
    private final List<Currency> currencies = new ArrayList<>();

    private CurrenciesAdapter() {
      // Tells RecyclerView that content changes never alter its own size, so it can skip
      // re-measuring itself on updates.
      list.setHasFixedSize(true);
      list.setLayoutManager(new LinearLayoutManager(list.getContext()));
    }

    private void update(List<Currency> newCurrencies) {
      currencies.clear();
      currencies.addAll(newCurrencies);
      // Rebinds every row, which also refreshes each check mark.
      notifyDataSetChanged();
    }

    @Override public int getItemCount() {
      return currencies.size();
    }

    @Override public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new CurrencyViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.currency_change_item, parent, false));
    }

    @Override public void onBindViewHolder(CurrencyViewHolder holder, int position) {
      holder.populate(position);
    }

    class CurrencyViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.image_mark) ImageView imageMark;
      @BindView(R.id.text_name) TextView textName;
      private Currency currency;

      private CurrencyViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
      }

      /**
       * Stores the currency so a later click uses the row this holder currently shows, even after
       * it is recycled. The label is the code and the name joined by " - ", for example "EUR -
       * Euro".
       */
      private void populate(int position) {
        currency = currencies.get(position);

        textName.setText(currency.getCode() + " - " + currency.getName());
        // The selection is asked of the presenter on every bind rather than stored, so a redraw is
        // enough to move the mark.
        imageMark.setVisibility(presenter.isCurrencySelected(currency.getCode())
          ? View.VISIBLE
          : View.GONE);
      }

      @OnClick(R.id.view_item) void onCurrencyClicked() {
        presenter.selectCurrency(currency.getCode());
      }
    }
  }
}
