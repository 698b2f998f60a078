/*
 * Gives each activity presenter its shared plumbing: a static list of live presenters, request
 * listeners, lifecycle observers, a view-model store and an authorization helper built from saved
 * state. onAttachActivity must run before anything that uses the activity or view models, and
 * onViewCreationStarted must run before getLastTag or setLastTag. Lifecycle calls fan out to the
 * observers in the order they were added. Content, progress, menu, result and finish calls go
 * straight to the BaseActivity, and subclasses override the defaults that return true, false or
 * nothing.
 */
package me.ralverex.ralverex.features.common.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.Config;
import me.ralverex.ralverex.features.common.model.Models;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.dto.ABTest;
import me.ralverex.ralverex.features.common.model.utils.Creator;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.utils.Analytics;

/**
 * Base of every activity presenter. BaseActivity creates it with createPresenter(), attaches
 * itself and then forwards its lifecycle here; the presenter forwards it on to its observers
 * (the features it owns) and keeps its request listeners on their requests while started.
 */
public abstract class BasePresenter implements PresenterInterface {
    /**
     * The presenters whose activity exists, oldest first.
     */
    private static final List<BasePresenter> presenters = new ArrayList<>();

    /**
     * Set only by onAttachActivity, and each method that reaches the activity needs that call
     * first.
     */
    private BaseActivity activity;
    /**
     * Its onStart runs at the end of view creation and again on each start, its onStop runs on
     * each stop, and unregisterAll runs on destroy.
     */
    private final RequestListeners requestListeners = new RequestListeners();
    /**
     * Filled by addObserver in call order, and nothing in this class removes an entry, so
     * observers stay for the presenter's whole life.
     */
    private final List<LifecycleObserver> observers = new ArrayList<>();
    /**
     * restoreOrCreateViewModel and removeViewModels need this, so both depend on onAttachActivity
     * having run.
     */
    private ViewModelFeature viewModelFeature;
    /**
     * Null until onViewCreationStarted; onSaveInstanceState checks for that, while getLastTag and
     * setLastTag need it set.
     */
    private AuthorizationPresenterHelper authorizationPresenterHelper;
    /**
     * Set by startActivityForResult or setActivityStartedForResult, and cleared by
     * onActivityResult.
     */
    private boolean activityStartedForResult;
    /**
     * Set only through setWaitForActivityResult; startActivityForResult leaves it alone.
     */
    private boolean waitForActivityResult;
    /**
     * Fragment presenters read and write this same flag through getActivityPresenter().
     */
    private boolean animatingScreenMove;

