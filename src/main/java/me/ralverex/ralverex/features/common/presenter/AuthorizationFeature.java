/*
 * Runs the email login and registration flows and the Facebook login, link and invite flows for
 * one presenter, and reports the outcome to a Listener. Each user action resets the per-attempt
 * flags in startRequest, then either calls the shared Profile directly or opens a screen for
 * result. Results come back through profileListener, facebookListener and onActivityResult.
 * Several instances can share one presenter, and only the one whose tag equals the presenter's
 * last tag reacts (isActive). The flags and Facebook fields are saved in a sub-bundle keyed by the
 * tag and read back in the constructor.
 */
package me.ralverex.ralverex.features.common.presenter;

import android.content.Intent;
import android.os.Bundle;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.view.AuthorizationDialogFeature;
import me.ralverex.ralverex.features.common.view.Toast;
import me.ralverex.ralverex.features.profile.model.Facebook;
import me.ralverex.ralverex.features.profile.model.Profile;
import me.ralverex.ralverex.features.profile.view.LoginActivity;
import me.ralverex.ralverex.features.profile.view.RegistrationActivity;
import me.ralverex.ralverex.features.profile.view.ResetPasswordActivity;
import me.ralverex.ralverex.utils.Analytics;
import me.ralverex.ralverex.utils.CommonUtils;

public class AuthorizationFeature extends LifecycleObserver {
    /**
     * Listener used in order to notify about some events during AuthorizationFeature working.
     */
    public static abstract class Listener {
        /**
         * Called when authorization feature is done
         */
        public abstract void onAuthorized();

        /**
         * Called when authorization feature is done
         */
        public void onAuthorized(boolean showToast) {
            // The default ignores showToast, so a subclass that overrides only the no-argument
            // form is called for every authorization, including the calls from facebookListener
            // that pass true.
            onAuthorized();
        }

        /**
         * Called when authorization is cancelled
         */
        public void onAuthorizationCancel() {
        }

        /**
         * Called when user authorized during AuthorizationFeature, otherwise preexisting authorization will not call this
         */
        public void onJustAuthorized() {
        }

        /**
         * Called when Facebook friends invites are sent (or attempted to sent) as a part of AuthorizationFeature
         */
        public void onFacebookInvitesSent(boolean isSuccess) {
        }
    }

    /**
     * Supplies the shared last tag, activity starts for result, lifecycle observation and progress
     * refreshes.
     */
    private final BasePresenterInterface presenter;
    private final Listener listener;
    private final Profile profile;
    private final Facebook facebook;
    private final AuthorizationDialogFeature authorizationDialogFeature;
    private final Analytics analytics;
    /**
     * Serves both as the key of the saved sub-bundle and as the identity that isActive compares
     * with the presenter's last tag.
     */
    private final String tag;
    private final Analytics.Source source;
    private final String authorizationDialogDescription;

    private boolean isEnabled = true;
    private boolean isSendInvitesClicked;
    private boolean isConnectWithInviteFriendsClicked;
    private boolean isLinkWithFacebookClicked;
    private boolean isShowFacebookFriendsInvitesEnabled = true;
    private boolean isChangeStoreAndCurrencyAllowed;
    /**
     * Set when a Facebook login or registration succeeds but reporting it waits for the invites
     * step. It is cleared in onAuthorized(boolean), so the authorization is reported only once.
     */
    private boolean isAuthorizedViaFacebook;
    private boolean isGiftCoinsAddedToastEnabled = true;

    private String facebookApplicationId;
    private String facebookUserId;
    private String facebookRealUserId;
    private String facebookToken;

    /**
     * With no suffix the tag is plain "authorization", and there is no dialog description.
     */
    public AuthorizationFeature(BasePresenterInterface presenter, Bundle savedInstanceState, Listener listener, Analytics.Source source) {
        this(presenter, savedInstanceState, listener, null, null, source);
    }

