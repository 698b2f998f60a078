package me.ralverex.ralverex.features.common.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.Config;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.dto.ABTest;
import me.ralverex.ralverex.features.common.model.utils.Creator;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.BaseFragment;
import me.ralverex.ralverex.features.common.view.MainActivity;
import me.ralverex.ralverex.utils.Analytics;

/**
 * Base of every fragment presenter. BaseFragment creates it with createPresenter(), attaches
 * itself and forwards its lifecycle here; the presenter reaches its activity's presenter through
 * getActivityPresenter().
 */
public abstract class BaseFragmentPresenter implements FragmentPresenterInterface {
    private BaseFragment fragment;
    private final RequestListeners requestListeners = new RequestListeners();
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private ViewModelFeature viewModelFeature;
    private AuthorizationPresenterHelper authorizationPresenterHelper;
    private boolean activityStartedForResult;
    private boolean initialProgressVisibility;

    @Override
    public void onAttachFragment(BaseFragment fragment) {
        this.fragment = fragment;
        viewModelFeature = new ViewModelFeature(() -> this);
    }

    //region Views and context
    public BaseFragment getFragment() {
        return fragment;
    }

    @Override
    public BaseActivity getActivity() {
        return (BaseActivity) fragment.requireActivity();
    }

    /**
     * Whether the fragment shows in the store shell (MainActivity) rather than the weekly drop
     * screens.
     */
    public boolean isStore() {
        return getActivity() instanceof MainActivity;
    }

    public App getApplication() {
        return App.getInstance();
    }

    public PresenterInterface getActivityPresenter() {
        return getActivity().getPresenter();
    }

    public Bundle getArguments() {
        return fragment.getArguments();
    }

    @Override
    public Context getContext() {
        return fragment.requireContext();
    }

    @Override
    public Intent getIntent() {
        return getActivity().getIntent();
    }

    @Override
    public Analytics getAnalytics() {
        return App.getInjector().getAnalytics();
    }

    @Override
    public Config getConfig() {
        return App.getInjector().getConfig();
    }

    @Override
    public ABTest getAbTest() {
        return App.getInjector().getAbTest();
    }