    /**
     * Whether a presenter of the given class is alive, that is, its activity is not destroyed.
     */
    public static boolean isPresentersContains(Class<?> presenterClass) {
        for (BasePresenter presenter : presenters) {
            // isInstance also matches subclasses, so asking for BasePresenter.class gives true
            // whenever any presenter is alive.
            if (presenterClass.isInstance(presenter)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttachActivity(BaseActivity activity) {
        this.activity = activity;
        // The supplier hands ViewModelFeature this presenter when it asks for it.
        viewModelFeature = new ViewModelFeature(() -> this);
    }

    //region Views and context
    @Override
    public BaseActivity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Intent getIntent() {
        return activity.getIntent();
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

    public App getApplication() {
        return App.getInstance();
    }

    public Models getModels() {
        return App.getInjector().getModels();
    }
    //endregion

    //region Lifecycle
    @Override
    public void onViewCreationStarted(Bundle savedInstanceState) {
        // Added here and removed in onDestroy, so isPresentersContains sees this presenter from
        // view creation until its destroy.
        presenters.add(this);
        // savedInstanceState is null on a first creation, and after recreation it is the bundle
        // that onSaveInstanceState filled.
        authorizationPresenterHelper = new AuthorizationPresenterHelper(savedInstanceState);
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        // The views are there: a request that the creation starts may answer at once (e.g. a missing permission)
        requestListeners.onStart();
    }

    @Override
    public void onStart() {
        // Listeners go back on before the observers start, so a feature starting a request in
        // onStart already has them registered.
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
        // The analytics events handler hears the stop after every observer's onStop.
        App.getInjector().getAnalyticsEventsHandler().onStop(this);
    }

    /**
     * The activity finishes for good: view models kept for recreation are dropped.
     */
    @Override
    public void onFinishing() {
        for (LifecycleObserver observer : observers()) {
            // The fragment presenter checks getActivity().isFinishing() first, but here the
            // finishing is the activity's own, so each observer gets onFinishingForActivity before
            // onFinishing.
            observer.onFinishingForActivity();
            observer.onFinishing();
        }
        // View models are dropped only after the observers, so the observers can still use them
        // during onFinishing.
        removeViewModels();
    }

    @Override
    public void onDestroy() {
        for (LifecycleObserver observer : observers()) {
            // Each observer gets onDestroyForActivity and then onDestroy, without the isFinishing
            // check the fragment presenter makes.
            observer.onDestroyForActivity();
            observer.onDestroy();
        }
        // Listeners are unregistered after the observers' onDestroy, and then this presenter
        // leaves the static list.
        requestListeners.unregisterAll();
        presenters.remove(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null only if onViewCreationStarted has not run.
        if (authorizationPresenterHelper != null) {
            authorizationPresenterHelper.onSaveInstanceState(outState);
        }
        for (LifecycleObserver observer : observers()) {
            observer.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both flags clear whatever the requestCode or resultCode, before any observer hears the
        // result, so an observer reading them sees false.
        activityStartedForResult = false;
        waitForActivityResult = false;
        for (LifecycleObserver observer : observers()) {
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResultSafe(int requestCode, String[] permissions, int[] grantResults) {
        for (LifecycleObserver observer : observers()) {
            observer.onRequestPermissionsResultSafe(requestCode, permissions, grantResults);
        }
    }

    /**
     * The activity's insets are known (windowInsetTop/Bottom are set); the attached fragments lay
     * themselves out for them.
     */
    @Override
    public void onApplyWindowInsetsFinished() {
        activity.updateFragmentsWindowInsets();
    }

    /**
     * This presenter is about to start another activity.
     */
    @Override
    public void onStartActivity() {
        // startActivity and startActivityForResult call this before the activity starts the
        // intent.
        for (LifecycleObserver observer : observers()) {
            observer.onStartActivity();
        }
    }

    /**
     * A dialog was shown over this screen.
     */
    public void onDialogShown() {
        for (LifecycleObserver observer : observers()) {
            observer.onDialogShown();
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onFinishingAfterBackPress() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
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
    public boolean isToolbarAsActionBarEnabled() {
        // The fragment presenter's default is false; an activity presenter uses its toolbar as
        // action bar unless a subclass says otherwise.
        return true;
    }

    @Override
    public void updateContentVisibility() {
        // isContentVisible() is read on each call, so a subclass override decides what the
        // activity shows.
        activity.setContentVisibility(isContentVisible());
    }

    /**
     * Empty here, yet BaseFragmentPresenter.updateProgressVisibility calls it on the activity
     * presenter, so an activity subclass that overrides it decides the progress for its fragments
     * too.
     */
    @Override
    public void updateProgressVisibility() {
    }

    @Override
    public void updateContentAndProgressVisibility() {
        // Content is updated before progress.
        updateContentVisibility();
        updateProgressVisibility();
    }

    @Override
    public void setInitialProgressVisibility(boolean visible) {
        // No field is kept here, unlike the fragment presenter; the activity holds the flag and
        // getInitialProgressVisibility reads it back from there.
        activity.setInitialProgressVisibility(visible);
    }

    public boolean getInitialProgressVisibility() {
        return activity.isInitialProgressVisible();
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

    /**
     * A listener that only hears that the request's state was updated.
     */
    public void registerRequestListener(RequestBase request, Runnable onStateUpdated) {
        // Only onStateUpdated is overridden, so the other callbacks keep the Listener's defaults.
        // The pair is registered without an abort listener and with no abort on unregister. The
        // anonymous listener is not kept, so only unregisterRequestListeners or
        // removeRequestsListeners can take it off.
        registerRequestListener(request, new RequestBase.Listener() {
            @Override
            public void onStateUpdated() {
                onStateUpdated.run();
            }
        });
    }

    @Override
    public void unregisterRequestListener(RequestBase request, RequestBase.Listener listener) {
        requestListeners.unregister(request, listener);
    }

    @Override
    public void unregisterRequestListeners() {
        // This is the same call that onDestroy makes.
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
        // Defaults to false: no request is ever treated as gone.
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
        // onFinishing calls this, and onDestroy does not, so only a finish or a direct call drops
        // the view models.
        viewModelFeature.removeViewModels();
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        // A plain list, so adding the same observer twice makes it hear each event twice.
        observers.add(observer);
    }

    private List<LifecycleObserver> observers() {
        // Loops run over this copy, so an observer may call addObserver during a callback without
        // a ConcurrentModificationException; the new observer first hears the next event.
        return new ArrayList<>(observers);
    }

    @Override
    public String getLastTag() {
        // authorizationPresenterHelper exists only after onViewCreationStarted.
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
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        onStartActivity();
        // Set before the start so the flag is already true while the other activity runs, until
        // onActivityResult clears it.
        activityStartedForResult = true;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityStartedForResult(boolean activityStartedForResult) {
        this.activityStartedForResult = activityStartedForResult;
    }

    @Override
    public boolean isActivityStartedForResult() {
        return activityStartedForResult;
    }

    @Override
    public void setWaitForActivityResult(boolean waitForActivityResult) {
        this.waitForActivityResult = waitForActivityResult;
    }

    @Override
    public boolean isWaitForActivityResult() {
        return waitForActivityResult;
    }

    @Override
    public void invalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }

    public void setResult(int resultCode, Intent data) {
        activity.setResult(resultCode, data);
    }

    public void setResult(int resultCode) {
        activity.setResult(resultCode);
    }

    public void finish() {
        activity.finish();
    }

    @Override
    public boolean isFinishing() {
        return activity.isFinishing();
    }

    /**
     * Goes back as if the user pressed back.
     */
    public void simulateBackPress() {
        // This calls the activity's onBackPressed, so the same handling as a real press applies.
        activity.onBackPressed();
    }
    //endregion

    //region Clicks and screen moves
    @Override
    public boolean checkClick() {
        // The dialog variant below passes true to the same check.
        return activity.isClickIgnored(false);
    }

    @Override
    public boolean checkClickForDialog() {
        return activity.isClickIgnored(true);
    }

    @Override
    public boolean isAnimatingScreenMove() {
        return animatingScreenMove;
    }

    /**
     * While a screen slides in or out, clicks are ignored.
     */
    @Override
    public void setAnimatingScreenMove(boolean animatingScreenMove) {
        this.animatingScreenMove = animatingScreenMove;
    }
    //endregion
}
