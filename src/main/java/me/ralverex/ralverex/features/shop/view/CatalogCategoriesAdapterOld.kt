/*
 * Feeds a vertical list of catalog categories: update swaps in the whole list and redraws it, and
 * each row is built in code as a header inflated from catalog_categories_item over a
 * CatalogCategoriesLayout. Binding hands the category's children to that layout with the holder as
 * its click listener. A tap on the header reports the group through onCategoryRightGroupClicked. A
 * tap in the grid comes back as a child index and is reported as that child through
 * onCategoryRightClicked.
 */
package me.ralverex.ralverex.features.shop.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.utils.CommonUtils

/**
 * The catalog: one block per catalog category, its header (the whole group) above a three-column
 * grid of its child categories. The grids share one pool of item views.
 */
class CatalogCategoriesAdapterOld(private val list: RecyclerView, private val listener: Listener) :
    RecyclerView.Adapter<CatalogCategoriesAdapterOld.GroupViewHolder>() {

    interface Listener {
        fun onCategoryRightGroupClicked(category: Category)
        fun onCategoryRightClicked(category: Category)
    }

    /**
     * One pool, created with the adapter and handed to the layout of every row this adapter
     * creates.
     */
    private val itemsPool = CatalogCategoriesItemsPool()
    private var categories: List<Category> = listOf()

    init {
        list.layoutManager = LinearLayoutManager(list.context)
    }

    fun update(categories: List<Category>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val margin = CommonUtils.dpToPx(parent.context, 8)
        val view = LinearLayout(parent.context)
        view.orientation = LinearLayout.VERTICAL
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The row is padded 8dp on the sides and top but not at the bottom, so stacked rows are
        // one 8dp gap apart rather than two, and the grid gets the same 8dp as a top margin below
        // the header.
        view.setPadding(margin, margin, margin, 0)
        view.addView(view.inflate(R.layout.catalog_categories_item))
        val layoutCategories = CatalogCategoriesLayout(parent.context)
        layoutCategories.init(itemsPool)
        view.addView(layoutCategories, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { it.topMargin = margin })
        return GroupViewHolder(view, layoutCategories)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.populate(categories[position])
    }

    /**
     * Passes recycling on to the row's grid; the header needs no reset because populate overwrites
     * its name and image.
     */
    override fun onViewRecycled(holder: GroupViewHolder) {
        holder.layoutCategories.onViewRecycled()
    }

    inner class GroupViewHolder(view: View, val layoutCategories: CatalogCategoriesLayout) :
        RecyclerView.ViewHolder(view), CatalogCategoriesLayout.Listener {
        private val imageBackground: ImageView = view.findViewById(R.id.image_background)
        private val textName: TextView = view.findViewById(R.id.text_name)
        /**
         * Set by populate before the row is shown; the header click and onCategoryClicked both
         * read it.
         */
        private lateinit var category: Category

        init {
            view.findViewById<View>(R.id.view_item).setOnClickListener { listener.onCategoryRightGroupClicked(category) }
        }

        fun populate(category: Category) {
            this.category = category
            textName.text = category.nameClean
            ImageUtils.loadUrl(imageBackground, category.imageUrl)
            layoutCategories.populate(category.children, this)
        }

        /**
         * position indexes the children list given to layoutCategories in populate.
         */
        override fun onCategoryClicked(position: Int) {
            listener.onCategoryRightClicked(category.children[position])
        }
    }
}
