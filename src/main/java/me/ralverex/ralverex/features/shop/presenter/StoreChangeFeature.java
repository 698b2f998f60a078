/*
 * Requests a store and/or currency change through the injected Profile model and reports the
 * outcome to a Listener. The constructor registers profileListener through the host presenter and
 * adds itself as a lifecycle observer. Detaching, starting another activity or finishing aborts
 * the profile request and removes that listener. The last requested store and currency stay in
 * fields and are saved to the bundle, so retries and result flags use them. Both success and
 * failure clear cached store models and re-request categories before the listener is told.
 */
package me.ralverex.ralverex.features.shop.presenter;

import android.os.Bundle;
import android.view.View;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.utils.RequestError;
import me.ralverex.ralverex.features.common.presenter.BasePresenterInterface;
import me.ralverex.ralverex.features.common.presenter.LifecycleObserver;
import me.ralverex.ralverex.features.common.view.Toast;
import me.ralverex.ralverex.features.profile.model.Profile;
import me.ralverex.ralverex.features.profile.model.dto.ProfileType;
import me.ralverex.ralverex.utils.Analytics;

public class StoreChangeFeature extends LifecycleObserver {
    private final Listener listener;
    private final Profile profile;
    /**
     * Null means this part is not being changed. onStoreChanged turns non-null values into its
     * storeChanged and currencyChanged flags.
     */
    private ProfileType.Store storeToChange;
    private String currencyCodeToChange;

    public StoreChangeFeature(BasePresenterInterface presenter, Bundle savedInstanceState, Listener listener) {
        this.listener = listener;
        profile = App.getInjector().getProfile();

        if (savedInstanceState != null) {
            // After recreation a late result still reports the right flags, and a retry resends
            // the same values.
            storeToChange = (ProfileType.Store) savedInstanceState.getSerializable("storeChangeStoreToChange");
            currencyCodeToChange = savedInstanceState.getString("storeChangeCurrencyCodeToChange");
        }

        presenter.registerRequestListener(profile, profileListener);
        presenter.addObserver(this);
    }

    @Override
    public void onViewDetached() {
        // Aborts any running profile request and unregisters profileListener.
        profile.abort();
        profile.removeListener(profileListener, false);
    }

    @Override
    public void onStartActivity() {
        // Starting another activity is handled exactly like detaching.
        onViewDetached();
    }

    @Override
    public void onFinishingForActivity() {
        onViewDetached();
    }

    public void changeStoreAndCurrency(ProfileType.Store storeToChange, String currencyCodeToChange) {
        changeStoreAndCurrency(storeToChange, currencyCodeToChange, false);
    }

    /**
     * Without {@code force}, a store or currency equal to the current one is not requested again.
     */
    public void changeStoreAndCurrency(ProfileType.Store storeToChange, String currencyCodeToChange, boolean force) {
        // The store is compared by reference and the currency with equals. Example: the current
        // currency is "EUR" and the call passes (null, "EUR"). Both values end up null, nothing is
        // requested and the listener is not called.
        if (storeToChange != null && !force && storeToChange == App.getInjector().getStore()) storeToChange = null;
        if (currencyCodeToChange != null && !force && currencyCodeToChange.equals(App.getInjector().getCurrencyCode())) currencyCodeToChange = null;

        // The fields are only overwritten when something will be requested, so a no-op call keeps
        // the earlier pending values.
        if (storeToChange != null || currencyCodeToChange != null) {
            // Any previous profile request is aborted before the new one starts.
            profile.abort();
            this.storeToChange = storeToChange;
            this.currencyCodeToChange = currencyCodeToChange;
            App.getInjector().getModels().abortAndClearStore();
            listener.onStoreChangeStarted();
            profile.requestStoreAndCurrencyChange(storeToChange, currencyCodeToChange);
            App.getInjector().getAnalytics().sendStoreChanged(storeToChange, currencyCodeToChange, Analytics.StoreChangeMethod.Manually);
        }
    }

    private final RequestBase.Listener profileListener = new RequestBase.Listener() {
        @Override
        public void onStateUpdated(boolean isLoading, RequestError requestError) {
            // Reacts only once loading has finished while the profile is in StoreChange state.
            // Results of other profile loads are ignored.
            if (!isLoading && profile.getState() == Profile.State.StoreChange) {
                if (requestError == null) onStoreChanged();
                else {
                    onStoreChangeError();
                    // The retry calls without force, so values that have meanwhile become current
                    // are filtered out again.
                    if (listener instanceof ListenerWithSnackbars)
                        ((ListenerWithSnackbars) listener).showErrorSnackBarWithRetryOnNetworkError(requestError,
                                false, view -> changeStoreAndCurrency(storeToChange, currencyCodeToChange));
                    else Toast.showErrorToast(requestError);
                }
            }
        }
    };

    private void onStoreChanged() {
        // Refresh requests start before the listener runs, which may finish the activity.
        requestData();
        listener.onStoreChanged(storeToChange != null, currencyCodeToChange != null);
    }

    private void onStoreChangeError() {
        requestData();
        listener.onStoreChangeError();
    }

    private void requestData() {
        App.getInjector().getModels().abortAndClearStore();
        App.getInjector().getCategories().requestCategories();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The keys carry a storeChange prefix so they stay distinct from the host presenter's own
        // keys.
        bundle.putSerializable("storeChangeStoreToChange", storeToChange);
        bundle.putString("storeChangeCurrencyCodeToChange", currencyCodeToChange);
    }

    public interface Listener {
        void onStoreChangeStarted();
        void onStoreChanged(boolean storeChanged, boolean currencyChanged);
        void onStoreChangeError();
    }

    /**
     * Listener that shows errors itself as a snackbar with a retry action. Plain listeners get an
     * error toast instead.
     */
    public interface ListenerWithSnackbars extends Listener {
        void showErrorSnackBarWithRetryOnNetworkError(RequestError requestError, boolean flag, View.OnClickListener retryListener);
    }
}
