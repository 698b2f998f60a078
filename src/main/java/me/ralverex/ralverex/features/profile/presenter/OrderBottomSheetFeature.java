/*
 * Backs the bottom sheet that shows one order's details. showOrderBottomSheet stores the order,
 * shows the sheet and logs an analytics event. The public click handlers then act on that stored
 * order: they compose a support email, copy the order id or tracking number to the clipboard, or
 * open the tracking URL.
 */
package me.ralverex.ralverex.features.profile.presenter;

import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.presenter.BasePresenterInterface;
import me.ralverex.ralverex.features.common.view.Toast;
import me.ralverex.ralverex.features.profile.model.dto.Order;
import me.ralverex.ralverex.features.profile.model.utils.ChromeCustomTabsChecker;
import me.ralverex.ralverex.features.profile.view.OrderBottomSheetDialogFeature;
import me.ralverex.ralverex.utils.CommonUtils;

public class OrderBottomSheetFeature {

    private final OrderBottomSheetDialogFeature dialogFeature;
    private final BasePresenterInterface presenter;
    /**
     * Null until showOrderBottomSheet runs; every handler below reads it, so none may be called
     * before the sheet is shown.
     */
    private Order order;

    OrderBottomSheetFeature(BasePresenterInterface presenter) {
        this.presenter = presenter;
        dialogFeature = new OrderBottomSheetDialogFeature(presenter.getActivity(), this);
    }

    void showOrderBottomSheet(Order order) {
        this.order = order;
        dialogFeature.showBottomSheet(order);

        App.getInjector().getAnalytics().goToOrderDetailsScreen();
    }

    public void onSupportClicked() {
        // The subject comes from a format string filled with the customer order id; the body
        // argument is null.
        CommonUtils.sendEmail(presenter, presenter.getContext().getString(R.string.email_support_email),
                String.format(presenter.getContext().getString(R.string.order_email_support_subject), order.getCustomerOrderId()), null);
    }

    public void onOrderIdCopyClicked() {
        CommonUtils.putStringIntoClipboard(App.getInjector().getApplicationContext(), "order id", order.getCustomerOrderId());

        Toast.showToast(R.string.common_copied_to_clipboard);
    }

    public void onTrackingNumberCopyClicked() {
        CommonUtils.putStringIntoClipboard(App.getInjector().getApplicationContext(), "tracking number", order.getTrackingNumber());

        Toast.showToast(R.string.common_copied_to_clipboard);
    }

    public void onTrackingNumberSiteClicked() {
        // Opens the link in a custom tab when some installed service handles custom tabs;
        // otherwise the URL goes to the general opener.
        if (ChromeCustomTabsChecker.isCustomTabsSupported(presenter.getContext())) {
            (new CustomTabsIntent.Builder()).build().launchUrl(presenter.getContext(), Uri.parse(order.getTrackingUrl()));
        } else {
            CommonUtils.openUrl(presenter, order.getTrackingUrl());
        }
    }
}