    public AuthorizationFeature(BasePresenterInterface presenter, Bundle savedInstanceState, Listener listener, String tagSuffix, String authorizationDialogDescription, Analytics.Source source) {
        this.presenter = presenter;
        this.listener = listener;
        // For example, a tagSuffix of "cart" gives "authorization cart", and null gives
        // "authorization".
        this.tag = "authorization" + ((tagSuffix == null) ? "" : (" " + tagSuffix));
        this.source = source;
        this.authorizationDialogDescription = authorizationDialogDescription;

        // If a saved state is given, it must hold a bundle under this tag, as written by
        // onSaveInstanceState. Otherwise authorizationBundle is null and the first getBoolean
        // throws NullPointerException.
        if (savedInstanceState != null) {
            Bundle authorizationBundle = savedInstanceState.getBundle(tag);
            isEnabled = authorizationBundle.getBoolean("authorizationIsEnabled");
            isSendInvitesClicked = authorizationBundle.getBoolean("authorizationSendInvitationsClicked");
            isConnectWithInviteFriendsClicked = authorizationBundle.getBoolean("authorizationConnectWithInviteFriendsClicked");
            isLinkWithFacebookClicked = authorizationBundle.getBoolean("authorizationLinkWithFacebookClicked");
            isShowFacebookFriendsInvitesEnabled = authorizationBundle.getBoolean("authorizationIsShowFacebookFriendsInvitationsEnabled");
            isChangeStoreAndCurrencyAllowed = authorizationBundle.getBoolean("authorizationIsChangeStoreAndCurrencyAllowed");
            isAuthorizedViaFacebook = authorizationBundle.getBoolean("authorizationIsAuthorizedViaFacebook");
            facebookApplicationId = authorizationBundle.getString("authorizationFacebookApplicationId");
            facebookUserId = authorizationBundle.getString("authorizationFacebookUserId");
            facebookRealUserId = authorizationBundle.getString("authorizationFacebookRealUserId");
            facebookToken = authorizationBundle.getString("authorizationFacebookToken");
        }

        analytics = App.getInjector().getAnalytics();
        authorizationDialogFeature = new AuthorizationDialogFeature(presenter.getActivity(), this);
        profile = App.getInjector().getProfile();
        facebook = App.getInjector().getFacebook();

        // Field initializers run before this constructor body, so profileListener and
        // facebookListener are already built when they are registered here.
        presenter.registerRequestListener(profile, profileListener, true);
        presenter.registerRequestListener(facebook, facebookListener, true);

        // Registering as an observer is what routes onActivityResult, onSaveInstanceState,
        // onViewDetached and onStartActivity to this instance.
        presenter.addObserver(this);
    }

    /**
     * Profile and Facebook are shared, so their events reach every instance. Say two features are
     * tagged "authorization" and "authorization cart": only the one that last ran startRequest
     * passes this check. Because the tag is never null, no instance is active while the last tag
     * is null.
     */
    private boolean isActive() {
        return isEnabled && CommonUtils.isObjectsBothNullOrEquals(presenter.getLastTag(), tag);
    }

    /**
     * Must run before any request or screen start. It resets the flags left by the previous
     * attempt, leaving invites display enabled, and then claims the last tag so the responses pass
     * isActive.
     */
    private void startRequest() {
        isSendInvitesClicked = false;
        isConnectWithInviteFriendsClicked = false;
        isLinkWithFacebookClicked = false;
        isShowFacebookFriendsInvitesEnabled = true;
        isChangeStoreAndCurrencyAllowed = false;
        isAuthorizedViaFacebook = false;

        presenter.setLastTag(tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isActive()) {
            // Every result is passed to facebook before the request code is checked.
            presenter.setActivityStartedForResult(false);

            facebook.onActivityResult(requestCode, resultCode, data);

            // The registration, login and reset-password screens all use this request code, so
            // returning from any of them ends the same way: onAuthorized if the app is now
            // authorized, otherwise onAuthorizationCancel.
            if (requestCode == Requests.REQUEST_REGISTRATION) {
                if (App.getInjector().isAuthorized()) {
                    onAuthorized();
                } else {
                    listener.onAuthorizationCancel();
                }
            } else if (requestCode == Requests.REQUEST_FACEBOOK_FRIENDS_INVITES_AFTER_AUTHORIZATION) {
                if (isAuthorizedViaFacebook) {
                    onAuthorized();
                }

                requestSendStoreFacebookInfoIfAllowed();
            }
        }
    }

    private void onAuthorized() {
        onAuthorized(false);
    }

    /**
     * Clearing the flag first keeps a later invite result or activity result from reporting the
     * same authorization again.
     */
    private void onAuthorized(boolean isShowToast) {
        isAuthorizedViaFacebook = false;

        listener.onAuthorized(isShowToast);
    }

    /**
     * Starting another activity stops listening to Profile and Facebook, the same as when the view
     * is detached.
     */
    @Override
    public void onStartActivity() {
        this.onViewDetached();
    }

    @Override
    public void onViewDetached() {
        profile.removeListener(profileListener, false);
        facebook.removeListener(facebookListener, false);
    }

    public void onSignUpClicked(String email, String password, String firstName, String lastName) {
        startRequest();

        // Any Profile request still running is aborted first. The registration result comes back
        // in profileListener with state Register.
        profile.abort();
        profile.requestRegister(email, password, firstName, lastName, false);

        analytics.startRegistration(source);
    }

