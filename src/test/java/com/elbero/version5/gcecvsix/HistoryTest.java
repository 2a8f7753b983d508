/*
 * Drives the history screens end to end under Robolectric through Host. A form (HistoryTimeDate)
 * takes a day type, a day and times, and its show button leads to the trip list (GetHistoryList);
 * a tapped row or the full-history button then leads to the map (GetHistory). Static helpers work
 * the form's spinner and the third-party date and time pickers as a finger would, then run the
 * main looper so their callbacks land. Expected trips come either from the server's stored data or
 * from fixes the test sends to the server's socket, so report must run before signing in and
 * querying.
 */
package com.elbero.version5.gcecvsix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ir.smartlab.persiandatepicker.PersianDatePicker;

/** The history query, the trip list and a trip on the map; the rules they rest on. */
@RunWith(AppRunner.class)
public class HistoryTest {
    /** A day type from the spinner, laid out as the next frame does. */
    static void choose(Activity form, int position) {
        ((Spinner) form.findViewById(R.id.ss)).setSelection(position, false);
        // Advances the looper's clock by 100 ms so that work the selection posted, such as the
        // item-selected callback, runs before the caller reads the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Taps the form button that opens a time picker and lets the dialog attach, then sets and
     * confirms it; the button decides which field, start or end, receives the time.
     */
    static void pickTime(Activity form, int button, int hour, int minute) {
        form.findViewById(button).performClick();
        Host.idle(100);
        setTime(form, hour, minute);
    }

    /** Sets the open time picker to hour:minute and taps its OK. */
    static void setTime(Activity form, int hour, int minute) {
        // The dialog is found by the tag it was shown under in the framework fragment manager, so
        // this works on whichever activity now hosts it, including one recreated after rotation.
        View picker = ((TimePickerDialog) form.getFragmentManager().findFragmentByTag("Timepickerdialog")).getView();
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(hour, minute));
        // Tapping OK runs the dialog's own path that delivers the time to the form.
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        Host.idle(100);
    }

    /**
     * Taps the form's date field, selects day in the open date dialog and confirms it with OK.
     */
    static void pickDay(Activity form, LocalDate day) {
        form.findViewById(R.id.td).performClick();
        Host.idle(100);
        DatePickerDialog dialog = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The dialog counts months from zero, so a day in March (getMonthValue 3) is passed as
        // month 2.
        dialog.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        Host.idle(100);
    }

    /** The trip list's rows: {distance, times}. */
    static List<String[]> rows(Activity list) {
        // The wait lets the list's fetch and layout finish; only rows attached to the RecyclerView
        // are read, so rows off screen are not counted.
        Host.idle(300);
        RecyclerView rv = list.findViewById(R.id.rv);
        List<String[]> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(new String[] {((TextView) rv.getChildAt(i).findViewById(R.id.textView)).getText().toString(),
                    ((TextView) rv.getChildAt(i).findViewById(R.id.textView2)).getText().toString()});
        return out;
    }

    /**
     * Formats a day as the list shows it, with English month names whatever the device locale; for
     * example, 5 March 2024 gives "05 Mar 2024".
     */
    static String day(LocalDate d) {
        return d.format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
    }

    @Test
    public void yesterdayWithPickedTimesGivesItsTrips() {
        Host host = new Host();
        host.signIn("demo", "demo123");
        // Opens the form from the tracker row with view id 101 and the tile at position 5 of its
        // menu grid.
        Activity form = host.tile(101, 5);
        assertTrue(form instanceof HistoryTimeDate);
        // Spinner position 1 is the day type whose results are dated yesterday, as the row checks
        // below show.
        choose(form, 1);
        pickTime(form, R.id.start_time_button, 8, 0);
        pickTime(form, R.id.end_time_button, 20, 0);
        // The start field shows the picked time with seconds: 8 and 0 give "08:00:00".
        assertEquals("08:00:00", ((TextView) form.findViewById(R.id.stime)).getText().toString());
        form.findViewById(R.id.showhistory).performClick();
        Activity list = host.follow();
        assertTrue(list instanceof GetHistoryList);

        List<String[]> rows = rows(list);
        String yesterday = day(LocalDate.now().minusDays(1));
        // Between 08:00 and 20:00 yesterday the server's data holds two trips, starting at 08:10
        // and 17:30 and ending the same day; rows are checked only by prefix, so end times are
        // left open.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0)[1], rows.get(0)[1].startsWith(yesterday + " 08:10:00  -  " + yesterday));
        assertTrue(rows.get(1)[1], rows.get(1)[1].startsWith(yesterday + " 17:30:00  -  " + yesterday));
        // The first trip's distance must lie between 15.00 and 19.99 km, printed with two
        // decimals.
        assertTrue(rows.get(0)[0], rows.get(0)[0].matches("Trip Distance : 1[5-9]\\.\\d\\d kms"));
    }

