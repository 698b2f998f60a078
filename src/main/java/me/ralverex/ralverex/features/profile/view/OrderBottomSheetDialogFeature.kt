/*
 * Fills and runs a bottom sheet dialog for one order. showBottomSheet opens the dialog through the
 * activity, binds the window's views onto this object, expands the sheet and then calls populate,
 * so the view fields are read only after that call. populate builds an image pager from every
 * product's image URLs, with one dot per image that follows the selected page. It also fills the
 * texts, hiding each row whose value is missing. Close dismisses the kept dialog, and the copy,
 * support and tracking-site actions are handed on to the feature.
 */
package me.ralverex.ralverex.features.profile.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Calendar
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.ImageViewPagerAdapterUrls
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.profile.model.dto.Order
import me.ralverex.ralverex.features.profile.presenter.OrderBottomSheetFeature
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.TimeUtils

/**
 * The order details bottom sheet: product images in a pager, the order's dates, delivery address
 * and tracking number. Its actions go to OrderBottomSheetFeature.
 */
class OrderBottomSheetDialogFeature(private val activity: ActivityInterface, private val feature: OrderBottomSheetFeature) {

    lateinit var viewDesignBottomSheet: ViewGroup
    lateinit var scroll: NestedScrollView
    lateinit var viewHeader: View
    lateinit var buttonClose: View
    lateinit var pager: ViewPager
    lateinit var textName: TextView
    lateinit var viewOrderBlock: View
    lateinit var viewIndicators: ViewGroup
    lateinit var textOrderId: TextView
    lateinit var textOrdered: TextView
    lateinit var textProcessed: TextView
    lateinit var textDeliveryTime: TextView
    lateinit var viewDeliveryAddress: View
    lateinit var textDeliveryAddress: TextView
    lateinit var viewTrackingNumber: View
    lateinit var textTrackingNumberCopy: TextView
    lateinit var textTrackingNumber: TextView
    lateinit var textTrackingNumberSite: TextView
    lateinit var textTrackingNumberDescription: TextView
    lateinit var textSupport: TextView

    /**
     * Kept by showBottomSheet so onCloseClicked can dismiss it. It is null until a sheet is shown,
     * and closing then does nothing.
     */
    private var dialog: android.app.Dialog? = null

    fun showBottomSheet(order: Order) {
        val dialog = activity.showBottomSheetDialog(R.layout.order_bottom_sheet, null)
        this.dialog = dialog
        // The sheet's own container (design_bottom_sheet) lies outside the layout, so the whole
        // window is bound.
        ButterKnife.bind(this, dialog.window!!.decorView)
        // Expands the sheet at once rather than leaving it in its collapsed state.
        BottomSheetBehavior.from(viewDesignBottomSheet).state = BottomSheetBehavior.STATE_EXPANDED

        populate(order)
    }

    private fun populate(order: Order) {
        val context = activity.context

        // The images of all products, taken product by product. Two products with two images each
        // give four pages.
        val imageUrls = order.products.flatMap { it.imageUrls }.toTypedArray()
        val pagerAdapter = ImageViewPagerAdapterUrls({ imageView, url, _ -> ImageUtils.loadUrl(imageView, url, null) }, ImageView.ScaleType.CENTER_CROP)
        pager.adapter = pagerAdapter
        pagerAdapter.update(imageUrls)
        // One dot per image; the row is hidden for a single image.
        viewIndicators.removeAllViews()
        for (i in imageUrls.indices) {
            val params = LinearLayout.LayoutParams(CommonUtils.dpToPx(context, 8), CommonUtils.dpToPx(context, 8))
            // The first dot has no left margin and each later dot has 4dp. For three images, the
            // dots are 8dp wide with 4dp gaps between them.
            params.leftMargin = CommonUtils.dpToPx(context, if (i == 0) 0 else 4)
            viewIndicators.addView(View(context), params)
        }
        // With no image or only one image, the dots are hidden.
        viewIndicators.visibility = if (imageUrls.size > 1) View.VISIBLE else View.GONE
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectIndicator(position)
        })
        // The listener fires only on page changes, so the first dot is marked here. With no images
        // there are no dots, and nothing is marked.
        selectIndicator(0)

        // Product names joined with commas; two products give "A, B".
        textName.text = order.products.joinToString(", ") { it.name }

        textOrderId.text = String.format(context.getString(R.string.orders_order_id), order.customerOrderId)
        // The creation time is always shown. The dispatched, delivery, address and tracking rows
        // below each hide when their value is missing.
        textOrdered.text = String.format(context.getString(R.string.orders_order_ordered), formatDate(order.createdTime_2))

        val processedTime = order.dispatchedTime_2
        textProcessed.visibility = if (processedTime != null) View.VISIBLE else View.GONE
        if (processedTime != null) {
            textProcessed.text = "${context.getString(R.string.orders_order_status_processed)} ${formatDate(processedTime)}"
        }

        // The delivery window, e.g. "12 Mar 2024 – 15 Mar 2024", or the one date that is known.
        val deliveryDates = listOfNotNull(order.minDeliveryTime_2, order.maxDeliveryTime_2).map { formatDate(it) }.distinct()
        // distinct() turns a minimum and maximum that format to the same day into a single date.
        // With neither date set, the row hides.
        textDeliveryTime.visibility = if (deliveryDates.isEmpty()) View.GONE else View.VISIBLE
        textDeliveryTime.text = deliveryDates.joinToString(" – ")

        val deliveryAddress = order.deliveryAddress
        // An empty or missing address hides the whole address row.
        viewDeliveryAddress.visibility = if (CommonUtils.isStringEmpty(deliveryAddress)) View.GONE else View.VISIBLE
        textDeliveryAddress.text = deliveryAddress

        val trackingNumber = order.trackingNumber
        // Tracking needs both the order's flag and a non-empty number. A number whose flag is
        // false stays hidden.
        viewTrackingNumber.visibility = if (order.hasTrackingNumber && !CommonUtils.isStringEmpty(trackingNumber)) View.VISIBLE else View.GONE
        textTrackingNumber.text = trackingNumber
        // The site link hides on its own when there is no tracking URL.
        textTrackingNumberSite.visibility = if (CommonUtils.isStringEmpty(order.trackingUrl)) View.GONE else View.VISIBLE
    }

    /**
     * Every date on the sheet uses the same day, short month and year format.
     */
    private fun formatDate(time: Calendar) = TimeUtils.calendarToString(time, TimeUtils.HUMAN_DATE_FORMAT_DAY_MONTH_SHORT_YEAR, true)

    /**
     * Marks the dot at position as selected and every other dot as unselected.
     */
    private fun selectIndicator(position: Int) {
        for (i in 0 until viewIndicators.childCount) {
            viewIndicators.getChildAt(i).setBackgroundResource(
                if (i == position) R.drawable.weekly_drop_main_product_pager_indicator_selected
                else R.drawable.weekly_drop_main_product_pager_indicator_unselected
            )
        }
    }

    fun onCloseClicked() {
        dialog?.dismiss()
    }

    /**
     * The support, copy and site actions go straight to the feature, and no order is passed with
     * them here.
     */
    fun onSupportClicked() = feature.onSupportClicked()

    fun onOrderIdCopyClicked() = feature.onOrderIdCopyClicked()

    fun onTrackingNumberCopyClicked() = feature.onTrackingNumberCopyClicked()

    fun onTrackingNumberSiteClicked() = feature.onTrackingNumberSiteClicked()
}
