/*
 * Same countdown as CounterView but laid out in a ConstraintLayout from weekly_drop_counter_full.
 * The day digits are shown and hidden together through one Group rather than one view at a time.
 * update is package-private, so only classes in this package can drive it.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.utils.CommonUtils;

public class CounterViewFull extends ConstraintLayout {
    @BindView(R.id.view_days_digit_left) CounterDigitView viewDaysDigitLeft;
    @BindView(R.id.view_days_digit_right) CounterDigitView viewDaysDigitRight;
    @BindView(R.id.view_hours_digit_left) CounterDigitView viewHoursDigitLeft;
    @BindView(R.id.view_hours_digit_right) CounterDigitView viewHoursDigitRight;
    @BindView(R.id.view_mins_digit_left) CounterDigitView viewMinsDigitLeft;
    @BindView(R.id.view_mins_digit_right) CounterDigitView viewMinsDigitRight;
    @BindView(R.id.view_secs_digit_left) CounterDigitView viewSecsDigitLeft;
    @BindView(R.id.view_secs_digit_right) CounterDigitView viewSecsDigitRight;
    @BindView(R.id.group_days) Group groupDays;

    public CounterViewFull(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.weekly_drop_counter_full, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Splits the time left into days, hours, minutes and seconds and sets two digits for each. For
     * example, 5,000 ms left hides the days and shows 00, 00, 05.
     */
    void update(Calendar nextProductPublishedTime) {
        long msLeft = nextProductPublishedTime.getTimeInMillis() - CommonUtils.getCurrentTimeMillis();
        // A target already in the past is clamped to zero so no unit goes negative.
        if(msLeft < 0) {
            msLeft = 0;
        }
        int days = (int) (msLeft / DateUtils.DAY_IN_MILLIS);
        int hours = (int) (msLeft % DateUtils.DAY_IN_MILLIS / DateUtils.HOUR_IN_MILLIS);
        int mins = (int) (msLeft % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);
        int secs = (int) (msLeft % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);

        boolean hasDays = days != 0;
        // The Group toggles every day view in it at once, including anything the layout puts in
        // that group.
        groupDays.setVisibility(hasDays ? VISIBLE : GONE);
        if(hasDays) {
            // Only two day digits exist, so 120 days shows as 99, while 12 days shows as 1 and 2.
            if(days >= 99) {
                viewDaysDigitLeft.setDigit(9);
                viewDaysDigitRight.setDigit(9);
            } else {
                viewDaysDigitLeft.setDigit(days / 10);
                viewDaysDigitRight.setDigit(days % 10);
            }
        }
        // Hours stay below 24, and minutes and seconds below 60, so tens and units cover them.
        viewHoursDigitLeft.setDigit(hours / 10);
        viewHoursDigitRight.setDigit(hours % 10);
        viewMinsDigitLeft.setDigit(mins / 10);
        viewMinsDigitRight.setDigit(mins % 10);
        viewSecsDigitLeft.setDigit(secs / 10);
        viewSecsDigitRight.setDigit(secs % 10);
    }
}
