package me.ralverex.ralverex.features.common.view.utils;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

/**
 * Sizes of text drawn with a Paint.
 */
public class TextDimensionsUtils {
    public static float getTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }

    /**
     * From the top of the highest glyph to the bottom of the lowest.
     */
    public static float getTextLineHeight(Paint paint) {
        return paint.descent() - paint.ascent();
    }

    public static float getTextLineHeight(Typeface typeface, float textSize) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return getTextLineHeight(paint);
    }

    /**
     * Where to draw each line so the block of lines is centred on a point: x is the start of the
     * line and y its baseline, both relative to that point, with the interval between lines.
     */
    public static PointF[] getTextsPositionsWithCenterGravity(String[] texts, Paint paint, int interval) {
        float lineHeight = getTextLineHeight(paint);
        float totalHeight = texts.length * lineHeight + Math.max(0, texts.length - 1) * interval;
        float top = -totalHeight / 2;
        PointF[] points = new PointF[texts.length];
        for (int i = 0; i < texts.length; i++) {
            points[i] = new PointF(-getTextWidth(texts[i], paint) / 2, top + i * (lineHeight + interval) - paint.ascent());
        }
        return points;
    }
}