    @Test
    public void pickerLeftOpenAcrossRotationFillsItsField() {
        // Builds the form directly, without signing in, to test only its pickers.
        ActivityController<HistoryTimeDate> form = Robolectric.buildActivity(HistoryTimeDate.class);
        new Host().open(form);
        // The end-time picker is left open while the activity is recreated, as on a rotation.
        form.get().findViewById(R.id.end_time_button).performClick();
        Host.idle(100);
        form.recreate();
        Host.idle(100);
        // setTime finds the restored dialog in the new activity and confirms it; both the new
        // form's end field and its ehour field must take the value.
        setTime(form.get(), 20, 15);
        assertEquals("20:15:00", ((TextView) form.get().findViewById(R.id.etime)).getText().toString());
        assertEquals("20", form.get().ehour);
    }

    @Test
    public void tripAndFullHistoryOpenOnTheMap() {
        Host host = new Host();
        host.signIn("demo", "demo123");
        host.tile(101, 5).findViewById(R.id.showhistory).performClick();
        GetHistoryList list = (GetHistoryList) host.follow();
        Host.idle(300);
        // The list keeps the fetched trips in the application object: one map per trip, keyed
        // "Trip 0", "Trip 1" and so on, each holding that trip's points.
        ArrayList<HashMap<String, ArrayList>> trips = (ArrayList) ((GlobalClass) list.getApplication()).getMyData();
        ArrayList<HashMap<String, String>> first = trips.get(0).get("Trip 0");

        ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(0).performClick();
        // Tapping the first row opens the map for that trip alone, with triptype "selected".
        GetHistory map = (GetHistory) host.follow();
        assertEquals("selected", map.triptype);
        List<LatLng> line = map.map.getPolylines().get(0).getPoints();
        // The line has one point per trip point, and the two markers sit on the first and last
        // points, compared as six-decimal "lat,lng" strings.
        assertEquals(first.size(), line.size());
        List<Marker> markers = map.map.getMarkers();
        assertEquals(first.get(0).get("LatLngString"), latLng(markers.get(0).getPosition()));
        assertEquals(first.get(first.size() - 1).get("LatLngString"), latLng(markers.get(1).getPosition()));

        // Sums the point counts of every trip, taking the single list each trip map holds.
        int all = 0;
        for (HashMap<String, ArrayList> trip : trips) all += trip.values().iterator().next().size();
        ((android.widget.CheckBox) list.findViewById(R.id.full_history)).setChecked(true);
        // With the full-history box ticked, this button draws all trips as one line, with just a
        // start and an end marker.
        list.findViewById(R.id.complete_trips).performClick();
        map = (GetHistory) host.follow();
        assertEquals("full", map.triptype);
        assertEquals(all, map.map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.map.getMarkers().size());
    }

    /**
     * Formats a position with six decimals and a dot separator; for example, 35.7 and 51.4 give
     * "35.700000,51.400000", the form of the stored LatLngString values.
     */
    static String latLng(LatLng p) {
        return String.format(Locale.US, "%.6f,%.6f", p.latitude, p.longitude);
    }

    /** Positions sent as the phone tracker 000104 would, at day 10:00 + the given seconds. */
    static void report(LocalDate day, double[][] fixes) throws Exception {
        // Each fix is timed from 10:00 local time on day, in epoch seconds, plus its own offset.
        long base = day.atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        // The third line of the app's settings file holds the port the server reads tracker lines
        // on; Host starts the server with the same number.
        int port = Integer.parseInt(Files.readAllLines(Paths.get("src/main/assets/txtSettings.txt")).get(2).trim());
        for (double[] f : fixes) {
            // Each fix goes over its own connection, which is closed before the next one is sent.
            try (Socket s = new Socket("127.0.0.1", port)) {
                OutputStream o = s.getOutputStream();
                // Each line carries the fix's latitude and speed, a fixed longitude of 51.4 and
                // the time in milliseconds; Locale.US makes %f print six decimals with a dot.
                o.write(String.format(Locale.US, "#FNSLOC,fleet-phone-4,1,%f,51.4,1,1200,0,gps,%f,%d\n", f[1], f[2], (base + (long) f[0]) * 1000).getBytes());
            }
        }
        // Gives the server time to store the fixes before the test queries them.
        Host.idle(300);
    }

