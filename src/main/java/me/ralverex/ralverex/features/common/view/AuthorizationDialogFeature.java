/*
 * Keeps the ActivityInterface and AuthorizationFeature passed to its constructor in final fields
 * and has no other members.
 */
package me.ralverex.ralverex.features.common.view;

import me.ralverex.ralverex.features.common.presenter.AuthorizationFeature;

public class AuthorizationDialogFeature {

    private final ActivityInterface activity;
    private final AuthorizationFeature authorizationFeature;

    public AuthorizationDialogFeature(ActivityInterface activity, AuthorizationFeature authorizationFeature)
    {
        this.activity = activity;
        this.authorizationFeature = authorizationFeature;
    }
}
