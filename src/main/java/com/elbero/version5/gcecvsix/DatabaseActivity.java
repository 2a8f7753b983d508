/*
 * Bound service that runs database queries on request. Clients send Messages through the Messenger
 * returned by onBind; IncomingHandler checks the what code and passes a copy of each message for
 * one of eight SQLQueries codes to SQLQueries.execute, and other codes go to the default Handler.
 * onCreate stores the running service in a static field so the handler can attach it to each
 * request's ResultInvoker.
 */
package com.elbero.version5.gcecvsix;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class DatabaseActivity extends Service {

    /**
     * Static, so every bind returns the same Messenger and handler.
     */
    private static Messenger mMessenger = new Messenger(new IncomingHandler());
    private static DatabaseActivity svc;

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        DatabaseActivity.svc = this;
        FNSV5Log.i(FNSV5Log.Tags.INFO, "FNSDatabase service started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public static class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            SQLQueries sqlq = new SQLQueries();
            // msg.obj must be a MiscClasses.ResultInvoker; any other object throws
            // ClassCastException, and null throws NullPointerException on the next line.
            MiscClasses.ResultInvoker invoker = (MiscClasses.ResultInvoker) msg.obj;
            invoker.svc = svc;
            Log.i("cursor", "What = " + msg.what);
            // Query codes 1 to 8 are run by SQLQueries
            switch (msg.what) {
                case SQLQueries.MSG_GET_GLOBALS:
                case SQLQueries.MSG_SET_GLOBALS:
                case SQLQueries.MSG_CLEAR_GLOBALS:
                case SQLQueries.MSG_GET_SETTINGS:
                case SQLQueries.MSG_SET_SETTINGS:
                case SQLQueries.MSG_SAVE_UUID:
                case SQLQueries.MSG_SET_PRIVACY:
                case SQLQueries.MSG_GET_PRIVACY:
                    Message msgout = new Message();
                    // The looper recycles msg after handleMessage returns, so the query gets a
                    // copy whose fields stay valid.
                    msgout.copyFrom(msg);
                    sqlq.execute(msg.what, msgout);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    ;
}
