/*
 * Shows a horizontal breadcrumb trail with an "all" entry at position 0, followed by each category
 * of the current path, and highlights the last entry. In init, the adapter sets up its own
 * RecyclerView with a horizontal layout manager, a fixed size and end padding. updateBreadcrumbs
 * swaps the path and scrolls to its end. Each holder maps its position to a category, or to null
 * for "all", and reports taps to the listener registered with setListener.
 */
package me.ralverex.ralverex.features.shop.view

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.setTextColorRes
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.utils.CommonUtils

class CategoryBreadcrumbsAdapter(private val list: RecyclerView) : RecyclerView.Adapter<CategoryBreadcrumbsAdapter.ViewHolder>() {
    /**
     * The category at index i appears at adapter position i + 1, because position 0 is the "all"
     * entry.
     */
    private var categories: List<Category> = emptyList()
    private var listener: Listener? = null

    interface Listener {
        fun onCategoryBreadcrumbClicked(category: Category)
        fun onCategoryBreadcrumbAllClicked()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.image_arrow)
        lateinit var imageArrow: ImageView
        @BindView(R.id.text_name)
        lateinit var textName: TextView

        /**
         * Null marks the holder showing the "all" entry.
         */
        private var category: Category? = null

        init {
            ButterKnife.bind(this, view)
        }

        @OnClick(R.id.text_name)
        fun onCategoryClicked() {
            // The properties are copied into locals so the null checks below can smart-cast them.
            // A null category means the "all" entry was tapped. If there is no listener, the tap
            // does nothing.
            val listener = listener
            val category = category
            if (category != null && listener != null) {
                listener.onCategoryBreadcrumbClicked(category)
            } else {
                listener?.onCategoryBreadcrumbAllClicked()
            }
        }

        fun populate(position: Int) {
            val isFirst = position == 0
            // With categories [A, B], position 0 gives null ("all"), position 1 gives A and
            // position 2 gives B.
            category = if (isFirst) null else categories[position - 1]
            imageArrow.visibility = if (isFirst) View.GONE else View.VISIBLE
            // category is non-null on this branch because position > 0 assigned it from the list
            // just above.
            textName.text = if (isFirst) textName.context.getString(R.string.category_breadcrumb_all) else category!!.nameClean
            // Position categories.size is the last item. With [A, B], only B at position 2 gets
            // black_87per. With an empty list, "all" at position 0 is last and gets the highlight.
            textName.setTextColorRes(if (position == categories.size) R.color.black_87per else R.color.gray35)
        }
    }

    init {
        list.setHasFixedSize(true)
        list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The first item gets 8dp on its left and the last item 8dp on its right, with no
                // gap in between. With a single item, both sides get 8dp.
                val position = parent.getChildAdapterPosition(view)
                if (position != RecyclerView.NO_POSITION) {
                    outRect.set(
                            CommonUtils.dpToPx(view.context, if (position == 0) 8f else 0f),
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

    fun updateBreadcrumbs(breadcrumbs: List<Category>) {
        this.categories = breadcrumbs
        // Position breadcrumbs.size is the last index, because itemCount is size + 1. This keeps
        // the deepest crumb in view.
        list.scrollToPosition(breadcrumbs.size)
        notifyDataSetChanged()
    }

    // The first item is the "all" breadcrumb, followed by the categories
    override fun getItemCount() = categories.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.category_breadcrumb_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.populate(position)
    }
}
