/*
 * Shows the user's orders as a list of rounded cards. Each card has a product image, a summary of
 * the product names, the order date, the order ID and a status line with a relative time. The
 * activity owns a RecyclerView whose inner adapter does all the formatting. The presenter made in
 * createPresenter sends data back through updateOrders and setOrdersIsEmptyVisibility. Taps on a
 * card or on its details link both go to presenter.onOrderClicked with the order bound to that
 * card.
 */
package me.ralverex.ralverex.features.profile.view

import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.squareup.picasso.Transformation
import java.util.Calendar
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.profile.model.dto.Order
import me.ralverex.ralverex.features.profile.presenter.OrdersPresenter
import me.ralverex.ralverex.features.profile.presenter.OrdersPresenterInterface
import me.ralverex.ralverex.features.shop.view.BadgeCircleView
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.TimeUtils

class OrdersActivity : BaseActivity() {

    /**
     * Corner rounding for the product thumbnails, 4dp. It is built from the application context
     * when the activity object is constructed, so it does not need the activity to be attached
     * yet.
     */
    private val imageTransformation: Transformation = RoundedTransformationBuilder()
        .cornerRadius(CommonUtils.dpToPx(App.injector.getApplicationContext(), 4).toFloat())
        .build()

    @BindView(R.id.list) lateinit var list: RecyclerView
    @BindView(R.id.text_orders_empty) lateinit var textOrdersEmpty: TextView

