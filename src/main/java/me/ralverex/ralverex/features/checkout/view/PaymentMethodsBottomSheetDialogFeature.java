/*
 * Shows a bottom sheet that lists the user's saved cards followed by one footer row for Google Pay
 * and adding a card, and forwards choices to the presenter-side feature. The outer class owns at
 * most one dialog at a time; showPaymentMethodsBottomSheet creates it and installs the adapter,
 * and dismissDialog closes it and forgets it. The inner adapter maps every position to a card
 * except the last, which is the footer. Each click handler first asks the activity's presenter
 * whether to ignore the click before calling the feature.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.checkout.model.dto.Card;
import me.ralverex.ralverex.features.checkout.presenter.PaymentMethodsBottomSheetFeature;
import me.ralverex.ralverex.features.common.view.ActivityInterface;

public class PaymentMethodsBottomSheetDialogFeature {
    private final ActivityInterface activity;
    private final PaymentMethodsBottomSheetFeature feature;
    /**
     * Non-null exactly while a sheet is shown through this object; it is what stops a second sheet
     * from opening.
     */
    private Dialog dialog;

    public PaymentMethodsBottomSheetDialogFeature(ActivityInterface activity, PaymentMethodsBottomSheetFeature feature) {
        this.activity = activity;
        this.feature = feature;
    }

    public void showPaymentMethodsBottomSheet(List cards, boolean isGooglePayVisible) {
        // Repeated calls while a sheet is open do nothing, so the cards and flag passed then are
        // ignored.
        if (dialog == null) {
            dialog = activity.showBottomSheetDialog(R.layout.checkout_payment_cards_bottom_sheet, dialog -> {
                // The feature is told of a manual dismissal only if the field is still set,
                // meaning dismissDialog has not already cleared it before this callback runs.
                if (this.dialog != null) {
                    feature.onDismissDialogManually();
                }
                dismissDialog();
            });

            RecyclerView list = dialog.findViewById(R.id.list);
            list.setAdapter(new PaymentMethodsAdapter(cards, isGooglePayVisible));
            list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field lets the next show call build a fresh sheet and suppresses the
            // manual-dismiss report.
            dialog = null;
        }
    }

    /**
     * The list is raw, and each element is cast to Card when read. The adapter does not copy it,
     * so changes the caller makes later show up in it.
     */
    class PaymentMethodsAdapter extends RecyclerView.Adapter {
        private final int ITEM_TYPE_CARD = 0;
        private final int ITEM_TYPE_FOOTER = 1;

        private final List cards;
        private final boolean isGooglePayVisible;

        PaymentMethodsAdapter(List cards, boolean isGooglePayVisible) {
            this.cards = cards;
            this.isGooglePayVisible = isGooglePayVisible;
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer. For example, two cards give 3 rows: positions 0 and 1
            // are cards and position 2 is the footer. An empty list shows only the footer.
            return cards.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType == ITEM_TYPE_CARD ? R.layout.checkout_payment_cards_bottom_sheet_card_item : R.layout.checkout_payment_cards_bottom_sheet_item_footer, parent, false);

            // The viewType picks both the layout and the holder class, so the casts in
            // onBindViewHolder match.
            return viewType == ITEM_TYPE_CARD ? new CardViewHolder(itemView) : new FooterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == ITEM_TYPE_CARD) {
                CardViewHolder cardViewHolder = (CardViewHolder) holder;
                cardViewHolder.populate(position);
            } else if (getItemViewType(position) == ITEM_TYPE_FOOTER) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.populate(isGooglePayVisible);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the footer, so with 3 rows positions 0 and 1 are cards and
            // position 2 is the footer.
            return position != getItemCount() - 1 ? ITEM_TYPE_CARD : ITEM_TYPE_FOOTER;
        }

        class CardViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.image_card_type) ImageView imageCardType;
            @BindView(R.id.text_name) TextView textName;
            @BindView(R.id.text_exp_date) TextView textExpDate;

            CardViewHolder(View view) {
                super(view);

                ButterKnife.bind(this, view);
            }

            void populate(int position) {
                Card card = (Card)cards.get(position);
                CardUtils.updateCard(card, imageCardType, textName, textExpDate);
            }

            @OnClick(R.id.view_card) void onCardClicked() {
                // When the presenter's check returns true, the tap is swallowed.
                if (activity.getPresenter().checkClickForDialog()) {
                    return;
                }

                int position = getAdapterPosition();

                // NO_POSITION means the holder no longer maps to a row, for example while it is
                // being removed, so there is no card to look up.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                // The current adapter position is used rather than the position given at bind
                // time, so the id matches the row that was actually tapped.
                feature.onCardSelected(((Card) cards.get(position)).getId());
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.view_google_pay) View viewGooglePay;

            FooterViewHolder(View view) {
                super(view);

                ButterKnife.bind(this, view);
            }

            void populate(boolean isGooglePayVisible) {
                // GONE rather than INVISIBLE, so the footer takes no space for Google Pay when it
                // is hidden.
                viewGooglePay.setVisibility(isGooglePayVisible ? View.VISIBLE : View.GONE);
            }

            @OnClick(R.id.view_card_add) void onCardAddClicked() {
                if (activity.getPresenter().checkClickForDialog()) {
                    return;
                }

                feature.onCardAddClicked();
            }

            @OnClick(R.id.view_google_pay) void onGooglePayClicked() {
                if (activity.getPresenter().checkClickForDialog()) {
                    return;
                }

                feature.onGooglePayClicked();
            }
        }
    }
}
