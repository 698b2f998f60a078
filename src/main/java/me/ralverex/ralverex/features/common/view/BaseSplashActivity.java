package me.ralverex.ralverex.features.common.view;

/**
 * Base of the launcher screen: a BaseActivity that sets no layout (isNoContentView() is true) and
 * only routes on to the first real screen.
 */
public abstract class BaseSplashActivity extends BaseActivity {
    @Override
    protected boolean needClearFocusInOnCreate() {
        return false;
    }
}
