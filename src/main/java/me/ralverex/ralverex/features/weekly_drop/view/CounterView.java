/*
 * Horizontal countdown inflated from weekly_drop_counter, with two CounterDigitViews each for
 * days, hours, minutes and seconds. update splits the time left until the given moment into those
 * units and sets each digit. The day digits and their colon are hidden when less than a full day
 * remains.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.utils.CommonUtils;

public class CounterView extends LinearLayout {
    @BindView(R.id.view_days_digit_left) CounterDigitView viewDaysDigitLeft;
    @BindView(R.id.view_days_digit_right) CounterDigitView viewDaysDigitRight;
    @BindView(R.id.view_hours_digit_left) CounterDigitView viewHoursDigitLeft;
    @BindView(R.id.view_hours_digit_right) CounterDigitView viewHoursDigitRight;
    @BindView(R.id.view_mins_digit_left) CounterDigitView viewMinsDigitLeft;
    @BindView(R.id.view_mins_digit_right) CounterDigitView viewMinsDigitRight;
    @BindView(R.id.view_secs_digit_left) CounterDigitView viewSecsDigitLeft;
    @BindView(R.id.view_secs_digit_right) CounterDigitView viewSecsDigitRight;
    @BindView(R.id.text_colon_days) TextView textColonDays;

    public CounterView(Context context) {
        super(context);
        init();
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);

        LayoutInflater.from(getContext()).inflate(R.layout.weekly_drop_counter, this, true);
        ButterKnife.bind(this);
    }

    public void update(Calendar nextProductPublishedTime) {
        long msLeft = nextProductPublishedTime.getTimeInMillis() - CommonUtils.getCurrentTimeMillis();
        // A moment already in the past shows all zeros instead of negative digits.
        if(msLeft < 0) {
            msLeft = 0;
        }
        // For example, 93,784,000 ms gives 1 day; the remainder of 7,384,000 ms gives 2 hours,
        // then 3 minutes, then 4 seconds.
        int days = (int) (msLeft / DateUtils.DAY_IN_MILLIS);
        int hours = (int) (msLeft % DateUtils.DAY_IN_MILLIS / DateUtils.HOUR_IN_MILLIS);
        int mins = (int) (msLeft % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);
        int secs = (int) (msLeft % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);

        boolean hasDays = days != 0;
        viewDaysDigitLeft.setVisibility(hasDays ? VISIBLE : GONE);
        viewDaysDigitRight.setVisibility(hasDays ? VISIBLE : GONE);
        textColonDays.setVisibility(hasDays ? VISIBLE : GONE);
        if(hasDays) {
            // Only two day digits exist, so 99 or more days is shown as 99.
            if(days >= 99) {
                viewDaysDigitLeft.setDigit(9);
                viewDaysDigitRight.setDigit(9);
            } else {
                viewDaysDigitLeft.setDigit(days / 10);
                viewDaysDigitRight.setDigit(days % 10);
            }
        }
        // Hours stay below 24, and minutes and seconds below 60, so two digits always suffice: 7
        // hours shows as 0 and 7.
        viewHoursDigitLeft.setDigit(hours / 10);
        viewHoursDigitRight.setDigit(hours % 10);
        viewMinsDigitLeft.setDigit(mins / 10);
        viewMinsDigitRight.setDigit(mins % 10);
        viewSecsDigitLeft.setDigit(secs / 10);
        viewSecsDigitRight.setDigit(secs % 10);
    }
}
