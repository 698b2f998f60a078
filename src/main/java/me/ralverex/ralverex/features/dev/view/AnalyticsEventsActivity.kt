/*
 * A developer activity that shows analytics events in a list of two-line rows. updateEvents hands
 * each new event list to the private adapter, which replaces its rows wholesale. It then jumps to
 * the last index. The presenter comes from createPresenter, and onViewCreationFinished is called
 * only after the list has its layout manager and adapter.
 */
package me.ralverex.ralverex.features.dev.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import java.util.Calendar
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.dev.presenter.AnalyticsEventsPresenter
import me.ralverex.ralverex.features.dev.presenter.AnalyticsEventsPresenterInterface
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.TimeUtils

/**
 * Developer screen listing the analytics events logged so far, oldest first, kept scrolled to
 * the newest.
 */
class AnalyticsEventsActivity : BaseActivity() {

    @BindView(R.id.list)
    lateinit var list: RecyclerView

    private val adapter = EventsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.analytics_events)
        // The list comes from the layout set just above, so it is configured only after
        // setContentView.
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        onViewCreationFinished()
    }

    override fun createPresenter(): AnalyticsEventsPresenterInterface = AnalyticsEventsPresenter()

    /**
     * Jumps without animation. An empty list skips the scroll, because size - 1 would be -1, which
     * is not a valid position.
     */
    fun updateEvents(events: List<Analytics.Event>) {
        adapter.update(events)
        if (events.isNotEmpty()) {
            list.scrollToPosition(events.size - 1)
        }
    }

    /**
     * Keeps the list it is given as it is, not a copy, and notifyDataSetChanged rebinds every row
     * because no difference between the lists is computed.
     */
    private class EventsAdapter : RecyclerView.Adapter<EventsAdapter.EventViewHolder>() {

        private var events = emptyList<Analytics.Event>()

        fun update(events: List<Analytics.Event>) {
            this.events = events
            notifyDataSetChanged()
        }

        override fun getItemCount() = events.size

        /**
         * The platform's two-line item layout supplies text1 and text2, which the holder looks up
         * once per row view.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            EventViewHolder(parent.inflate(android.R.layout.simple_list_item_2))

        override fun onBindViewHolder(holder: EventViewHolder, position: Int) = holder.populate(events[position])

        class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val textName: TextView = itemView.findViewById(android.R.id.text1)
            private val textAttributes: TextView = itemView.findViewById(android.R.id.text2)

            /**
             * The first line is the local time and the event name, e.g. "14:05 Screen opened"; the
             * second holds its attributes.
             */
            fun populate(event: Analytics.Event) {
                // Calendar.getInstance uses the default time zone, so setting the event's epoch
                // milliseconds gives the wall-clock time in that zone.
                val time = Calendar.getInstance().apply { timeInMillis = event.millis }
                textName.text = "${TimeUtils.calendarToString(time, TimeUtils.DATE_FORMAT_HHMM, true)} ${event.eventName}"
                textAttributes.text = event.attributes
            }
        }
    }
}
