/*
 * Drives a product detail screen shown over a main screen. onCreate reads the product, the
 * starting image position and a special-product flag from the fragment arguments.
 * onViewCreationFinished then pushes the name, description, images, prices and badges into the
 * fragment and starts the countdown through tick. Before each render or tick,
 * checkNeedHideInstantly compares the product recorded at opening with the current product held in
 * WeeklyDropProducts; if the drop data is gone or the current product changed, it schedules one
 * removal without animation. Closing by button or back reports the shown image position to the
 * main screen's presenter and animates out, and onHidden then removes the fragment.
 */
package me.ralverex.ralverex.features.weekly_drop.presenter;

import android.os.Bundle;

import java.util.Map;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.profile.model.dto.Subscriptions;
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter;
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts;
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct;
import me.ralverex.ralverex.features.weekly_drop.view.MainFragmentOld;
import me.ralverex.ralverex.features.weekly_drop.view.MainProductFragment;
import me.ralverex.ralverex.network.WebClient;

public class MainProductPresenter extends BaseStoreAnalyticsPresenter implements MainProductPresenterInterface {
    private MainProductFragment fragment;
    private WeeklyDropProducts weeklyDropProducts;
    private WeeklyDropPresenterInterface presenter;

    private WeeklyDropProduct product;
    private boolean isSpecialProduct;
    /**
     * Id of the current drop product, recorded only when this screen was opened for that product.
     * It stays 0 otherwise, which turns off the product-changed check in checkNeedHideInstantly.
     * It is saved across recreation.
     */
    private long currentSelectedProductId;
    private int currentProductImagePos;
    /**
     * Set once the instant removal has been scheduled, so later checks return true without
     * scheduling it again.
     */
    private boolean isHidingInstantly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragment = (MainProductFragment) getFragment();
        presenter = (WeeklyDropPresenterInterface) getActivityPresenter();
        weeklyDropProducts = App.getInjector().getWeeklyDropProducts();
        product = ((WeeklyDropProduct.WeeklyDropProductParcelable) getArguments().getParcelable("product")).toProduct();
        currentProductImagePos = getArguments().getInt("currentProductImage");
        isSpecialProduct = getArguments().getBoolean("isSpecialProduct");
        // Only on first creation is the id compared against the live current product. On
        // recreation the saved id is restored, so a change made while the screen was away is still
        // caught: opened on product 42, current becomes 43, screen recreated, and the saved 42
        // differs from 43, so the screen closes.
        if(savedInstanceState == null) {
            if(weeklyDropProducts.getCurrentProduct().getId() == product.getId()) {
                currentSelectedProductId = weeklyDropProducts.getCurrentProduct().getId();
            }
        } else {
            currentSelectedProductId = savedInstanceState.getLong("currentProductId");
        }

        // A product with a subtotal price is reported with the WeeklyDrop source and any other
        // with DailyDrop; getAnalyticsScreenAttributes uses the same rule.
        getAnalytics().productScreenOpened(null, product, product.hasSubtotalPrice() ? WebClient.OrderOrSubscriptionSource.WeeklyDrop : WebClient.OrderOrSubscriptionSource.DailyDrop, null);
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        super.onViewCreationFinished(savedInstanceState);

        // Views are not filled when the screen is already being removed.
        if(checkNeedHideInstantly()) {
            return;
        }

        // Collects every image URL by position so the fragment can page through them, starting at
        // the position passed in the arguments.
        String[] imageUrls = new String[product.getImagesCount()];
        for (int i = 0; i < product.getImagesCount(); i++) {
            imageUrls[i] = product.getImageUrlByImagePos(i);
        }
        fragment.setImageUrls(imageUrls, currentProductImagePos);
        boolean isCurrentProduct = product.getId() == weeklyDropProducts.getCurrentProduct().getId();
        fragment.setIsCurrentProduct(isCurrentProduct);
        // The free-product button and the subscription delivery discount badge are set up only
        // when this is the current drop product.
        if(isCurrentProduct) {
            Subscriptions subscription = App.getInjector().getSubscriptions().getSubscriptionPlans().getSubscription();
            fragment.updateGetFreeProduct(weeklyDropProducts.getCurrentProduct().getImageUrl(), weeklyDropProducts.getCurrentProduct().isClaimed(), isSpecialProduct);

            // Passes null when the user is not subscribed or has no premium plan; otherwise passes
            // that plan's delivery discount percent.
            fragment.setSubscriptionBadgeDeliveryDiscountPercent(subscription.isSubscribed() && subscription.getSubscription().getAnyPremium() != null ? subscription.getSubscription().getAnyPremium().getDeliveryDiscountPercent() : null);
        }
        fragment.setSpecialProductBadgeVisibility(isSpecialProduct);
        if(isSpecialProduct) {
            fragment.setSpecialProductBadgePrice(product.getPrice(), product.getSubtotalPrice(), App.getInjector().getCurrency());
        }
        fragment.setProductName(product.getName());
        fragment.setProductDescription(product.getDescription());
        fragment.setProductPriceVisibility(product.hasSubtotalPrice());
        if(product.hasSubtotalPrice()) {
            fragment.setProductPrice(product.getSubtotalPrice(), product.getPrice(), App.getInjector().getCurrency());
        }

