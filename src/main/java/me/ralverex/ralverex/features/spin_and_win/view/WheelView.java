/*
 * Draws a spinning prize wheel as a square view. The wheel face (coloured sectors, labels and
 * small circles) is rendered once into a cached bitmap and rotated by spinRotation in onDraw. The
 * ring, an image at the top edge of the ring and the central spin circle are drawn unrotated on
 * top of it. init(State, Listener) must run before drawing or tapping, since it sets the sector
 * angle and the listener. A tap on the centre reports onSpinClicked, the caller answers with
 * spin(winState), and after the animation onSpinCompleted is posted.
 */
package me.ralverex.ralverex.features.spin_and_win.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Random;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.utils.BaseGestureDetectorListener;
import me.ralverex.ralverex.features.common.view.utils.TextDimensionsUtils;
import me.ralverex.ralverex.features.common.view.utils.UpdateListener;
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.utils.AbortableRunnable;
import me.ralverex.ralverex.utils.BitmapUtils;
import me.ralverex.ralverex.utils.CommonUtils;

public class WheelView extends View {
    private final int glowGap = CommonUtils.dpToPx(getContext(), 0);
    private final int shadowGap = CommonUtils.dpToPx(getContext(), 0);
    private final int ringGap = Math.max(shadowGap, glowGap);
    private final int ringWidth = CommonUtils.dpToPx(getContext(), 20);
    private final int innerCircleGap = CommonUtils.dpToPx(getContext(), 4);
    private final int innerCircleBorder = CommonUtils.dpToPx(getContext(), 1);
    private final int[] segmentsColors = {0xFFFFF7EB, 0xFFFFE1B6, 0xFFFFF7EB, 0xFFFC8102};
    private int wheelGap;
    private int spinButtonRadius;
    private @Nullable Listener listener;
    private @Nullable GestureDetector gestureDetector;
    /**
     * Starts at the same angle getRotation gives for State.Initial, so the wheel shows its initial
     * pose even before init is called.
     */
    private float spinRotation = -135;
    private @Nullable ValueAnimatorWithData animatorSpinRotation;
    private float radiusRing;
    private float halfWidth;
    private @Nullable Bitmap bitmapRingAndShadow;
    private @Nullable Bitmap bitmapWheel;
    private @Nullable Bitmap bitmapSpinCircle;
    private int spinCircleRadius;
    private @Nullable Bitmap bitmapFlicker;
    private @Nullable Bitmap bitmapSmallCircle;
    private @Nullable Paint paintBitmap;
    private @Nullable Paint paintFill;
    /**
     * Each inner array holds the lines of one sector's label, stacked and centred. The number of
     * rows sets degreesPerSector, so four rows give 90 degrees each.
     */
    private @Nullable String[][] sectors = {
            {"$20"},
            {"$50"},
            {"1 more", "chance"},
            {"$200"},
    };
    private float degreesPerSector;
    /**
     * Posted by the spin animator's end callback, 200 ms after the wheel stops.
     */
    private final @NonNull AbortableRunnable spinCompletedRunnable = new AbortableRunnable() {
        @Override
        protected void execute() {
            listener.onSpinCompleted();
        }
    };

