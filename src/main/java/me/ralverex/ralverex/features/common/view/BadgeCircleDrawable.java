/*
 * Draws the badge_circle resource centred inside its own bounds. setDiameter sets the size and
 * setColor sets the fill colour. The inner drawable keeps its own square bounds, and draw shifts
 * the canvas so that square sits in the middle of whatever bounds this drawable is given.
 */
package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import me.ralverex.ralverex.R;

public class BadgeCircleDrawable extends Drawable {
    private final Drawable drawable;
    private final Context context;

    public BadgeCircleDrawable(Context context) {
        this.context = context;
        drawable = ContextCompat.getDrawable(context, R.drawable.badge_circle);
    }
    public void setColor(int colorId) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable.mutate()).setColor(ContextCompat.getColor(context, colorId));
            invalidateSelf();
        }
    }

    public void setDiameter(int diameter) {
        drawable.setBounds(0, 0, diameter, diameter);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Centres with integer division. For example, 40x40 bounds and a diameter of 24 translate
        // by (8, 8), and an odd gap such as 41 - 24 rounds down to 8.
        canvas.translate((getBounds().width() - drawable.getBounds().width()) / 2, (getBounds().height() - drawable.getBounds().height()) / 2);
        drawable.draw(canvas);
        canvas.restore();
    }
}
