/*
 * Shows a claimed marker: a plain image when the count is exactly 1, or an image with a numeric
 * counter when the count is more than 1. Any other count hides both and collapses the view to 0×0.
 * setClaimedCount drives visibility, and onMeasure and onLayout branch on that same visibility in
 * the same order, so the view takes the size of whichever image is shown. The views are bound in
 * onFinishInflate, so setClaimedCount must only be called after inflation.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import butterknife.BindView
import butterknife.ButterKnife

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.utils.CommonUtils

class MainFragmentPreviousCurrentProductsClaimed(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    @BindView(R.id.image_claimed) lateinit var imageClaimed: ImageView
    @BindView(R.id.image_claimed_with_counter) lateinit var imageClaimedWithCounter: ImageView
    @BindView(R.id.text_claimed_counter) lateinit var textClaimedCounter: TextView

    /**
     * Horizontal start of the counter circle inside the image, converted from dp to px.
     */
    private val circleLeft: Int = CommonUtils.dpToPx(context, 169f)
    private val circleWidth: Int = CommonUtils.dpToPx(context, 24f)

    override fun onFinishInflate() {
        super.onFinishInflate()
        ButterKnife.bind(this)
    }

    fun setClaimedCount(claimedCount: Int) {
        // Exactly one claim shows the plain image. Zero or a negative count leaves both images
        // hidden.
        imageClaimed.isVisible = claimedCount == 1
        imageClaimedWithCounter.isVisible = claimedCount > 1
        textClaimedCounter.isVisible = imageClaimedWithCounter.isVisible
        // The text is set even when hidden. Counts above 9 are capped, so 12 shows "9+", and 5
        // shows "5".
        textClaimedCounter.text = if (claimedCount > 9) "9+" else claimedCount.toString()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The plain image is checked first, matching onLayout, so measure and layout always agree
        // on which child is active.
        if (imageClaimed.isVisible) {
            RootLayout.measureView(imageClaimed, width, height)
            setMeasuredDimension(imageClaimed.measuredWidth, imageClaimed.measuredHeight)
        } else if (imageClaimedWithCounter.isVisible) {
            RootLayout.measureView(imageClaimedWithCounter, width, height)
            // The counter is measured with the same bounds so its measured size is ready for
            // centering in onLayout.
            RootLayout.measureView(textClaimedCounter, width, height)
            setMeasuredDimension(imageClaimedWithCounter.measuredWidth, imageClaimedWithCounter.measuredHeight)
        } else {
            setMeasuredDimension(0, 0)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (imageClaimed.isVisible) {
            imageClaimed.layout(0, 0, imageClaimed.measuredWidth, imageClaimed.measuredHeight)
        } else if (imageClaimedWithCounter.isVisible) {
            imageClaimedWithCounter.layout(0, 0, imageClaimedWithCounter.measuredWidth, imageClaimedWithCounter.measuredHeight)
            // Center the counter text inside the circle drawn on the image
            val countLeft = circleLeft + (circleWidth - textClaimedCounter.measuredWidth) / 2
            // Centers the text vertically in this view, then raises it by 1dp. For example, a 60
            // px height and a 20 px text give 20 px minus 1dp. Horizontally, a 24dp circle with a
            // narrower text gives an equal margin on each side.
            val countTop = (measuredHeight - textClaimedCounter.measuredHeight) / 2 - CommonUtils.dpToPx(context, 1f)
            textClaimedCounter.layout(countLeft, countTop, countLeft + textClaimedCounter.measuredWidth, countTop + textClaimedCounter.measuredHeight)
        }
    }
}
