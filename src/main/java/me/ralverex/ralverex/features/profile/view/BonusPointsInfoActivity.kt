/*
 * Shows the bonus point entries passed to updateItems, using an adapter that turns each entry into
 * a signed point count with its description above a date. onCreate creates the adapter, and
 * createPresenter keeps the presenter it makes. updateItems and setBonusesIsEmptyVisibility are
 * how new data and the empty message reach the screen. Row clicks go back to that presenter, and
 * only for entries that carry an order.
 */
package me.ralverex.ralverex.features.profile.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.profile.model.dto.BonusPointsInfo
import me.ralverex.ralverex.features.profile.presenter.BonusPointsInfoPresenter
import me.ralverex.ralverex.features.profile.presenter.BonusPointsInfoPresenterInterface
import me.ralverex.ralverex.utils.TimeUtils

/**
 * Bonus points history: one row per income or outcome, in the order the server sends them. A row
 * that came with an order opens that order's sheet.
 */
class BonusPointsInfoActivity : BaseActivity() {

    @BindView(R.id.list) lateinit var list: RecyclerView
    @BindView(R.id.text_bonuses_empty) lateinit var textBonusesEmpty: TextView

    /**
     * Created in onCreate, so updateItems must not run before it.
     */
    private lateinit var adapter: BonusPointsInfoAdapter
    /**
     * Set in createPresenter and read by row clicks.
     */
    private lateinit var presenter: BonusPointsInfoPresenterInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bonus_points_info)

        list.layoutManager = LinearLayoutManager(list.context)
        adapter = BonusPointsInfoAdapter()
        list.adapter = adapter

        onViewCreationFinished()
    }

    override fun createPresenter(): BonusPointsInfoPresenterInterface = BonusPointsInfoPresenter().also { presenter = it }

    fun setBonusesIsEmptyVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden message takes no space.
        textBonusesEmpty.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A null list shows no rows, just as an empty one does.
     */
    fun updateItems(items: List<BonusPointsInfo>?) = adapter.update(items ?: emptyList())

    inner class BonusPointsInfoAdapter : RecyclerView.Adapter<BonusPointsInfoAdapter.ItemViewHolder>() {

        // Empty until the first update, so the list starts with no rows.
        private var items = emptyList<BonusPointsInfo>()

        fun update(items: List<BonusPointsInfo>) {
            this.items = items
            // The old and new lists are not compared, so the whole list is redrawn.
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemViewHolder(parent.inflate(android.R.layout.simple_list_item_2))

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.populate(items[position])

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val textPoints: TextView = itemView.findViewById(android.R.id.text1)
            private val textDate: TextView = itemView.findViewById(android.R.id.text2)

            fun populate(item: BonusPointsInfo) {
                // Income adds points and outcome spends them, e.g. "+500 Friend signed up".
                val sign = when (item.type) {
                    BonusPointsInfo.Type.Income -> "+"
                    BonusPointsInfo.Type.Outcome -> "-"
                    // An Unknown entry shows its number with no sign.
                    BonusPointsInfo.Type.Unknown -> ""
                }
                textPoints.text = "$sign${Formatter.formatIntegerNumber(item.bonusPoints)} ${item.description}"
                // The entry's date in day, short month and year form.
                textDate.text = TimeUtils.calendarToString(item.date.calendar, TimeUtils.HUMAN_DATE_FORMAT_DAY_MONTH_SHORT_YEAR, true)

                // Only rows with an order are clickable.
                val order = item.order
                // Holders are reused, so each bind either sets or clears the listener. Without the
                // else branch, a row with no order would keep the click of the entry it showed
                // before.
                if (order != null) {
                    itemView.setOnClickListener {
                        // A click for which checkClick() returns true is ignored.
                        if (!checkClick()) {
                            presenter.onOrderClicked(order)
                        }
                    }
                } else {
                    itemView.setOnClickListener(null)
                    itemView.isClickable = false
                }
            }
        }
    }
}
