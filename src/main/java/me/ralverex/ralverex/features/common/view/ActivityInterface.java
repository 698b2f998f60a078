/*
 * Fragments are kept in tagged stacks, one of them current; the short add and replace forms act on
 * the current stack tag and the shared fragment container, with the back stack on. BaseFragment
 * calls BaseActivity's same-named methods to read the top inset, set its toolbar as action bar and
 * check that it is the top fragment of the current stack before setting the initial progress.
 * BaseFragmentPresenter reaches the activity's presenter through BaseActivity's getPresenter and
 * hands it progress, click and screen-move questions.
 */
package me.ralverex.ralverex.features.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Window;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.Deque;
import java.util.List;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

/**
 * Contract for screens that host stacked fragments, dialogs, progress overlays and system-bar
 * insets. Written in Java so that Kotlin callers can use both the getter and the property form.
 */
public interface ActivityInterface {
    Activity getActivity();
    BaseActivity.ActivityLifecycleState getLifecycleState();
    /**
     * BaseFragment shows its snackbars on this view when the fragment has no view of its own.
     */
    RootLayout getViewContentParent();
    int getDialogCount();
    Context getContext();
    Intent getIntent();
    /**
     * BaseFragmentPresenter routes updateProgressVisibility, checkClick, checkClickForDialog and
     * the screen-move flag to this presenter.
     */
    PresenterInterface getPresenter();

    Integer getDisplayCutoutTop();
    void setDisplayCutoutTop(Integer displayCutoutTop);

    /**
     * May be null: BaseFragment.updateWindowInsets reads a null top inset as 0 and sets it as the
     * app bar's top margin when the fragment enables that.
     */
    Integer getWindowInsetTop();
    void setWindowInsetTop(Integer windowInsetTop);

    Integer getWindowInsetBottom();
    void setWindowInsetBottom(Integer windowInsetBottom);
    /**
     * BaseFragment calls setDisplayHomeAsUpEnabled on the result right after setSupportActionBar,
     * with no null check.
     */
    ActionBar getSupportActionBarRequired();
    Window getWindow();
    String getCurrentFragmentStackTag();
    Deque<BaseFragment> getCurrentFragmentStack();
    List<BaseFragment> getAttachedFragments();
    List<BaseFragment> getAllFragments();
    /**
     * BaseFragment compares the result with itself and sets the initial progress only when they
     * match.
     */
    BaseFragment getTopFragmentOnCurrentStack();

    boolean isNoContentView();
    boolean isDialogShowing();
    void hideDialogs();
    boolean isFinishing();
    void invalidateOptionsMenu();
    void setResult(int resultCode, Intent data);
    void finish();

    String getString(int resId);
    void setSystemUi(boolean systemUi, boolean themeSystemUi);
    void setDisplayShowTitleEnabled(boolean displayShowTitleEnabled);
    void setSupportActionBar(Toolbar toolbar);
    void setTitle(CharSequence title);
    BaseFragment findFragmentByTagInCurrentStackNullable(String name);
    BaseFragment findFragmentByTagInCurrentStack(String name);
    void popFragmentFromStack(boolean animate);
    /**
     * The short form always animates the pop.
     */
    default void popFragmentFromStack() {
        popFragmentFromStack(true);
    }
    void enableTouches(boolean enabled);
    boolean dispatchTouchEvent(MotionEvent event);
    void startActivity(Intent intent);
    void startActivityForResult(Intent intent, int requestCode);
    void setContentVisibility(boolean visible);
    /**
     * Takes a whole deque of fragments with their tags at once; the default container is the
     * shared fragment container.
     */
    void replaceFragments(Deque<Pair<BaseFragment, String>> fragments, int containerId);
    default void replaceFragments(Deque<Pair<BaseFragment, String>> fragments) {
        replaceFragments(fragments, R.id.view_content_fragments);
    }
    void replaceFragment(BaseFragment baseFragment, String tag, String stackTag, int containerId, boolean addToBackStack);
    /**
     * Replaces within the current stack tag, in the shared container, with the back stack on.
     */
    default void replaceFragment(BaseFragment baseFragment, String tag) {
        replaceFragment(baseFragment, tag, getCurrentFragmentStackTag(), R.id.view_content_fragments, true);
    }
    void addFragment(BaseFragment baseFragment, String tag, String stackTag, int containerId, boolean addToBackStack);
    /**
     * Same defaults as the short replaceFragment: current stack tag, shared container, back stack
     * on.
     */
    default void addFragment(BaseFragment baseFragment, String tag) {
        addFragment(baseFragment, tag, getCurrentFragmentStackTag(), R.id.view_content_fragments, true);
    }
    void attachFragment(BaseFragment baseFragment);
    void detachFragment(BaseFragment baseFragment);
    void detachFragmentsFromCurrentStack();
    void overridePendingTransition(int enter, int exit);
    Dialog showFullScreenDialog(int layout, DialogInterface.OnDismissListener onDismissListener);
    /**
     * Shows the dialog with no dismiss listener and no insets listener.
     */
    default Dialog showFullScreenDialog(int layout) {
        return showFullScreenDialog(layout, (DialogInterface.OnDismissListener) null);
    }
    Dialog showFullScreenDialog(int layout, AppDialog.InsetsListener insetsListener, DialogInterface.OnDismissListener onDismissListener);
    Dialog showBottomSheetDialog(int layout, DialogInterface.OnDismissListener onDismissListener);
    Dialog showDialogApp(int layout, boolean cancelable, DialogInterface.OnDismissListener onDismissListener);
    /**
     * The short forms pass no dismiss listener and default to cancelable; only this one lets the
     * caller make the dialog non-cancelable.
     */
    default Dialog showDialogApp(int layout, boolean cancelable) {
        return showDialogApp(layout, cancelable, null);
    }
    default Dialog showDialogApp(int layout, DialogInterface.OnDismissListener onDismissListener) {
        return showDialogApp(layout, true, onDismissListener);
    }
    default Dialog showDialogApp(int layout) {
        return showDialogApp(layout, true, null);
    }
    void setInitialProgressVisibility(boolean visible);
    void setProgressDialogFullVisibility(boolean visible, String title);
    /**
     * Resolves the title resource through getContext() before calling the String form, so the
     * context must be there when this is called.
     */
    default void setProgressDialogFullVisibility(boolean visible, @StringRes int title) {
        setProgressDialogFullVisibility(visible, getContext().getString(title));
    }
    void setProgressDialogSmallVisibility(boolean visible);
    void hideProgressDialog();
    void removeFragment(BaseFragment baseFragment);
    BaseFragment findFragmentByTag(String tag);
}
