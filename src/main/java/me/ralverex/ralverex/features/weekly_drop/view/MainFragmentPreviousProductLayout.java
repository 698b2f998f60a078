/*
 * Concrete layout that only forwards the inflation constructor to
 * MainFragmentPreviousCurrentProductLayoutOld and adds no behavior of its own.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.util.AttributeSet;

public class MainFragmentPreviousProductLayout extends MainFragmentPreviousCurrentProductLayoutOld {
    public MainFragmentPreviousProductLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