    public WheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Caches the spin circle's half width as spinButtonRadius, which GestureListener uses for hit
     * testing.
     */
    private void init() {
        paintBitmap = new Paint();
        paintBitmap.setFilterBitmap(true);

        paintFill = new Paint();
        paintFill.setAntiAlias(true);
        paintFill.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paintFill.setStyle(Paint.Style.FILL);

        bitmapFlicker = BitmapFactory.decodeResource(getResources(), R.drawable.spin_and_win_flicker);

        bitmapSmallCircle = BitmapUtils.getVectorBitmap(R.drawable.spin_and_win_small_circle, getResources());

        bitmapSpinCircle = BitmapUtils.getVectorBitmap(R.drawable.spin_and_win_spin_circle, getResources());
        spinCircleRadius = bitmapSpinCircle.getWidth() / 2;
        spinButtonRadius = spinCircleRadius;

        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    /**
     * Sector i is centred at i times 90 degrees, clockwise from the right, and the top of the view
     * is at 270. With rotation 0 the top shows sector 3 ("$200"), with 90 it shows sector 2 ("1
     * more chance"), and with -135 it shows the boundary between sectors 0 and 1.
     */
    private float getRotation(@NonNull State state) {
        return state == State.Initial ? -135 : state == State.OneMoreChance ? 90 : 0;
    }

    public void init(@NonNull State state, @NonNull Listener listener) {
        spinRotation = getRotation(state);
        this.listener = listener;

        // Until this runs, degreesPerSector is 0 and every segment arc and label would share one
        // angle.
        degreesPerSector = 360f / sectors.length;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is used, so the view is always square and the height spec is ignored.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Clearing the cached bitmaps makes onDraw rebuild them at the new size.
        if (changed) {
            bitmapRingAndShadow = null;
            bitmapWheel = null;
        }

        if (!changed) {
            return;
        }

        halfWidth = getWidth() / 2f;

        // Outer radius of the ring, inset by ringGap on each side.
        radiusRing = (getWidth() - ringGap * 2) / 2;
    }

    private void abortAnimatorSpinRotation() {
        if (animatorSpinRotation != null) {
            animatorSpinRotation.cancel();
            animatorSpinRotation = null;
        }
    }

    /**
     * Cancels any running spin, then animates for five seconds to the target angle plus two or
     * three full turns, since nextInt(2) gives 0 or 1. Example: from -135 to Win the end value is
     * 720 or 1080, a travel of 855 or 1215 degrees.
     */
    public void spin(@NonNull State winState) {
        abortAnimatorSpinRotation();

        animatorSpinRotation = ValueAnimatorWithData.ofFloat(5 * DateUtils.SECOND_IN_MILLIS, new UpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                spinRotation = (float) animation.getAnimatedValue();

                invalidate();
            }

            @Override
            public void onAnimationEndWithoutCancel(@NonNull Animator animation) {
                animatorSpinRotation = null;

                // Subtracting three whole turns does not change what is shown but keeps the angle
                // small. For example, 720 becomes -360, and the next spin starts from there.
                spinRotation -= 360 * 3;

                postDelayed(spinCompletedRunnable, DateUtils.SECOND_IN_MILLIS / 5);
            }
        }, spinRotation, getRotation(winState) + (2 + new Random().nextInt(2)) * 360);
        animatorSpinRotation.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSpinRotation.start();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Returning true keeps the rest of the gesture coming to this view, which the detector
        // needs in order to see the tap-up.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Fills a white disk, then punches out its centre with CLEAR, leaving a ring ringWidth thick.
     * The xfermode is reset afterwards because paintFill is shared with the wheel bitmap, which is
     * built right after this.
     */
    private void initBitmapRingIfRequired() {
        if (bitmapRingAndShadow != null) {
            return;
        }

        float outerSize = (radiusRing + shadowGap) * 2f;
        float outerCenter = outerSize / 2f;
        bitmapRingAndShadow = Bitmap.createBitmap((int) outerSize, (int) outerSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapRingAndShadow);

        canvas.drawCircle(outerCenter, outerCenter, radiusRing, paintFill);

        paintFill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawCircle(outerCenter, outerCenter, radiusRing - ringWidth, paintFill);

        paintFill.setXfermode(null);
    }

