/*
 * A check box that learns from its style attribute whether its button sits on the right, so it can
 * find that drawable among the compound drawables. It can set the checked state without playing
 * the transition, and it ignores the pressed state while not clickable.
 */
package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import me.ralverex.ralverex.R;

public class CheckBox extends AppCompatCheckBox {

    private boolean isRight;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    private void init(AttributeSet attrs){
        isRight = attrs.getStyleAttribute() == R.style.CheckBox_LightBg_Right;
    }

    public void setCheckedWithoutAnimation(boolean checked){
        setChecked(checked);
        // Compound drawables are ordered left, top, right, bottom, so index 2 is the right slot
        // and 0 the left; that slot must hold a LayerDrawable with at least two layers.
        LayerDrawable drawable = (LayerDrawable) getCompoundDrawables()[isRight ? 2 : 0];
        drawable.getDrawable(1).jumpToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        // Returning early skips the super call, so a press on a non-clickable box never refreshes
        // the drawable state.
        if(!isClickable()){
            for (int state : getDrawableState()) {
                //ignore the pressed state while not clickable
                if(state == android.R.attr.state_pressed) return;
            }
        }

        super.drawableStateChanged();
    }
}
