/*
 * Puts a placeholder row at spinner position 0 for "nothing selected" and shifts every data item
 * down by one. Subclasses supply data by data index, and this class turns spinner positions into
 * data indexes: position p maps to index p - 1, and position 0 maps to -1. The placeholder shows
 * the nothing-selected text in the closed spinner, shows as an empty zero-size row in the
 * dropdown, and cannot be picked.
 */
package me.ralverex.ralverex.features.common.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import me.ralverex.ralverex.utils.CommonUtils;

public abstract class NothingSelectedSpinnerAdapter extends BaseAdapter
{
    private final View dummyView;

    protected final Spinner spinner;
    private Object nothingSelectedDataItem;

    public NothingSelectedSpinnerAdapter(Spinner spinner)
    {
        this.spinner = spinner;

        dummyView = new View(spinner.getContext());
        dummyView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        // Tag 1 marks the placeholder row so getCustomView never reuses it as a convertView, since
        // it is not a TextView.
        dummyView.setTag(1);
    }

    @SuppressWarnings({"UnusedReturnValue", "unused", "RedundantSuppression"})
    public void setSelection(int dataItemIndex)
    {
        // Example: data index 2 selects spinner position 3, one past the placeholder.
        spinner.setSelection(dataItemIndex + 1);
    }

    public Object getSelectedDataItem()
    {
        Object dataItem = null;
        int internalSelection = spinner.getSelectedItemPosition();
        // Position 0 (the placeholder) and -1 (no selection at all) both yield null.
        if (!(internalSelection == 0 || internalSelection == -1))
        {
            int itemIndex = internalSelection - 1;
            dataItem = getDataItem(itemIndex);
        }
        return dataItem;
    }

    @Override
    public final boolean hasStableIds()
    {
        return false;
    }

    @Override
    public final boolean isEnabled(int position)
    {
        // The placeholder cannot be chosen from the dropdown; areAllItemsEnabled returns false to
        // match.
        return position != 0;
    }

    @Override
    public final Object getItem(int position)
    {
        // Always null, so the data must be read through getSelectedDataItem or getDataItem.
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // Position 0 is passed as -1, which getCustomView draws as the nothing-selected text.
        return getViewStaff(position == 0 ? -1 : position - 1, convertView, parent);
    }

    private View getViewStaff(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return position == 0 ? dummyView : getDropDownViewStaff(position - 1, convertView, parent);
    }

    private View getDropDownViewStaff(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View getCustomView(int layoutResId, int position, View convertView, ViewGroup parent)
    {
        // A fresh TextView is inflated when there is no convertView or when it is the tagged
        // placeholder; any other convertView is reused.
        TextView textView = (TextView) (convertView == null || (convertView.getTag() != null && ((int) convertView.getTag()) == 1) ? LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false) : convertView);
        // The closed spinner row gets no left padding, while dropdown rows get 8dp.
        textView.setPadding(layoutResId == android.R.layout.simple_spinner_item ? 0 : CommonUtils.dpToPx(parent.getContext(), 8), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        // For -1, the nothing-selected text is shown, or the first item's text if that is null;
        // otherwise the item's own text is shown, taken from the dropdown or closed-row getter
        // depending on the layout.
        textView.setText(position == -1 ? (getNothingSelectedTextStaff(nothingSelectedDataItem) == null ? (layoutResId == android.R.layout.simple_spinner_dropdown_item ? getDropDownDataItemText(0) : getDataItemText(0)) : getNothingSelectedTextStaff(nothingSelectedDataItem)) : (layoutResId == android.R.layout.simple_spinner_dropdown_item ? getDropDownDataItemText(position) : getDataItemText(position)));
        return textView;
    }

    @SuppressWarnings("SameParameterValue")
    protected CharSequence getNothingSelectedText(@SuppressWarnings({"unused", "RedundantSuppression"}) Object spinnerRelatedObject)
    {
        return null;
    }

    private CharSequence getNothingSelectedTextStaff(Object spinnerRelatedObject)
    {
        // A null object selects the abstract no-argument overload; otherwise the one-argument
        // overload is used, and its default returns null.
        return spinnerRelatedObject == null ? getNothingSelectedText() : getNothingSelectedText(spinnerRelatedObject);
    }

    @Override
    public final int getCount()
    {
        int count = getDataItemCount();
        // With no data the count is 0, so the placeholder does not appear on its own; for example,
        // 3 data items give a count of 4.
        return count == 0 ? 0 : count + 1;
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        return false;
    }

    protected abstract int getDataItemCount();

    protected abstract Object getDataItem(int dataItemIndex);

    protected abstract CharSequence getDropDownDataItemText(int dataItemIndex);

    protected abstract CharSequence getDataItemText(int dataItemIndex);

    protected abstract CharSequence getNothingSelectedText();
}
