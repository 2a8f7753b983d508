/*
 * Edits the tracking settings held in V5GlobalVariables.Settings. loadSettings copies five text
 * values and the mobile-tracking flag into the form. Save copies them back, sends a message with
 * what 9 through a Messenger built on MainActivity.mainMessenger's binder, and closes the screen;
 * Cancel closes without writing anything. Every view lookup goes through the static iSettings, so
 * onCreate must assign it before loadSettings runs or any handler fires.
 */
package com.elbero.version5.gcecvsix;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Settings extends AppCompatActivity {
    /**
     * Holds the most recently created instance; all view lookups in this class go through it
     * rather than through this.
     */
    private static Settings iSettings;
    private static Messenger mMessenger;
    private Toolbar mToolbar;

    private void loadSettings(){

        EditText temp;

        temp = (EditText)iSettings.findViewById(R.id.refreshtime);
        temp.setText(V5GlobalVariables.Settings.networkRefreshTime);

        temp = (EditText)iSettings.findViewById(R.id.movement);
        temp.setText(V5GlobalVariables.Settings.movementReport);

        temp = (EditText)iSettings.findViewById(R.id.stopped);
        temp.setText(V5GlobalVariables.Settings.stoppedReport);

        temp = (EditText)iSettings.findViewById(R.id.mfilter);
        temp.setText(V5GlobalVariables.Settings.movementFilter);

        temp = (EditText)iSettings.findViewById(R.id.oslimit);
        temp.setText(V5GlobalVariables.Settings.overspeedLimit);

        Switch stemp = (Switch)iSettings.findViewById(R.id.mobileTracking);
        // Only the exact string "1" turns the switch on, and any other value, such as "true",
        // leaves it off; Save writes back "1" or "0".
        if(V5GlobalVariables.Settings.mobileTracking.equals("1")){
            stemp.setChecked(true);
        }
        else{
            stemp.setChecked(false);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        EditText temp = (EditText)iSettings.findViewById(R.id.refreshtime);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard on each start; the refresh-time field is used only to get this
        // window's token.
        imm.hideSoftInputFromWindow(temp.getWindowToken(), 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        iSettings = this;
        // Wraps the binder of MainActivity.mainMessenger, so sent messages reach the same target;
        // mainMessenger must already be set, or this line throws NullPointerException.
        mMessenger = new Messenger(MainActivity.mainMessenger.getBinder());
        final Button save = (Button)findViewById(R.id.save);
        final Button cancel = (Button)findViewById(R.id.cancel);

        loadSettings();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText temp;
                temp = (EditText)iSettings.findViewById(R.id.refreshtime);
                // Text is stored exactly as typed, so an empty field stores an empty string.
                V5GlobalVariables.Settings.networkRefreshTime = temp.getText().toString();

                temp = (EditText)iSettings.findViewById(R.id.movement);
                V5GlobalVariables.Settings.movementReport = temp.getText().toString();

                temp = (EditText)iSettings.findViewById(R.id.stopped);
                V5GlobalVariables.Settings.stoppedReport = temp.getText().toString();

                temp = (EditText)iSettings.findViewById(R.id.mfilter);
                V5GlobalVariables.Settings.movementFilter = temp.getText().toString();

                temp = (EditText)iSettings.findViewById(R.id.oslimit);
                V5GlobalVariables.Settings.overspeedLimit = temp.getText().toString();

                Switch stemp = (Switch)iSettings.findViewById(R.id.mobileTracking);
                if(stemp.isChecked()){
                    V5GlobalVariables.Settings.mobileTracking = "1";
                }
                else{
                    V5GlobalVariables.Settings.mobileTracking = "0";
                }
                // Built and sent only after all six values have been written back to
                // V5GlobalVariables.Settings.
                Message msg = new Message();
                msg.what = 9;

                try {
                    mMessenger.send(msg);
                }
                catch (RemoteException e) {

                }

                // Reached even when send throws RemoteException, since the catch does nothing; the
                // new values remain in V5GlobalVariables either way.
                iSettings.finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iSettings.finish();
            }
        });


    }
}