    /**
     * Defaults to opening the screen as if from MainActivity and not from an authorization
     * activity.
     */
    public void onSignUpClicked() {
        onSignUpClicked(true, false);
    }

    /**
     * @param isFromMainActivity True if it clicked from MainActivity
     */
    public void onSignUpClicked(boolean isFromMainActivity, boolean isFromAuthorizationActivity) {
        startRequest();
        presenter.startActivityForResult(new Intent(presenter.getContext(), RegistrationActivity.class).putExtra("isFromMainActivity", isFromMainActivity).putExtra("isFromAuthorizationActivity", isFromAuthorizationActivity), Requests.REQUEST_REGISTRATION);

        analytics.signUpWithEmailClicked(source);
    }

    public void onLoginClicked(String email, String password, boolean isRemember) {
        startRequest();

        // The login result comes back in profileListener with state Login, which calls
        // onAuthorized directly.
        profile.abort();
        profile.requestLogin(email, password, isRemember);

        analytics.startRegistration(source);
    }

    public void onLoginClicked() {
        onLoginClicked(true, false);
    }

    /**
     * @param isFromMainActivity True if it clicked from MainActivity
     */
    public void onLoginClicked(boolean isFromMainActivity, boolean isFromAuthorizationActivity) {
        startRequest();
        presenter.startActivityForResult(new Intent(presenter.getContext(), LoginActivity.class).putExtra("isFromMainActivity", isFromMainActivity).putExtra("isFromAuthorizationActivity", isFromAuthorizationActivity), Requests.REQUEST_REGISTRATION);

        analytics.loginClicked(source);
    }

    public void onForgotPasswordClicked(boolean isFromMainActivity) {
        startRequest();
        // The value passed on is the presenter's own intent extra, and the parameter is used only
        // when that extra is absent. For example, an intent holding false and an argument of true
        // pass false.
        presenter.startActivityForResult(new Intent(presenter.getContext(), ResetPasswordActivity.class).putExtra("isFromMainActivity", presenter.getIntent().getBooleanExtra("isFromMainActivity", isFromMainActivity)), Requests.REQUEST_REGISTRATION);

        analytics.forgotPasswordClicked();
    }

    /**
     * Shows progress only for the states the two listeners handle, and only while the matching
     * request is updating and this instance is active. The listeners call updateProgressVisibility
     * after each of those events, so the view re-reads this value.
     */
    public boolean isProgressVisible() {
        return isActive() && ((((profile.getState() == Profile.State.Login) || (profile.getState() == Profile.State.Register) || (profile.getState() == Profile.State.RegisterOrLoginViaFacebook) || (profile.getState() == Profile.State.LinkWithFacebook)) && profile.isUpdating())
                || (((facebook.getState() == Facebook.State.Login) || (facebook.getState() == Facebook.State.SendFacebookInvites)) && facebook.isUpdating()));
    }

    private void requestSendFacebookInvites() {
        // Aborts any running Facebook request first. The outcome arrives in facebookListener with
        // state SendFacebookInvites.
        facebook.abort();
        facebook.requestSendFacebookInvites(facebookApplicationId, facebookToken);
    }

    private void requestSendStoreFacebookInfoIfAllowed() {
        facebook.sendStoreFacebookInfoIfAllowed(facebookApplicationId, facebookToken);
    }

