package com.elbero.version5.gcecvsix;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Class that requests the required permissions and also has the code
 * to connect to the background service
 *
 */

public class Splash extends AppCompatActivity {

    private Intent serviceIntent;
    public Messenger lMessenger = new Messenger(new PrivacyPolicy.IncomingHandler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound only when both location permissions are already granted. Otherwise
        // they are requested, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            serviceIntent = new Intent(this, DatabaseActivity.class);
            serviceIntent.setData(V5GlobalVariables.DATABASE_URI);
            bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            ActivityCompat.requestPermissions(this, PERMS, PERMISSIONS_REQUEST);
        }
        setContentView(R.layout.splash);
    }

    /**
     * INTERNET is a normal permission granted at install, so it comes back granted but still
     * counts toward PERMS.length.
     */
    private static final String[] PERMS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.INTERNET
    };

    /**
     * Request code of the location permission request.
     */
    private final static int PERMISSIONS_REQUEST = 0x1;

    // Callback from the service; opens MainActivity once the policy is accepted, else the policy
    public void readPrivacy(Object result) {
        try {
            // A non-numeric result throws and is swallowed, so no activity starts.
            int rst = Integer.parseInt(result.toString());
            if (rst == 1) {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
            } else {
                startActivity(new Intent(getBaseContext(), PrivacyPolicy.class));
            }
        } catch (Exception e) {

        }
    }

    private void navigate() {
        // The else-if condition is always true when it is reached, so a user who is not logged in
        // always goes to PrivacyPolicy.
        if (MainActivity.loggedin) {
            System.out.println("I am in first");
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        } else if(!MainActivity.loggedin){
            System.out.println("I am in second");
            startActivity(new Intent(getBaseContext(), PrivacyPolicy.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // Navigation happens only when every requested permission comes back granted. A
                // denial, or a shorter result array, leaves the splash shown. This path calls
                // navigate() without binding the service.
                if (grantResults.length == PERMS.length) {
                    for (int i : grantResults) {
                        if (i != PackageManager.PERMISSION_GRANTED)
                            return;
                    }
                    navigate();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes once another activity covers it, so the splash does not stay in the back stack.
        // Not on pause: the permission dialog pauses it, and its answer must still reach it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is bound only when the permissions were already granted.
        if (serviceIntent != null) unbindService(mConnection);
    }

    /**
     * Connection to the background service
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Shared static messenger, cleared again in onServiceDisconnected.
            Login.mServiceMessenger = new Messenger(service);
            MiscClasses.PrivacyParam s = new MiscClasses.PrivacyParam();
            Message m = Message.obtain(null, SQLQueries.MSG_GET_PRIVACY);
            MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
            r.cIntent = serviceIntent;
            r.rMessenger = lMessenger.getBinder();
            try {
                // The service calls readPrivacy(Object) back by reflection on this instance.
                // Renaming it or changing its signature makes getMethod throw, which is swallowed,
                // and the message is still sent.
                r.method = Splash.this.getClass().getMethod("readPrivacy", Object.class);
                r.methodObject = Splash.this;
                //ensure that you have a method of this name in the calling class..
                r.isCallback = true;
            } catch (Exception e) {
            }
            r.parameters = s;
            m.obj = r;

            try {
                Login.mServiceMessenger.send(m);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Login.mServiceMessenger = null;
        }
    };
}
