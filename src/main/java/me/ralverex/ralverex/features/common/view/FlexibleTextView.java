/*
 * Lays out and draws text, with an optional icon left of the first line, as a plain View whose
 * size comes from measureLayout rather than from a TextView. A parent can call measureLayout with
 * a width, a height and a line limit and read the MeasureResult to decide what to do. onMeasure
 * calls it with the spec sizes and forces the layout. Each setter drops the cached StaticLayout
 * through onStyleChanged, and onDraw draws nothing until the next measureLayout builds one.
 */
package me.ralverex.ralverex.features.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.utils.CommonUtils;

/**
 * A text view that its parent layout measures with measureLayout: it tells whether the text fits
 * in the space offered and how many lines would, and only takes the size when the text fits or
 * the layout is forced, cutting it to the lines available with the ellipsis.
 */
public class FlexibleTextView extends View {
    /**
     * What a measureLayout call found.
     */
    public static class MeasureResult {
        /**
         * True when every line of the full layout fit within both the height and the line limit.
         */
        private final boolean isEnoughSpace;
        private final boolean isTextMeasured;
        /**
         * Lines that fit, counted before any forced cut; it can be 0 even when a one-line layout
         * was forced.
         */
        private final int linesCountAvailable;

        MeasureResult(boolean isEnoughSpace, boolean isTextMeasured, int linesCountAvailable) {
            this.isEnoughSpace = isEnoughSpace;
            this.isTextMeasured = isTextMeasured;
            this.linesCountAvailable = linesCountAvailable;
        }

        /**
         * Whether the whole text fits.
         */
        public boolean isEnoughSpace() {
            return isEnoughSpace;
        }

        /**
         * Whether the view took the measured size (the text fits, or the layout was forced).
         */
        public boolean isTextMeasured() {
            return isTextMeasured;
        }

        /**
         * How many lines fit in the height offered.
         */
        public int getLinesCountAvailable() {
            return linesCountAvailable;
        }
    }

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private float lineSpacingExtra;
    private TextUtils.TruncateAt ellipsize;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private Drawable drawableLeft;
    private int drawablePadding;
    private boolean isAllowRequestLayout = true;
    /**
     * Cached result of the last measureLayout that took its size; null after any style change, and
     * onDraw skips drawing while it is null.
     */
    private StaticLayout layout;

    public FlexibleTextView(Context context) {
        super(context);
    }

