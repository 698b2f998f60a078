/*
 * Backs an AutoCompleteTextView used as a pick-from-list dropdown: every item is always shown and
 * typed text never narrows the list. The current selection is not stored; it is recomputed from
 * the field's text by matching it against itemText for each item. dropDownItemText only changes
 * how rows look, while itemText decides both the text written into the field and the matching, so
 * the two must stay consistent.
 */
package me.ralverex.ralverex.features.common.view

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.annotation.LayoutRes
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.utils.CommonUtils

class AutoCompleteTextViewAdapter(
    private val editText: AutoCompleteTextView,
    private val items: List<Any?>,
    private val itemText: (Any?) -> CharSequence = { it.toString() },
    private val dropDownItemText: (Any?) -> CharSequence = itemText,
    private val onItemClickListener: AdapterView.OnItemClickListener? = null,
    private val itemId: ((o: Any?) -> String)? = null,
    @LayoutRes private val layout: Int = R.layout.dropdown_item,
): BaseAdapter(), Filterable {

    init {
        // Tapping the field highlights the row that matches the current text, or row 0 when the
        // field is empty.
        editText.setOnClickListener { editText.setListSelection(selectedItemPosition) }

        if (onItemClickListener != null) {
            editText.setOnItemClickListener { parent, view, position, id ->
                onItemClickListener.onItemClick(parent, view, position, id)
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: parent.inflate(layout)

        view.findViewById<TextView>(R.id.text).text = dropDownItemText(getItem(position))

        return view
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any? {
        return items[position]
    }

    override fun getFilter(): Filter {
        return filter
    }

    // Items are never filtered; the filter only converts results to text.
    private val filter = object : Filter() {
        // One shared, empty FilterResults is returned for every constraint, and publishResults
        // ignores it, so the adapter's data never changes.
        private val results = FilterResults()

        override fun performFiltering(constraint: CharSequence?) = results

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        }

        // The AutoCompleteTextView calls this to get the text it writes into the field when a row
        // is picked. Using itemText here is what lets selectedItem find that item again later.
        override fun convertResultToString(resultValue: Any?): CharSequence {
            return if (resultValue == null) {
                ""
            } else {
                itemText(resultValue)
            }
        }
    }

    // Yields the first item whose itemText equals the field text, so when two items have the same
    // text the earlier one wins. It yields null when the field is empty or nothing matches.
    var selectedItem: Any?
        get() {
            val editTextString = CommonUtils.getTextViewText(editText)
            return if (editTextString.isEmpty()) {
                null
            } else {
                items.firstOrNull { itemText(it) == editTextString }
            }
        }
        set(value) {
            // Passing false to setText keeps the change from starting filtering. A null value
            // clears the field.
            editText.setText(if (value == null) "" else itemText(value), false)
        }

    // For items ["a", "b"], the text "b" gives 1, "c" gives -1, and an empty field gives 0, not
    // -1.
    val selectedItemPosition: Int
        get() {
            val editTextString = CommonUtils.getTextViewText(editText)
            return if (editTextString.isEmpty()) {
                0
            } else {
                items.indexOfFirst { itemText(it) == editTextString }
            }
        }

    // itemId must have been supplied. Because itemId returns a non-null String, a null or
    // unmatched identifier finds nothing and clears the field. For example, with ids "EUR" and
    // "USD", the identifier "usd" selects the USD item when ignoreCase is true.
    fun selectItem(identifier: String?, ignoreCase: Boolean = true) {
        selectedItem = items.firstOrNull { itemId!!(it).equals(identifier, ignoreCase) }
    }
}
