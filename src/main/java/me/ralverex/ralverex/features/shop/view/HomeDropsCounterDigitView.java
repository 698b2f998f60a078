/*
 * Draws one number centred in a fixed 14×22 dp view with an 8 dp rounded outline. setDigit stores
 * the value and invalidates only when it differs. onLayout recomputes the text baseline when the
 * bounds change, and onDraw paints the number at the horizontal centre on that baseline.
 */
package me.ralverex.ralverex.features.shop.view;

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

public class HomeDropsCounterDigitView extends BaseView {
  /**
   * Starts at -1, so the first setDigit call with any digit from 0 to 9 always triggers a redraw.
   */
  private int digit = -1;
  /**
   * The baseline y for drawText, valid only after the first layout that changes the bounds.
   */
  private float textTop;
  private Paint paintDigit;

  public HomeDropsCounterDigitView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  private void init() {
    setSize(CommonUtils.dpToPx(getContext(), 14), CommonUtils.dpToPx(getContext(), 22));

    paintDigit = new Paint();
    paintDigit.setAntiAlias(true);
    paintDigit.setColor(ContextCompat.getColor(getContext(), R.color.black_87per));
    paintDigit.setTypeface(SpannedStringBuilder.Companion.getInterMediumTypeface());
    paintDigit.setTextSize(CommonUtils.dpToPx(getContext(), 14));
    // With CENTER alignment, the x passed to drawText is the middle of the text, not its left
    // edge.
    paintDigit.setTextAlign(Paint.Align.CENTER);

    setOutlineProvider(new ViewOutlineProvider() {
      @Override public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), CommonUtils.dpToPx(getContext(), 8));
        // The outline alpha scales the strength of the shadow cast from this rounded shape to
        // half.
        outline.setAlpha(0.5f);
      }
    });
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Unchanged bounds keep the previously computed baseline.
    if (!changed)
      return;

    // Centres the line box vertically, then drops to the baseline by subtracting ascent, which is
    // negative. For example, a height of 44 px, a line height of 20 px and an ascent of -16 give
    // 12 + 16 = 28.
    textTop = ((getHeight() - TextDimensionsUtils.getTextLineHeight(paintDigit)) / 2f) - paintDigit.ascent();
  }

  void setDigit(int digit) {
    // Skipping equal values avoids redrawing when the counter sets the same digit again.
    if (this.digit == digit)
      return;

    this.digit = digit;

    invalidate();
  }

  @Override public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // getWidth() / 2 is integer division, so a width of 29 px gives an x of 14.
    canvas.drawText(Integer.toString(digit), getWidth() / 2, textTop, paintDigit);
  }
}