    private final RequestBase.Listener profileListener = new RequestBase.ListenerExtra() {
        @Override
        public String getListenerClassNamePrefix() {
            // Returns the tag, so each instance gives its listener a distinct prefix.
            return tag;
        }

        @Override
        public void onStateChanged() {
            if (isActive()) {
                if ((profile.getState() == Profile.State.Login) || (profile.getState() == Profile.State.Register) || (profile.getState() == Profile.State.RegisterOrLoginViaFacebook) || (profile.getState() == Profile.State.LinkWithFacebook)) {
                    if (!profile.isUpdating()) {
                        if (profile.getError() == null) {
                            // onJustAuthorized fires after a Login, Register or
                            // RegisterOrLoginViaFacebook request succeeds, but not after
                            // LinkWithFacebook.
                            if ((profile.getState() == Profile.State.Login) || (profile.getState() == Profile.State.Register) || (profile.getState() == Profile.State.RegisterOrLoginViaFacebook)) {
                                listener.onJustAuthorized();
                            }

                            // Email login and registration have no further step, so they are
                            // reported at once.
                            if ((profile.getState() == Profile.State.Login) || (profile.getState() == Profile.State.Register)) {
                                onAuthorized();
                            } else {
                                if (profile.getState() == Profile.State.RegisterOrLoginViaFacebook) {
                                    isAuthorizedViaFacebook = true;
                                }

                                // If an invite flag is set, sending invites comes first, and any
                                // deferred authorization is then reported by facebookListener.
                                if (isSendInvitesClicked || isConnectWithInviteFriendsClicked) {
                                    requestSendFacebookInvites();
                                } else if ((profile.getState() == Profile.State.RegisterOrLoginViaFacebook) && (!isShowFacebookFriendsInvitesEnabled || !facebook.showFacebookFriendsInvitesAfterAuthorizationIfRequired(presenter, source))) {
                                    onAuthorized();

                                    requestSendStoreFacebookInfoIfAllowed();
                                } else if ((profile.getState() == Profile.State.LinkWithFacebook) && (!isShowFacebookFriendsInvitesEnabled || !facebook.showFacebookFriendsInvitesAfterAuthorizationIfRequired(presenter, source))) {
                                    requestSendStoreFacebookInfoIfAllowed();
                                }
                            }
                        } else {
                            // Profile errors in these states only show a toast, and the Listener
                            // is not told.
                            Toast.showErrorToast(profile.getError());
                        }
                    }

                    // Runs for each event in these states, including while still updating, so the
                    // progress appears and disappears.
                    presenter.updateProgressVisibility();
                }
            }
        }
    };

    private final RequestBase.Listener facebookListener = new RequestBase.ListenerExtra() {
        @Override
        public String getListenerClassNamePrefix() {
            return tag;
        }

        @Override
        public void onStateChanged() {
            if (isActive()) {
                if ((facebook.getState() == Facebook.State.Login) || (facebook.getState() == Facebook.State.SendFacebookInvites)) {
                    if (!facebook.isUpdating()) {
                        if (facebook.getError() == null) {
                            if (facebook.getState() == Facebook.State.Login) {
                                // A successful Facebook login only calls getLoginResult here, and
                                // nothing is reported to the Listener in this step.
                                facebook.getLoginResult();
                            }

                            // The invite outcome is handled the same way on success and failure
                            // except for the flag passed to onFacebookInvitesSent. The profile is
                            // refreshed, a deferred authorization is reported with a toast, and
                            // the store info is sent.
                            if (facebook.getState() == Facebook.State.SendFacebookInvites) {
                                profile.requestProfile();

                                if (isAuthorizedViaFacebook) {
                                    onAuthorized(true);
                                }

                                listener.onFacebookInvitesSent(true);

                                requestSendStoreFacebookInfoIfAllowed();
                            }
                        } else {
                            if (facebook.getState() == Facebook.State.SendFacebookInvites) {
                                profile.requestProfile();

                                if (isAuthorizedViaFacebook) {
                                    onAuthorized(true);
                                }

                                listener.onFacebookInvitesSent(false);

                                requestSendStoreFacebookInfoIfAllowed();
                            }

                            // Shown for an error in either Login or SendFacebookInvites, after any
                            // invite handling above.
                            Toast.showErrorToast(facebook.getError());
                        }
                    }

                    presenter.updateProgressVisibility();
                }
            }
        }
    };

    /**
     * Keys mirror those read in the constructor. Nesting them under the tag lets two instances,
     * say "authorization" and "authorization cart", save into one outState without overwriting
     * each other.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle authorizationBundle = new Bundle();
        authorizationBundle.putBoolean("authorizationIsEnabled", isEnabled);
        authorizationBundle.putBoolean("authorizationSendInvitationsClicked", isSendInvitesClicked);
        authorizationBundle.putBoolean("authorizationConnectWithInviteFriendsClicked", isConnectWithInviteFriendsClicked);
        authorizationBundle.putBoolean("authorizationLinkWithFacebookClicked", isLinkWithFacebookClicked);
        authorizationBundle.putBoolean("authorizationIsShowFacebookFriendsInvitationsEnabled", isShowFacebookFriendsInvitesEnabled);
        authorizationBundle.putBoolean("authorizationIsChangeStoreAndCurrencyAllowed", isChangeStoreAndCurrencyAllowed);
        authorizationBundle.putBoolean("authorizationIsAuthorizedViaFacebook", isAuthorizedViaFacebook);
        authorizationBundle.putString("authorizationFacebookApplicationId", facebookApplicationId);
        authorizationBundle.putString("authorizationFacebookUserId", facebookUserId);
        authorizationBundle.putString("authorizationFacebookRealUserId", facebookRealUserId);
        authorizationBundle.putString("authorizationFacebookToken", facebookToken);
        outState.putBundle(tag, authorizationBundle);
    }
}
