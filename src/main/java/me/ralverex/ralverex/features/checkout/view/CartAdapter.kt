package me.ralverex.ralverex.features.checkout.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils

/**
 * Cart rows, one per product group: image, name, count and price, with add one, remove one and
 * remove all. The groups are those of the cart data, which the cart model changes in place before
 * the fragment passes each change on here; the adapter keeps its own list so that it still knows
 * the position of a group the data has already dropped.
 */
class CartAdapter(list: RecyclerView, private val listener: Listener) : RecyclerView.Adapter<CartAdapter.ViewHolder>() {
    private val items = mutableListOf<CartContentForCheckoutResponse.ItemsGroup>()

    interface Listener {
        fun onCartItemAddClicked(item: CartContentForCheckoutResponse.ItemsGroup)
        fun onCartItemRemoveClicked(item: CartContentForCheckoutResponse.ItemsGroup)
        fun onCartItemRemoveAllClicked(item: CartContentForCheckoutResponse.ItemsGroup)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageProduct: ImageView = view.findViewById(R.id.image_product)
        private val textName: TextView = view.findViewById(R.id.text_name)
        private val textCount: TextView = view.findViewById(R.id.text_count)
        private val textPrice: TextView = view.findViewById(R.id.text_price)
        private lateinit var item: CartContentForCheckoutResponse.ItemsGroup

        init {
            view.findViewById<View>(R.id.button_add).setOnClickListener { listener.onCartItemAddClicked(item) }
            view.findViewById<View>(R.id.button_remove).setOnClickListener { listener.onCartItemRemoveClicked(item) }
            view.findViewById<View>(R.id.button_remove_all).setOnClickListener { listener.onCartItemRemoveAllClicked(item) }
        }

        fun populate(item: CartContentForCheckoutResponse.ItemsGroup) {
            this.item = item
            ImageUtils.loadUrl(imageProduct, item.product.imageUrl, null)
            textName.text = item.product.name
            textCount.text = Formatter.formatIntegerNumber(item.productsCount)
            textPrice.text = Formatter.formatPrice(item.price, App.injector.currency)
        }
    }

    init {
        list.layoutManager = LinearLayoutManager(list.context)
    }

    fun update(items: List<CartContentForCheckoutResponse.ItemsGroup>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addItem(productId: Long) {
        val position = getPosition(productId)
        if (position >= 0) notifyItemChanged(position)
    }

    /**
     * A group whose last item went is removed from the list, otherwise its row shows the new count.
     */
    fun removeItem(productId: Long) {
        val position = getPosition(productId)
        if (position < 0) return
        if (items[position].productsCount == 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        } else {
            notifyItemChanged(position)
        }
    }

    fun removeItemAll(productId: Long) {
        val position = getPosition(productId)
        if (position < 0) return
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    private fun getPosition(productId: Long) = items.indexOfFirst { it.productId == productId }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cart_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.populate(items[position])
    }
}
