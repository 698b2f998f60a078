/*
 * Displays a struck-through price on a badge background, drawn tilted by -20 degrees about its
 * centre and scaled to 0.95 on creation. The helpers set the scale (default 0.95, minimum 0.85, or
 * any value) and can move the pivot to the top-left corner, so the scale anchors there instead of
 * the centre.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import java.math.BigDecimal

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.utils.CommonUtils

class PriceBadgeView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    @BindView(R.id.text_price) lateinit var textPrice: TextView

    init {
        init()
    }

    private fun init() {
        setBackgroundResource(R.drawable.weekly_drop_product_price_badge)
        // The layout is inflated into this frame before binding, so textPrice exists once init
        // ends.
        LayoutInflater.from(context).inflate(R.layout.weekly_drop_product_price_badge, this)
        ButterKnife.bind(this)
        setDefaultScale()
    }

    /**
     * A zero pivot makes later scale changes shrink toward the top-left corner instead of the
     * centre.
     */
    fun setZeroPivot() {
        pivotX = 0f
        pivotY = 0f
    }

    fun setDefaultScale() {
        setScale(0.95f)
    }

    fun setMinimumScale() {
        setScale(0.85f)
    }

    fun setScale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }

    fun setPrice(price: BigDecimal, currency: Currency) {
        // The builder sets strikethrough before appending the price, and the text is only replaced
        // when required.
        CommonUtils.setTextOnlyIfRequired(textPrice, SpannedStringBuilder(context)
            .setStrikethrough()
            .appendPrice(price, currency)
            .build())
    }

    override fun draw(canvas: Canvas) {
        // The canvas is rotated before super.draw, so the background and children are drawn
        // tilted. Layout bounds and touch areas stay unrotated.
        canvas.rotate(-20f, width.toFloat() / 2, height.toFloat() / 2)
        super.draw(canvas)
    }
}
