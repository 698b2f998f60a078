/*
 * Shows a toolbar search item either as a collapsed icon or as an expanded text field, based on
 * isExpanded and isVisible. A host presenter supplies the Context and receives text-change and
 * expand/collapse callbacks. Each state change asks the presenter to invalidate the options menu,
 * so onCreateOptionsMenu rebuilds the item from the current flags. onViewCreationFinished must run
 * before any expand, collapse, keyboard or getSearch call, because those all use the view it
 * creates.
 */
package me.ralverex.ralverex.features.common.presenter;

import android.view.Menu;
import android.view.MenuItem;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.SearchFeatureView;
import me.ralverex.ralverex.utils.CommonUtils;

public class SearchFeature {

    private final SearchPresenterInterface presenter;
    private SearchFeatureView viewSearchFeature;
    /**
     * Only consulted while collapsed; an expanded item is added whatever this flag holds.
     */
    private boolean isVisible = true;
    private boolean isExpanded;

    public SearchFeature(SearchPresenterInterface presenter) {
        this.presenter = presenter;
    }

    public void onViewCreationFinished()
    {
        // The view is created once here and reused as the action view each time the menu is
        // rebuilt while expanded.
        viewSearchFeature = new SearchFeatureView(presenter.getContext(), new SearchFeatureView.Listener() {
            @Override
            public void onTextChanged() {
                presenter.onSearchTextChanged();
            }

            @Override
            public void onActionDoneClicked() {

            }
        });
    }

    public void onCreateOptionsMenu(Menu menu)
    {
        // There are three outcomes: expanded adds an item that hosts the search view, collapsed
        // and visible adds a plain icon whose selection expands it, and collapsed and hidden adds
        // nothing.
        if (isExpanded) {
            menu.add(Menu.NONE, R.string.store_search, Menu.NONE, R.string.store_search)
                    .setActionView(viewSearchFeature)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            if (isVisible) {
                menu.add(Menu.NONE, R.string.store_search, Menu.NONE, R.string.store_search)
                        .setIcon(R.drawable.ic_search)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // Home while expanded collapses and falls through to return false; home while
            // collapsed returns true at once.
            case android.R.id.home:
                if (isExpanded) {
                    setExpanded(false);
                } else {
                    return true;
                }
                break;
            case R.string.store_search:
                setExpanded(true);
                break;
        }
        return false;
    }

    public boolean onBackPressed()
    {
        // Returns false when back was used to collapse the search, and true when there was nothing
        // to collapse.
        if (isExpanded) {
            setExpanded(false);
            return false;
        }

        return true;
    }

    public void setVisibility(boolean isVisible) {
        // Skips the menu rebuild when the flag does not change.
        if (isVisible != this.isVisible) {
            this.isVisible = isVisible;
            presenter.invalidateOptionsMenu();
        }
    }

    private void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
        if (isExpanded) {
            viewSearchFeature.showKeyboard();
        } else {
            // Collapsing clears any typed text and hides the keyboard before the presenter is
            // told, so the presenter learns of the collapse after the field is emptied.
            if (!isSearchEmpty()) {
                viewSearchFeature.clear();
            }
            hideKeyboard();
        }
        presenter.onSearchStateChanged(this.isExpanded);
        presenter.invalidateOptionsMenu();
    }

    public void hideKeyboard() {
        viewSearchFeature.hideKeyboard();
    }

    public String getSearch()
    {
        return viewSearchFeature.getSearch();
    }

    public boolean isSearchEmpty()
    {
        return CommonUtils.isStringEmpty(getSearch());
    }
}
