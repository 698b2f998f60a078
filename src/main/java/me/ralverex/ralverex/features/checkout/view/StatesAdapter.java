/*
 * Feeds a spinner a fixed list of 51 entries, the US states plus the District of Columbia, by
 * overriding the hooks of NothingSelectedSpinnerAdapter. The constructor builds the list once in
 * alphabetical order, and the overrides supply the count, the item at a position, and the text for
 * each display. The closed spinner shows an item's plain name and the drop-down shows its title
 * with the two-letter code in brackets. A hint-coloured prompt stands for no selection, and
 * setSelectedState maps a stored name back to a position.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.NothingSelectedSpinnerAdapter;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;

public class StatesAdapter extends NothingSelectedSpinnerAdapter {
    /**
     * Raw list of State objects; list index is the position passed to setSelection and
     * getDataItem, so entry order matters.
     */
    private final List states;

    public StatesAdapter(Spinner spinner) {
        super(spinner);

        // Raw ArrayList, so entries are cast back to State wherever they are read.
        states = new ArrayList();
        states.add(new State("Alabama (AL)", "Alabama"));
        states.add(new State("Alaska (AK)", "Alaska"));
        states.add(new State("Arizona (AZ)", "Arizona"));
        states.add(new State("Arkansas (AR)", "Arkansas"));
        states.add(new State("California (CA)", "California"));
        states.add(new State("Colorado (CO)", "Colorado"));
        states.add(new State("Connecticut (CT)", "Connecticut"));
        states.add(new State("Delaware (DE)", "Delaware"));
        states.add(new State("District of Columbia (DC)", "District of Columbia"));
        states.add(new State("Florida (FL)", "Florida"));
        states.add(new State("Georgia (GA)", "Georgia"));
        states.add(new State("Hawaii (HI)", "Hawaii"));
        states.add(new State("Idaho (ID)", "Idaho"));
        states.add(new State("Illinois (IL)", "Illinois"));
        states.add(new State("Indiana (IN)", "Indiana"));
        states.add(new State("Iowa (IA)", "Iowa"));
        states.add(new State("Kansas (KS)", "Kansas"));
        states.add(new State("Kentucky (KY)", "Kentucky"));
        states.add(new State("Louisiana (LA)", "Louisiana"));
        states.add(new State("Maine (ME)", "Maine"));
        states.add(new State("Maryland (MD)", "Maryland"));
        states.add(new State("Massachusetts (MA)", "Massachusetts"));
        states.add(new State("Michigan (MI)", "Michigan"));
        states.add(new State("Minnesota (MN)", "Minnesota"));
        states.add(new State("Mississippi (MS)", "Mississippi"));
        states.add(new State("Missouri (MO)", "Missouri"));
        states.add(new State("Montana (MT)", "Montana"));
        states.add(new State("Nebraska (NE)", "Nebraska"));
        states.add(new State("Nevada (NV)", "Nevada"));
        states.add(new State("New Hampshire (NH)", "New Hampshire"));
        states.add(new State("New Jersey (NJ)", "New Jersey"));
        states.add(new State("New Mexico (NM)", "New Mexico"));
        states.add(new State("New York (NY)", "New York"));
        states.add(new State("North Carolina (NC)", "North Carolina"));
        states.add(new State("North Dakota (ND)", "North Dakota"));
        states.add(new State("Ohio (OH)", "Ohio"));
        states.add(new State("Oklahoma (OK)", "Oklahoma"));
        states.add(new State("Oregon (OR)", "Oregon"));
        states.add(new State("Pennsylvania (PA)", "Pennsylvania"));
        states.add(new State("Rhode Island (RI)", "Rhode Island"));
        states.add(new State("South Carolina (SC)", "South Carolina"));
        states.add(new State("South Dakota (SD)", "South Dakota"));
        states.add(new State("Tennessee (TN)", "Tennessee"));
        states.add(new State("Texas (TX)", "Texas"));
        states.add(new State("Utah (UT)", "Utah"));
        states.add(new State("Vermont (VT)", "Vermont"));
        states.add(new State("Virginia (VA)", "Virginia"));
        states.add(new State("Washington (WA)", "Washington"));
        states.add(new State("West Virginia (WV)", "West Virginia"));
        states.add(new State("Wisconsin (WI)", "Wisconsin"));
        states.add(new State("Wyoming (WY)", "Wyoming"));
    }

    @Override protected CharSequence getNothingSelectedText() {
        // Regular typeface in the hint colour marks the empty prompt apart from real choices,
        // which use the medium typeface.
        return new SpannedStringBuilder(spinner.getContext())
                .setInterRegularTypeface()
                .setTextColorRes(R.color.edit_text_hint_light_bg)
                .append(R.string.delivery_address_state)
                .build();
    }

    /**
     * The closed spinner shows the state field, e.g. "California" rather than "California (CA)".
     */
    @Override protected CharSequence getDataItemText(int position) {
        return new SpannedStringBuilder(spinner.getContext())
                .setInterMediumTypeface()
                .setTextColorRes(R.color.edit_text_light_bg)
                .append(getDataItem(position).state)
                .build();
    }

    /**
     * Drop-down rows show the title, e.g. "California (CA)".
     */
    @Override protected CharSequence getDropDownDataItemText(int position) {
        return new SpannedStringBuilder(spinner.getContext())
                .setInterMediumTypeface()
                .setTextColorRes(R.color.edit_text_light_bg)
                .append(getDataItem(position).title)
                .build();
    }

    /**
     * Linear search comparing the state field ignoring case, so "texas" selects index 43, but "TX"
     * matches nothing because only the full name is compared. The first match is selected and true
     * returned; a null or unknown name passes -1 to setSelection and returns false.
     */
    public boolean setSelectedState(String state){
        for(int i = 0; i<states.size(); i++){
            if(((State)states.get(i)).state.equalsIgnoreCase(state)){
                setSelection(i);
                return true;
            }
        }

        setSelection(-1);
        return false;
    }

    /**
     * A position outside 0 to 50 makes ArrayList.get throw IndexOutOfBoundsException.
     */
    @Override protected State getDataItem(int position) {
        return (State)states.get(position);
    }

    @Override protected int getDataItemCount() {
        return states.size();
    }

    /**
     * Immutable pair: title is the drop-down label, and state receives the second constructor
     * argument, used both for the closed display and for matching in setSelectedState.
     */
    public static class State {
        public final String title;
        public final String state;

        State(String title, String code) {
            this.title = title;
            this.state = code;
        }
    }
}
