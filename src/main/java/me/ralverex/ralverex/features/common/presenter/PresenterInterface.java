package me.ralverex.ralverex.features.common.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import me.ralverex.ralverex.features.common.view.BaseActivity;

/**
 * The presenter of an activity, as BaseActivity drives it: creation, lifecycle, back press,
 * options menu and window insets.
 */
public interface PresenterInterface extends BasePresenterInterface {
    /**
     * Called by BaseActivity right after createPresenter(), before any other callback.
     */
    void onAttachActivity(BaseActivity activity);
    void onViewCreationStarted(Bundle savedInstanceState);
    void onViewCreationFinished(Bundle savedInstanceState);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onFinishing();
    void onDestroy();
    void onSaveInstanceState(Bundle outState);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResultSafe(int requestCode, String[] permissions, int[] grantResults);
    void onApplyWindowInsetsFinished();
    void onStartActivity();

    /**
     * True lets the back press go on to the top fragment and the stack; false consumes it.
     */
    boolean onBackPressed();
    /**
     * Called when nothing is left to pop; true lets the activity finish.
     */
    boolean onFinishingAfterBackPress();
    void onCreateOptionsMenu(Menu menu);
    boolean onOptionsItemSelected(MenuItem item);

    void setWaitForActivityResult(boolean waitForActivityResult);
    boolean isWaitForActivityResult();
}
