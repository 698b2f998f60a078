/*
 * Draws a full-view dark scrim with an elliptical hole cut out of it and an outline image around
 * that hole, and passes taps that land inside the hole to an activity or dialog underneath.
 * setOvalPosition stores the ellipse bounds and outline offsets, renders the outline bitmap and
 * drops the cached scrim. onDraw builds the scrim only when no cached one exists, then reuses it
 * until the oval or the layout changes. Either init method installs a touch listener on the parent
 * view, and that listener dismisses the hint dialog on every touch event it gets.
 */
package me.ralverex.ralverex.features.common.view

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.pow
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.setColorRes
import me.ralverex.ralverex.utils.BitmapUtils
import me.ralverex.ralverex.utils.CommonUtils

class HintCutoutWithOutlineView : View {
    private val paintBitmap: Paint = Paint()
    val oval = Rect()
    private val paint: Paint
    private var bitmap: Bitmap? = null
    private var bitmapOutline: Bitmap? = null
    private var leftOutlineOffsetDp = 0
    private var topOutlineOffsetDp = 0
    private var rightOutlineOffsetDp = 0
    private var bottomOutlineOffsetDp = 0
    /**
     * Once set by disableTouchesHandlingInOval it is never cleared, so touches stop being
     * forwarded but still dismiss the dialog.
     */
    private var isTouchesHandlingInOvalDisabled = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paintBitmap.isFilterBitmap = true
        paint = Paint()
        paint.isAntiAlias = true
        paint.setColorRes(R.color.white, context)
        paint.style = Paint.Style.FILL
    }

    fun initForActivity(dialog: Dialog, activity: ActivityInterface) {
        (parent as View).setOnTouchListener { _, event ->
           if (!isTouchesHandlingInOvalDisabled) {
              // The original event is forwarded first, then a synthetic ACTION_UP with the same
              // downTime is sent, so the target receives an up for the gesture even though the
              // hint dialog is dismissed right after.
              if (isPointInOval(event.x, event.y)) {
                 // pass the events to the activity
                 activity.dispatchTouchEvent(event)
                 val upEvent = MotionEvent.obtain(event.downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, event.x, event.y, event.metaState)
                 activity.dispatchTouchEvent(upEvent)
                 upEvent.recycle()
              }
           }
            // This runs for every event, whether or not it fell inside the oval; returning false
            // leaves the event unconsumed by this listener.
            dialog.dismiss()
            false
        }
    }

    fun initForDialog(hintDialog: Dialog, targetDialog: Dialog) {
        (parent as View).setOnTouchListener { _, event ->
            if (!isTouchesHandlingInOvalDisabled) {
               if (isPointInOval(event.x, event.y)) {
                  // pass the events to the dialog
                  targetDialog.dispatchTouchEvent(event)
                  val upEvent = MotionEvent.obtain(event.downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, event.x, event.y, event.metaState)
                  targetDialog.dispatchTouchEvent(upEvent)
                  upEvent.recycle()
               }
            }
            hintDialog.dismiss()
            false
        }
    }

   fun disableTouchesHandlingInOval() {
      isTouchesHandlingInOvalDisabled = true
   }

   /**
    * Standard ellipse test around the rect centre: for oval (0,0,200,100) the radii are 100 and 50
    * and the centre is (100,50); point (150,50) gives 0.25 and is inside, while (190,90) gives
    * 0.81+0.64=1.45 and is outside. A zero-width or zero-height oval yields Infinity or NaN here,
    * so it never matches.
    */
   private fun isPointInOval(x: Float, y: Float): Boolean {
       val radiusX = oval.width() / 2.0
       val radiusY = oval.height() / 2.0
       val xc = oval.left + radiusX
       val yc = oval.top + radiusY
       val dx = x - xc
       val dy = y - yc
       return (dx.pow(2.0) / radiusX.pow(2.0)) + (dy.pow(2.0) / radiusY.pow(2.0)) <= 1.0
    }

    fun setOvalPosition(left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        leftOutlineOffsetDp: Int,
                        topOutlineOffsetDp: Int,
                        rightOutlineOffsetDp: Int,
                        bottomOutlineOffsetDp: Int,
                        vectorResId: Int) {
        oval.set(left, top, right, bottom)
        this.leftOutlineOffsetDp = leftOutlineOffsetDp
        this.topOutlineOffsetDp = topOutlineOffsetDp
        this.rightOutlineOffsetDp = rightOutlineOffsetDp
        this.bottomOutlineOffsetDp = bottomOutlineOffsetDp
        // The outline is larger than the oval by the dp offsets: with left -4dp and right 4dp, its
        // width is the oval width plus dpToPx(8).
        bitmapOutline = BitmapUtils.getVectorBitmap(vectorResId,
                oval.width() + CommonUtils.dpToPx(context, -leftOutlineOffsetDp + rightOutlineOffsetDp),
                oval.height() + CommonUtils.dpToPx(context, -topOutlineOffsetDp + bottomOutlineOffsetDp),
                resources)
        // Dropping the cached scrim makes the next onDraw rebuild it with the new hole.
        bitmap = null
        invalidate()
    }

    fun isOvalSet() = bitmapOutline != null

    /**
     * Takes the spec sizes whatever the mode, so the view fills the space it is offered.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The scrim is sized to the old width and height, so a layout change forces a rebuild.
        if (changed && bitmap != null) bitmap = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (bitmap == null && bitmapOutline != null) {
            // Bitmap.createBitmap rejects a zero width or height, so both the oval and the view
            // must be non-empty when this runs. The white fill makes the ellipse fully opaque in
            // this alpha-only mask.
            val ovalMask = Bitmap.createBitmap(oval.width(), oval.height(), Bitmap.Config.ALPHA_8)
            val ovalCanvas = Canvas(ovalMask)
            ovalCanvas.drawOval(0f, 0f, oval.width().toFloat(), oval.height().toFloat(), paint)
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val bitmapCanvas = Canvas(bitmap!!)
            bitmapCanvas.drawColor(ContextCompat.getColor(context, R.color.black_80per))
            // DST_OUT erases the scrim wherever the mask is opaque, which cuts the hole.
            paintBitmap.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            bitmapCanvas.drawBitmap(ovalMask, oval.left.toFloat(), oval.top.toFloat(), paintBitmap)
            // The xfermode is cleared so that the outline is painted normally on top of the scrim
            // instead of erasing it.
            paintBitmap.xfermode = null
            bitmapCanvas.drawBitmap(bitmapOutline!!,
                    oval.left + CommonUtils.dpToPx(context, leftOutlineOffsetDp).toFloat(),
                    oval.top + CommonUtils.dpToPx(context, topOutlineOffsetDp).toFloat(),
                    paintBitmap)
        }

        // After the first build, each frame only copies the cached bitmap.
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, paintBitmap) }
    }
}
