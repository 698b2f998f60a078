/*
 * Draws one countdown digit centred in a fixed 30 by 47 dp view, with a rounded, half-transparent
 * outline used for its shadow. setDigit redraws only when the value changes, and the vertical text
 * position is computed during layout.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.core.content.ContextCompat;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.BaseView;
import me.ralverex.ralverex.features.common.view.utils.TextDimensionsUtils;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.utils.CommonUtils;

public class CounterDigitView extends BaseView {
    /**
     * Starts at -1 so that the first setDigit call with any digit from 0 to 9 triggers a redraw.
     */
    private int digit = -1;
    private Paint paintDigit;
    private float textTop;

    public CounterDigitView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setSize(CommonUtils.dpToPx(getContext(), 30), CommonUtils.dpToPx(getContext(), 47));

        paintDigit = new Paint();
        paintDigit.setAntiAlias(true);
        paintDigit.setColor(ContextCompat.getColor(getContext(), R.color.black_87per));
        paintDigit.setTypeface(SpannedStringBuilder.Companion.getInterMediumTypeface());
        paintDigit.setTextSize(CommonUtils.dpToPx(getContext(), 28));
        paintDigit.setTextAlign(Paint.Align.CENTER);

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is inset 2 dp at the top and bottom and has an 8 dp corner radius.
                outline.setRoundRect(0, CommonUtils.dpToPx(getContext(),2), view.getWidth(), view.getHeight() - CommonUtils.dpToPx(getContext(),2), CommonUtils.dpToPx(getContext(),8));
                outline.setAlpha(0.5f);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // textTop depends only on the view height and the paint, so it is recomputed only when the
        // layout changed.
        if(!changed) {
            return;
        }

        // Centres the text line box vertically, then subtracts the ascent, which is negative, to
        // turn the top of the line into the baseline that drawText needs. For example, height 100,
        // line height 40 and ascent -30 give 30 + 30 = 60.
        textTop = (getHeight() - TextDimensionsUtils.getTextLineHeight(paintDigit)) / 2f - paintDigit.ascent();
    }

    void setDigit(int digit) {
        if(this.digit != digit) {
            this.digit = digit;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With CENTER alignment, the text is centred on this horizontal midpoint.
        canvas.drawText(Integer.toString(digit), getWidth() / 2, textTop, paintDigit);
    }
}