    /**
     * The attributes sent with this screen's analytics events; none by default.
     */
    public Map<?, ?> getAnalyticsScreenAttributes() {
        return null;
    }
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        authorizationPresenterHelper = new AuthorizationPresenterHelper(savedInstanceState);
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
    }

    /**
     * The fragment's view was created and shows in its stack.
     */
    @Override
    public void onViewAttached() {
        for (LifecycleObserver observer : observers()) {
            observer.onViewAttached();
        }
    }

    /**
     * The fragment's view is going away: the fragment was detached from or removed off its stack.
     */
    @Override
    public void onViewDetached() {
        for (LifecycleObserver observer : observers()) {
            observer.onViewDetached();
        }
    }

    @Override
    public void onStart() {
        requestListeners.onStart();
        for (LifecycleObserver observer : observers()) {
            observer.onStart();
        }
    }

    @Override
    public void onResume() {
        for (LifecycleObserver observer : observers()) {
            observer.onResume();
        }
    }

    @Override
    public void onPause() {
        for (LifecycleObserver observer : observers()) {
            observer.onPause();
        }
    }

    @Override
    public void onStop() {
        requestListeners.onStop();
        for (LifecycleObserver observer : observers()) {
            observer.onStop();
        }
    }

    /**
     * The fragment leaves for good, removed off its stack or with its finishing activity.
     */
    @Override
    public void onFinishing() {
        for (LifecycleObserver observer : observers()) {
            if (getActivity().isFinishing()) {
                observer.onFinishingForActivity();
            }
            observer.onFinishing();
        }
        removeViewModels();
    }

    @Override
    public void onDestroy() {
        for (LifecycleObserver observer : observers()) {
            if (getActivity().isFinishing()) {
                observer.onDestroyForActivity();
            }
            observer.onDestroy();
        }
        requestListeners.unregisterAll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (authorizationPresenterHelper != null) {
            authorizationPresenterHelper.onSaveInstanceState(outState);
        }
        for (LifecycleObserver observer : observers()) {
            observer.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityStartedForResult = false;
        for (LifecycleObserver observer : observers()) {
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResultSafe(int requestCode, String[] permissions, int[] grantResults) {
        for (LifecycleObserver observer : observers()) {
            observer.onRequestPermissionsResultSafe(requestCode, permissions, grantResults);
        }
    }

    /**
     * This presenter is about to start another activity.
     */
    public void onStartActivity() {
        for (LifecycleObserver observer : observers()) {
            observer.onStartActivity();
        }
    }

    /**
     * A dialog was shown over this screen.
     */
    @Override
    public void onDialogShown() {
        for (LifecycleObserver observer : observers()) {
            observer.onDialogShown();
        }
    }

    /**
     * The slide that brought this fragment in has ended.
     */
    @Override
    public void onAnimatingScreenMoveEnd() {
        fragment.onAnimatingScreenMoveEnd();
    }

    /**
     * True lets the back press go on (pop the stack or finish); false consumes it.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
    //endregion

    //region Toolbar and menu
    @Override
    public boolean isToolbarAsActionBarEnabled() {
        return false;
    }

    @Override
    public boolean isToolbarHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean getHasOptionsMenu() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The toolbar's up button; true lets it act as back.
     */
    @Override
    public boolean onOptionsItemUpSelected() {
        return true;
    }

    public void setTitle(int titleRes) {
        fragment.setTitle(titleRes);
    }

    @Override
    public void invalidateOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }
    //endregion

    //region Content and progress
    @Override
    public boolean isContentVisible() {
        return true;
    }

    @Override
    public boolean isContentViewHiddenInitial() {
        return true;
    }

    /**
     * Whether in-app messages (Intercom) may show over this screen.
     */
    @Override
    public boolean isInAppViewVisible() {
        return true;
    }

    @Override
    public void updateContentVisibility() {
        fragment.setContentVisibility(isContentVisible());
    }

    /**
     * Lets the activity's presenter choose the progress dialog from its attached fragments.
     */
    @Override
    public void updateProgressVisibility() {
        getActivityPresenter().updateProgressVisibility();
    }

    @Override
    public void updateContentAndProgressVisibility() {
        updateContentVisibility();
        updateProgressVisibility();
    }

    @Override
    public void setInitialProgressVisibility(boolean visible) {
        initialProgressVisibility = visible;
        fragment.setInitialProgressVisibility(visible);
    }

    @Override
    public boolean getInitialProgressVisibility() {
        return initialProgressVisibility;
    }

    @Override
    public boolean isProgressDialogSmallVisible() {
        return false;
    }

    @Override
    public boolean isProgressDialogFullVisible() {
        return false;
    }

    @Override
    public String getProgressDialogFullMessage() {
        return null;
    }

    @Override
    public boolean isIndefiniteSnackbar() {
        return false;
    }
    //endregion

    //region Requests
    @Override
    public void registerRequestListener(RequestBase request, RequestBase.Listener listener) {
        requestListeners.register(request, listener, null, false);
    }

    @Override
    public void registerRequestListener(RequestBase request, RequestBase.Listener listener, boolean abortRequestOnUnregister) {
        requestListeners.register(request, listener, null, abortRequestOnUnregister);
    }

    @Override
    public void registerRequestListener(RequestBase request, RequestBase.Listener listener, RequestBase.OnAbortListener onAbortListener, boolean abortRequestOnUnregister) {
        requestListeners.register(request, listener, onAbortListener, abortRequestOnUnregister);
    }

    @Override
    public void unregisterRequestListener(RequestBase request, RequestBase.Listener listener) {
        requestListeners.unregister(request, listener);
    }

    @Override
    public void unregisterRequestListeners() {
        requestListeners.unregisterAll();
    }

    /**
     * Takes this presenter's listeners off the given requests (all when none is given) until the
     * next start.
     */
    public void removeRequestsListeners(boolean abortRequests, RequestBase... requests) {
        requestListeners.remove(abortRequests, requests);
    }

    /**
     * Whether a request this presenter listens to is gone for good; subclasses that keep
     * per-item requests say so.
     */
    public boolean isRequestDied(RequestBase request) {
        return false;
    }
    //endregion

    //region View models and observers
    @Override
    public <T> T restoreOrCreateViewModel(String viewModelId, Creator<T> viewModelCreator) {
        return viewModelFeature.restoreOrCreateViewModel(viewModelId, viewModelCreator);
    }

    @Override
    public void removeViewModels() {
        viewModelFeature.removeViewModels();
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }

    private List<LifecycleObserver> observers() {
        return new ArrayList<>(observers);
    }

    @Override
    public String getLastTag() {
        return authorizationPresenterHelper.getLastTag();
    }

    @Override
    public void setLastTag(String lastTag) {
        authorizationPresenterHelper.setLastTag(lastTag);
    }
    //endregion

    //region Activities
    @Override
    public void startActivity(Intent intent) {
        onStartActivity();
        getActivity().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        onStartActivity();
        activityStartedForResult = true;
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityStartedForResult(boolean activityStartedForResult) {
        this.activityStartedForResult = activityStartedForResult;
    }

    @Override
    public boolean isActivityStartedForResult() {
        return activityStartedForResult;
    }

    /**
     * Whether this fragment is leaving: removed off its stack, or its activity is finishing.
     */
    @Override
    public boolean isFinishing() {
        return fragment.isRemoving() || fragment.isMarkedAsRemoved() || getActivity().isFinishing();
    }
    //endregion

    //region Clicks and screen moves
    @Override
    public boolean checkClick() {
        return getActivityPresenter().checkClick();
    }

    @Override
    public boolean checkClickForDialog() {
        return getActivityPresenter().checkClickForDialog();
    }

    @Override
    public boolean isAnimatingScreenMove() {
        return getActivityPresenter().isAnimatingScreenMove();
    }

    @Override
    public void setAnimatingScreenMove(boolean animatingScreenMove) {
        getActivityPresenter().setAnimatingScreenMove(animatingScreenMove);
    }
    //endregion
}