    public FlexibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //region Text and style
    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        onStyleChanged();
    }

    public void setTextSize(float textSizePx) {
        paint.setTextSize(textSizePx);
        onStyleChanged();
    }

    public void setTextSizeDp(int textSizeDp) {
        setTextSize(CommonUtils.dpToPxPrecise(getContext(), textSizeDp));
    }

    public void setLineSpacingExtra(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
        onStyleChanged();
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        onStyleChanged();
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        onStyleChanged();
    }

    public void setTextColorRes(int colorRes) {
        // Only invalidates: the cached layout draws with this same paint object, so the new colour
        // shows on redraw without a new measurement.
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setInterRegularTypeface() {
        setTypeface(SpannedStringBuilder.getInterRegularTypeface());
    }

    public void setInterSemiBoldTypeface() {
        setTypeface(SpannedStringBuilder.getInterSemiBoldTypeface());
    }

    public void setAllerRegularTypeface() {
        setTypeface(SpannedStringBuilder.getAllerRegularTypeface());
    }

    public void setAllerBoldTypeface() {
        setTypeface(SpannedStringBuilder.getAllerBoldTypeface());
    }

    private void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        onStyleChanged();
    }

    /**
     * The icon drawn left of the first line.
     */
    public void setDrawableLeftRes(int drawableRes) {
        drawableLeft = ContextCompat.getDrawable(getContext(), drawableRes);
        if (drawableLeft != null) {
            // Bounds at the intrinsic size from the origin; onDraw then only translates the canvas
            // vertically to place the icon.
            drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
        }
        onStyleChanged();
    }

    public Drawable getDrawableLeft() {
        return drawableLeft;
    }

    public void setDrawablePaddingDp(float drawablePaddingDp) {
        // Rounded to whole pixels, because it is added to the icon's intrinsic width in
        // getDrawableWidth.
        drawablePadding = Math.round(CommonUtils.dpToPxPrecise(getContext(), drawablePaddingDp));
        onStyleChanged();
    }

    /**
     * Off when the parent measures this view itself with measureLayout: changes then only redraw.
     */
    public void setAllowRequestLayout(boolean allowRequestLayout) {
        isAllowRequestLayout = allowRequestLayout;
    }

    private void onStyleChanged() {
        layout = null;
        // When the parent has turned this off, it must call measureLayout again itself after a
        // change.
        if (isAllowRequestLayout) {
            requestLayout();
        }
        invalidate();
    }
    //endregion

    //region Measuring
    public MeasureResult measureLayout(int width, int height, boolean forceLayout) {
        return measureLayout(width, height, Integer.MAX_VALUE, forceLayout);
    }

    public MeasureResult measureLayout(int width, int maxLines) {
        // Height is unbounded, so only maxLines limits the count, and it is not forced: the view
        // takes a size only when the text fits in maxLines.
        return measureLayout(width, Integer.MAX_VALUE, maxLines, false);
    }

    /**
     * Lays the text out in the width and checks it against the height and the lines allowed. When
     * it fits, or when forced, the view takes the width and the text's height, cut to the lines
     * that fit.
     */
    public MeasureResult measureLayout(int width, int height, int maxLines, boolean forceLayout) {
        // The icon and its padding come off the text width first, e.g. width 300 with a 24 px icon
        // and 8 px padding leaves 268.
        int textWidth = Math.max(0, width - getDrawableWidth());
        // Built without a line limit so the full line count is known before deciding what fits.
        StaticLayout fullLayout = createLayout(textWidth, Integer.MAX_VALUE);
        int linesCount = fullLayout.getLineCount();
        int linesCountAvailable = 0;
        // Adds lines while the next one still fits. For example, with line bottoms 20, 40, 60 and
        // 80 and a height of 65, it stops at 3. Because getLayoutHeight never goes below the icon
        // height, an icon taller than the height offered lets no line fit.
        while (linesCountAvailable < linesCount && linesCountAvailable < maxLines
                && getLayoutHeight(fullLayout, linesCountAvailable + 1) <= height) {
            linesCountAvailable++;
        }
        boolean isEnoughSpace = linesCountAvailable >= linesCount;
        boolean isTextMeasured = isEnoughSpace || forceLayout;
        if (isTextMeasured) {
            // A forced layout keeps at least one line, so when nothing fits the view is still one
            // ellipsized line tall, even if that is more than the height offered.
            layout = isEnoughSpace ? fullLayout : createLayout(textWidth, Math.max(1, linesCountAvailable));
            // Not reached when the text neither fits nor is forced, so the view keeps its previous
            // measured size and cached layout.
            setMeasuredDimension(Math.max(0, width), getLayoutHeight(layout, layout.getLineCount()));
        }
        return new MeasureResult(isEnoughSpace, isTextMeasured, linesCountAvailable);
    }

    public int getLinesCount() {
        return layout != null ? layout.getLineCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the view asks for the text's width on one line plus the icon;
        // otherwise it takes the whole width offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) Math.ceil(paint.measureText(text, 0, text.length())) + getDrawableWidth()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        measureLayout(width, height, true);
    }

    private StaticLayout createLayout(int width, int maxLines) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(alignment)
                .setLineSpacing(lineSpacingExtra, 1f)
                .setIncludePad(false)
                .setEllipsize(ellipsize)
                .setMaxLines(maxLines)
                .build();
    }

    private int getLayoutHeight(StaticLayout layout, int lines) {
        int height = lines <= 0 ? 0 : layout.getLineBottom(lines - 1);
        if (drawableLeft != null) {
            // The icon sits beside the first line, so the view is never shorter than the icon.
            height = Math.max(height, drawableLeft.getIntrinsicHeight());
        }
        return height;
    }

    private int getDrawableWidth() {
        return drawableLeft != null ? drawableLeft.getIntrinsicWidth() + drawablePadding : 0;
    }
    //endregion

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) {
            return;
        }
        int textLeft = 0;
        if (drawableLeft != null) {
            int firstLineHeight = layout.getLineCount() > 0 ? layout.getLineBottom(0) : 0;
            canvas.save();
            // Centres the icon on the first line, e.g. line bottom 20 and icon 16 shift it down 2.
            // A taller icon stays at the top instead of rising above it.
            canvas.translate(0, Math.max(0, (firstLineHeight - drawableLeft.getIntrinsicHeight()) / 2f));
            drawableLeft.draw(canvas);
            canvas.restore();
            textLeft = getDrawableWidth();
        }
        canvas.save();
        // The text starts after the icon and its padding, the same offset measureLayout took off
        // the width.
        canvas.translate(textLeft, 0);
        layout.draw(canvas);
        canvas.restore();
    }
}
