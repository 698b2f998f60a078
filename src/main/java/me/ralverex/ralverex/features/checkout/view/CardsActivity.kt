/*
 * Shows the saved payment cards, with an add-card row always in the last position. onCreate
 * inflates the layout, attaches CardWithRecyclerViewFeature for the rounded outline, and sets the
 * adapter and a spacing decoration before calling onViewCreationFinished. The presenter pushes
 * data in through showCards and removeCard. A card's more button opens a popup whose remove action
 * sends that card's id back to the presenter, and the adapter keeps its own mutable copy of the
 * cards.
 */
package me.ralverex.ralverex.features.checkout.view

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.dto.Card
import me.ralverex.ralverex.features.checkout.presenter.CardsPresenter
import me.ralverex.ralverex.features.checkout.presenter.CardsPresenterInterface
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.utils.PopupUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.utils.CommonUtils

class CardsActivity : BaseActivity() {
    @BindView(R.id.list)
    lateinit var list: RecyclerView

    private lateinit var adapter: CardsAdapter
    private lateinit var cardWithRecyclerViewFeature: CardWithRecyclerViewFeature
    private lateinit var presenter: CardsPresenterInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cards, R.id.list)
        // Created before the adapter is set; it installs the list's layout manager and item
        // animator.
        cardWithRecyclerViewFeature = CardWithRecyclerViewFeature(
                list = list,
                horizontalMargin = resources.getDimensionPixelSize(R.dimen.default_margin_horizontal_large),
                firstItemTopMargin = CommonUtils.dpToPx(context, 20),
                firstItemTopDecoration = CommonUtils.dpToPx(context, 20),
                cornersRadius = list.context.resources.getDimensionPixelSize(R.dimen.card_corner_radius).toFloat()
        )
        adapter = CardsAdapter()
        list.adapter = adapter

        // Sets the top offset of each item: 0 when only the add row exists, 20dp for position 0
        // and 24dp otherwise. For example, with two cards positions 0, 1 and 2 get 20, 24 and
        // 24dp.
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val layoutDecoration: Boolean
                var position = parent.getChildAdapterPosition(view)

                // A view being removed has no adapter position, so its layout position is used
                // instead and the single-item rule is skipped, which keeps the departing item's
                // spacing during the animation.
                if (position == -1) {
                    position = parent.getChildLayoutPosition(view)
                    layoutDecoration = true
                } else {
                    layoutDecoration = false
                }

                if (position != -1) {
                    outRect.set(0, CommonUtils.dpToPx(context,
                            when {
                                !layoutDecoration && adapter.itemCount == 1 -> 0
                                position == 0 -> 20
                                else -> 24
                            }
                    ), 0, 0)
                }
            }
        })

        onViewCreationFinished()
    }

    override fun createPresenter(): CardsPresenterInterface {
        presenter = CardsPresenter()
        return presenter
    }

    fun showCards(cards: List<Card>) {
        adapter.update(cards)
    }

    fun removeCard(cardId: Long) {
        // An id that is not in the list is ignored.
        val position = adapter.getPositionByCardId(cardId)
        if (position == -1) {
            return
        }
        adapter.cards.removeAt(position)
        adapter.notifyItemRemoved(position)

        // When the last card goes, only the add row is left at position 0, so it is rebound to
        // hide its divider.
        if (position == 0 && adapter.itemCount == 1) {
            adapter.notifyItemChanged(0)
        }
    }

    fun showCardPopup(view: View, cardId: Long) {
        val menuView: View = LayoutInflater.from(this).inflate(R.layout.card_popup, null)
        val window = PopupWindow(menuView, WRAP_CONTENT, WRAP_CONTENT)

        menuView.findViewById<View>(R.id.text_remove).setOnClickListener {
            presenter.onCardRemoveClicked(cardId)
            window.dismiss()
        }
        PopupUtils.showPopup(window, view, list, CommonUtils.dpToPx(context, 40))
    }

    /**
     * Releases the list held by the feature once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        cardWithRecyclerViewFeature.onDestroy()
    }

    inner class CardsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var ITEM_TYPE_CARD: Int = 0
        private val ITEM_TYPE_CARD_ADD: Int = 1
        val cards: MutableList<Card> = mutableListOf()

        /**
         * Replaces the whole copy and rebinds every row.
         */
        fun update(cardsFromModel: List<Card>) {
            cards.clear()
            cards.addAll(cardsFromModel)
            notifyDataSetChanged()
        }

        /**
         * Linear scan by id; returns -1 when no card matches.
         */
        fun getPositionByCardId(cardId: Long): Int {
            for (i in 0 until cards.size) {
                if (cards[i].id == cardId) {
                    return i
                }
            }

            return -1
        }

        /**
         * One extra row for the trailing add item, so the count is never zero.
         */
        override fun getItemCount(): Int {
            return cards.size + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = parent.inflate(when (viewType) {
                ITEM_TYPE_CARD -> R.layout.card_item
                else -> R.layout.card_item_add
            })

            return when (viewType) {
                ITEM_TYPE_CARD -> CardViewHolder(view)
                else -> CardAddViewHolder(view)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // The last position is the add row; with two cards, itemCount is 3 and position 2 is
            // the add row.
            return when (position) {
                itemCount - 1 -> ITEM_TYPE_CARD_ADD
                else -> ITEM_TYPE_CARD
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                // Card positions run from 0 to cards.size - 1, so the index into cards is valid.
                ITEM_TYPE_CARD -> (holder as CardViewHolder).populate(position)
                else -> (holder as CardAddViewHolder).populate()
            }
        }

        inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            @BindView(R.id.image_card_type)
            lateinit var imageCardType: ImageView
            @BindView(R.id.text_name)
            lateinit var textName: TextView
            @BindView(R.id.text_exp_date)
            lateinit var textExpDate: TextView

            init {
                ButterKnife.bind(this, view)
            }

            fun populate(position: Int) {
                CardUtils.updateCard(
                        cards[position],
                        imageCardType,
                        textName,
                        textExpDate
                )
            }

            @OnClick(R.id.image_more)
            fun onMoreClicked(view: View) {
                val position: Int = adapterPosition
                // The adapter position is -1 while the holder is being removed or an update is
                // pending, so the click is dropped instead of using a stale index.
                if (position == -1) {
                    return
                }

                showCardPopup(view, cards[position].id)
            }
        }

        inner class CardAddViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            @BindView(R.id.divider)
            lateinit var divider: View

            init {
                ButterKnife.bind(this, view)
            }

            fun populate() {
                // The divider shows only when at least one card sits above the add row.
                divider.visibility = if (itemCount > 1) View.VISIBLE else View.GONE
            }

            @OnClick(R.id.view_card_add)
            fun onCardAddClicked() {
                // The click is ignored whenever checkClick returns true.
                if (checkClick()) {
                    return
                }

                presenter.onCardAddClicked()
            }
        }
    }
}
