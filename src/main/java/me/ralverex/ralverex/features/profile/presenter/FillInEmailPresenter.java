/*
 * Drives the screen where the user enters an email to update their profile. The proceed button is
 * enabled only while the email is non-empty, and the update is sent through the shared Profile
 * model. The presenter listens to that model: when an UpdateProfile request finishes, it closes
 * the screen on success or shows the error with a retry.
 */
package me.ralverex.ralverex.features.profile.presenter;

import android.os.Bundle;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.profile.model.Profile;
import me.ralverex.ralverex.features.profile.view.FillInEmailActivity;

public class FillInEmailPresenter extends BasePresenter implements FillInEmailPresenterInterface {

    private FillInEmailActivity activity;
    private Profile profile;

    @Override
    public void onViewCreationStarted(Bundle savedInstanceState) {
        super.onViewCreationStarted(savedInstanceState);
        activity = (FillInEmailActivity) getActivity();

        profile = App.getInjector().getProfile();
        registerRequestListener(profile, profileListener);
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        super.onViewCreationFinished(savedInstanceState);

        // Sets the button's initial state from the field's current text before any edit event
        // arrives.
        onEmailChanged();
    }

    @Override
    public boolean isContentViewHiddenInitial() {
        return false;
    }

    @Override
    public void onEmailChanged() {
        activity.setProceedButtonEnabled(!activity.getEmail().isEmpty());
    }

    @Override
    public void onActionDoneClicked() {
        // The keyboard action can fire with an empty field, so it is checked here; the proceed
        // button needs no check because it is disabled while the email is empty.
        if (!activity.getEmail().isEmpty()) {
            requestUpdateProfile();
        }
    }

    @Override
    public void onProceedClicked() {
        requestUpdateProfile();
    }

    private void requestUpdateProfile() {
        // Aborts any request the shared profile is running before starting this one.
        profile.abort();
        profile.requestUpdateProfile(activity.getEmail());
    }

    @Override
    public void updateProgressVisibility() {
        super.updateProgressVisibility();

        activity.setProgressDialogSmallVisibility(profile.getState() == Profile.State.UpdateProfile && profile.isUpdating());
    }

    private final RequestBase.Listener profileListener = new RequestBase.Listener() {

        @Override
        public void onStateChanged() {
            // Acts only once the profile has stopped updating and its last request was
            // UpdateProfile; changes from other profile requests just refresh the progress
            // indicator.
            if (!profile.isUpdating() && profile.getState() == Profile.State.UpdateProfile) {
                if (profile.getError() == null) {
                    activity.finish();
                } else {
                    activity.showErrorSnackBarWithRetryOnNetworkError(profile.getError(), v -> onActionDoneClicked());
                }
            }

            updateProgressVisibility();
        }
    };
}
