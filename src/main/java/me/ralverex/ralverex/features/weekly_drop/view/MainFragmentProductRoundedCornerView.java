/*
 * Draws a square the size of the corner radius that is white except for a transparent quarter
 * circle centered on its top-left corner. The bitmap is built once in init and drawn unscaled on
 * each frame. Placed over an image's bottom-right corner, it whites out the area outside the arc.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.BaseView;

public class MainFragmentProductRoundedCornerView extends BaseView {
    private Bitmap bitmap;
    private Paint paintBitmap;

    /**
     * Field initializers run after the super constructor returns and before init(), so init sees
     * the resource value.
     */
    private final int cornerRadius = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_item_card_corner_radius);

    public MainFragmentProductRoundedCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setSize(cornerRadius, cornerRadius);

        paintBitmap = new Paint();
        paintBitmap.setFilterBitmap(true);

        bitmap = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.white));

        Paint paintShape = new Paint();
        paintShape.setAntiAlias(true);
        paintShape.setStyle(Paint.Style.FILL);
        // CLEAR sets the pixels under the circle to zero, and the ARGB_8888 config keeps that as
        // transparency.
        paintShape.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        bitmapCanvas.drawCircle(0, 0, cornerRadius, paintShape);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(bitmap, 0, 0, paintBitmap);
    }
}