    private lateinit var adapter: OrdersAdapter
    private lateinit var presenter: OrdersPresenterInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.orders, R.id.view_content)

        // The list is a lateinit binding, so it must already be bound by this point or this access
        // throws.
        list.layoutManager = LinearLayoutManager(list.context)
        adapter = OrdersAdapter()
        list.adapter = adapter

        // This runs only after the adapter is attached. Anything it triggers that reaches
        // updateOrders therefore finds the adapter initialized.
        onViewCreationFinished()
    }

    /**
     * Keeps the presenter in a field as a side effect, because the view holders forward their
     * clicks through it.
     */
    override fun createPresenter(): OrdersPresenterInterface = OrdersPresenter().also { presenter = it }

    fun updateOrders(ordersFromModel: List<Order>) = adapter.update(ordersFromModel)

    /**
     * Leaves the data alone and only refreshes the "yesterday" reference, so relative status times
     * are worked out again against the current clock.
     */
    fun updateOrders() = adapter.update()

    fun setOrdersIsEmptyVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden message takes no space in the layout.
        textOrdersEmpty.visibility = if (visible) View.VISIBLE else View.GONE
    }

    inner class OrdersAdapter : RecyclerView.Adapter<OrdersAdapter.OrderViewHolder>() {

        /**
         * One provider is shared by every card. It reads the view's current size on each call, so
         * the rounded shape follows any resize.
         */
        private val itemOutlineProvider: ViewOutlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Rounded item corners
                outline.setRoundRect(0, 0, view.width, view.height, CommonUtils.dpToPx(view.context, 4).toFloat())
            }
        }
        /**
         * Starts empty, so the list shows no rows until the presenter sends data.
         */
        private var orders = emptyList<Order>()
        /**
         * A snapshot of the moment 24 hours before the last update() call. Only its calendar date
         * is used when deciding whether a status time falls on "yesterday".
         */
        private lateinit var yesterday: Calendar

        init {
            // Sets yesterday before any bind can read it. No observers are registered yet, so the
            // notify inside has no effect here.
            update()
        }

        override fun getItemCount() = orders.size

        fun update() {
            yesterday = Calendar.getInstance()
            // Example: an update at 10:00 on the 5th gives 10:00 on the 4th. The snapshot goes
            // stale until update() runs again.
            yesterday.add(Calendar.HOUR_OF_DAY, -24)
            notifyDataSetChanged()
        }

        fun update(ordersFromModel: List<Order>) {
            this.orders = ordersFromModel

            // Rebinds every row; there is no diffing or animation.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            OrderViewHolder(parent.inflate(R.layout.orders_order_item))

        override fun onBindViewHolder(holder: OrderViewHolder, position: Int) = holder.populate(position)

        private fun formatOrderStatus(@StringRes messageRes: Int, time: Calendar): String {
            val statusTime = formatOrderStatusTime(time)

            // Produces "message, time", or only the message when the time formatter returns null.
            return "${getString(messageRes)}${if (statusTime == null) "" else ", $statusTime"}"
        }

        private fun formatOrderStatusTime(time: Calendar): String? {
            val diffMillis = CommonUtils.getCurrentTimeMillis() - time.timeInMillis

            // A status time later than the current time gets no relative text.
            if (diffMillis < 0) {
                return null
            }

            // Integer division truncates. 59_999 ms gives 0 minutes, which shows "now", and 90_000
            // ms gives 1 minute.
            val minutes = (diffMillis / 60_000).toInt()

            return if (minutes == 0) {
                getString(R.string.orders_order_status_time_now)
            } else if (minutes < 60) {
                String.format(getString(R.string.orders_order_status_time_minutes_ago), Formatter.formatIntegerNumber(minutes))
            } else {
                // Also truncated. For example, 150 minutes gives 2 hours.
                val hours = (diffMillis / 3_600_000).toInt()
                val dateEqualsToYesterday = TimeUtils.isDatesEqualsIgnoreTime(time, yesterday)

                // A time less than 24 hours old is shown as hours ago only if it is not on
                // yesterday's date. If it is now 01:00 and the status came at 23:00, that is 2
                // hours, but the date matches yesterday, so the next branch wins. getPlural picks
                // one of three string forms by the count.
                if (hours < 24 && !dateEqualsToYesterday) {
                    String.format(
                        getString(
                            CommonUtils.getPlural(
                                hours,
                                R.string.orders_order_status_time_hours_ago_1,
                                R.string.orders_order_status_time_hours_ago_2,
                                R.string.orders_order_status_time_hours_ago_5
                            )
                        ),
                        Formatter.formatIntegerNumber(hours)
                    )
                } else if (dateEqualsToYesterday) {
                    // Yesterday's date can also apply to times that are 24 hours or more old, as
                    // long as the date still matches the snapshot.
                    String.format(
                        getString(R.string.orders_order_status_time_yesterday),
                        TimeUtils.calendarToString(time, TimeUtils.DATE_FORMAT_HHMM, true)
                    )
                } else {
                    // Any other time, 24 hours or more old and not on yesterday's date, gets the
                    // short day and month plus the clock time.
                    String.format(
                        getString(R.string.orders_order_status_time_date),
                        TimeUtils.calendarToString(time, TimeUtils.HUMAN_DATE_FORMAT_DAY_MONTH_SHORT, true),
                        TimeUtils.calendarToString(time, TimeUtils.DATE_FORMAT_HHMM, true)
                    )
                }
            }
        }

        /**
         * Holds the order it last displayed, so the click handlers send the matching order to the
         * presenter.
         */
        inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            @BindView(R.id.view_orders_order_item_image) lateinit var imageProduct: ImageView
            @BindView(R.id.view_orders_order_item_text_name) lateinit var textName: TextView
            @BindView(R.id.view_orders_order_item_view_product_count) lateinit var viewProductCount: BadgeCircleView
            @BindView(R.id.view_orders_order_item_text_ordered) lateinit var textOrdered: TextView
            @BindView(R.id.view_orders_order_item_text_order_id) lateinit var textOrderId: TextView
            @BindView(R.id.view_orders_order_item_text_status) lateinit var textStatus: TextView
            @BindView(R.id.view_orders_order_item_text_order_details) lateinit var textOrderDetails: TextView

            private lateinit var order: Order

            init {
                ButterKnife.bind(this, itemView)

                // Clipping to the shared outline also cuts the card's children to the rounded
                // corners.
                itemView.clipToOutline = true
                itemView.outlineProvider = itemOutlineProvider

                viewProductCount.setDiameter(CommonUtils.dpToPx(context, 16))
            }

            fun populate(position: Int) {
                // Cached in the field for the click handlers. A click before the first populate
                // would hit an uninitialized lateinit.
                order = orders[position]

                val orderStatus = order.status
                // Expired, refunded and declined orders are drawn dimmed: half-alpha image,
                // lighter text and a gray badge.
                val isOff = orderStatus == Order.Status.Expired
                        || orderStatus == Order.Status.Refunded
                        || orderStatus == Order.Status.Declined

                ImageUtils.loadUrl(
                    imageProduct,
                    WebClient.getFullImageUrl(order.imageUrl, CommonUtils.dpToPx(context, 56), CommonUtils.dpToPx(context, 56)),
                    null,
                    imageTransformation
                )

                imageProduct.alpha = if (isOff) 0.5f else 1f

                val nameBuilder = SpannedStringBuilder(context)

                nameBuilder.setTextColorRes(if (isOff) R.color.black_38per else R.color.black_87per)

                // Needs at least one product, because the first product's name always leads the
                // summary.
                nameBuilder.append(order.products[0].name)
                    .unsetTextColor()

                // For example, 3 products give the first name, a space, then the plural text for
                // the 2 others, in a lighter colour.
                if (order.products.size != 1) {
                    nameBuilder.setTextColorRes(if (isOff) R.color.black_38per else R.color.black_54per)

                    nameBuilder
                        .appendSpace()
                        .append(
                            context.resources.getQuantityString(
                                R.plurals.orders_order_item_count,
                                order.products.size - 1,
                                Formatter.formatIntegerNumber(order.products.size - 1)
                            )
                        )
                }

                textName.text = nameBuilder.build()

                // A single product passes 0. Otherwise the badge gets the full product count, for
                // example 3.
                viewProductCount.setCount(if (order.products.size == 1) 0 else order.products.size, false)
                viewProductCount.setColor(if (isOff) R.color.gray12 else R.color.blue3)

                textOrdered.setTextColor(ContextCompat.getColor(context, if (isOff) R.color.black_38per else R.color.black_87per))
                textOrdered.text = String.format(
                    getString(R.string.orders_order_ordered),
                    TimeUtils.calendarToString(order.createdTime_2, TimeUtils.HUMAN_DATE_FORMAT_DAY_MONTH_SHORT_YEAR, true)
                )

                textOrderId.text = String.format(getString(R.string.orders_order_id), order.customerOrderId)

                // The dispatched timestamp is the one used for the processed status below.
                val acceptedTime = order.acceptedTime_2
                val processedTime = order.dispatchedTime_2
                val expiredTime = order.expiredTime_2
                // The first matching branch wins. A Placed or Processing order with no accepted
                // time, and likewise Processed, Completed or Expired without their times, falls
                // through to null, which hides the status line.
                val status = when {
                    orderStatus == Order.Status.Pending ->
                        getString(R.string.orders_order_status_pending)
                    (orderStatus == Order.Status.Placed || orderStatus == Order.Status.Processing) && acceptedTime != null ->
                        formatOrderStatus(R.string.orders_order_status_accepted, acceptedTime)
                    (orderStatus == Order.Status.Processed || orderStatus == Order.Status.Completed) && processedTime != null ->
                        formatOrderStatus(R.string.orders_order_status_processed, processedTime)
                    orderStatus == Order.Status.Expired && expiredTime != null ->
                        formatOrderStatus(R.string.orders_order_status_expired, expiredTime)
                    orderStatus == Order.Status.Refunded ->
                        getString(R.string.orders_order_status_refunded)
                    orderStatus == Order.Status.Declined ->
                        getString(R.string.orders_order_status_declined)
                    orderStatus == Order.Status.Unconfirmed ->
                        getString(R.string.orders_order_status_unconfirmed)
                    else ->
                        null
                }

                textStatus.visibility = if (status != null) View.VISIBLE else View.GONE

                // Reads back the visibility set just above, which is the same test as status !=
                // null.
                if (textStatus.visibility == View.VISIBLE) {
                    textStatus.text = String.format(getString(R.string.orders_status), status)
                }

                // ButterKnife attached the click listeners in init, before this runs, so this
                // assignment decides the card's clickable flag on every bind. Expired, Refunded,
                // Declined and Unconfirmed orders are not clickable.
                itemView.isClickable = orderStatus in listOf(
                    Order.Status.Pending,
                    Order.Status.Placed,
                    Order.Status.Processing,
                    Order.Status.Processed,
                    Order.Status.Completed
                )

                // The details link appears only for clickable cards. It has its own click handler,
                // below.
                textOrderDetails.visibility = if (itemView.isClickable) View.VISIBLE else View.GONE
            }

            @OnClick(R.id.view_orders_order_item)
            fun onOrderClicked() = presenter.onOrderClicked(order)

            @OnClick(R.id.view_orders_order_item_text_order_details)
            fun onOrderDetailsClicked() = presenter.onOrderClicked(order)
        }
    }
}