        // Runs the first tick right after setup so the countdown shows at once, and it also runs
        // the removal check again.
        tick();
    }

    @Override
    public Map getAnalyticsScreenAttributes() {
        return addAttributesForBaseStoreAnalyticsScreen(getAnalytics().createAttributesForProductScreen(product.getId(), product.getName()), product.hasSubtotalPrice() ? WebClient.OrderOrSubscriptionSource.WeeklyDrop : WebClient.OrderOrSubscriptionSource.DailyDrop);
    }

    @Override
    public boolean isContentViewHiddenInitial() {
        return false;
    }

    @Override
    public int getCurrentProductImagePosition() {
        return currentProductImagePos;
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        getActivity().setSystemUi(true, true);
    }

    public void tick() {
        if(checkNeedHideInstantly()) {
            return;
        }

        // A special product counts down to its own expiry time; any other counts down to when the
        // next product is published.
        fragment.tick(isSpecialProduct ? product.getExpiredTime() : weeklyDropProducts.getNextProductPublishedTime());
    }

    @Override
    public void onShown() {
        ((MainFragmentOld) getActivity().findFragmentByTag("main")).getPresenter().onProductShown();
    }

    /**
     * Passes the image position the user ended on, keyed by product id, to updateProductImage on
     * the presenter of the fragment tagged "main". The cast requires that fragment to be a
     * MainFragmentOld.
     */
    @Override
    public void onHideStart() {
        ((MainFragmentOld) getActivity().findFragmentByTag("main")).getPresenter().updateProductImage(product.getId(), fragment.getCurrentImagePosition());
    }

    @Override
    public void onHidden() {
        getActivity().removeFragment(fragment);
    }

    @Override
    public void onGetFreeProductClicked() {
        presenter.moveToDeliveryAddress();
        App.getInjector().getAnalytics().dropProductBuyClicked();
    }

    @Override
    public void onCloseClicked() {
        close();
    }

    /**
     * Back press takes the same animated close path as the close button.
     */
    @Override
    public boolean onBackPressed() {
        close();
        return false;
    }

    /**
     * The image position is reported before the fragment is prepared for removal, and then the
     * close animation runs. The fragment itself is removed later in onHidden.
     */
    public void close() {
        onHideStart();
        fragment.prepareForRemove();
        fragment.animateClose();
    }

    /**
     * Returns false only when no hide is under way, drop data exists, and either no product id was
     * recorded or the recorded id still matches the current product. Otherwise it schedules
     * closeInstantly to run after the fragment's lifecycle is launched, at most once, and returns
     * true.
     */
    private boolean checkNeedHideInstantly() {
        if(!isHidingInstantly) {
            if((weeklyDropProducts.getData() != null) && ((currentSelectedProductId == 0) || (currentSelectedProductId == weeklyDropProducts.getCurrentProduct().getId()))) {
                return false;
            }
        }
        if(!isHidingInstantly) {
            fragment.callAfterLifecycleLaunched(this::closeInstantly);
            isHidingInstantly = true;
        }
        return true;
    }

    /**
     * Same steps as close, but the fragment is removed directly without the close animation or
     * waiting for onHidden.
     */
    private void closeInstantly() {
        onHideStart();
        fragment.prepareForRemove();
        getActivity().removeFragment(fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the recorded product id so onCreate can restore it when the screen is recreated.
        outState.putLong("currentProductId", currentSelectedProductId);
    }
}
