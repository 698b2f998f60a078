/*
 * Declares what a fragment's presenter answers to: the fragment's lifecycle and view attach steps,
 * activity results, back and Up presses, the options menu, and the progress and snackbar state the
 * fragment shows.
 */
package me.ralverex.ralverex.features.common.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import me.ralverex.ralverex.features.common.view.BaseFragment;

/**
 * The presenter of a fragment, as BaseFragment drives it.
 */
public interface FragmentPresenterInterface extends BasePresenterInterface {
    /**
     * Called by BaseFragment right after createPresenter(), before onCreate.
     */
    void onAttachFragment(BaseFragment fragment);
    void onCreate(Bundle savedInstanceState);
    void onViewCreationFinished(Bundle savedInstanceState);
    void onViewAttached();
    void onViewDetached();
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onFinishing();
    void onDestroy();
    void onDialogShown();
    void onSaveInstanceState(Bundle outState);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onAnimatingScreenMoveEnd();

    /**
     * In BaseActivity, false from the top fragment's presenter ends the back press before the
     * stack is popped.
     */
    boolean onBackPressed();
    /**
     * BaseActivity passes menu creation and item selection to a fragment's presenter only while
     * this is true.
     */
    boolean getHasOptionsMenu();
    void onCreateOptionsMenu(Menu menu);
    boolean onOptionsItemSelected(MenuItem item);
    boolean onOptionsItemUpSelected();
    boolean isToolbarHomeAsUpEnabled();

    boolean isProgressDialogSmallVisible();
    boolean isProgressDialogFullVisible();
    String getProgressDialogFullMessage();
    boolean getInitialProgressVisibility();
    boolean isIndefiniteSnackbar();
}