    @Test
    public void pickedDaySplitsTripsAtStopsAndSumsTheirDistance() throws Exception {
        Host host = new Host();
        LocalDate day = LocalDate.now().minusDays(10);
        // {seconds, latitude, speed m/s}: 180 s between moving fixes stays one trip (with a standing
        // fix inside), 360 s is a stop
        report(day, new double[][] {{0, 35.70, 10}, {60, 35.71, 10}, {120, 35.71, 0}, {240, 35.72, 10},
                {600, 35.80, 10}, {660, 35.81, 10}, {720, 35.81, 0}});
        host.signIn("demo", "demo123");
        Activity form = host.tile(104, 5);
        // Spinner position 2 is the type that lets a day be picked with the date picker.
        choose(form, 2);

        // The day before the fixes has no history: the form stays shown, a toast says so and the
        // date and time area stays visible.
        pickDay(form, day.minusDays(1));
        form.findViewById(R.id.showhistory).performClick();
        assertEquals(form, host.follow());
        assertEquals("History is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.histdatetime).getVisibility());

        pickDay(form, day);
        // The field shows day/month/year and sdate holds year-month-day, both without zero
        // padding; for example, 2024-03-05 gives "5/3/2024" and "2024-3-5".
        assertEquals(day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear(), ((TextView) form.findViewById(R.id.sdate)).getText().toString());
        assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(), ((HistoryTimeDate) form).sdate);
        form.findViewById(R.id.showhistory).performClick();
        List<String[]> rows = rows(host.follow());
        // The fixes at 0, 60, 120 and 240 s form one trip. The 360 s gap before 600 s starts a
        // second trip, made of the fixes at 600, 660 and 720 s.
        assertEquals(2, rows.size());
        // The first trip climbs 0.02 degrees of latitude (35.70 to 35.72), about 2.2 km; the
        // second climbs 0.01 degrees (35.80 to 35.81), about 1.1 km.
        assertEquals("Trip Distance : 2.21 kms", rows.get(0)[0]);
        // The first trip runs from its first fix at 10:00:00 to its last one at 240 s, 10:04:00.
        assertEquals(day(day) + " 10:00:00  -  " + day(day) + " 10:04:00", rows.get(0)[1]);
        assertEquals("Trip Distance : 1.11 kms", rows.get(1)[0]);
    }

    @Test
    public void continuousHistoryIsOneTripThatOpens() {
        Host host = new Host();
        host.signIn("ali", "ali123");
        host.tile(101, 5).findViewById(R.id.showhistory).performClick();
        GetHistoryList list = (GetHistoryList) host.follow();
        assertEquals(1, rows(list).size());
        ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(0).performClick();
        GetHistory map = (GetHistory) host.follow();
        // The map draws as many points as the list's value field holds.
        assertEquals(list.value.size(), map.map.getPolylines().get(0).getPoints().size());
    }

    @Test
    @Config(qualifiers = "fa")
    public void persianPickerSetsGregorianDates() {
        Host host = new Host();
        // Under the fa qualifier the form shows the Persian date picker; before any change, sdate
        // is today in Gregorian year-month-day form.
        HistoryTimeDate form = (HistoryTimeDate) host.open(Robolectric.buildActivity(HistoryTimeDate.class));
        PersianDatePicker persian = form.findViewById(R.id.persian_date);
        assertEquals(View.VISIBLE, persian.getVisibility());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        assertEquals(today, form.sdate);

        String[][] cases = {{"1403", "1", "1", "2024-03-20"}, {"1399", "12", "30", "2021-03-20"}};
        for (String[] c : cases) {
            // Sets year, month and day on the picker's first three child pickers.
            for (int i = 0; i < 3; i++) ((NumberPicker) persian.getChildAt(i)).setValue(Integer.parseInt(c[i]));
            NumberPicker day = (NumberPicker) persian.getChildAt(2);
            // NumberPicker.setValue does not notify the change listener, so the test calls it by
            // hand; the old value passed is arbitrary.
            shadowOf(day).getOnValueChangeListener().onValueChange(day, 1, day.getValue());
            // The date field shows the Persian date as entered, while sdate and edate both get the
            // zero-padded Gregorian day: 1403-1-1 gives 2024-03-20, and 1399-12-30 gives
            // 2021-03-20.
            assertEquals(c[0] + "-" + c[1] + "-" + c[2], ((TextView) form.findViewById(R.id.sdate)).getText().toString());
            assertEquals(c[3], form.sdate);
            assertEquals(c[3], form.edate);
        }
    }
}
