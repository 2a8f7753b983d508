/*
 * Lets the user choose a day, and optionally start and end times, for a tracker's location
 * history. It posts that range to the server, parses the returned points into per-trip lists and
 * opens GetHistoryList to show them. The spinner's Today and Yesterday choices, the date dialog
 * and the Persian date view fill sdate and edate and copy them into the GlobalClass application
 * object. The two time dialogs fill shour/smin and ehour/emin. Because every picker reports
 * through the shared onTimeSet/onDateSet callbacks, ButtonType tells those callbacks which fields
 * to fill. The Show history button hides the form and runs getHistory, whose parsed result goes
 * into the static historyDetails and into GlobalClass before the next activity starts.
 */
package com.elbero.version5.gcecvsix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wdullaer.materialdatetimepicker.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import ir.smartlab.persiandatepicker.PersianDatePicker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for every time and date dialog it opens. onResume attaches it again to
 * dialogs the fragment manager brings back, so a restored dialog reports to the current instance.
 */
public class HistoryTimeDate extends AppCompatActivity
        implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    /**
     * Option boxes from the layout that configure each picker dialog. Their states are read each
     * time a picker button is clicked, so a change applies to the next dialog opened.
     */
    private CheckBox enableSeconds;
    private CheckBox mode24Hours;
    private CheckBox modeDarkTime;
    private CheckBox modeDarkDate;
    private CheckBox modeCustomAccentTime;
    private CheckBox modeCustomAccentDate;
    private CheckBox vibrateTime;
    private CheckBox vibrateDate;
    private CheckBox dismissTime;
    private CheckBox dismissDate;
    private CheckBox titleTime;
    private CheckBox titleDate;
    private CheckBox showYearFirst;
    private Toolbar mToolbar;
    /**
     * Each shows a sentence with the last picked time or date, whichever start or end field it was
     * for.
     */
    private TextView timeTextView;
    private TextView dateTextView;
    /**
     * Labels on the form for the chosen range. In Persian mode the date labels show
     * Persian-calendar numbers while sdate and edate keep the Gregorian values that are sent.
     */
    public TextView edateText;
    public TextView etimeText;
    public TextView sdateText;
    public TextView stimeText;
    /**
     * This records which picker was opened last, so that onTimeSet and onDateSet know which fields
     * to fill. Its values must match the strings compared in those callbacks. It is kept in the
     * saved state, so a picker left open across a recreation still fills its fields.
     */
    public String ButtonType = null;
    /**
     * Copied from MainActivity.iActivity in onCreate and passed to Login on sign-out.
     */
    public MainActivity parentActivity;
    public static IBinder locatorService;
    /**
     * Taken from MainActivity in onCreate. Sign-out starts the Login thread only when this binder
     * is alive.
     */
    public static IBinder dbService;
    public static Messenger mainMessenger;
    public Login loginScheduler;
    /**
     * Dialog for editing the app UUID. It is kept as a field so that its two button listeners can
     * reach it.
     */
    public Dialog muid;
    public Context context;
    /**
     * Set to true in onCreate and to false on sign-out.
     */
    public Boolean loggedin = true;
    public MainActivity iActivity;
    /**
     * Self reference set in onCreate and used by the menu handlers.
     */
    public HistoryTimeDate historytimedateActivity;
    /**
     * Two-digit hour and minute strings from the time dialogs. They stay null until a time is
     * picked and are posted unchanged in the request.
     */
    public String shour;
    public String smin;
    public String ehour;
    public String emin;
    /**
     * Dash-separated year-month-day strings posted as the range. The Today, Yesterday and Persian
     * paths zero-pad them. onDateSet does not, so the fifth of March comes out ending in -3-5.
     */
    public String sdate;
    public String edate;
    /**
     * Scratch fields overwritten for each point during parsing. After a parse they hold the values
     * of the last point read.
     */
    public String longitude;
    public String latitude;
    public String dateString;
    public String direction;
    public PolylineOptions po;
    private static Polyline tPolyline;
    /**
     * Read from GlobalClass at the start of each request attempt and posted as tid.
     */
    public String TrackerIDSelectedFromMap;
    /**
     * Result of the last parse: one single-entry map per trip, whose key is "Trip n" and whose
     * value is that trip's list of point maps. It is static, and each request attempt replaces it
     * with a new empty list before any response is parsed.
     */
    public static ArrayList<HashMap<String, ArrayList>> historyDetails;
    public CheckBox CompleteTrips;
    public Spinner historytype;
    /**
     * Spinner entries. The first entry, Today, is the selection when the spinner first lays out,
     * and the listener switches on these exact strings.
     */
    public String[] historyTypeLabels = {"Today", "Yesterday", "Custom Day"};
    /**
     * Posted as the template field: today, yesterday or custom. It stays null until the spinner
     * reports its first selection.
     */
    public String template;
    /**
     * Only the Today branch writes this field. The other blocks use local variables of the same
     * name.
     */
    public String formattedDate;
    private PersianDatePicker persian_date;
    /**
     * True when the default locale's language is fa. Then the Persian date view replaces the
     * date-dialog button, and the date labels show Persian-calendar numbers.
     */
    private boolean isPersianLanguageSelected = false;
    private static final String arabic = "۰۱۲۳۴۵۶۷۸۹";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any view exists, so a picker that reports back after a recreation still
        // fills the fields it was opened for.
        if (savedInstanceState != null) ButtonType = savedInstanceState.getString("ButtonType");
        setContentView(R.layout.historydatetime);
        // Keeps the display on while this screen is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImageView back_button = (ImageView) findViewById(R.id.iv_back);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        String language = Locale.getDefault().getLanguage();

        Log.d("dev ", language + "language");

        // The check is case-insensitive and uses only the language part of the default locale, so
        // any fa locale, whatever its region, selects Persian mode.
        if (language.equalsIgnoreCase("fa")) {
            isPersianLanguageSelected = true;
        } else {
            isPersianLanguageSelected = false;
        }
        historytype = (Spinner) this.findViewById(R.id.ss);
        persian_date = (PersianDatePicker) this.findViewById(R.id.persian_date);
        // Each change writes the Persian year-month-day to both labels. It then sets sdate and
        // edate to the Gregorian date of the same day, so both ends of the range are that one day,
        // and copies them into GlobalClass.
        persian_date.setOnDateChangedListener(new PersianDatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(int year, int month, int day) {
                Log.d("dev", "date: " + year + "-" + month + "-" + day);
                sdateText.setText(year + "-" + month + "-" + day);
                edateText.setText(year + "-" + month + "-" + day);

                // The format uses the default locale. arabicToDecimal turns any Arabic-Indic or
                // Persian digits in its output into 0-9 before the value is posted.
                Date date = persian_date.getDisplayDate();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = arabicToDecimal(dateFormat.format(date.getTime()));
                System.out.println("dev date" + formattedDate);
                sdate = formattedDate;
                edate = formattedDate;

                Log.d("dev", "date: " + persian_date.getDisplayDate());
                GlobalClass myApp = (GlobalClass) getApplicationContext();
                myApp.setsDate(sdate);
                myApp.seteDate(edate);


            }
        });
        // Seeds sdate and edate from the Persian view's current date, so a request can be sent
        // without touching any picker. The spinner's first Today selection later overwrites them.
        Date date = persian_date.getDisplayDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = arabicToDecimal(dateFormat.format(date.getTime()));
        System.out.println("dev date" + formattedDate);
        sdate = formattedDate;
        edate = formattedDate;

        Log.d("dev", "date: " + persian_date.getDisplayDate());
        historytimedateActivity = this;
        parentActivity = MainActivity.iActivity;
        historytimedateActivity.loggedin = true;
        // The sign-out menu item calls isBinderAlive on this, so it is copied here before any menu
        // item can be chosen.
        dbService = MainActivity.dbService;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        timeTextView = (TextView) this.findViewById(R.id.time_textview);
        dateTextView = (TextView) this.findViewById(R.id.date_textview);
        stimeText = (TextView) this.findViewById(R.id.stime);
        sdateText = (TextView) this.findViewById(R.id.sdate);
        edateText = (TextView) this.findViewById(R.id.edate);
        etimeText = (TextView) this.findViewById(R.id.etime);
        final TextView sTimeButton = (TextView) findViewById(R.id.start_time_button);
        final TextView sDateButton = (TextView) findViewById(R.id.td);
        final TextView eTimeButton = (TextView) findViewById(R.id.end_time_button);
        final Button showhistory = (Button) findViewById(R.id.showhistory);
        CompleteTrips = (CheckBox) findViewById(R.id.full_history);
        mode24Hours = (CheckBox) findViewById(R.id.mode_24_hours);
        modeDarkTime = (CheckBox) findViewById(R.id.mode_dark_time);
        modeDarkDate = (CheckBox) findViewById(R.id.mode_dark_date);
        modeCustomAccentTime = (CheckBox) findViewById(R.id.mode_custom_accent_time);
        modeCustomAccentDate = (CheckBox) findViewById(R.id.mode_custom_accent_date);
        vibrateTime = (CheckBox) findViewById(R.id.vibrate_time);
        vibrateDate = (CheckBox) findViewById(R.id.vibrate_date);
        dismissTime = (CheckBox) findViewById(R.id.dismiss_time);
        dismissDate = (CheckBox) findViewById(R.id.dismiss_date);
        titleTime = (CheckBox) findViewById(R.id.title_time);
        titleDate = (CheckBox) findViewById(R.id.title_date);
        showYearFirst = (CheckBox) findViewById(R.id.show_year_first);
        enableSeconds = (CheckBox) findViewById(R.id.enable_seconds);

        // Starts both dark-mode boxes from the picker library's theme check, using each box's
        // checked state from the layout as the fallback.
        modeDarkTime.setChecked(Utils.isDarkTheme(this, modeDarkTime.isChecked()));
        modeDarkDate.setChecked(Utils.isDarkTheme(this, modeDarkDate.isChecked()));

        // Uses the platform dropdown item layout. The selection listener below relies on the root
        // of that layout being a TextView.
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(HistoryTimeDate.this,
                android.R.layout.simple_spinner_dropdown_item, historyTypeLabels);
        historytype.setAdapter(adapter_state);

        historytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The choice is made on the item's text, so it must match the entries of historyTypeLabels.
                // "Custom Day" leaves sdate and edate as they are and only shows a placeholder;
                // the dates then come from the date picker.
                String selectedType = adapter.getItemAtPosition(position).toString();
                // The cast works because the root of simple_spinner_dropdown_item is a TextView.
                // A selection restored after a recreation arrives before layout, with no view.
                TextView textView = (TextView) v;
                if (textView != null) {
                    textView.setTextColor(Color.parseColor("#1B5E20"));
                    textView.setTextSize(16);
                }
                // Today and Yesterday both set sdate and edate to one day. Custom Day leaves them
                // alone so that a picker can fill them.
                switch (selectedType) {
                    case "Custom Day":
                        template = "custom";
                        sdateText.setText("dd-mm-yyyy");
                        edateText.setText("dd-mm-yyyy");
                        break;
                    case "Yesterday":
                        template = "yesterday";

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar calendar = Calendar.getInstance();
                        // Adding -1 to DAY_OF_MONTH rolls across month and year boundaries. On the
                        // first of a month it gives the last day of the previous month.
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        String formattedDate = arabicToDecimal(dateFormat.format(calendar.getTime()));
                        System.out.println("last day date" + formattedDate);

                        if (!isPersianLanguageSelected) {
                            sdateText.setText(formattedDate);
                            edateText.setText(formattedDate);
                        } else {
                            // Moves the Persian view to the same day so the labels can show its
                            // Persian-calendar numbers. sdate and edate below still get the
                            // Gregorian string.
                            persian_date.setDisplayDate(calendar.getTime());
                            String date = persian_date.getDisplayPersianDate().getPersianYear() + "-" +
                                    persian_date.getDisplayPersianDate().getPersianMonth() + "-" +
                                    persian_date.getDisplayPersianDate().getPersianDay();
                            Log.d("dev", "date: " + date);

                            sdateText.setText(date);
                            edateText.setText(date);
                        }

                        // Both ends get the same day, and the same value is copied into
                        // GlobalClass for other screens.
                        sdate = formattedDate;
                        edate = formattedDate;
                        GlobalClass myApp1 = (GlobalClass) getApplicationContext();
                        myApp1.setsDate(formattedDate);
                        myApp1.seteDate(formattedDate);
                        break;
                    case "Today":

                        template = "today";

                        Calendar today = Calendar.getInstance();
                        System.out.println("Current time => " + today.getTime());
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        // Written to the field rather than a local, so it is still readable after
                        // the listener returns.
                        HistoryTimeDate.this.formattedDate = arabicToDecimal(df.format(today.getTime()));
                        System.out.println("formattedDate" + HistoryTimeDate.this.formattedDate);

                        if (!isPersianLanguageSelected) {
                            sdateText.setText(HistoryTimeDate.this.formattedDate);
                            edateText.setText(HistoryTimeDate.this.formattedDate);
                        } else {
                            persian_date.setDisplayDate(today.getTime());
                            String date = persian_date.getDisplayPersianDate().getPersianYear() + "-" +
                                    persian_date.getDisplayPersianDate().getPersianMonth() + "-" +
                                    persian_date.getDisplayPersianDate().getPersianDay();
                            Log.d("dev", "date: " + date);

                            sdateText.setText(date);
                            edateText.setText(date);
                        }


                        sdate = HistoryTimeDate.this.formattedDate;
                        edate = HistoryTimeDate.this.formattedDate;
                        GlobalClass myApp2 = (GlobalClass) getApplicationContext();
                        myApp2.setsDate(HistoryTimeDate.this.formattedDate);
                        myApp2.seteDate(HistoryTimeDate.this.formattedDate);
                        break;
                }


            }

            // An empty selection changes nothing, so the last range stays in place.
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });

        // In Persian mode, fills the labels with the view's Persian day and copies the seeded
        // Gregorian range into GlobalClass.
        if (isPersianLanguageSelected) {
            String persianDate = persian_date.getDisplayPersianDate().getPersianYear() + "-" +
                    persian_date.getDisplayPersianDate().getPersianMonth() + "-" +
                    persian_date.getDisplayPersianDate().getPersianDay();
            Log.d("dev", "date: " + persianDate);

            sdateText.setText(persianDate);
            edateText.setText(persianDate);

            GlobalClass myApp = (GlobalClass) getApplicationContext();
            myApp.setsDate(sdate);
            myApp.seteDate(edate);
        }

        // Opens a time dialog for the start of the range, starting at the current hour and minute.
        // The 24-hour box decides the clock format.
        sTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        HistoryTimeDate.this,
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        mode24Hours.isChecked()
                );
                tpd.setThemeDark(modeDarkTime.isChecked());
                tpd.vibrate(vibrateTime.isChecked());
                tpd.dismissOnPause(dismissTime.isChecked());
                tpd.enableSeconds(enableSeconds.isChecked());
                // Accent colour, vibration, seconds and dismiss-on-pause all follow the option
                // boxes as they are at click time.
                if (modeCustomAccentTime.isChecked()) {
                    tpd.setAccentColor(Color.parseColor("#9C27B0"));
                }
                if (titleTime.isChecked()) {
                    tpd.setTitle("TimePicker Title");
                }
                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.d("TimePicker", "Dialog was cancelled");
                    }
                });
                // Both time buttons use the tag "Timepickerdialog", which onResume uses to find an
                // open dialog again.
                tpd.show(getFragmentManager(), "Timepickerdialog");
                // ButtonType is set right after show. The dialog reports only after a later tap by
                // the user, so onTimeSet reads the new value.
                ButtonType = "Starttime";
            }
        });
        // Opens the date dialog at today's date. It is the only button that chooses a day in
        // non-Persian mode, and onDateSet makes it both the start and the end date.
        sDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        HistoryTimeDate.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(modeDarkDate.isChecked());
                dpd.vibrate(vibrateDate.isChecked());
                dpd.dismissOnPause(dismissDate.isChecked());
                dpd.showYearPickerFirst(showYearFirst.isChecked());
                if (modeCustomAccentDate.isChecked()) {
                    dpd.setAccentColor(Color.parseColor("#9C27B0"));
                }
                if (titleDate.isChecked()) {
                    dpd.setTitle("DatePicker Title");
                }
                dpd.show(getFragmentManager(), "Datepickerdialog");
                ButtonType = "Startdate";
            }
        });
        // Same dialog set-up as the start-time button. Only ButtonType differs, so the picked
        // value goes into ehour/emin and the end-time label.
        eTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        HistoryTimeDate.this,
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        mode24Hours.isChecked()
                );
                tpd.setThemeDark(modeDarkTime.isChecked());
                tpd.vibrate(vibrateTime.isChecked());
                tpd.dismissOnPause(dismissTime.isChecked());
                tpd.enableSeconds(enableSeconds.isChecked());
                if (modeCustomAccentTime.isChecked()) {
                    tpd.setAccentColor(Color.parseColor("#9C27B0"));
                }
                if (titleTime.isChecked()) {
                    tpd.setTitle("TimePicker Title");
                }
                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.d("TimePicker", "Dialog was cancelled");
                    }
                });
                tpd.show(getFragmentManager(), "Timepickerdialog");
                ButtonType = "Endtime";
            }
        });
        // Swaps the form for the loading view. onPostExecute switches them back once the task
        // returns a result.
        showhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.loadingPage).setVisibility(View.VISIBLE);
                findViewById(R.id.histdatetime).setVisibility(View.GONE);
                performgetHistory();
            }
        });

        if (isPersianLanguageSelected) {
            persian_date.setVisibility(View.VISIBLE);
            sDateButton.setVisibility(View.GONE);
        } else {
            persian_date.setVisibility(View.GONE);
            sDateButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Each handled item returns true so the event stops here. Any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_settings: {
                i = new Intent(HistoryTimeDate.this, Settings.class);
                startActivity(i);
                return true;
            }
            case R.id.uuid: {
                // Builds the UUID dialog each time the item is chosen, filled with the current
                // V5GlobalVariables.APP_UUID.
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button SaveID = (Button) muid.findViewById(R.id.saveButton);
                Button SaveIDCancel = (Button) muid.findViewById(R.id.cancelButton);
                SaveID.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving is done by the main activity's instance, which receives the
                        // dialog so it can read the field and close it.
                        MainActivity.iActivity.saveUUID(muid);
                    }
                });
                SaveIDCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        muid.cancel();
                    }
                });
                EditText uuid_edit = (EditText) muid.findViewById(R.id.uuidfield);
                uuid_edit.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                return true;
            }
            // Marks the screen logged out and runs Login with the argument 6 on a new thread, but
            // only when the db binder is alive. It then returns to MainActivity, clearing the
            // activities above it.
            case R.id.sign_out: {
                historytimedateActivity.loggedin = false;
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6);
                    Thread loginThread = new Thread(loginScheduler);
                    loginThread.start();
                }
                // Invalidate the cached options menu
                historytimedateActivity.invalidateOptionsMenu();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
            case R.id.Rating: {
                // Tries the store app's market scheme first. If no app handles it,
                // ActivityNotFoundException leads to the web page for the same package.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The store opens as a separate document and task and is not kept in history, so
                // pressing back from it returns here.
                goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                return true;
            }
            case R.id.exit: {
                // Closes only this activity. Activities below it in the back stack stay.
                historytimedateActivity.finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Dialogs recreated by the fragment manager are found by their tags and given this instance as
     * their listener again.
     */
    @Override
    public void onResume() {
        super.onResume();

        TimePickerDialog tpd = (TimePickerDialog) getFragmentManager().findFragmentByTag("Timepickerdialog");
        DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (tpd != null) {
            tpd.setOnTimeSetListener(this);
        }
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves which picker was opened last, so onCreate can restore it.
        outState.putString("ButtonType", ButtonType);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // Pads each part to two digits: hour 7, minute 5 and second 0 give 07:05:00. Seconds are
        // shown, but only hour and minute are kept for the request.
        String hourString = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String minuteString = minute < 10 ? "0" + minute : "" + minute;
        String secondString = second < 10 ? "0" + second : "" + second;
        String time = "You picked the following time: " + hourString + "h" + minuteString + "m" + secondString + "s";
        String pickedTime = hourString + ":" + minuteString + ":" + secondString;
        timeTextView.setText(time);
        // The result goes to the start or end fields according to the button that opened the
        // dialog. Any other value only updates the sentence label.
        if (ButtonType.equals("Starttime")) {
            shour = hourString;
            smin = minuteString;
            stimeText.setText(pickedTime);
        } else if (ButtonType.equals("Endtime")) {
            ehour = hourString;
            emin = minuteString;
            etimeText.setText(pickedTime);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The dialog's month is zero-based. It is incremented in place while this first string is
        // built, so every later string uses the one-based value. Picking day 5 of month index 2
        // gives the label 5/3/year and sdate year-3-5.
        String date = "You picked the following date: " + dayOfMonth + "/" + (++monthOfYear) + "/" + year;
        String ddate = dayOfMonth + "/" + monthOfYear + "/" + year;
        dateTextView.setText(date);
        // The start-date branch sets both ends to the same day. GlobalClass receives the
        // day/month/year label form here, while the other paths store the dash form.
        if (ButtonType.equals("Startdate")) {
            sdateText.setText(ddate);
            edateText.setText(ddate);
            sdate = year + "-" + monthOfYear + "-" + dayOfMonth;
            edate = sdate;
            GlobalClass myApp = (GlobalClass) getApplicationContext();
            myApp.setsDate(ddate);
            myApp.seteDate(ddate);
            System.out.println("startdate- " + sdate);
        } else if (ButtonType.equals("Enddate")) {
            edateText.setText(ddate);
            GlobalClass myApp = (GlobalClass) getApplicationContext();
            myApp.seteDate(ddate);
            edate = year + "-" + monthOfYear + "-" + dayOfMonth;
            System.out.println("date- " + edate);
        }
    }

    /**
     * Each call runs a new task instance, because an AsyncTask can be executed only once.
     */
    public void performgetHistory() {
        new getHistory().execute("");
    }

    /**
     * Sends the request on a background thread and returns the raw body. onPostExecute then parses
     * it on the main thread.
     */
    private class getHistory extends AsyncTask<String, String, String> {

        /**
         * Holds the last body received. onPostExecute parses this field, which equals result
         * whenever a request succeeded.
         */
        String response = "";



        @Override
        protected String doInBackground(String... params) {
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            // Retry until a response arrives or the app exits
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    historyDetails = new ArrayList<HashMap<String, ArrayList>>();
                    AndroidHttpClient httpclient = null;
                    // Each attempt uses a new client with its own user-agent string, and the
                    // client is closed after a successful response.
                    httpclient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    GlobalClass myApp = (GlobalClass) getApplicationContext();
                    TrackerIDSelectedFromMap = myApp.getTrackingId();
                    HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/getpage.php?mode=fleet&fx=loadHistory");
                    try {
                        Log.d("dev", sdate + " " + edate);
                        // Posts all eight fields form-encoded, reading the range and template
                        // fields as they are when the attempt runs.
                        List nameValuePairs = new ArrayList<>(8);
                        nameValuePairs.add(new BasicNameValuePair("edate", edate));
                        nameValuePairs.add(new BasicNameValuePair("ehour", ehour));
                        nameValuePairs.add(new BasicNameValuePair("emin", emin));
                        nameValuePairs.add(new BasicNameValuePair("sdate", sdate));
                        nameValuePairs.add(new BasicNameValuePair("shour", shour));
                        nameValuePairs.add(new BasicNameValuePair("smin", smin));
                        nameValuePairs.add(new BasicNameValuePair("template", template));
                        nameValuePairs.add(new BasicNameValuePair("tid", TrackerIDSelectedFromMap));
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        System.out.println("pairs- " + nameValuePairs);
                        System.out.println("pair- " + httppost);
                        // BasicResponseHandler returns the body as a string. A status of 300 or
                        // above throws HttpResponseException, which the ClientProtocolException
                        // branch below catches.
                        response = httpclient.execute(httppost, responseHandler, FNSApplication.httpContext);
                        httpclient.close();
                        System.out.println("resp- " + response);
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    }
                    System.out.println("respons response " + response);
                    // networkRefreshTime holds seconds as a string, so "5" gives a 5000 ms wait. A
                    // null, zero or negative value falls back to 10000 ms.
                    Integer sleepInt = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null)
                        sleepInt = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    if (sleepInt <= 0)
                        sleepInt = 10000;
                    Thread.sleep(sleepInt);
                    System.out.println("respons response 2 " + response);
                } catch (InterruptedException e) {
                    // An interrupt only skips the rest of the wait, and the loop then tries again.
                    System.out.println("Interrupted Exception " + e);
                }
                System.out.println("respons response 3 " + response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("post response " + result);
            // A body of exactly "[]" means there is no history: the user gets a toast and the form
            // comes back. Any other body is parsed as a JSON object with a mode field.
            if (result != null && result.equals("[]")) {

                Toast.makeText(HistoryTimeDate.this, "History is not available", Toast.LENGTH_LONG).show();
                findViewById(R.id.loadingPage).setVisibility(View.GONE);
                findViewById(R.id.histdatetime).setVisibility(View.VISIBLE);
            } else {
                try {
                    JSONObject obj = new JSONObject(response);
                    String mainMode = obj.getString("mode");
                    System.out.println("mainMode " + mainMode);

                    // Two response shapes are handled. In "trip" mode, data is an array of trips
                    // and each trip's data field is a string holding a JSON array of points; keys
                    // run from "Trip 0". In "continuous" mode, data is one object whose data
                    // string holds the points, and they become a single "Trip 0".
                    if (mainMode.equals("trip")) {
                        JSONArray codes = obj.getJSONArray("data");
                        // Keys use each trip's index in the array. A trip whose data string is
                        // empty still gets its key, with an empty point list.
                        for (int i = 0; i < codes.length(); i++) {
                            ArrayList Data = new ArrayList<HashMap<String, String>>();
                            final JSONObject c = codes.getJSONObject(i);
                            String Mode = c.getString("mode");
                            String Time = c.getString("sdate");
                            String TripData = c.getString("data");
                            if (!TripData.isEmpty()) {
                                JSONArray listdata = new JSONArray(c.getString("data"));
                                for (int j = 0; j < listdata.length(); j++) {
                                    JSONObject k = listdata.getJSONObject(j);
                                    latitude = k.getString("latitude");
                                    longitude = k.getString("longitude");
                                    LatLng Latlng = new LatLng(Double.parseDouble(latitude),
                                            Double.parseDouble(longitude));
                                    dateString = k.getString("dateString");
                                    direction = k.getString("direction");
                                    // Points at 0,0 are skipped
                                    if ((Double.parseDouble(latitude) == 0.0) && (Double.parseDouble(longitude) == 0.0)) {
                                    } else {
                                        HashMap<String, String> Info = new HashMap<>();

                                        // Mode is put only on the point at index 0 of the raw
                                        // array. If that point is at 0,0 and is skipped, no map in
                                        // the trip carries Mode.
                                        if (j == 0)
                                            Info.put("Mode", Mode);
                                        Info.put("LatLngString", latitude + "," + longitude);
                                        Info.put("Latitude", latitude);
                                        Info.put("Longitude", longitude);
                                        Info.put("Latlng", Latlng.toString());
                                        Info.put("DateString", dateString);
                                        Info.put("direction", direction);
                                        Data.add(Info);
                                    }
                                }
                            }
                            HashMap<String, ArrayList> Trip = new HashMap<String, ArrayList>();
                            Trip.put("Trip " + i, Data);
                            historyDetails.add(Trip);
                        }
                    } else if (mainMode.equals("continuous")) {
                        // Mode equals "continuous" here, because this branch is reached only for
                        // that value.
                        String Mode = obj.getString("mode");
                        ArrayList Data = new ArrayList<HashMap<String, String>>();
                        final JSONObject c = obj.getJSONObject("data");
                        String TripData = c.getString("data");
                        if (!TripData.isEmpty()) {
                            JSONArray listdata = new JSONArray(c.getString("data"));
                            for (int j = 0; j < listdata.length(); j++) {
                                JSONObject k = listdata.getJSONObject(j);
                                latitude = k.getString("latitude");
                                longitude = k.getString("longitude");
                                LatLng Latlng = new LatLng(Double.parseDouble(latitude),
                                        Double.parseDouble(longitude));
                                dateString = k.getString("dateString");
                                direction = k.getString("direction");
                                if ((Double.parseDouble(latitude) == 0.0) && (Double.parseDouble(longitude) == 0.0)) {
                                } else {
                                    HashMap<String, String> Info = new HashMap<>();

                                    if (j == 0)
                                        Info.put("Mode", Mode);
                                    Info.put("LatLngString", latitude + "," + longitude);
                                    Info.put("Latitude", latitude);
                                    Info.put("Longitude", longitude);
                                    Info.put("Latlng", Latlng.toString());
                                    Info.put("DateString", dateString);
                                    Info.put("direction", direction);
                                    Data.add(Info);
                                }
                            }
                        }
                        // The single point list always goes under "Trip 0", so the next screen
                        // reads both modes the same way.
                        HashMap<String, ArrayList> Trip = new HashMap<String, ArrayList>();
                        Trip.put("Trip 0", Data);
                        historyDetails.add(Trip);
                    }


                } catch (JSONException e) {
                    System.out.println("Json error " + e.toString());
                }
                FNSV5Log.i("History Response", response);


                if (historyDetails != null) {
                    try {
                        // The list goes into GlobalClass for GetHistoryList to read. The form is
                        // made visible again first, so it shows when the user comes back to this
                        // screen.
                        GlobalClass myApp = (GlobalClass) getApplicationContext();
                        myApp.setMyData(historyDetails);
                        if (myApp != null) System.out.println("Passed");
                        Intent layoutintent = new Intent(HistoryTimeDate.this, GetHistoryList.class);
                        findViewById(R.id.loadingPage).setVisibility(View.GONE);
                        findViewById(R.id.histdatetime).setVisibility(View.VISIBLE);
                        startActivity(layoutintent);

                    } catch (Exception e) {
                        System.out.println("NewActivity" + e.toString());
                    }
                }

            }
        }
    }

    // Converts Arabic-Indic and Persian digits to ASCII digits
    private static String arabicToDecimal(String number) {
        // Copies the string character by character. Each digit in U+0660 to U+0669 or U+06F0 to
        // U+06F9 is shifted down by its block start minus '0': U+06F3 minus (0x06F0 - 0x30) gives
        // 0x33, which is '3'. All other characters, such as '-', pass through unchanged, so the
        // length stays the same.
        char[] chars = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }



    @Override
    public void onBackPressed() {
        // Default back behaviour. The toolbar's back image calls this method too.
        super.onBackPressed();
    }
}
