/*
 * Wires CartFragment's views: the cart list, the bottom panel with subtotal, the empty-cart view,
 * an editor's choice carousel with four page indicators and left and right thumb selectors, a
 * premium-membership subscription block, and the next and continue-shopping buttons. Clicks and
 * the checkbox's checked changes are forwarded to CartFragment's handler methods. Every view that
 * gets a listener is kept in a private field, so unbind can detach it after the fragment's own
 * fields are cleared. unbind must be called at most once, since the nulled target makes a second
 * call throw.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class CartFragment_ViewBinding implements Unbinder {
    private CartFragment target;
    /**
     * One field for each view that receives a listener; four of these six views are also stored on
     * the fragment, while the next and continue-shopping buttons are held only here.
     */
    private View viewThumbButtonLeft;
    private View viewThumbButtonRight;
    private View viewCheckSubscriptionOnOrder;
    private View viewTextSubscriptionOnOrderInfo;
    private View viewButtonNext;
    private View viewButtonContinueShopping;

    /**
     * The final target lets the anonymous listeners call the fragment's handlers, and they keep
     * that reference even after unbind clears this.target, until the listeners themselves are
     * removed.
     */
    public CartFragment_ViewBinding(final CartFragment target, View source) {
        this.target = target;
        // Each required lookup throws if the layout lacks the id or the view has another type, so
        // the layout must contain every id bound below.
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.viewBottomPanelShadow = Utils.findRequiredView(source, R.id.view_bottom_panel_shadow, "field 'viewBottomPanelShadow'");
        target.viewBottomPanel = Utils.findRequiredViewAsType(source, R.id.view_bottom_panel, "field 'viewBottomPanel'", ViewGroup.class);
        target.viewCartEmpty = Utils.findRequiredViewAsType(source, R.id.view_cart_empty, "field 'viewCartEmpty'", NestedScrollView.class);
        // The subtotal field is bound to the view with the _bottom id, not to an id that matches
        // its name.
        target.textSubtotalPrice = Utils.findRequiredViewAsType(source, R.id.text_subtotal_price_bottom, "field 'textSubtotalPrice'", TextView.class);
        target.listEditorsChoice = Utils.findRequiredViewAsType(source, R.id.list_editors_choice, "field 'listEditorsChoice'", RecyclerView.class);
        target.viewProgressEditorsChoice = Utils.findRequiredView(source, R.id.view_progress_editors_choice, "field 'viewProgressEditorsChoice'");
        // Exactly four indicator views, ids 0 to 3, are bound, and the layout must provide all
        // four.
        target.viewIndicators = Utils.findRequiredView(source, R.id.view_indicators, "field 'viewIndicators'");
        target.viewIndicator0 = Utils.findRequiredView(source, R.id.view_indicator_0, "field 'viewIndicator0'");
        target.viewIndicator1 = Utils.findRequiredView(source, R.id.view_indicator_1, "field 'viewIndicator1'");
        target.viewIndicator2 = Utils.findRequiredView(source, R.id.view_indicator_2, "field 'viewIndicator2'");
        target.viewIndicator3 = Utils.findRequiredView(source, R.id.view_indicator_3, "field 'viewIndicator3'");
        target.imageThumbButtonLeft = Utils.findRequiredViewAsType(source, R.id.image_thumb_button_left, "field 'imageThumbButtonLeft'", ImageView.class);
        target.imageThumbButtonRight = Utils.findRequiredViewAsType(source, R.id.image_thumb_button_right, "field 'imageThumbButtonRight'", ImageView.class);
        View view;
        // Clicks are taken by the selector views, not by the thumb images bound just above, which
        // are stored only as plain fields.
        view = Utils.findRequiredView(source, R.id.view_selector_thumb_button_left, "field 'viewSelectorThumbButtonLeft' and method 'onThumbButtonLeftClicked'");
        target.viewSelectorThumbButtonLeft = view;
        viewThumbButtonLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onThumbButtonLeftClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.view_selector_thumb_button_right, "field 'viewSelectorThumbButtonRight' and method 'onThumbButtonRightClicked'");
        target.viewSelectorThumbButtonRight = view;
        viewThumbButtonRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onThumbButtonRightClicked();
            }
        });
        target.textSubscriptionOnOrderPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_on_order_price, "field 'textSubscriptionOnOrderPrice'", TextView.class);
        // Both a field and a handler are tied to the checkbox, so the view is found once and cast
        // to CheckBox for the field.
        view = Utils.findRequiredView(source, R.id.check_subscription_on_order_add_premium_membership, "field 'checkSubscriptionOnOrderAddPremiumMembership' and method 'onSubscriptionOnOrderAddPremiumMembershipCheckedChanged'");
        target.checkSubscriptionOnOrderAddPremiumMembership = Utils.castView(view, R.id.check_subscription_on_order_add_premium_membership, "field 'checkSubscriptionOnOrderAddPremiumMembership'", CheckBox.class);
        // The checked-change listener is not debounced and fires on every state change, including
        // one made by calling setChecked in code. The handler receives no state, so it has to read
        // the checkbox itself.
        viewCheckSubscriptionOnOrder = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onSubscriptionOnOrderAddPremiumMembershipCheckedChanged();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_subscription_on_order_info, "field 'textSubscriptionOnOrderInfo' and method 'onSubscriptionOnOrderInfoClicked'");
        target.textSubscriptionOnOrderInfo = Utils.castView(view, R.id.text_subscription_on_order_info, "field 'textSubscriptionOnOrderInfo'", TextView.class);
        viewTextSubscriptionOnOrderInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubscriptionOnOrderInfoClicked();
            }
        });
        target.textSubscriptionOnOrderDescription = Utils.findRequiredViewAsType(source, R.id.text_subscription_on_order_description, "field 'textSubscriptionOnOrderDescription'", TextView.class);
        target.dividerSubscriptionOnOrder = Utils.findRequiredView(source, R.id.divider_subscription_on_order, "field 'dividerSubscriptionOnOrder'");
        target.textSubscriptionOnOrderSubscriptionDiscount = Utils.findRequiredViewAsType(source, R.id.text_subscription_on_order_subscription_discount, "field 'textSubscriptionOnOrderSubscriptionDiscount'", TextView.class);
        // The flash-sale field maps to the badge id, another case where the field name differs
        // from the id.
        target.textFlashSaleDiscount = Utils.findRequiredViewAsType(source, R.id.text_flash_sale_discount_badge, "field 'textFlashSaleDiscount'", TextView.class);
        // Next and continue-shopping are looked up only to attach click handlers; the fragment
        // keeps no field for either button.
        view = Utils.findRequiredView(source, R.id.button_next, "method 'onNextClicked'");
        viewButtonNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_continue_shopping, "method 'onContinueShoppingClicked'");
        viewButtonContinueShopping = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onContinueShoppingClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CartFragment target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes any repeated unbind hit the exception above.
        this.target = null;

        target.list = null;
        target.viewBottomPanelShadow = null;
        target.viewBottomPanel = null;
        target.viewCartEmpty = null;
        target.textSubtotalPrice = null;
        target.listEditorsChoice = null;
        target.viewProgressEditorsChoice = null;
        target.viewIndicators = null;
        target.viewIndicator0 = null;
        target.viewIndicator1 = null;
        target.viewIndicator2 = null;
        target.viewIndicator3 = null;
        target.imageThumbButtonLeft = null;
        target.imageThumbButtonRight = null;
        target.viewSelectorThumbButtonLeft = null;
        target.viewSelectorThumbButtonRight = null;
        target.textSubscriptionOnOrderPrice = null;
        target.checkSubscriptionOnOrderAddPremiumMembership = null;
        target.textSubscriptionOnOrderInfo = null;
        target.textSubscriptionOnOrderDescription = null;
        target.dividerSubscriptionOnOrder = null;
        target.textSubscriptionOnOrderSubscriptionDiscount = null;
        target.textFlashSaleDiscount = null;

        // Listeners are removed through the saved views, because the matching fragment fields have
        // just been nulled and the two buttons never had fragment fields.
        viewThumbButtonLeft.setOnClickListener(null);
        viewThumbButtonLeft = null;
        viewThumbButtonRight.setOnClickListener(null);
        viewThumbButtonRight = null;
        ((CompoundButton) viewCheckSubscriptionOnOrder).setOnCheckedChangeListener(null);
        // The checkbox view is cast back to CompoundButton above, so its checked-change listener,
        // not a click listener, is the one removed.
        viewCheckSubscriptionOnOrder = null;
        viewTextSubscriptionOnOrderInfo.setOnClickListener(null);
        viewTextSubscriptionOnOrderInfo = null;
        viewButtonNext.setOnClickListener(null);
        viewButtonNext = null;
        viewButtonContinueShopping.setOnClickListener(null);
        viewButtonContinueShopping = null;
    }
}