    private void initBitmapWheelIfRequired() {
        if (bitmapWheel != null) {
            return;
        }

        int shadowRadius = CommonUtils.dpToPx(getContext(), 2);
        // The wheel extends 2 dp under the ring. onDraw also uses wheelGap as the draw offset, so
        // this method must run before the wheel is drawn.
        wheelGap = ringGap + ringWidth - shadowRadius;
        int wheelSize = getWidth() - wheelGap * 2;
        float wheelCenter = wheelSize / 2;

        bitmapWheel = Bitmap.createBitmap(wheelSize, wheelSize, Bitmap.Config.ARGB_8888);

        Canvas bitmapCanvas = new Canvas(bitmapWheel);

        //dark background circle, then the inner circle in the fill color
        int prevColor = paintFill.getColor();
        // paintFill holds white, so its colour is swapped for the dark background disk and then
        // restored for the inner circle.
        paintFill.setColor(0xFF252931);
        bitmapCanvas.drawCircle(wheelCenter, wheelCenter, wheelCenter, paintFill);
        paintFill.setColor(prevColor);

        float innerRadius = radiusRing - ringWidth - innerCircleGap;
        bitmapCanvas.drawCircle(wheelCenter, wheelCenter, innerRadius, paintFill);

        RectF innerCircleRect = new RectF();
        // The inset from the bitmap edge to the segment area: the shadow margin, the inner gap and
        // the border.
        int offset = shadowRadius + innerCircleGap + innerCircleBorder;
        innerCircleRect.left = innerCircleRect.top = offset;
        innerCircleRect.right = innerCircleRect.bottom = offset + (innerRadius - innerCircleBorder) * 2;

        //segments overlap by half a degree to avoid gaps between them
        Paint paintSegments = new Paint(paintFill);
        // Sector i is centred on i times degreesPerSector. The first sector starts half a degree
        // early and every sector but the last sweeps half a degree extra. With four sectors: i=0
        // spans -45.5 to 45, i=1 spans 45 to 135.5, and i=3 spans 225 to 315, overlapping the
        // start of i=0.
        for (int i = 0; i < sectors.length; i++) {
            paintSegments.setColor(segmentsColors[i % 5]);
            float diff = i == 0 ? 0.5f : 0;
            float startAngle = i * degreesPerSector - degreesPerSector / 2f - diff;
            diff = i == sectors.length - 1 ? 0.5f : 0;
            float sweepAngle = degreesPerSector + (0.5f - diff);
            bitmapCanvas.drawArc(innerCircleRect, startAngle, sweepAngle, true, paintSegments);
        }

        // The radial band for labels, from the spin circle's edge to the inner border.
        float textSectorWidth = innerRadius - innerCircleBorder - spinCircleRadius;

        Paint currentTextPaint = new Paint();
        currentTextPaint.setAntiAlias(true);
        currentTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        currentTextPaint.setTypeface(SpannedStringBuilder.getInterBoldTypeface());
        currentTextPaint.setTextSize(CommonUtils.dpToPx(getContext(), 24));

        for (int i = 0; i < sectors.length; i++) {
            String[] currentTexts = sectors[i];
            int interval = CommonUtils.dpToPx(getContext(), -4);
            // The returned points are per-line offsets from a common centre, added below to
            // textCenterX and wheelCenter.
            PointF[] points = TextDimensionsUtils.getTextsPositionsWithCenterGravity(currentTexts, currentTextPaint, interval);

            bitmapCanvas.save();
            float textCenterX = offset + innerRadius + spinCircleRadius + textSectorWidth / 2;

            // First turns the canvas to the sector's angle around the wheel centre. Then it turns
            // 90 degrees about the label centre so the lines run across the radius.
            bitmapCanvas.rotate(degreesPerSector * i, wheelCenter, wheelCenter);
            bitmapCanvas.rotate(90f, textCenterX, wheelCenter);

            // Only the sector at index 3, which gets the last, strongest entry of segmentsColors,
            // has white text.
            currentTextPaint.setColor(ContextCompat.getColor(getContext(), i == 3 ? R.color.white : R.color.black));
            for (int j = 0; j < currentTexts.length; j++) {
                String currentText = currentTexts[j];
                bitmapCanvas.drawText(currentText, textCenterX + points[j].x, wheelCenter + points[j].y, currentTextPaint);
            }

            bitmapCanvas.restore();
        }

        //drawing small circles
        for (int i = 0; i < sectors.length; i++) {
            bitmapCanvas.save();

            // Offset by half a sector, so each small circle sits on a boundary between two
            // sectors.
            float circleRotation = i * degreesPerSector - degreesPerSector / 2f;
            bitmapCanvas.rotate(circleRotation, wheelCenter, wheelCenter);

            // Places the circle's centre 1 dp inside the far edge of the inner circle, on the
            // horizontal radius before rotation.
            float smallCircleLeft = offset - innerCircleBorder + innerRadius * 2 - CommonUtils.dpToPx(getContext(), 1) - bitmapSmallCircle.getWidth() / 2;
            float smallCircleCenterY = wheelCenter;
            bitmapCanvas.drawBitmap(bitmapSmallCircle, smallCircleLeft, smallCircleCenterY - bitmapSmallCircle.getHeight() / 2, paintBitmap);

            bitmapCanvas.restore();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The order matters: the ring resets paintFill's xfermode before the wheel reuses it, and
        // the wheel sets wheelGap, which is used below.
        initBitmapRingIfRequired();
        initBitmapWheelIfRequired();

        //wheel
        canvas.save();
        // Only the wheel is drawn inside this rotation. The ring, the top image and the centre
        // circle come after restore, so they stay fixed.
        canvas.rotate(spinRotation, halfWidth, halfWidth);
        canvas.drawBitmap(bitmapWheel, wheelGap, wheelGap, paintBitmap);
        canvas.restore();

        //ring
        canvas.drawBitmap(bitmapRingAndShadow, ringGap - shadowGap, ringGap - shadowGap, paintBitmap);

        //flicker
        canvas.drawBitmap(bitmapFlicker, halfWidth - bitmapFlicker.getWidth() / 2, ringGap + ringWidth - bitmapFlicker.getHeight() / 2 - CommonUtils.dpToPx(getContext(), 2), paintBitmap);

        //center circle
        canvas.drawBitmap(bitmapSpinCircle, halfWidth - bitmapSpinCircle.getWidth() / 2, halfWidth - bitmapSpinCircle.getWidth() / 2, paintBitmap);
    }

    /**
     * Each state maps to a resting angle in getRotation.
     */
    public enum State {
        Initial, OneMoreChance, Win;
    }

    /**
     * Ignores taps while a spin animator exists or when the view is not clickable. The hit area is
     * a square of side 2 × spinButtonRadius around the centre, not a circle.
     */
    private class GestureListener extends BaseGestureDetectorListener {
        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            if (animatorSpinRotation == null && isClickable()) {
                if (Math.abs(halfWidth - e.getX()) < spinButtonRadius && Math.abs(halfWidth - e.getY()) < spinButtonRadius) {
                    listener.onSpinClicked();
                }
            }
            return true;
        }
    }

    /**
     * onSpinClicked reports a tap on the centre, and onSpinCompleted reports the end of a spin
     * started by spin().
     */
    public interface Listener {
        void onSpinClicked();
        void onSpinCompleted();
    }
}
