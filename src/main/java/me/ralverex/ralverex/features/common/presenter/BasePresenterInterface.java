/*
 * Declares what a feature needs from its owner, beyond the inherited activity starts, view models
 * and last tag. That covers the screen and context, the injected analytics, config and A/B test,
 * and request and observer registration. It also covers the started-for-result and screen-move
 * flags, along with the content, progress, menu and click checks. The one default method maps the
 * three-argument unregister onto the two-argument one.
 */
package me.ralverex.ralverex.features.common.presenter;

import android.content.Context;
import android.content.Intent;

import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.dto.ABTest;
import me.ralverex.ralverex.features.common.model.Config;
import me.ralverex.ralverex.features.common.view.ActivityInterface;
import me.ralverex.ralverex.utils.Analytics;

/**
 * What the features (authorization, rate-us, notifications permission, Google Pay...) see of the
 * presenter that owns them: its screen, request listeners, observers and activity starts.
 */
public interface BasePresenterInterface extends StartActivityInterface, ViewModelInterface, AuthorizationPresenterHelperInterface {
    ActivityInterface getActivity();
    Context getContext();
    Intent getIntent();
    Analytics getAnalytics();
    Config getConfig();
    ABTest getAbTest();

    void registerRequestListener(RequestBase request, RequestBase.Listener listener);
    void registerRequestListener(RequestBase request, RequestBase.Listener listener, boolean abortRequestOnUnregister);
    void registerRequestListener(RequestBase request, RequestBase.Listener listener, RequestBase.OnAbortListener onAbortListener, boolean abortRequestOnUnregister);
    void unregisterRequestListener(RequestBase request, RequestBase.Listener listener);

    /**
     * The listener registered with this abort listener; the pair is found by its listener.
     */
    default void unregisterRequestListener(RequestBase request, RequestBase.Listener listener, RequestBase.OnAbortListener onAbortListener) {
        // onAbortListener is not passed on; only the request and the listener reach the
        // implementation.
        unregisterRequestListener(request, listener);
    }

    void unregisterRequestListeners();

    /**
     * In BasePresenter and BaseFragmentPresenter nothing removes an added observer, and adding one
     * twice means it hears each event twice.
     */
    void addObserver(LifecycleObserver observer);

    void setActivityStartedForResult(boolean activityStartedForResult);
    boolean isActivityStartedForResult();

    boolean isAnimatingScreenMove();
    void setAnimatingScreenMove(boolean animatingScreenMove);

    void invalidateOptionsMenu();
    boolean isContentVisible();
    boolean isContentViewHiddenInitial();
    boolean isToolbarAsActionBarEnabled();
    boolean isInAppViewVisible();
    void updateContentVisibility();
    void updateProgressVisibility();
    void updateContentAndProgressVisibility();
    void setInitialProgressVisibility(boolean visible);
    /**
     * BasePresenter answers with the activity's isClickIgnored(false), and BaseFragmentPresenter
     * asks its activity presenter.
     */
    boolean checkClick();
    boolean checkClickForDialog();
    boolean isFinishing();
}
