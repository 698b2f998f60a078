/*
 * Shows a progress drawable that runs a looping animation only while the view is attached and
 * visible. The animation restarts each time the view is attached or made visible, and it stops on
 * detach or when the view is hidden.
 */
package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import me.ralverex.ralverex.R;

public class ProgressView extends FrameLayout
{

    private Animation anim;

    public ProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        this.setBackgroundResource(R.drawable.progress);
        anim = AnimationUtils.loadAnimation(getContext(), R.anim.progress);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Clearing first restarts the animation from its beginning instead of leaving an old run
        // in place.
        clearAnimation();
        if (getVisibility() == View.VISIBLE)
        {
            startAnimation(anim);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // Any visibility other than VISIBLE leaves the animation cleared, so a hidden view does
        // not keep animating.
        clearAnimation();
        if (visibility == View.VISIBLE)
        {
            startAnimation(anim);
        }
    }

}
