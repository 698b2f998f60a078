/*
 * Shows a countdown to a given moment as three digit pairs, HH:MM:SS, in a horizontal row inflated
 * from a layout. The constructor inflates the row and binds the digit and colon views. After that,
 * a caller passes a target time to one of the update overloads, and all three lead into
 * update(long). That method subtracts the current time and pushes each digit into its view.
 * Nothing here schedules repeated ticks, so the caller must call update again for the countdown to
 * move.
 */
package me.ralverex.ralverex.features.shop.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.utils.ViewExtensionsKt;
import me.ralverex.ralverex.utils.CommonUtils;
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ;

public class HomeDropsCounterView extends LinearLayout {

    @BindView(R.id.view_hours_digit_left)
    HomeDropsCounterDigitView viewHoursDigitLeft;
    @BindView(R.id.view_hours_digit_right)
    HomeDropsCounterDigitView viewHoursDigitRight;
    @BindView(R.id.text_colon_hours)
    TextView textColonHours;
    @BindView(R.id.view_mins_digit_left)
    HomeDropsCounterDigitView viewMinsDigitLeft;
    @BindView(R.id.view_mins_digit_right)
    HomeDropsCounterDigitView viewMinsDigitRight;
    @BindView(R.id.text_colon_mins)
    TextView textColonMins;
    @BindView(R.id.view_secs_digit_left)
    HomeDropsCounterDigitView viewSecsDigitLeft;
    @BindView(R.id.view_secs_digit_right)
    HomeDropsCounterDigitView viewSecsDigitRight;

    public HomeDropsCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        // Inflation must come before ButterKnife.bind, because binding looks up the child views by
        // id and fails if they are not yet attached under this view.
        inflate(getContext(), R.layout.home_drops_counter, this);
        ButterKnife.bind(this);
    }

    void update(DateYYYYMMDDTHHMMSS_SSSZ value) {
        update(value.getTimeInMillis());
    }

    void update(Calendar value) {
        update(value.getTimeInMillis());
    }

    /**
     * The argument is a point in time on the same base as Calendar.getTimeInMillis, not a
     * duration. A target already in the past clamps to zero and shows 00:00:00. For example,
     * 3,725,000 ms remaining gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
     */
    void update(long value) {
        long remaining = value - CommonUtils.getCurrentTimeMillis();
        if (remaining < 0) {
            remaining = 0;
        }

        int hours = (int) (remaining / DateUtils.HOUR_IN_MILLIS);
        int mins = (int) ((remaining % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
        int secs = (int) ((remaining % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);

        // Only two hour digits exist, so anything from 99 hours up shows 99; for example, 120
        // hours remaining also reads 99.
        if (hours >= 99) {
            viewHoursDigitLeft.setDigit(9);
            viewHoursDigitRight.setDigit(9);
        } else {
            viewHoursDigitLeft.setDigit(hours / 10);
            viewHoursDigitRight.setDigit(hours % 10);
        }
        viewMinsDigitLeft.setDigit(mins / 10);
        viewMinsDigitRight.setDigit(mins % 10);
        viewSecsDigitLeft.setDigit(secs / 10);
        viewSecsDigitRight.setDigit(secs % 10);
    }

    void setColonColor(boolean withWhite) {
        ViewExtensionsKt.setTextColorRes(textColonHours, withWhite ? R.color.white : R.color.black_87per);
        // The second colon copies the color already resolved onto the first colon, so the first
        // colon must be set before this read.
        textColonMins.setTextColor(textColonHours.getCurrentTextColor());
    }
}
