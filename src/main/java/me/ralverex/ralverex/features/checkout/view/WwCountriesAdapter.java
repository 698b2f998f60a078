/*
 * Shows a caller-supplied list of Country objects in a spinner through
 * NothingSelectedSpinnerAdapter, using the country name both when closed and in drop-down rows,
 * with a hint-coloured country prompt when nothing is selected. setSelectedCountry finds a country
 * by its code and selects that position.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.widget.Spinner;

import java.util.List;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.model.dto.Country;
import me.ralverex.ralverex.features.common.view.NothingSelectedSpinnerAdapter;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;

public class WwCountriesAdapter extends NothingSelectedSpinnerAdapter {
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list shift the
     * adapter's positions.
     */
    private final List countries;

    public WwCountriesAdapter(Spinner spinner, List countries) {
        super(spinner);

        this.countries = countries;
    }

    @Override protected CharSequence getNothingSelectedText() {
        return new SpannedStringBuilder(spinner.getContext())
                .setInterRegularTypeface()
                .setTextColorRes(R.color.edit_text_hint_light_bg)
                .append(R.string.delivery_address_country)
                .build();
    }

    @Override protected CharSequence getDataItemText(int position) {
        return new SpannedStringBuilder(spinner.getContext())
                .setInterMediumTypeface()
                .setTextColorRes(R.color.edit_text_light_bg)
                .append(getDataItem(position).getName())
                .build();
    }

    @Override protected CharSequence getDropDownDataItemText(int position) {
        return new SpannedStringBuilder(spinner.getContext())
                .setInterMediumTypeface()
                .setTextColorRes(R.color.edit_text_light_bg)
                .append(getDataItem(position).getName())
                .build();
    }

    /**
     * Case-sensitive exact match on getCode, unlike the case-insensitive state lookup; first match
     * wins, otherwise -1 goes to setSelection and false is returned.
     */
    public boolean setSelectedCountry(String countryCode){
        for(int i = 0; i<countries.size(); i++){
            if(((Country)countries.get(i)).getCode().equals(countryCode)){
                setSelection(i);
                return true;
            }
        }

        setSelection(-1);
        return false;
    }

    /**
     * Each element must be a Country, or the cast throws ClassCastException.
     */
    @Override protected Country getDataItem(int position) {
        return (Country)countries.get(position);
    }

    @Override protected int getDataItemCount() {
        return countries.size();
    }
}
