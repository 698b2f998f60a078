/*
 * Holds the one presenter-wide tag of the AuthorizationFeature whose request is current, and saves
 * it across state saves under "authorizationLastTag".
 */
package me.ralverex.ralverex.features.common.presenter;

import android.os.Bundle;

/**
 * Keeps the last authorization tag that AuthorizationFeature reads and sets through the presenter.
 */
public class AuthorizationPresenterHelper implements AuthorizationPresenterHelperInterface {
    private String lastTag;

    /**
     * Without saved state lastTag stays null, so no feature passes isActive until one calls
     * startRequest.
     */
    AuthorizationPresenterHelper(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastTag = savedInstanceState.getString("authorizationLastTag");
        }
    }

    @Override
    public void setLastTag(String lastTag) {
        this.lastTag = lastTag;
    }

    @Override
    public String getLastTag() {
        return lastTag;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString("authorizationLastTag", lastTag);
    }
}
