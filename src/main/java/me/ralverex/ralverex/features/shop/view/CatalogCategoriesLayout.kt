/*
 * Lays out category tiles in a three-column grid and reuses tile views through a shared pool. The
 * pool must be set with init before populate or onViewRecycled runs, because both use it. populate
 * resizes the child list to match the category count, binds each child, and requests layout.
 * onMeasure and onLayout then place the children in rows of three, with 8dp gaps between columns
 * and between rows. onViewRecycled returns every child to the pool and empties the layout.
 */
package me.ralverex.ralverex.features.shop.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.loadUrl
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.utils.CommonUtils

class CatalogCategoriesLayout: ViewGroup {
    interface Listener{
        fun onCategoryClicked(position: Int)
    }

    private val columnsHorizontalGap = CommonUtils.dpToPx(context, 8f)
    private val columnsVerticalGap = CommonUtils.dpToPx(context, 8f)
    private lateinit var listener: Listener
    private lateinit var viewsPool: CatalogCategoriesItemsPool

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context): super(context)

    fun init(pool: CatalogCategoriesItemsPool) {
        this.viewsPool = pool
    }

    fun populate(categories: List<Category>, listener: Listener) {
        this.listener = listener
        // Surplus children come off the front: they go back to the pool and are then removed. The
        // loop below rebinds every remaining child, so it doesn't matter which views are kept.
        if (childCount > categories.size) {
            for (i in 0 until childCount - categories.size) {
                viewsPool.putView(getChildAt(i))
            }
            removeViews(0, childCount - categories.size)
        } else if (childCount < categories.size) {
            for (i in 0 until categories.size - childCount) {
                val view = viewsPool.getView()
                // When the pool gives back null, a fresh tile is inflated instead.
                addView(view ?: inflate(R.layout.catalog_categories_category_item))
            }
        }

        categories.forEachIndexed { index, category ->
            val view = getChildAt(index)
            view.findViewById<ImageView>(R.id.image_category).loadUrl(category.imageUrl)
            view.findViewById<TextView>(R.id.text_name).text = category.name
            // One listener serves every tile, because the position is looked up at click time.
            view.setOnClickListener(categoryOnClickListener)
        }

        requestLayout()
    }

    fun onViewRecycled() {
        children.forEach{
            viewsPool.putView(it)
        }
        removeAllViews()
    }

    /**
     * Children are bound in list order, so a child's index equals the index of its category in the
     * last populate call.
     */
    private val categoryOnClickListener = OnClickListener{
        listener.onCategoryClicked(children.indexOf(it))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Two gaps separate three columns, for example (300 - 2*8) / 3 = 94 with integer division.
        val itemWidth = (width - columnsHorizontalGap * 2) / 3

        var itemY = 0
        var itemColumn = 0
        var maxHeightOfTheRow = 0
        children.forEachIndexed { index, item ->
            RootLayout.measureView(item, itemWidth)
            maxHeightOfTheRow = maxOf(maxHeightOfTheRow, item.measuredHeight)
            itemColumn++
            if (itemColumn == 3) {
                itemY += maxHeightOfTheRow
                // A gap is added only when more children follow, so the height never ends with a
                // trailing gap. For example, six children give two rows and one gap.
                if (index != childCount - 1) {
                    itemY += columnsVerticalGap
                }
                itemColumn = 0
                maxHeightOfTheRow = 0
            }
        }
        // This adds a partial last row: seven children give two full rows with gaps, then one row
        // holding a single tile.
        if (maxHeightOfTheRow != 0) {
            itemY += maxHeightOfTheRow
        }

        setMeasuredDimension(width, itemY)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        var y = 0
        var column = 0
        var itemHeight = 0
        children.forEachIndexed { index, view ->
            itemHeight = maxOf(itemHeight, view.measuredHeight)
            // Coordinates start at 0,0, so the layout's own padding is not applied.
            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
            x += view.measuredWidth + columnsHorizontalGap
            column++
            if (column == 3) {
                column = 0
                x = 0
                // The next row starts below the tallest tile of the current row.
                y += itemHeight + columnsVerticalGap
                itemHeight = 0
            }
        }
    }
}
