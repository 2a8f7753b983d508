/*
 * Part of the stand-in for the Persian date picker view (ir.smartlab.persiandatepicker): a
 * Jalali (Persian calendar) date as PersianDatePicker.getDisplayPersianDate() gives it; month 1
 * is Farvardin.
 */
package ir.smartlab.persiandatepicker;

public final class JalaliDate {

    private final int year;
    private final int month;
    private final int day;

    JalaliDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }
}
