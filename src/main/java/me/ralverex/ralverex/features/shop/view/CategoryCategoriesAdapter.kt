/*
 * Shows subcategories as a horizontally scrolling row of name chips, one per list entry. In init,
 * the adapter sets up its RecyclerView with a layout manager, a fixed size and spacing.
 * updateCategories replaces the list and rebinds every item. Each holder keeps the category for
 * its position and passes it to the registered listener when its name is tapped.
 */
package me.ralverex.ralverex.features.shop.view

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.utils.CommonUtils

class CategoryCategoriesAdapter(private val list: RecyclerView) : RecyclerView.Adapter<CategoryCategoriesAdapter.ViewHolder>() {
    private var categories: List<Category> = emptyList()
    private var listener: Listener? = null

    interface Listener {
        fun onCategoryCategoriesClicked(category: Category)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.text_name)
        lateinit var textName: TextView

        /**
         * Assigned in populate. Reading it before the holder has ever been bound throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var category: Category

        init {
            ButterKnife.bind(this, view)
        }

        @OnClick(R.id.text_name)
        fun onCategoryClicked() {
            // With no listener set, the tap is ignored.
            listener?.onCategoryCategoriesClicked(category)
        }

        fun populate(position: Int) {
            category = categories[position]
            textName.text = category.name
        }
    }

    init {
        list.setHasFixedSize(true)
        list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                if (position != RecyclerView.NO_POSITION) {
                    // With three items, position 0 gets 8dp on its left, positions 1 and 2 get a
                    // 4dp gap on their left, and position 2 also gets 8dp on its right. A single
                    // item gets 8dp on both sides.
                    outRect.set(
                            CommonUtils.dpToPx(view.context, if (position == 0) 8f else 4f),
                            0,
                            CommonUtils.dpToPx(view.context, if (position == itemCount - 1) 8f else 0f),
                            0
                    )
                }
            }
        })
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Stores the given list reference as is and rebinds everything. Unlike updateBreadcrumbs, it
     * leaves the scroll position alone.
     */
    fun updateCategories(categories: List<Category>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.category_categories_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.populate(position)
    }
}
