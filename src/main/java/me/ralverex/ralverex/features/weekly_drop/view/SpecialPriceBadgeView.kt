/*
 * Shows two prices on a badge background: a struck-through price and a subtotal formatted without
 * fractional digits. It is drawn rotated by -20 degrees about its centre and uses the same scale
 * helpers (0.95 by default, 0.85 minimum) and top-left pivot helper as PriceBadgeView. setPrice
 * updates each text view only when required.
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
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.utils.CommonUtils

class SpecialPriceBadgeView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    @BindView(R.id.text_price) lateinit var textPrice: TextView
    @BindView(R.id.text_subtotal_price) lateinit var textSubtotalPrice: TextView

    init {
        init()
    }

    private fun init() {
        setBackgroundResource(R.drawable.weekly_drop_product_special_price_badge)
        // Inflation happens before ButterKnife.bind, which needs both price text views to exist in
        // this frame.
        LayoutInflater.from(context).inflate(R.layout.weekly_drop_product_special_price_badge, this)
        ButterKnife.bind(this)
        setDefaultScale()
    }

    /**
     * With the pivot at 0,0, scaling anchors at the top-left corner rather than the centre.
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

    fun setPrice(price: BigDecimal, subtotalPrice: BigDecimal, currency: Currency) {
        // The first price is struck through, set before the amount is appended.
        CommonUtils.setTextOnlyIfRequired(textPrice, SpannedStringBuilder(context)
            .setStrikethrough()
            .appendPrice(price, currency)
            .build())
        // The subtotal is not struck through and drops fractional digits through Formatter.
        CommonUtils.setTextOnlyIfRequired(textSubtotalPrice, Formatter.formatPriceWithoutFraction(subtotalPrice, currency))
    }

    override fun draw(canvas: Canvas) {
        // The tilt applies only to drawing, with the pivot at the current centre, so measured size
        // and hit testing are unaffected.
        canvas.rotate(-20f, width.toFloat() / 2, height.toFloat() / 2)
        super.draw(canvas)
    }
}
