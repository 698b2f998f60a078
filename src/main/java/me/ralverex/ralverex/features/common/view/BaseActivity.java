/*
 * Turns a subclass's layout and presenter into a running screen. onCreate makes the presenter
 * before the fragment manager restores anything, and the start, resume, pause and stop calls reach
 * the presenter only once onViewCreationFinished has run. Back presses, Up, menu items and
 * activity results go to the activity's presenter first, then to the presenters of the fragments
 * that getAttachedFragments picks from the current stack; touches go to those fragments top first.
 * Every fragment is added under a tag made of its stack tag, its own tag and fragmentSequence, and
 * these tags are what the saved state keeps and restoreFragmentStacks finds again.
 */
package me.ralverex.ralverex.features.common.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.model.Config;
import me.ralverex.ralverex.features.common.model.dto.ABTest;
import me.ralverex.ralverex.features.common.model.utils.RequestError;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

/**
 * Base of every activity. It creates the presenter (createPresenter()) and drives it through the
 * lifecycle; it wraps the layout that the subclass sets into a root with an app bar, the content
 * and the progress views, binds the committed *_ViewBinding, shows snackbars and dialogs, and
 * keeps named fragment stacks (one per tab) whose top is the last element.
 * <p>
 * A subclass calls super.onCreate, then setContentView, then onViewCreationFinished() as the last
 * line of its onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityInterface {
    /**
     * Recorded by the lifecycle callbacks: Started and Resumed are set after the super call, while
     * Paused, Stopped and Destroyed are set before it and before the presenter hears of the step.
     */
    public enum ActivityLifecycleState {
        Created, Started, Resumed, Paused, Stopped, Destroyed
    }

    /**
     * Milliseconds, shared by the content fade and the initial progress fade.
     */
    private static final long CONTENT_FADE_DURATION = 200;
    /**
     * Keys under which onSaveInstanceState writes the stacks, the current stack tag and the
     * sequence counter for restoreFragmentStacks to read back.
     */
    private static final String STATE_FRAGMENT_STACKS = "baseActivityFragmentStacks";
    private static final String STATE_CURRENT_FRAGMENT_STACK = "baseActivityCurrentFragmentStack";
    private static final String STATE_FRAGMENT_SEQUENCE = "baseActivityFragmentSequence";
    /**
     * Separates the stack tag, the fragment's own tag and a sequence number in the tags that the
     * fragment manager keeps.
     */
    private static final String TAG_SEPARATOR = "\n";

    /**
     * Set first thing in onCreate; the methods below read it without a null check, so none of them
     * may run before onCreate.
     */
    private PresenterInterface presenter;
    private ActivityLifecycleState lifecycleState = ActivityLifecycleState.Created;
    /**
     * Kept from onCreate so that onViewCreationFinished, called later by the subclass, can hand
     * the same bundle to the presenter.
     */
    private Bundle savedInstanceState;
    /**
     * Gates the presenter's onStart, onResume, onPause and onStop: a subclass that never calls
     * onViewCreationFinished leaves its presenter without these calls.
     */
    private boolean isViewCreationFinished;

    private RootLayout viewContentParent;
    private View viewContent;
    private ValueAnimator viewContentAnimator;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private View viewProgressInitial;
    private ValueAnimator viewProgressInitialAnimator;
    private View viewProgressDialog;
    private View viewProgressDialogBackground;
    private TextView textProgressDialog;

    /**
     * Zero until the insets listener first runs; displayCutoutTop stays null until then, and also
     * whenever the insets carry no display cutout.
     */
    private Integer windowInsetTop = 0;
    private Integer windowInsetBottom = 0;
    private Integer displayCutoutTop;

    private Snackbar snackbar;
    /**
     * The dialogs shown through showDialog; each leaves the list in its dismiss listener, and
     * getDialogCount also drops those no longer showing.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    /**
     * Keyed by stack tag; the linked map keeps the order in which stacks were first used, which
     * getAllFragments and the saved state follow. Each deque holds its fragments bottom first, top
     * last.
     */
    private final Map<String, Deque<BaseFragment>> fragmentStacks = new LinkedHashMap<>();
    /**
     * The empty tag names the default stack, used until setFragmentStack names another.
     */
    private String currentFragmentStackTag = "";
    /**
     * Only grows: each added fragment takes the next value into its fragment manager tag, so two
     * fragments with the same own tag on one stack still get distinct tags. It is saved and
     * restored, so numbers are not reused after recreation.
     */
    private int fragmentSequence;

    /**
     * isTouchesEnabled blocks both touch dispatch and clicks; isClickLocked is set by an accepted
     * click and cleared by unlockClickRunnable, which the main-thread handler runs once the
     * current message is done.
     */
    private boolean isTouchesEnabled = true;
    private boolean isClickLocked;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable unlockClickRunnable = () -> isClickLocked = false;

    /**
     * Called once, from onCreate, before super.onCreate.
     */
    protected abstract PresenterInterface createPresenter();

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        presenter = createPresenter();
        presenter.onAttachActivity(this);
        // Restored fragments are created inside super.onCreate and reach the presenter from there.
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because the lookup by tag needs the fragments that the
        // fragment manager restored there.
        restoreFragmentStacks(savedInstanceState);
        // The subclass's setContentView has not run yet at this point, so its views do not exist.
        presenter.onViewCreationStarted(savedInstanceState);
    }

    /**
     * The last line of every subclass's onCreate: applies the initial state and lets the presenter
     * fill the views.
     */
    protected void onViewCreationFinished() {
        // viewContent is null when the subclass set no content through these setContentView
        // methods; the visibility and focus steps are then skipped.
        if (!isNoContentView()) {
            if (presenter.isContentViewHiddenInitial()) {
                // GONE with alpha 0 and isContentShown false means a later
                // setContentVisibility(true) fades in from 0 to 1 instead of returning early.
                viewContent.setVisibility(View.GONE);
                viewContent.setAlpha(0f);
                isContentShown = false;
            }
            if (needClearFocusInOnCreate()) {
                View focus = getCurrentFocus();
                if (focus != null) {
                    focus.clearFocus();
                }
                // The root takes the focus in touch mode so that no input field holds it.
                viewContentParent.setFocusableInTouchMode(true);
                viewContentParent.requestFocus();
            }
        }
        // Set before the presenter's call, so the onStart that follows onCreate reaches the
        // presenter.
        isViewCreationFinished = true;
        presenter.onViewCreationFinished(savedInstanceState);
        // The fragments that the presenter added get their presenters before their state is read
        getSupportFragmentManager().executePendingTransactions();
        if (!isNoContentView()) {
            // Only with a content view, since the content and progress views exist only then.
            presenter.updateContentAndProgressVisibility();
        }
    }

    /**
     * Whether onCreate takes the focus off the first field, so that no keyboard shows at start.
     */
    protected boolean needClearFocusInOnCreate() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleState = ActivityLifecycleState.Started;
        if (isViewCreationFinished) {
            presenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleState = ActivityLifecycleState.Resumed;
        if (isViewCreationFinished) {
            presenter.onResume();
            // Called on every resume, not only the first.
            presenter.getAnalytics().screenOpened(this, null);
        }
    }

    @Override
    protected void onPause() {
        // Set before the presenter's onPause and before super.onPause, so the presenter already
        // reads Paused.
        lifecycleState = ActivityLifecycleState.Paused;
        if (isViewCreationFinished) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleState = ActivityLifecycleState.Stopped;
        if (isViewCreationFinished) {
            presenter.onStop();
        }
        // onFinishing may run from onStop or from onDestroy, whichever first sees isFinishing();
        // isFinishingCalled keeps the presenter's onFinishing to one call.
        if (isFinishing()) {
            onFinishing();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleState = ActivityLifecycleState.Destroyed;
        // Drops any pending unlockClickRunnable and other posted work, so nothing runs on the
        // handler after destruction.
        handler.removeCallbacksAndMessages(null);
        // Dismisses every tracked dialog before the window goes.
        hideDialogs();
        // The showing fragments' views go with the activity (the others' went when they were detached)
        for (BaseFragment fragment : getAttachedFragments()) {
            if (fragment.getView() != null) {
                fragment.onViewBeforeDetached();
            }
        }
        if (isFinishing()) {
            onFinishing();
        }
        // The presenter is destroyed before super.onDestroy, while the fragments are still there.
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Guards onFinishing so that its two callers, onStop and onDestroy, reach the presenter once
     * in all.
     */
    private boolean isFinishingCalled;

    private void onFinishing() {
        if (!isFinishingCalled) {
            isFinishingCalled = true;
            presenter.onFinishing();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Each stack is saved under its stack tag as the list of its fragments' manager tags,
        // bottom first; super has already saved the fragments themselves under those tags.
        super.onSaveInstanceState(outState);
        Bundle stacks = new Bundle();
        for (Map.Entry<String, Deque<BaseFragment>> entry : fragmentStacks.entrySet()) {
            ArrayList<String> tags = new ArrayList<>();
            for (BaseFragment fragment : entry.getValue()) {
                tags.add(fragment.getTag());
            }
            stacks.putStringArrayList(entry.getKey(), tags);
        }
        outState.putBundle(STATE_FRAGMENT_STACKS, stacks);
        outState.putString(STATE_CURRENT_FRAGMENT_STACK, currentFragmentStackTag);
        outState.putInt(STATE_FRAGMENT_SEQUENCE, fragmentSequence);
        // The presenter writes into the same bundle after the base keys.
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity's presenter gets the result first, then each attached fragment's presenter,
        // bottom of the stack first.
        presenter.onActivityResult(requestCode, resultCode, data);
        for (BaseFragment fragment : getAttachedFragments()) {
            if (fragment.isPresenterSet()) {
                fragment.getPresenter().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResultSafe(requestCode, permissions, grantResults);
    }

    /**
     * The activity's presenter sees the back press first, then the top fragment's presenter; then
     * the current stack is popped, and with nothing left to pop the presenter decides whether the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (!presenter.onBackPressed()) {
            return;
        }
        BaseFragment fragment = getTopFragmentOnCurrentStack();
        if (fragment != null && fragment.isPresenterSet() && !fragment.getPresenter().onBackPressed()) {
            return;
        }
        Deque<BaseFragment> stack = getCurrentFragmentStack();
        // Pops only when a fragment stays beneath: for the stack [catalog, product] product is
        // popped; for [catalog] alone, onFinishingAfterBackPress decides.
        if (stack != null && stack.size() > 1) {
            popFragmentFromStack(true);
            return;
        }
        if (presenter.onFinishingAfterBackPress()) {
            // Hands the press to AppCompatActivity's default back handling.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The activity's presenter adds its items first; fragments whose presenter has an options
        // menu add theirs after, bottom of the stack first. Returning true makes the menu show.
        presenter.onCreateOptionsMenu(menu);
        for (BaseFragment fragment : getAttachedFragments()) {
            if (fragment.isPresenterSet() && fragment.getPresenter().getHasOptionsMenu()) {
                fragment.getPresenter().onCreateOptionsMenu(menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // A double tap of Up is ignored through the same click check as buttons; the press is
            // still reported as handled.
            if (checkClick()) {
                return true;
            }
            BaseFragment fragment = getTopFragmentOnCurrentStack();
            // Up becomes a back press unless the top fragment's presenter returns false; with no
            // top fragment, or one without a presenter, it always becomes a back press.
            if (fragment == null || !fragment.isPresenterSet() || fragment.getPresenter().onOptionsItemUpSelected()) {
                onBackPressed();
            }
            return true;
        }
        // Other items go to the activity's presenter, then to the menu-owning fragments bottom
        // first, and last to AppCompatActivity; the first that returns true stops the search.
        if (presenter.onOptionsItemSelected(item)) {
            return true;
        }
        for (BaseFragment fragment : getAttachedFragments()) {
            if (fragment.isPresenterSet() && fragment.getPresenter().getHasOptionsMenu()
                    && fragment.getPresenter().onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Content view
    /**
     * Puts the layout into the root with the app bar and the progress views, and binds the views;
     * the layout's root is the content that fades between progress and content.
     */
    @Override
    public void setContentView(int layoutResID) {
        // A viewContentId of 0 makes the whole inflated layout the content.
        setContentView(layoutResID, 0);
    }

    /**
     * As above, the content that fades being the view with the given id inside the layout.
     */
    public void setContentView(int layoutResID, int viewContentId) {
        setContentView(layoutResID, viewContentId, 0, false);
    }

    /**
     * As above, with the app bar inflated from its own layout instead of the plain toolbar.
     */
    public void setContentViewWithAppbar(int layoutResID, int appbarLayoutResID, boolean isAppbarElevated) {
        setContentView(layoutResID, 0, appbarLayoutResID, isAppbarElevated);
    }

    /**
     * Builds the tree: a RootLayout holding a vertical column of app bar and layout, then the
     * centred initial progress, then the progress overlay. Later children draw over earlier ones,
     * so the overlay covers everything.
     */
    private void setContentView(int layoutResID, int viewContentId, int appbarLayoutResID, boolean isAppbarElevated) {
        LayoutInflater inflater = LayoutInflater.from(this);
        viewContentParent = new RootLayout(this);

        LinearLayout viewColumn = new LinearLayout(this);
        viewColumn.setOrientation(LinearLayout.VERTICAL);

        appBarLayout = new AppBarLayout(this);
        // With an app bar layout the toolbar field stays null and nothing is set as the support
        // action bar here; the bar keeps its elevation only when isAppbarElevated is true.
        if (appbarLayoutResID != 0) {
            inflater.inflate(appbarLayoutResID, appBarLayout, true);
            if (!isAppbarElevated) {
                appBarLayout.setElevation(0);
            }
        } else {
            // The plain toolbar gets the theme's action bar height and becomes the support action
            // bar, with Up shown, only when the presenter enables it.
            toolbar = new Toolbar(this);
            appBarLayout.addView(toolbar, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarSize()));
            // Set with the content, so that onCreate can style the action bar before onViewCreationFinished.
            if (presenter.isToolbarAsActionBarEnabled()) {
                setSupportActionBar(toolbar);
                getSupportActionBarRequired().setDisplayHomeAsUpEnabled(true);
            }
        }
        // The app bar shows for a custom app bar layout or an enabled toolbar; otherwise it is
        // GONE and the layout starts at the top.
        boolean isAppBarVisible = appbarLayoutResID != 0 || presenter.isToolbarAsActionBarEnabled();
        appBarLayout.setVisibility(isAppBarVisible ? View.VISIBLE : View.GONE);
        viewColumn.addView(appBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View layout = inflater.inflate(layoutResID, viewColumn, false);
        // Height 0 with weight 1 gives the layout all the height below the app bar.
        viewColumn.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // When viewContentId names no view in the layout, viewContent is null and the activity
        // counts as having no content view.
        viewContent = viewContentId != 0 ? layout.findViewById(viewContentId) : layout;
        viewContentParent.addView(viewColumn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar progressInitial = new ProgressBar(this);
        progressInitial.setVisibility(View.GONE);
        viewProgressInitial = progressInitial;
        viewContentParent.addView(viewProgressInitial, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        viewContentParent.addView(createProgressDialogView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The tree is attached before ButterKnife.bind, which looks the bound views up in it.
        super.setContentView(viewContentParent);
        ButterKnife.bind(this);

        ViewCompat.setOnApplyWindowInsetsListener(viewContent, (view, windowInsets) -> {
            // System bars and keyboard are asked for together, so the bottom value covers the
            // keyboard while it shows.
            androidx.core.graphics.Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
            windowInsetTop = insets.top;
            windowInsetBottom = insets.bottom;
            displayCutoutTop = windowInsets.getDisplayCutout() != null ? windowInsets.getDisplayCutout().getSafeInsetTop() : null;
            // The top inset goes to the app bar when it shows, else to the content. For a top of
            // 24 and a bottom of 48 px with the app bar shown, the content gets padding (left, 0,
            // right, 48) and the app bar (0, 24, 0, 0).
            view.setPadding(insets.left, appBarLayout.getVisibility() == View.VISIBLE ? 0 : insets.top, insets.right, insets.bottom);
            if (appBarLayout.getVisibility() == View.VISIBLE) {
                appBarLayout.setPadding(0, insets.top, 0, 0);
            }
            // The fields are updated before this call, so the presenter reads the new values.
            presenter.onApplyWindowInsetsFinished();
            // Returning CONSUMED keeps the insets from being passed on to the content's children.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private View createProgressDialogView() {
        FrameLayout view = new FrameLayout(this);
        // Clickable, so taps on the overlay stop there instead of reaching the content beneath.
        view.setClickable(true);
        view.setVisibility(View.GONE);
        viewProgressDialogBackground = new View(this);
        // The dimming layer, shown only by the full variant.
        viewProgressDialogBackground.setBackgroundColor(0x80000000);
        view.addView(viewProgressDialogBackground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(new ProgressBar(this));
        textProgressDialog = new TextView(this);
        textProgressDialog.setTextColor(Color.WHITE);
        textProgressDialog.setGravity(Gravity.CENTER);
        column.addView(textProgressDialog);
        view.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        viewProgressDialog = view;
        return view;
    }

    private int getActionBarSize() {
        android.util.TypedValue value = new android.util.TypedValue();
        // Resolves the theme's action bar height to pixels; a theme without it gives WRAP_CONTENT,
        // letting the toolbar size itself.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return android.util.TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean isNoContentView() {
        return viewContent == null;
    }

    public View getViewContent() {
        return viewContent;
    }

    public ValueAnimator getViewContentAnimator() {
        return viewContentAnimator;
    }

    public void setViewContentAnimator(ValueAnimator viewContentAnimator) {
        this.viewContentAnimator = viewContentAnimator;
    }

    public View getViewProgressInitial() {
        return viewProgressInitial;
    }

    public ValueAnimator getViewProgressInitialAnimator() {
        return viewProgressInitialAnimator;
    }

    public void setViewProgressInitialAnimator(ValueAnimator viewProgressInitialAnimator) {
        this.viewProgressInitialAnimator = viewProgressInitialAnimator;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    @Override
    public RootLayout getViewContentParent() {
        return viewContentParent;
    }

    /**
     * Fades the content in or out; a hidden content ends GONE.
     */
    @Override
    public void setContentVisibility(boolean visible) {
        // && binds before ||: it returns with no content view, or when the state is already the
        // asked one and either a fade runs or the visibility already matches. isContentShown true
        // with the view GONE and no animator still goes on and fades in.
        if (isNoContentView() || isContentShown == visible && (viewContentAnimator != null || viewContent.getVisibility() == (visible ? View.VISIBLE : View.GONE))) {
            return;
        }
        isContentShown = visible;
        if (viewContentAnimator != null) {
            viewContentAnimator.cancel();
        }
        // Made VISIBLE even for a fade-out, so the fade can be seen.
        viewContent.setVisibility(View.VISIBLE);
        // Starts from the current alpha, so reversing mid-fade goes on smoothly: content at 0.4
        // fading in runs from 0.4 to 1 over the full duration.
        viewContentAnimator = ValueAnimator.ofFloat(viewContent.getAlpha(), visible ? 1f : 0f);
        viewContentAnimator.setDuration(CONTENT_FADE_DURATION);
        viewContentAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            viewContent.setAlpha(alpha);
            // Subclasses see visible only at the final alpha of 1 of a fade-in; every fade-out
            // step passes false.
            onContentVisibilityChanged(visible && alpha == 1f, alpha);
        });
        viewContentAnimator.addListener(new BaseActivityContentFadeEndListener(visible, this));
        viewContentAnimator.start();
    }

    /**
     * True by default: the content counts as shown unless the presenter hides it initially.
     */
    private boolean isContentShown = true;

    /**
     * Called on each step of the content fade; visible is true once the content is fully shown.
     */
    protected void onContentVisibilityChanged(boolean visible, float alpha) {
    }

    /**
     * The progress in the middle of the screen shown while the content loads.
     */
    @Override
    public void setInitialProgressVisibility(boolean visible) {
        // Does nothing before setContentView and when the progress is already in the asked state.
        if (viewProgressInitial == null || isInitialProgressShown == visible) {
            return;
        }
        isInitialProgressShown = visible;
        if (viewProgressInitialAnimator != null) {
            viewProgressInitialAnimator.cancel();
        }
        viewProgressInitial.setVisibility(View.VISIBLE);
        // A fade-in always starts from 0, a fade-out from the current alpha.
        viewProgressInitialAnimator = ValueAnimator.ofFloat(visible ? 0f : viewProgressInitial.getAlpha(), visible ? 1f : 0f);
        viewProgressInitialAnimator.setDuration(CONTENT_FADE_DURATION);
        viewProgressInitialAnimator.addUpdateListener(animation -> viewProgressInitial.setAlpha((float) animation.getAnimatedValue()));
        viewProgressInitialAnimator.addListener(new BaseActivityInitialProgressFadeEndListener(visible, this));
        viewProgressInitialAnimator.start();
    }

    /**
     * False by default, matching the progress that setContentView creates GONE.
     */
    private boolean isInitialProgressShown;

    public boolean isInitialProgressVisible() {
        return isInitialProgressShown;
    }

    /**
     * A progress over the whole screen that blocks it, with a message under the spinner.
     */
    @Override
    public void setProgressDialogFullVisibility(boolean visible, String title) {
        if (viewProgressDialog == null) {
            return;
        }
        // Both progress variants share one overlay: the full one shows the dim layer and a title
        // when given, the small one hides both, and hideProgressDialog hides either.
        viewProgressDialogBackground.setVisibility(View.VISIBLE);
        textProgressDialog.setText(title);
        // A null title hides the text view.
        textProgressDialog.setVisibility(title == null ? View.GONE : View.VISIBLE);
        viewProgressDialog.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A spinner that blocks the screen without dimming it.
     */
    @Override
    public void setProgressDialogSmallVisibility(boolean visible) {
        if (viewProgressDialog == null) {
            return;
        }
        viewProgressDialogBackground.setVisibility(View.GONE);
        textProgressDialog.setVisibility(View.GONE);
        viewProgressDialog.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideProgressDialog() {
        if (viewProgressDialog != null) {
            viewProgressDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the views save their state (typed text, selections) for recreation.
     */
    public void setViewStateSaveEnabled(boolean viewStateSaveEnabled) {
        if (viewContent != null) {
            // Clearing it keeps the content and its subtree out of the state that the parent
            // saves.
            viewContent.setSaveFromParentEnabled(viewStateSaveEnabled);
        }
    }

    public boolean getViewStateSaveEnabled() {
        return viewContent != null && viewContent.isSaveFromParentEnabled();
    }
    //endregion

    //region App bar, system bars and insets
    @Override
    public ActionBar getSupportActionBarRequired() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            // Thrown, for instance, when the presenter left the toolbar off and no other bar was
            // set.
            throw new IllegalStateException("No support action bar");
        }
        return actionBar;
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean displayShowTitleEnabled) {
        getSupportActionBarRequired().setDisplayShowTitleEnabled(displayShowTitleEnabled);
    }

    /**
     * Dark status and navigation bar icons (for light screens) when systemUi is set; themeSystemUi
     * keeps the navigation bar as the theme has it.
     */
    @Override
    public void setSystemUi(boolean systemUi, boolean themeSystemUi) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Light appearance draws dark icons on the bar.
        controller.setAppearanceLightStatusBars(systemUi);
        if (!themeSystemUi) {
            controller.setAppearanceLightNavigationBars(systemUi);
        }
    }

    @Override
    public Integer getWindowInsetTop() {
        return windowInsetTop;
    }

    @Override
    public void setWindowInsetTop(Integer windowInsetTop) {
        this.windowInsetTop = windowInsetTop;
    }

    @Override
    public Integer getWindowInsetBottom() {
        return windowInsetBottom;
    }

    @Override
    public void setWindowInsetBottom(Integer windowInsetBottom) {
        this.windowInsetBottom = windowInsetBottom;
    }

    @Override
    public Integer getDisplayCutoutTop() {
        return displayCutoutTop;
    }

    @Override
    public void setDisplayCutoutTop(Integer displayCutoutTop) {
        this.displayCutoutTop = displayCutoutTop;
    }

    /**
     * Lets the attached fragments lay themselves out for the current insets.
     */
    public void updateFragmentsWindowInsets() {
        for (BaseFragment fragment : getAttachedFragments()) {
            // Only fragments that have a view can lay it out.
            if (fragment.getView() != null) {
                fragment.updateWindowInsets();
            }
        }
    }

    public boolean isInMultiWindowModeSafe() {
        // isInMultiWindowMode exists from API 24; older devices report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
    }
    //endregion

    //region Presenter, context and settings
    @Override
    public PresenterInterface getPresenter() {
        return presenter;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ActivityLifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public ABTest getAbTest() {
        return App.getInjector().getAbTest();
    }

    public Config getConfig() {
        return App.getInjector().getConfig();
    }

    /**
     * True when the app was installed or updated and this screen, not the splash, is the first
     * one to start: the screen then finishes and the app starts again from its launcher screen.
     */
    public boolean isAppUpdatingAndNotSplash() {
        // The splash never takes this path. Otherwise the launcher screen starts in a new cleared
        // task and this one finishes, even when the package has no launch intent.
        if (this instanceof BaseSplashActivity || !App.getInjector().getModels().isAppUpdating()) {
            return false;
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
        return true;
    }

    /**
     * Overridden by the screens that show the "subscription extended" dialog.
     */
    public void showSubscriptionExtendedDialog() {
    }
    //endregion

    //region Clicks and touches
    /**
     * True when a click must be ignored: the screen is finishing, a screen move runs, touches are
     * off, or another click was handled in this same pass of the main loop.
     */
    public boolean checkClick() {
        return presenter.checkClick();
    }

    /**
     * What BasePresenter.checkClick() and checkClickForDialog() ask; a click that is not ignored
     * locks further clicks until the main loop has run.
     */
    public boolean isClickIgnored(boolean isForDialog) {
        // Dialog clicks skip the screen-move check, so a dialog's buttons work while a screen move
        // runs.
        if (isFinishing() || !isTouchesEnabled || isClickLocked
                || !isForDialog && presenter.isAnimatingScreenMove()) {
            return true;
        }
        // The lock is lifted by a message posted behind the current one: a second tap delivered
        // before the handler reaches it is ignored, and later ones are accepted again.
        isClickLocked = true;
        handler.post(unlockClickRunnable);
        return false;
    }

    /**
     * Touches are blocked while off, for example during an animation.
     */
    @Override
    public void enableTouches(boolean enabled) {
        isTouchesEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        if (!isTouchesEnabled) {
            // Returning true reports the event as handled, so no view receives it.
            return true;
        }
        List<BaseFragment> fragments = getAttachedFragments();
        // Fragments are asked top first; null means no opinion and the next is asked, and the
        // first non-null answer is returned. Without one, the normal dispatch runs.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Boolean result = fragments.get(i).onDispatchTouchEvent(event);
            if (result != null) {
                return result;
            }
        }
        return super.dispatchTouchEvent(event);
    }
    //endregion

    //region Snackbars
    public Snackbar getSnackbar() {
        return snackbar;
    }

    public void showSnackBar(@StringRes int text) {
        showSnackBar(getString(text));
    }

    public void showSnackBar(CharSequence text) {
        // A plain long snackbar with no action.
        showSnackbar(Snackbar.make(getSnackbarView(), text, Snackbar.LENGTH_LONG));
    }

    public void showErrorSnackBarWithRetryOnNetworkError(RequestError error, View.OnClickListener onRetryClickListener) {
        showErrorSnackBarWithRetryOnNetworkError(error, true, onRetryClickListener);
    }

    /**
     * Shows the error; a network error gets a Retry action, which stays until tapped when
     * indefinite.
     */
    public void showErrorSnackBarWithRetryOnNetworkError(RequestError error, boolean isIndefinite, View.OnClickListener onRetryClickListener) {
        // Only network errors get Retry; other errors show their text without an action, and
        // isIndefinite has no effect on them.
        if (error.isNetworkError()) {
            showErrorSnackBarWithRetry(error, isIndefinite, onRetryClickListener);
        } else {
            showSnackBar(error.toPrintableString());
        }
    }

    public void showErrorSnackBarWithRetry(RequestError error, boolean isIndefinite, View.OnClickListener onRetryClickListener) {
        showSnackbar(createSnackbarWithRetry(getSnackbarView(), error.toPrintableString(), isIndefinite, onRetryClickListener));
    }

    public void showSnackBarWithRetry(@StringRes int text, boolean isIndefinite, View.OnClickListener onRetryClickListener) {
        showSnackbar(createSnackbarWithRetry(getSnackbarView(), getString(text), isIndefinite, onRetryClickListener));
    }

    static Snackbar createSnackbarWithRetry(View view, CharSequence text, boolean isIndefinite, View.OnClickListener onRetryClickListener) {
        // LENGTH_INDEFINITE keeps it until it is dismissed; the Retry action is added only when a
        // listener is given.
        Snackbar snackbar = Snackbar.make(view, text, isIndefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        if (onRetryClickListener != null) {
            snackbar.setAction(R.string.common_retry, onRetryClickListener);
        }
        return snackbar;
    }

    private View getSnackbarView() {
        // Falls back to the window's content view when the activity has no content view.
        return viewContent != null ? viewContent : getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private void showSnackbar(Snackbar newSnackbar) {
        // Any shown snackbar is dismissed first, so one shows at a time and the field always names
        // the latest.
        dismissSnackbar();
        snackbar = newSnackbar;
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onShown(Snackbar transientBottomBar) {
                onSnackbarShown(transientBottomBar);
            }

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // Only the current snackbar clears the field, so a replaced one that finishes late
                // leaves the newer one in place; onSnackbarDismissed runs for every snackbar
                // either way.
                if (snackbar == transientBottomBar) {
                    if (event != DISMISS_EVENT_MANUAL) {
                        onSnackbarDismissionStarted();
                    }
                    snackbar = null;
                }
                onSnackbarDismissed(transientBottomBar, event);
            }
        });
        snackbar.show();
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            onSnackbarDismissionStarted();
            // Cleared before dismiss, so the callback's check finds it no longer current and
            // neither clears the field nor reports the dismissal start again.
            Snackbar current = snackbar;
            snackbar = null;
            current.dismiss();
        }
    }

    protected void onSnackbarShown(Snackbar snackbar) {
    }

    protected void onSnackbarDismissed(Snackbar snackbar, int event) {
    }

    protected void onSnackbarDismissionStarted() {
    }
    //endregion

    //region Dialogs
    @Override
    public int getDialogCount() {
        // Drops dialogs that stopped showing without the dismiss listener having removed them,
        // then counts the rest.
        Iterator<Dialog> iterator = dialogs.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isShowing()) {
                iterator.remove();
            }
        }
        return dialogs.size();
    }

    @Override
    public boolean isDialogShowing() {
        return getDialogCount() > 0;
    }

    @Override
    public void hideDialogs() {
        // Iterates a copy, because each dismiss listener removes its dialog from the list.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    /**
     * A dialog box centred over the dimmed screen; a tap beside it cancels it when cancelable.
     */
    @Override
    public Dialog showDialogApp(int layout, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        AppDialog dialog = new AppDialog(this, R.style.Theme_MaterialComponents_Light_NoActionBar, false);
        DialogLayout dialogLayout = new DialogLayout(dialog.getContext());
        dialogLayout.init(layout);
        // The dialog box itself is clickable so taps on it stop there; only taps on the
        // surrounding layout reach the cancel listener.
        dialogLayout.getChildAt(0).setClickable(true);
        dialogLayout.setOnClickListener(view -> {
            if (cancelable) {
                dialog.cancel();
            }
        });
        dialog.setContentView(dialogLayout);
        // setCancelable also governs the back key, matching the outside tap.
        dialog.setCancelable(cancelable);
        prepareWindow(dialog, true);
        return showDialog(dialog, onDismissListener);
    }

    /**
     * A dialog over the whole screen, its layout drawing its own background.
     */
    @Override
    public Dialog showFullScreenDialog(int layout, DialogInterface.OnDismissListener onDismissListener) {
        return showFullScreenDialog(layout, null, onDismissListener);
    }

    @Override
    public Dialog showFullScreenDialog(int layout, AppDialog.InsetsListener insetsListener, DialogInterface.OnDismissListener onDismissListener) {
        AppDialog dialog = new AppDialog(this, R.style.Theme_MaterialComponents_Light_NoActionBar, true);
        dialog.setInsetsListener(insetsListener);
        dialog.setContentView(layout);
        prepareWindow(dialog, false);
        return showDialog(dialog, onDismissListener);
    }

    @Override
    public Dialog showBottomSheetDialog(int layout, DialogInterface.OnDismissListener onDismissListener) {
        // A bottom sheet keeps its own window setup; prepareWindow is not applied.
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(layout);
        return showDialog(dialog, onDismissListener);
    }

    private static void prepareWindow(Dialog dialog, boolean isDimmed) {
        // The window gets a transparent background and the full screen size so the layout draws
        // all it shows; only dialog boxes dim what lies behind, at half strength.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (isDimmed) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setDimAmount(0.5f);
            }
        }
    }

    private Dialog showDialog(Dialog dialog, DialogInterface.OnDismissListener onDismissListener) {
        // The wrapper drops the dialog from the list before the caller's listener runs.
        dialog.setOnDismissListener(dialogInterface -> {
            dialogs.remove(dialog);
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialogInterface);
            }
        });
        // Tracked before show so getDialogCount counts it; presenters are told only after show.
        dialogs.add(dialog);
        dialog.show();
        // The activity's presenter hears of it only when it extends BasePresenter; attached
        // fragments with a presenter are told in stack order.
        if (presenter instanceof BasePresenter) {
            ((BasePresenter) presenter).onDialogShown();
        }
        for (BaseFragment fragment : getAttachedFragments()) {
            if (fragment.isPresenterSet()) {
                fragment.onDialogShown();
            }
        }
        return dialog;
    }
    //endregion

    //region Fragment stacks
    private void restoreFragmentStacks(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Each tag is looked up in the fragment manager; tags with no fragment, or with one that
        // is not a BaseFragment, are skipped, so a restored stack can be shorter than the saved
        // one.
        Bundle stacks = savedInstanceState.getBundle(STATE_FRAGMENT_STACKS);
        if (stacks != null) {
            for (String stackTag : stacks.keySet()) {
                Deque<BaseFragment> stack = new ArrayDeque<>();
                ArrayList<String> tags = stacks.getStringArrayList(stackTag);
                if (tags != null) {
                    for (String tag : tags) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                        if (fragment instanceof BaseFragment) {
                            stack.add((BaseFragment) fragment);
                        }
                    }
                }
                fragmentStacks.put(stackTag, stack);
            }
        }
        String current = savedInstanceState.getString(STATE_CURRENT_FRAGMENT_STACK);
        // Missing values give the default stack "" and a sequence of 0.
        currentFragmentStackTag = current != null ? current : "";
        fragmentSequence = savedInstanceState.getInt(STATE_FRAGMENT_SEQUENCE);
    }

    /**
     * The fragment's own tag (such as "product"), as given to addFragment or replaceFragment.
     */
    static String getFragmentTag(Fragment fragment) {
        String tag = fragment.getTag();
        if (tag == null) {
            return null;
        }
        // For "store\nproduct\n7" the parts are store, product and 7, giving product; on the
        // default stack "\nproduct\n7" splits into an empty part, product and 7, still giving
        // product. A tag without the separator comes back whole.
        String[] parts = tag.split(TAG_SEPARATOR);
        return parts.length > 1 ? parts[1] : tag;
    }

    private Deque<BaseFragment> getFragmentStack(String stackTag) {
        Deque<BaseFragment> stack = fragmentStacks.get(stackTag);
        // Creates and stores an empty stack on first use, so the stack getters never return null.
        if (stack == null) {
            stack = new ArrayDeque<>();
            fragmentStacks.put(stackTag, stack);
        }
        return stack;
    }

    /**
     * Makes the named stack current: the fragments showing in the previous stack are detached and
     * those that showed in this one are attached again. The root tags that callers name with it
     * ("store"; "catalog", "category") need no handling here.
     */
    public void setFragmentStack(String stackTag, String... rootTags) {
        // Naming the current stack again only makes sure it exists; nothing is detached or
        // attached.
        if (stackTag.equals(currentFragmentStackTag)) {
            getFragmentStack(stackTag);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // getAttachedFragments reads the current stack, so this loop sees the old stack and, after
        // the tag changes, the next one sees the new stack. The attached marks stay as they were,
        // so each stack shows again what showed when it was left.
        for (BaseFragment fragment : getAttachedFragments()) {
            fragment.onViewBeforeDetached();
            transaction.detach(fragment);
        }
        currentFragmentStackTag = stackTag;
        for (BaseFragment fragment : getAttachedFragments()) {
            transaction.attach(fragment);
        }
        // commitAllowingStateLoss commits even after the state was saved, in which case the change
        // is not kept across recreation.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Makes the named stack current and removes every fragment above its root.
     */
    public void setFragmentStackRemoveUntilRoot(String stackTag, String rootTag) {
        setFragmentStack(stackTag, rootTag);
        Deque<BaseFragment> stack = getFragmentStack(stackTag);
        // For [catalog, category, product] it removes product, then category; catalog, if a
        // replace had detached it, is attached again below.
        while (stack.size() > 1) {
            removeFragment(stack.peekLast());
        }
        BaseFragment root = stack.peekFirst();
        if (root != null && root.isMarkedAsDetached()) {
            attachFragment(root);
        }
    }

    @Override
    public String getCurrentFragmentStackTag() {
        return currentFragmentStackTag;
    }

    @Override
    public Deque<BaseFragment> getCurrentFragmentStack() {
        return getFragmentStack(currentFragmentStackTag);
    }

    public boolean isCurrentFragmentStackEmpty() {
        return getCurrentFragmentStack().isEmpty();
    }

    @Override
    public BaseFragment getTopFragmentOnCurrentStack() {
        return getCurrentFragmentStack().peekLast();
    }

    /**
     * The fragments of the current stack that show (created, with their presenter), bottom first.
     */
    @Override
    public List<BaseFragment> getAttachedFragments() {
        List<BaseFragment> fragments = new ArrayList<>();
        for (BaseFragment fragment : getCurrentFragmentStack()) {
            // Fragments marked detached or removed are left out, and so are those whose presenter
            // is not yet set.
            if (!fragment.isMarkedAsDetached() && !fragment.isMarkedAsRemoved() && fragment.isPresenterSet()) {
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    @Override
    public List<BaseFragment> getAllFragments() {
        List<BaseFragment> fragments = new ArrayList<>();
        for (Deque<BaseFragment> stack : fragmentStacks.values()) {
            // Stacks in the order the map keeps, each bottom first.
            fragments.addAll(stack);
        }
        return fragments;
    }

    @Override
    public BaseFragment findFragmentByTagInCurrentStackNullable(String name) {
        // Walks from the top, so with repeated tags the topmost match wins.
        Iterator<BaseFragment> iterator = getCurrentFragmentStack().descendingIterator();
        while (iterator.hasNext()) {
            BaseFragment fragment = iterator.next();
            if (name.equals(fragment.getFragmentTag())) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public BaseFragment findFragmentByTagInCurrentStack(String name) {
        BaseFragment fragment = findFragmentByTagInCurrentStackNullable(name);
        if (fragment == null) {
            throw new IllegalStateException("No fragment " + name + " in stack " + currentFragmentStackTag);
        }
        return fragment;
    }

    /**
     * Looks in every stack, the current one first.
     */
    @Override
    public BaseFragment findFragmentByTag(String tag) {
        // The current stack is searched first; the full search that follows includes it again.
        BaseFragment fragment = findFragmentByTagInCurrentStackNullable(tag);
        if (fragment != null) {
            return fragment;
        }
        for (BaseFragment item : getAllFragments()) {
            if (tag.equals(item.getFragmentTag())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Puts the fragment on top of the stack over the showing ones, which stay attached.
     */
    @Override
    public void addFragment(BaseFragment baseFragment, String tag, String stackTag, int containerId, boolean addToBackStack) {
        addFragment(baseFragment, tag, stackTag, containerId, addToBackStack, false);
    }

    /**
     * Puts the fragment on top of the stack in place of the showing ones, which are detached and
     * come back when it is popped. The fragments below stay in the stack whatever addToBackStack says
     * (the FragmentManager's back stack, which these stacks stand in for).
     */
    @Override
    public void replaceFragment(BaseFragment baseFragment, String tag, String stackTag, int containerId, boolean addToBackStack) {
        addFragment(baseFragment, tag, stackTag, containerId, addToBackStack, true);
    }

    private void addFragment(BaseFragment baseFragment, String tag, String stackTag, int containerId, boolean addToBackStack, boolean isReplace) {
        Deque<BaseFragment> stack = getFragmentStack(stackTag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isReplace) {
            // Only fragments not yet detached are marked and detached, each marked before
            // onViewBeforeDetached.
            for (BaseFragment fragment : stack) {
                if (!fragment.isMarkedAsDetached()) {
                    fragment.markAsDetached();
                    fragment.onViewBeforeDetached();
                    transaction.detach(fragment);
                }
            }
        }
        stack.addLast(baseFragment);
        baseFragment.markAsAttached();
        // For stackTag "store", tag "product" and a sequence of 7 the manager tag is
        // "store\nproduct\n7", and the next added fragment takes 8.
        transaction.add(containerId, baseFragment, stackTag + TAG_SEPARATOR + tag + TAG_SEPARATOR + (fragmentSequence++));
        // A fragment for another stack is added and detached in the same transaction yet stays
        // marked attached, so it shows once setFragmentStack makes its stack current.
        if (!stackTag.equals(currentFragmentStackTag)) {
            transaction.detach(baseFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the current stack with the given fragments, the first at the bottom; only the top
     * one shows.
     */
    @Override
    public void replaceFragments(Deque<Pair<BaseFragment, String>> fragments, int containerId) {
        Deque<BaseFragment> stack = getCurrentFragmentStack();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment of the current stack is marked removed and removed; the other stacks are
        // untouched.
        for (BaseFragment fragment : stack) {
            fragment.markAsRemoved();
            transaction.remove(fragment);
        }
        stack.clear();
        int index = 0;
        for (Pair<BaseFragment, String> pair : fragments) {
            stack.addLast(pair.first);
            pair.first.markAsAttached();
            transaction.add(containerId, pair.first, currentFragmentStackTag + TAG_SEPARATOR + pair.second + TAG_SEPARATOR + (fragmentSequence++));
            // All but the last pair are marked and transacted as detached: with three pairs the
            // first two wait beneath and the third shows. An empty deque leaves the stack empty.
            if (++index < fragments.size()) {
                pair.first.markAsDetached();
                transaction.detach(pair.first);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Takes the fragment off its stack and out of the screen.
     */
    @Override
    public void removeFragment(BaseFragment baseFragment) {
        // Taken off whichever stack holds it; the transaction only runs while the fragment manager
        // still has it added.
        for (Deque<BaseFragment> stack : fragmentStacks.values()) {
            stack.remove(baseFragment);
        }
        baseFragment.markAsRemoved();
        if (baseFragment.isAdded()) {
            baseFragment.onViewBeforeDetached();
            getSupportFragmentManager().beginTransaction().remove(baseFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows a fragment of its stack again; its enter listener runs once its view is laid out.
     */
    @Override
    public void attachFragment(BaseFragment baseFragment) {
        // Marked before the commit, so getAttachedFragments lists it at once, while the
        // transaction itself runs later.
        baseFragment.markAsAttached();
        getSupportFragmentManager().beginTransaction().attach(baseFragment).commitAllowingStateLoss();
    }

    /**
     * Hides a fragment while keeping it on its stack.
     */
    @Override
    public void detachFragment(BaseFragment baseFragment) {
        baseFragment.markAsDetached();
        // onViewBeforeDetached runs only when there is a view to detach.
        if (baseFragment.getView() != null) {
            baseFragment.onViewBeforeDetached();
        }
        getSupportFragmentManager().beginTransaction().detach(baseFragment).commitAllowingStateLoss();
    }

    @Override
    public void detachFragmentsFromCurrentStack() {
        // getAttachedFragments returns a new list, so detaching inside the loop does not disturb
        // it.
        for (BaseFragment fragment : getAttachedFragments()) {
            detachFragment(fragment);
        }
    }

    /**
     * Removes the top fragment of the current stack and shows the one beneath it again.
     */
    @Override
    public void popFragmentFromStack(boolean animate) {
        Deque<BaseFragment> stack = getCurrentFragmentStack();
        BaseFragment top = stack.peekLast();
        // An empty stack makes this do nothing.
        if (top == null) {
            return;
        }
        stack.pollLast();
        top.markAsRemoved();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        }
        top.onViewBeforeDetached();
        transaction.remove(top);
        BaseFragment newTop = stack.peekLast();
        // The fragment beneath is attached again only when a replace had detached it; after an add
        // it stayed attached. Popping [A, B] after replaceFragment(B) removes B and attaches A.
        if (newTop != null && newTop.isMarkedAsDetached()) {
            newTop.markAsAttached();
            transaction.attach(newTop);
        }
        transaction.commitAllowingStateLoss();
    }
    //endregion
}
