/*
 * Base activity that keeps scrolling content clear of a bottom button while a Snackbar comes and
 * goes, by setting the bottom padding of the scroll view's first child. When a snackbar is shown
 * or dismissed, the padding equals the distance from the button's top to the coordinator's bottom.
 * When dismissal starts, the padding drops back to the button's own height.
 */
package me.ralverex.ralverex.features.common.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import me.ralverex.ralverex.R;

public abstract class BottomButtonSetScrollPaddingWithSnackBarActivity extends BaseActivity {
    @BindView(R.id.coordinator)
    CoordinatorLayout viewCoordinator;
    @BindView(R.id.view_bottom_button)
    protected View viewBottomButton;

    private View viewScrollChild;

    private void updateContentBottomPadding() {
        // For example, a 1000 px coordinator with the button at y 820 gives 180 px of padding, and
        // with the button at y 760 it gives 240.
        setScrollChildBottomPadding(viewCoordinator.getHeight() - (int) viewBottomButton.getY());
    }

    @Override
    protected void onSnackbarDismissionStarted() {
        setScrollChildBottomPadding(viewBottomButton.getHeight());
    }

    /**
     * Keeps the other three paddings; viewScrollChild is taken from the scroll view before each
     * change.
     */
    private void setScrollChildBottomPadding(int padding) {
        // Needs R.id.scroll to be a ViewGroup with at least one child.
        viewScrollChild = ((ViewGroup) findViewById(R.id.scroll)).getChildAt(0);
        viewScrollChild.setPadding(viewScrollChild.getPaddingLeft(), viewScrollChild.getPaddingTop(), viewScrollChild.getPaddingRight(), padding);
    }

    @Override
    protected void onSnackbarDismissed(Snackbar snackbar, int event) {
        updateContentBottomPadding();
    }

    @Override
    protected void onSnackbarShown(Snackbar snackbar) {
        updateContentBottomPadding();
    }
}
