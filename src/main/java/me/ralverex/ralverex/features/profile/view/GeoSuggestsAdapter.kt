/*
 * Feeds a dropdown of GeoSuggest entries to a widget that uses a Filterable adapter, such as an
 * autocomplete text field. The whole list is replaced through updateSuggests, which also triggers
 * a redraw. The filter never narrows the list, so the dropdown shows whatever was pushed last, and
 * a picked row turns back into its displayName.
 */
package me.ralverex.ralverex.features.profile.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.profile.model.dto.GeoSuggest

class GeoSuggestsAdapter(private val context: Context) : BaseAdapter(), Filterable {

    private var suggests: List<GeoSuggest> = emptyList()

    fun updateSuggests(suggests: List<GeoSuggest>?) {
        // Copies the input, so later changes to the caller's list don't change what the adapter
        // reports; null becomes an empty list, so getCount returns 0.
        this.suggests = if (suggests == null) emptyList() else ArrayList(suggests)
        notifyDataSetChanged()
    }

    override fun getView(index: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is and only a missing one is inflated, so every row must
        // come from this layout and contain R.id.text.
        val view = convertView ?: parent.inflate(R.layout.delivery_address_spinner_dropdown_item)
        val textArea = view.findViewById<TextView>(R.id.text)
        textArea.text = getItem(index).displayName
        return view
    }

    override fun getCount(): Int = suggests.size

    override fun getItem(index: Int): GeoSuggest = suggests[index]

    /**
     * Every row reports id 0, so ids can't tell items apart.
     */
    override fun getItemId(index: Int): Long = 0L

    override fun getFilter(): Filter = filter

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Doesn't filter anything, just reports all current suggests
            val filterResults = FilterResults()
            filterResults.count = suggests.size
            return filterResults
        }

        override fun convertResultToString(resultValue: Any?): CharSequence {
            // Gives the text written into the input when a row is picked; a null result gives an
            // empty string.
            return (resultValue as GeoSuggest?)?.displayName ?: ""
        }

        // Nothing to publish, suggests are set through updateSuggests
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        }
    }

}
