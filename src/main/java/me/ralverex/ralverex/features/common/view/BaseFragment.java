package me.ralverex.ralverex.features.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.model.Config;
import me.ralverex.ralverex.features.common.model.dto.ABTest;
import me.ralverex.ralverex.features.common.model.utils.RequestError;
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter;
import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface;

/**
 * Base of every fragment of the fragment stacks. It creates the presenter (createPresenter()),
 * inflates the view through the two-argument onCreateView, binds the committed *_ViewBinding,
 * fades its content against the progress, and tells the presenter when its view is attached to
 * or detached from its stack. BaseActivity keeps the stacks; a fragment is marked detached or
 * removed as soon as it leaves, before its slide-out ends.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Runs once, when the fragment's view has been laid out after it was added or attached.
     */
    public interface OnEnterListener {
        void onEnter();
    }

    private static final long CONTENT_FADE_DURATION = 200;

    /**
     * The activity of the stacks; a field, since Fragment.getActivity() is final.
     */
    protected BaseActivity activity;
    protected View viewContent;
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected View viewNavigationBarDummy;
    /**
     * The layout's scroll view (id scroll), if it has one.
     */
    protected View scroll;

    private FragmentPresenterInterface presenter;
    private Unbinder unbinder;
    private OnEnterListener onEnterListener;
    private ValueAnimator viewContentAnimator;
    private boolean isContentShown = true;
    private boolean isMarkedAsDetached;
    private boolean isMarkedAsRemoved;
    private boolean isViewAttached;
    private Snackbar snackbar;
    private final List<Runnable> afterLifecycleLaunched = new ArrayList<>();
    // The window's observer may keep it after the view is gone: only a bound view of a fragment
    // still on its stack is laid out (a removed one's presenter may read what its stack no longer holds).
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = () -> { if (unbinder != null && !isMarkedAsRemoved) onLayout(); };
    private final View.OnAttachStateChangeListener onAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            v.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    };

    protected abstract FragmentPresenterInterface createPresenter();

    /**
     * Inflates the fragment's layout into the container without attaching it, and returns it.
     */
    protected abstract ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container);

    //region Lifecycle
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.onAttachFragment(this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = onCreateView(inflater, container);
        unbinder = ButterKnife.bind(this, view);
        viewContent = getViewContentId() != 0 ? view.findViewById(getViewContentId()) : view;
        if (viewContent == null) {
            viewContent = view;
        }
        appBarLayout = findView(view, AppBarLayout.class);
        toolbar = findView(view, Toolbar.class);
        viewNavigationBarDummy = view.findViewById(R.id.view_navigation_bar_dummy);
        scroll = view.findViewById(R.id.scroll);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewBound(savedInstanceState); // after onCreateView, so that getView() is set
        if (presenter.isContentViewHiddenInitial()) {
            viewContent.setVisibility(View.GONE);
            viewContent.setAlpha(0f);
            isContentShown = false;
        } else {
            isContentShown = true;
        }
        view.addOnAttachStateChangeListener(onAttachStateChangeListener);
        if (view.isAttachedToWindow()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                OnEnterListener listener = onEnterListener;
                onEnterListener = null;
                if (listener != null) {
                    listener.onEnter();
                }
                return true;
            }
        });
        presenter.onViewCreationFinished(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The fragment's views got back their saved state.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isViewAttached) {
            isViewAttached = true;
            setUpToolbar();
            updateWindowInsets();
            onViewAttached();
            presenter.onViewAttached();
        }
        presenter.onStart();
        presenter.updateContentAndProgressVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        presenter.getAnalytics().screenOpened(this, getAnalyticsScreenAttributes());
        for (Runnable runnable : new ArrayList<>(afterLifecycleLaunched)) {
            afterLifecycleLaunched.remove(runnable);
            runnable.run();
        }
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (isViewAttached) {
            isViewAttached = false;
            presenter.onViewDetached();
            onViewDetached();
        }
        if (viewContentAnimator != null) {
            viewContentAnimator.cancel();
            viewContentAnimator = null;
        }
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        if (getView() != null) {
            getView().removeOnAttachStateChangeListener(onAttachStateChangeListener);
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (isMarkedAsRemoved || isRemoving() || activity.isFinishing()) {
            presenter.onFinishing();
        }
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    /**
     * The views are bound; the subclass sets them up here.
     */
    protected void onViewBound(Bundle savedInstanceState) {
    }

    /**
     * The fragment's view shows in its stack again.
     */
    public void onViewAttached() {
    }

    /**
     * The fragment's view is gone: the fragment was detached from its stack or removed.
     */
    public void onViewDetached() {
    }

    /**
     * The fragment is about to be detached or removed, its view still there.
     */
    public void onViewBeforeDetached() {
    }

    /**
     * Called after each layout pass of the fragment's view.
     */
    public void onLayout() {
    }

    /**
     * The slide that brought this fragment in has ended.
     */
    public void onAnimatingScreenMoveEnd() {
    }

    /**
     * Lays the views out for the activity's window insets; called when they arrive and when the
     * view attaches.
     */
    public void updateWindowInsets() {
        if (getEnableAppBarLayoutTopMargin() && appBarLayout != null && appBarLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
            int top = activity.getWindowInsetTop() != null ? activity.getWindowInsetTop() : 0;
            if (params.topMargin != top) {
                params.topMargin = top;
                appBarLayout.requestLayout();
            }
        }
    }

    /**
     * Whether updateWindowInsets puts the app bar below the status bar.
     */
    protected boolean getEnableAppBarLayoutTopMargin() {
        return false;
    }

    /**
     * Runs the block now if fragment transactions are allowed, else when the fragment resumes.
     */
    public void callAfterLifecycleLaunched(Runnable runnable) {
        if (isResumed() && !getParentFragmentManager().isStateSaved()) {
            runnable.run();
        } else {
            afterLifecycleLaunched.add(runnable);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getAnalyticsScreenAttributes() {
        return presenter instanceof BaseFragmentPresenter ? (Map<String, Object>) ((BaseFragmentPresenter) presenter).getAnalyticsScreenAttributes() : null;
    }

    void onDialogShown() {
        presenter.onDialogShown();
    }
    //endregion

    //region Presenter and views
    public FragmentPresenterInterface getPresenter() {
        return presenter;
    }

    public boolean isPresenterSet() {
        return presenter != null;
    }

    /**
     * The fragment's own tag in its stack, such as "product".
     */
    public String getFragmentTag() {
        return BaseActivity.getFragmentTag(this);
    }

    /**
     * The id of the view that fades between content and progress; the root when 0.
     */
    protected int getViewContentId() {
        return 0;
    }

    /**
     * Non-null while the view exists, which is when the callers ask.
     */
    @NonNull
    @Override
    public View getView() {
        return super.getView();
    }

    @NonNull
    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * The scroll view (id scroll) to reset when the fragment slides out, if the layout has one.
     */
    public View getScrollNullable() {
        return super.getView() != null ? scroll : null;
    }

    public ABTest getAbTest() {
        return App.getInjector().getAbTest();
    }

    public Config getConfig() {
        return App.getInjector().getConfig();
    }

    public boolean isNoContentView() {
        return viewContent == null;
    }

    public void setTitle(@StringRes int titleRes) {
        if (toolbar != null) {
            toolbar.setTitle(titleRes);
        }
    }

    private void setUpToolbar() {
        if (toolbar != null && presenter.isToolbarAsActionBarEnabled()) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBarRequired().setDisplayHomeAsUpEnabled(presenter.isToolbarHomeAsUpEnabled());
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Whether the views save their state (typed text, selections) for recreation.
     */
    public void setViewStateSaveEnabled(boolean viewStateSaveEnabled) {
        View view = super.getView();
        if (view != null) {
            view.setSaveFromParentEnabled(viewStateSaveEnabled);
        }
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T child = findView(group.getChildAt(i), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
    //endregion

    //region Content and progress
    /**
     * Fades the content in or out; a hidden content ends GONE.
     */
    public void setContentVisibility(boolean visible) {
        if (viewContent == null || isContentShown == visible) {
            return;
        }
        isContentShown = visible;
        if (viewContentAnimator != null) {
            viewContentAnimator.cancel();
        }
        viewContent.setVisibility(View.VISIBLE);
        viewContentAnimator = ValueAnimator.ofFloat(viewContent.getAlpha(), visible ? 1f : 0f);
        viewContentAnimator.setDuration(CONTENT_FADE_DURATION);
        viewContentAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            viewContent.setAlpha(alpha);
            onContentVisibilityChanged(visible && alpha == 1f, alpha);
            if (!visible && alpha == 0f) {
                viewContent.setVisibility(View.GONE);
            }
        });
        viewContentAnimator.start();
    }

    /**
     * Called on each step of the content fade; visible is true once the content is fully shown.
     */
    protected void onContentVisibilityChanged(boolean visible, float alpha) {
    }

    /**
     * The activity's loading progress, shown for the fragment on top of the current stack.
     */
    public void setInitialProgressVisibility(boolean visible) {
        if (activity != null && activity.getTopFragmentOnCurrentStack() == this) {
            activity.setInitialProgressVisibility(visible);
        }
    }
    //endregion

    //region Clicks and touches
    /**
     * True when the click must be ignored.
     */
    public boolean checkClick() {
        return presenter.checkClick();
    }

    public boolean checkClickForDialog() {
        return presenter.checkClickForDialog();
    }

    /**
     * Touch routing from the activity: a non-null result is what the activity returns, null lets
     * the touch go on.
     */
    public Boolean onDispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchEvent(ev) ? Boolean.TRUE : null;
    }

    /**
     * True consumes the touch.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
    //endregion

    //region Stacks
    /**
     * Sets the listener that runs once the view is next laid out after an add or attach; the
     * screen-move slides start in it.
     */
    public void setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
    }

    public void markAsRemoved() {
        isMarkedAsRemoved = true;
    }

    public void markAsDetached() {
        isMarkedAsDetached = true;
    }

    void markAsAttached() {
        isMarkedAsDetached = false;
    }

    public boolean isMarkedAsDetached() {
        return isMarkedAsDetached;
    }

    public boolean isMarkedAsRemoved() {
        return isMarkedAsRemoved;
    }

    public boolean isRemovedOrDetached() {
        return isMarkedAsRemoved || isMarkedAsDetached;
    }
    //endregion

    //region Snackbars
    public void showSnackBar(@StringRes int text) {
        showSnackbar(Snackbar.make(getSnackbarView(), text, Snackbar.LENGTH_LONG));
    }

    public void showSnackBar(CharSequence text) {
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
        if (error.isNetworkError()) {
            showErrorSnackBarWithRetry(error, isIndefinite, onRetryClickListener);
        } else {
            showSnackBar(error.toPrintableString());
        }
    }

    public void showErrorSnackBarWithRetry(RequestError error, boolean isIndefinite, View.OnClickListener onRetryClickListener) {
        showSnackbar(BaseActivity.createSnackbarWithRetry(getSnackbarView(), error.toPrintableString(), isIndefinite, onRetryClickListener));
    }

    public void showSnackBarWithRetry(@StringRes int text, boolean isIndefinite, View.OnClickListener onRetryClickListener) {
        showSnackbar(BaseActivity.createSnackbarWithRetry(getSnackbarView(), getString(text), isIndefinite, onRetryClickListener));
    }

    private View getSnackbarView() {
        View view = super.getView();
        return view != null ? view : activity.getViewContentParent();
    }

    private void showSnackbar(Snackbar newSnackbar) {
        dismissSnackbar();
        snackbar = newSnackbar;
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onShown(Snackbar transientBottomBar) {
                onSnackbarShown(transientBottomBar);
            }

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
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
            Snackbar current = snackbar;
            snackbar = null;
            current.dismiss();
        }
    }

    /**
     * Whether a snackbar lifts the bottom of the scroll view (id scroll) by its height.
     */
    public boolean isSnackbarScrollHeightChangeEnabled() {
        return true;
    }

    protected void onSnackbarShown(Snackbar snackbar) {
        View scroll = getScrollNullable();
        if (isSnackbarScrollHeightChangeEnabled() && scroll != null) {
            scroll.setPadding(scroll.getPaddingLeft(), scroll.getPaddingTop(), scroll.getPaddingRight(), snackbar.getView().getHeight());
        }
    }

    protected void onSnackbarDismissed(Snackbar snackbar, int event) {
    }

    protected void onSnackbarDismissionStarted() {
        View scroll = getScrollNullable();
        if (isSnackbarScrollHeightChangeEnabled() && scroll != null) {
            scroll.setPadding(scroll.getPaddingLeft(), scroll.getPaddingTop(), scroll.getPaddingRight(), 0);
        }
    }
    //endregion
}
