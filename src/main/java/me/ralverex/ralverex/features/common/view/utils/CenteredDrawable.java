/*
 * Draws a drawable resource at its natural size, centred over an optional solid or
 * rounded-rectangle fill. When an ImageView is given and it transforms its image, the canvas is
 * first mapped back through the inverse of the view's image matrix. Centring and fill then use the
 * view's full width and height rather than this drawable's bounds. Alpha and colour filter changes
 * go to both the fill paint and the inner drawable.
 */
package me.ralverex.ralverex.features.common.view.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public abstract class CenteredDrawable extends Drawable {

    private final Drawable drawable;
    private final int backgroundCornerRadius;
    private Paint paintFill;
    /**
     * Holds the inverse of the view's image matrix, recomputed only when that matrix changes.
     */
    private final Matrix drawableMatrix = new Matrix();
    private final ImageView imageView;
    /**
     * Copy of the view's image matrix from the last inversion, used to detect changes between
     * draws.
     */
    private Matrix imageMatrix;

    public CenteredDrawable(Context context, int drawableRes, int fillColorRes, ImageView imageView) {
        this(context, drawableRes, fillColorRes, 0, imageView);
    }

    public CenteredDrawable(Context context, int drawableRes, int fillColorRes, int backgroundCornerRadius, ImageView imageView) {
        drawable = ContextCompat.getDrawable(context, drawableRes);
        // Bounds are set to the intrinsic size so the inner drawable always renders at natural
        // size; draw only translates it, never scales it.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.imageView = imageView;
        // A colour resource of 0 means no background fill, leaving paintFill null.
        if (fillColorRes != 0) {
            paintFill = new Paint();
            paintFill.setColor(ContextCompat.getColor(context, fillColorRes));
            paintFill.setStyle(Paint.Style.FILL);
        }
        this.backgroundCornerRadius = backgroundCornerRadius;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();

        boolean scaleTypeCenter = false;
        // An identity matrix means the view draws the image untransformed, so the bounds-based
        // branch below is used.
        if (imageView != null && !imageView.getImageMatrix().isIdentity()) {
            if (imageMatrix == null || !imageMatrix.equals(imageView.getImageMatrix())) {
                // invert returns false for a non-invertible matrix. Then nothing is concatenated
                // and drawing falls back to this drawable's bounds, but the copy is still stored.
                scaleTypeCenter = imageView.getImageMatrix().invert(drawableMatrix);
                imageMatrix = new Matrix(imageView.getImageMatrix());
            } else {
                // Same matrix as last time, so the cached inverse is reused without inverting
                // again.
                scaleTypeCenter = true;
            }
            if (scaleTypeCenter) {
                // Undoing the view's image matrix puts the canvas in the view's own coordinates,
                // so the fill covers the whole view.
                canvas.concat(drawableMatrix);
            }
        }

        if (scaleTypeCenter) {
            if (paintFill != null) {
                if (backgroundCornerRadius == 0) {
                    canvas.drawRect(0, 0, imageView.getWidth(), imageView.getHeight(), paintFill);
                } else {
                    canvas.drawRoundRect(0, 0, imageView.getWidth(), imageView.getHeight(), backgroundCornerRadius, backgroundCornerRadius, paintFill);
                }
            }

            // Integer division centres the drawable; e.g. a 200 px wide view and a 48 px icon give
            // an x offset of (200 - 48) / 2 = 76.
            canvas.translate(
                    (imageView.getWidth() - drawable.getIntrinsicWidth()) / 2,
                    (imageView.getHeight() - drawable.getIntrinsicHeight()) / 2
            );
        } else {
            if (paintFill != null) {
                if (backgroundCornerRadius == 0) {
                    canvas.drawRect(0, 0, getBounds().width(), getBounds().height(), paintFill);
                } else {
                    canvas.drawRoundRect(0, 0, getBounds().width(), getBounds().height(), backgroundCornerRadius, backgroundCornerRadius, paintFill);
                }
            }

            // Same centring against this drawable's bounds; e.g. bounds 100 high and a 24 px icon
            // give (100 - 24) / 2 = 38.
            canvas.translate(
                    (getBounds().width() - drawable.getIntrinsicWidth()) / 2,
                    (getBounds().height() - drawable.getIntrinsicHeight()) / 2
            );
        }

        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (paintFill != null) {
            paintFill.setAlpha(alpha);
        }
        drawable.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (paintFill != null) {
            paintFill.setColorFilter(colorFilter);
        }
        drawable.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because rounded corners and the inner drawable can leave pixels
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
