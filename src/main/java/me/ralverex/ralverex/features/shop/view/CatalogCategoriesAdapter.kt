/*
 * Shows store categories in a three-column grid: the first two rows are full-width items that each
 * pair two categories, and after them each cell shows one category. Adapter positions are mapped
 * to category indices in several places. getItemViewType picks the row kind, the span lookup
 * widens double rows to all three columns, the item decoration works out margins from the column,
 * and onBindViewHolder turns a position into the index the holder reads. Changing the number of
 * double rows means updating getItemCount, getItemViewType, the bind offsets and the column
 * arithmetic together. A click on any cell reports its Category to the listener.
 */
package me.ralverex.ralverex.features.shop.view

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.squareup.picasso.Transformation

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.utils.CommonUtils

/**
 * The init block sets up the passed RecyclerView with this adapter's own grid layout manager and
 * spacing decoration.
 */
class CatalogCategoriesAdapter(private val list: RecyclerView, private val listener: Listener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onCategoryClicked(category: Category)
    }

    private var ITEM_TYPE_DOUBLE = 0
    private val ITEM_TYPE_DEFAULT = 1
    private val layoutManager: GridLayoutManager

    private var categories: List<Category> = listOf()

    /**
     * Built once from a dimension resource and shared by every image load in both holder kinds.
     */
    private val imageTransformation: Transformation = RoundedTransformationBuilder().cornerRadius(list.resources.getDimensionPixelSize(R.dimen.store_product_item_corner_radius).toFloat()).build()

    init {
        list.setHasFixedSize(true)
        layoutManager = GridLayoutManager(list.context, 3)
        list.layoutManager = layoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                // A double row takes all three spans, so it fills a whole row, and a single item
                // takes one column.
                return if (getItemViewType(position) == ITEM_TYPE_DOUBLE) 3 else 1
            }

        }

        list.addItemDecoration(object : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                if (position != RecyclerView.NO_POSITION) {
                    // Outer grid edges get 8dp and inner gaps get 4dp on each side, so two
                    // neighbouring cells add up to the same 8dp as the border. For position 5, (5
                    // - 1) % 3 is 1, which gives 8dp on the left and 4dp on the right.
                    val largeMargin = CommonUtils.dpToPx(view.context, 8f)
                    val smallMargin = largeMargin / 2
                    val isDouble: Boolean = getItemViewType(position) == ITEM_TYPE_DOUBLE
                    // Single items start at position 2, so (position - 1) % 3 == 1 is the first column
                    val isFirstColumn: Boolean = (position - 1) % 3 == 1
                    // Positions 4, 7, 10 and so on land here. For positions 0 and 1 the column
                    // result does not matter, because isDouble already gives both sides the large
                    // margin.
                    val isLastColumn: Boolean = (position - 1) % 3 == 0
                    outRect.left = if (isDouble || isFirstColumn) largeMargin else smallMargin
                    outRect.right = if (isDouble || isLastColumn) largeMargin else smallMargin
                    outRect.top = CommonUtils.dpToPx(view.context, 8f)
                    outRect.bottom = 0
                }
            }

        })
    }

    /**
     * Replaces the whole list and rebinds every row, with no diffing.
     */
    fun update(categories: List<Category>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    /**
     * The two double rows show four categories but count as two items, hence size - 2: 10
     * categories give 8 items, the two doubles plus 6 singles for categories 4-9. Below four
     * categories only whole pairs are counted: 3 categories give 1 item, so category 2 is not
     * shown, and 0 or 1 categories give none.
     */
    override fun getItemCount(): Int = if (categories.size < 4) categories.size / 2 else categories.size - 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both when blocks throw for any view type other than the two declared ones.
        val layout: Int = when (viewType) {
            ITEM_TYPE_DEFAULT -> R.layout.catalog_categories_item
            ITEM_TYPE_DOUBLE -> R.layout.catalog_categories_item_double
            else -> throw RuntimeException()
        }
        val view = parent.inflate(layout)
        return when (viewType) {
            ITEM_TYPE_DEFAULT -> DefaultViewHolder(view)
            ITEM_TYPE_DOUBLE -> DoubleViewHolder(view)
            else -> throw RuntimeException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The first two rows show categories 0-1 and 2-3, single items follow from category 4
        when (holder.itemViewType) {
            ITEM_TYPE_DEFAULT -> (holder as DefaultViewHolder).populate(position + 2)
            ITEM_TYPE_DOUBLE -> (holder as DoubleViewHolder).populate(if (position == 0) 0 else 2)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == 1) ITEM_TYPE_DOUBLE else ITEM_TYPE_DEFAULT
    }

    inner class DefaultViewHolder(view: View): RecyclerView.ViewHolder(view) {

        @BindView(R.id.image_background) lateinit var imageBackground: ImageView
        @BindView(R.id.text_name) lateinit var textName: TextView

        /**
         * The bound category is kept so the click reports whichever category this recycled holder
         * last showed.
         */
        private lateinit var category: Category

        init {
            ButterKnife.bind(this, view)
        }

        /**
         * Takes a category index, not an adapter position, because onBindViewHolder has already
         * added the offset of 2.
         */
        fun populate(position: Int) {
            category = categories[position]

            textName.text = category.nameClean

            ImageUtils.loadUrl(imageBackground, category.imageUrl, null, null, ImageUtils.CenterTransformation.CenterCrop, imageTransformation)
        }

        @OnClick(R.id.view_item)
        fun onCategoryClicked() {
            listener.onCategoryClicked(category)
        }

    }

    inner class DoubleViewHolder(view: View): RecyclerView.ViewHolder(view) {

        @BindView(R.id.view_item_0) lateinit var viewItem0: View
        @BindView(R.id.view_item_1) lateinit var viewItem1: View
        /**
         * Both halves use the same child ids, so each child is looked up inside its own half
         * container rather than bound by annotation.
         */
        private val imageBackground0: ImageView
        private val textName0: TextView
        private val imageBackground1: ImageView
        private val textName1: TextView

        private lateinit var category0: Category
        private lateinit var category1: Category

        init {
            // Binding has to come before the lookups below, because it sets viewItem0 and
            // viewItem1.
            ButterKnife.bind(this, view)

            imageBackground0 = viewItem0.findViewById(R.id.image_background)
            textName0 = viewItem0.findViewById(R.id.text_name)
            imageBackground1 = viewItem1.findViewById(R.id.image_background)
            textName1 = viewItem1.findViewById(R.id.text_name)
        }

        /**
         * Shows the category at the given index and the next one, so the list must hold index + 1.
         */
        fun populate(position: Int) {
            category0 = categories[position]
            category1 = categories[position + 1]

            textName0.text = category0.nameClean
            textName1.text = category1.nameClean

            ImageUtils.loadUrl(imageBackground0, category0.imageUrl, null, null, ImageUtils.CenterTransformation.CenterCrop, imageTransformation)
            ImageUtils.loadUrl(imageBackground1, category1.imageUrl, null, null, ImageUtils.CenterTransformation.CenterCrop, imageTransformation)
        }

        @OnClick(R.id.view_item_0)
        fun onCategory0Clicked() {
            listener.onCategoryClicked(category0)
        }

        @OnClick(R.id.view_item_1)
        fun onCategory1Clicked() {
            listener.onCategoryClicked(category1)
        }

    }

}
