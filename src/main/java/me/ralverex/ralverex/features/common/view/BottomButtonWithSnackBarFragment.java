/*
 * Fragment counterpart of the bottom-button snackbar handling. It pads the first child of the
 * bound ScrollView so content stays clear of the bottom button. When a snackbar is shown or
 * dismissed, the padding follows the gap below the button's top; when dismissal starts, the
 * padding returns to the button's height.
 */
package me.ralverex.ralverex.features.common.view;

import android.view.View;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import me.ralverex.ralverex.R;

public abstract class BottomButtonWithSnackBarFragment extends BaseFragment {
    @BindView(R.id.coordinator)
    CoordinatorLayout viewCoordinator;
    @BindView(R.id.scroll)
    protected ScrollView scroll;
    @BindView(R.id.view_bottom_button)
    View viewBottomButton;

    private View viewScrollChild;

    /**
     * Changes only the bottom padding. viewScrollChild is taken from the bound scroll view
     * before each change.
     */
    private void setScrollChildBottomPadding(int padding) {
        // Needs the scroll view to have a child; it is fetched again on each call rather than
        // cached.
        viewScrollChild = scroll.getChildAt(0);
        viewScrollChild.setPadding(viewScrollChild.getPaddingLeft(), viewScrollChild.getPaddingTop(), viewScrollChild.getPaddingRight(), padding);
    }

    private void updateContentBottomPadding() {
        // For example, a coordinator 900 px tall with the button at y 760 gives a bottom padding
        // of 140.
        setScrollChildBottomPadding(viewCoordinator.getHeight() - (int) viewBottomButton.getY());
    }

    @Override
    protected void onSnackbarDismissionStarted() {
        // Applied as dismissal begins, before onSnackbarDismissed recomputes the padding from the
        // button's final position.
        setScrollChildBottomPadding(viewBottomButton.getHeight());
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
