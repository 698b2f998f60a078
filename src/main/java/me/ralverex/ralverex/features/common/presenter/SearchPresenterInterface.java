/*
 * Callbacks a host gives SearchFeature: the Context for its view, a menu rebuild, and notices of
 * text and expand-state changes.
 */
package me.ralverex.ralverex.features.common.presenter;

import android.content.Context;

public interface SearchPresenterInterface {

    public void onSearchTextChanged();
    public void invalidateOptionsMenu();
    public Context getContext();
    public void onSearchStateChanged(boolean isExpanded);
}
