package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the bottom-button screens' layouts.
 */
public class ScrollViewEx extends ScrollView {
    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
