/*
 * Stand-in for the Persian date picker view (ir.smartlab.persiandatepicker.PersianDatePicker):
 * a row of three NumberPickers (Jalali year, month, day). ICU's Persian calendar converts between
 * the shown Jalali date and the Gregorian java.util.Date. A change made on a picker is reported
 * to the listener as the new Jalali date; setDisplayDate reports nothing.
 */
package ir.smartlab.persiandatepicker;

import android.content.Context;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Date;

public class PersianDatePicker extends LinearLayout {

    public interface OnDateChangedListener {
        /** The newly shown Jalali date; month 1 is Farvardin. */
        void onDateChanged(int newYear, int newMonth, int newDay);
    }

    private static final int MIN_YEAR = 1300;
    private static final int MAX_YEAR = 1499;

    private final Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnDateChangedListener listener;

    /** Made by layout inflation. */
    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        yearPicker = new NumberPicker(context);
        monthPicker = new NumberPicker(context);
        dayPicker = new NumberPicker(context);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setWrapSelectorWheel(false);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        addView(yearPicker);
        addView(monthPicker);
        addView(dayPicker);

        showCalendar();

        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickersChanged();
            }
        };
        yearPicker.setOnValueChangedListener(changed);
        monthPicker.setOnValueChangedListener(changed);
        dayPicker.setOnValueChangedListener(changed);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /** The shown date as a Gregorian Date (the time of day kept from the last set date). */
    public Date getDisplayDate() {
        return calendar.getTime();
    }

    public void setDisplayDate(Date date) {
        calendar.setTime(date);
        showCalendar();
    }

    /** The shown date in the Jalali calendar. */
    public JalaliDate getDisplayPersianDate() {
        return new JalaliDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void pickersChanged() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        int day = Math.min(dayPicker.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        showCalendar();
        if (listener != null) {
            JalaliDate shown = getDisplayPersianDate();
            listener.onDateChanged(shown.getPersianYear(), shown.getPersianMonth(), shown.getPersianDay());
        }
    }

    /** Puts the calendar's Jalali date on the three pickers. */
    private void showCalendar() {
        int year = calendar.get(Calendar.YEAR);
        if (year < yearPicker.getMinValue()) {
            yearPicker.setMinValue(year);
        }
        if (year > yearPicker.getMaxValue()) {
            yearPicker.setMaxValue(year);
        }
        yearPicker.setValue(year);
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }
}
