/*
 * Runs one database request per AsyncTask execution against the content provider addressed by the
 * request's intent, then replies to the requester's Messenger. doInBackground() receives the
 * message code and the Message, copies the service, intent and reply binder from the ResultInvoker
 * into fields, and dispatches to one handler by code. Most handlers reuse the incoming
 * ResultInvoker as the reply, fill in its arguments and send it with what 65533 so that the
 * requester's handler can run its callback. Rows are param/value pairs; the type column separates
 * globals (1) from settings (2).
 */
package com.elbero.version5.gcecvsix;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLQueries extends AsyncTask<Object, Void, Void> {
    /**
     * These fields are filled at the start of doInBackground(), so each instance serves only the
     * single request it was executed with.
     */
    private Service svc;
    private Intent cIntent;
    private Messenger rMessenger;

    /**
     * These codes must match the what values that clients send. For example, PrivacyPolicy sends
     * MSG_SET_PRIVACY.
     */
    public static final int MSG_GET_GLOBALS = 1;
    public static final int MSG_SET_GLOBALS = 2;
    public static final int MSG_CLEAR_GLOBALS = 3;
    public static final int MSG_GET_SETTINGS = 4;
    public static final int MSG_SET_SETTINGS = 5;
    public static final int MSG_SAVE_UUID = 6;
    public static final int MSG_SET_PRIVACY = 7;
    public static final int MSG_GET_PRIVACY = 8;

    /**
     * Builds a param-to-value map from the rows with type 1. For example, rows (username, u1) and
     * (timezone, +2) give {username=u1, timezone=+2}, and if a param repeats, the later row wins.
     * The reply's arguments is a one-element array holding that map, so the callback receives the
     * map as its single argument.
     */
    public void getGlobals(Message msg) {
        String [] projection = {"param", "value"};
        String [] selectArgs = {String.valueOf(1)};
        Cursor queryCursor;

        HashMap<String, String> result = new HashMap<String, String>();

        // The fallback is written into the intent itself, so later requests that reuse the same
        // intent keep CONTENT_URI.
        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }

        try {
            queryCursor = svc.getContentResolver().query(cIntent.getData(), projection, "type=?", selectArgs, "");
            if (queryCursor != null && queryCursor.getCount() > 0) {
                queryCursor.moveToFirst();
                // Uses isLast() to stop rather than the return value of moveToNext(). Because the
                // count is above zero, the loop reads each row exactly once.
                while(true) {
                    result.put(queryCursor.getString(queryCursor.getColumnIndex(projection[0])), queryCursor.getString(queryCursor.getColumnIndex(projection[1])));
                    if (queryCursor.isLast()) {
                        break;
                    }
                    queryCursor.moveToNext();
                }
            }
            queryCursor.close();
        } catch (SQLException e) {
            Log.i(cIntent.getClass().getName(), e.getMessage());
        }

        try {
            // 65533 marks a callback result for the requesting handler
            Message nMsg = Message.obtain(null, 65533);
            MiscClasses.ResultInvoker nMsgObject = (MiscClasses.ResultInvoker)msg.obj;
            List<HashMap<String, String>> nResultObject = new ArrayList<HashMap<String, String>>();
            nResultObject.add(result);

            // With no rows, or after an SQLException, this is still a one-element array holding an
            // empty map.
            nMsgObject.arguments = nResultObject.toArray();

            nMsg.obj = msg.obj;

            rMessenger.send(nMsg);
        } catch (RemoteException e) {

        }

    }

    /**
     * Same as getGlobals() but for type 2 rows. It also tolerates a null cursor, and it catches
     * any exception so that a reply is always attempted.
     */
    public void getSettings(Message msg) {
        String [] projection = {"param", "value"};
        String [] selectArgs = {String.valueOf(2)};
        Cursor queryCursor = null;

        HashMap<String, String> result = new HashMap<String, String>();

        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }

        try {
            queryCursor = svc.getContentResolver().query(cIntent.getData(), projection, "type=?", selectArgs, "");


            if (queryCursor != null && queryCursor.getCount() > 0) {
                queryCursor.moveToFirst();
                while(true) {
                    result.put(queryCursor.getString(queryCursor.getColumnIndex(projection[0])), queryCursor.getString(queryCursor.getColumnIndex(projection[1])));
                    if (queryCursor.isLast()) {
                        break;
                    }
                    queryCursor.moveToNext();
                }
            }
            if (queryCursor != null) {
                queryCursor.close();
            }
        } catch (SQLException e) {
            Log.i(cIntent.getClass().getName(), e.getMessage());
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            Message nMsg = Message.obtain(null, 65533);
            MiscClasses.ResultInvoker nMsgObject = (MiscClasses.ResultInvoker)msg.obj;
            List<HashMap<String, String>> nResultObject = new ArrayList<HashMap<String, String>>();
            nResultObject.add(result);

            nMsgObject.arguments = nResultObject.toArray();

            nMsg.obj = msg.obj;

            rMessenger.send(nMsg);
        } catch (RemoteException e) {

        }
    }

    /**
     * Writes every declared field of SettingsParams into the row whose param equals the field
     * name. The write is an update only, so a setting without an existing row is not created.
     * Replies with arguments {"OK"}.
     */
    public void setSettings(Message msg) {
        MiscClasses.ResultInvoker nMsgObject = (MiscClasses.ResultInvoker) msg.obj;
        MiscClasses.SettingsParams cParam = (MiscClasses.SettingsParams)nMsgObject.parameters;

        for (Field f : cParam.getClass().getDeclaredFields()) {
            ContentValues endElements = new ContentValues();

            try {
                endElements.put("value", (String)f.get(cParam));

                if (cIntent.getData() == null) {
                    cIntent.setData(V5GlobalVariables.CONTENT_URI);
                }

                // For a field named timezone, the selection is param = "timezone".
                String upSelect = "param = \"" + f.getName() + "\"";

                try {
                    svc.getContentResolver().update(cIntent.getData(), endElements, upSelect, null);
                } catch (SQLException e) {
                }

            } catch (IllegalAccessException e) {

            }

        }

        try {
            Message nMsg = Message.obtain(null, 65533);

            List<String> nResultObject = new ArrayList<String>();
            nResultObject.add("OK");

            nMsgObject.arguments = nResultObject.toArray();

            nMsg.obj = nMsgObject;
            System.out.println("my settings data "+nMsg);
            rMessenger.send(nMsg);
        } catch (RemoteException e) {

        }
    }

    /**
     * Same field-by-field update as setSettings(), but it sends no reply, so no callback runs for
     * this request.
     */
    public void setGlobals(Message msg) {
        MiscClasses.ResultInvoker nMsgObject = (MiscClasses.ResultInvoker) msg.obj;
        MiscClasses.GlobalParams cParam = (MiscClasses.GlobalParams)nMsgObject.parameters;

        for (Field f : cParam.getClass().getDeclaredFields()) {
            ContentValues endElements = new ContentValues();

            try {
                endElements.put("value", (String)f.get(cParam));

                if (cIntent.getData() == null) {
                    cIntent.setData(V5GlobalVariables.CONTENT_URI);
                }

                String upSelect = "param = \"" + f.getName() + "\"";

                try {
                    svc.getContentResolver().update(cIntent.getData(), endElements, upSelect, null);
                } catch (SQLException e) {
                }

            } catch (IllegalAccessException e) {

            }
        }
    }

    /**
     * Overwrites the value of the UUID row and echoes the new string back as the single reply
     * argument.
     */
    public void saveUUID(Message msg) {
        MiscClasses.ResultInvoker nMsgObject = (MiscClasses.ResultInvoker) msg.obj;
        String nMsgStr = (String)nMsgObject.parameters;

        ContentValues endElements = new ContentValues();

        endElements.put("value", nMsgStr);

        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }

        String upSelect = "param = \"UUID\"";

        try {
            svc.getContentResolver().update(cIntent.getData(), endElements, upSelect, null);
        } catch (SQLException e) {

        }

        try {
            Message nMsg = Message.obtain(null, 65533);

            List<String> nResultObject = new ArrayList<String>();
            nResultObject.add(nMsgStr);

            nMsgObject.arguments = nResultObject.toArray();

            nMsg.obj = nMsgObject;

            rMessenger.send(nMsg);
        } catch (RemoteException e) {

        }
    }

    /**
     * Reports only whether a PRIVACY row exists: arguments {1} if so, {0} if not. It ignores the
     * stored value, so a stored FALSE still yields {1}.
     */
    public void getPrivacyOption(Message msg) {
        String [] projection = {"value", "param"};
        MiscClasses.ResultInvoker nMsgObject = (MiscClasses.ResultInvoker)msg.obj;
        Cursor queryCursor = null;
        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }

        queryCursor = svc.getContentResolver().query(cIntent.getData(), projection, "param=?", new String[] {"PRIVACY"} , null);
        Log.i("cursor", "size = " + queryCursor.getCount());
        Message nMsg = Message.obtain(null, 65533);

        if (queryCursor.getCount() > 0) {
            nMsgObject.arguments = new Integer[]{1};
        } else {
            nMsgObject.arguments = new Integer[]{0};

        }
        queryCursor.close();
        nMsg.obj = nMsgObject;
        try {
            rMessenger.send(nMsg);
        } catch (Exception e) {

        }
    }

    /**
     * Accepts either a plain String or a PrivacyParam. It updates the PRIVACY row when one exists
     * and inserts one otherwise, so repeated calls keep a single row.
     */
    public void setPrivacyOption(Message msg) {
        String result;
        Cursor queryCursor = null;
        Log.i("cursor", "set privacy ");
        MiscClasses.ResultInvoker nMsgObject = (MiscClasses.ResultInvoker) msg.obj;
        if (nMsgObject.parameters instanceof String) {
            result = (String) nMsgObject.parameters;
        } else {
            MiscClasses.PrivacyParam param = (MiscClasses.PrivacyParam)nMsgObject.parameters;
            result = param.privacyAcceptance;
        }

        ContentValues endElements = new ContentValues();
        endElements.put("value", result);
        // The param column is set so that an inserted row is found by the param=? query next time.
        endElements.put("param","PRIVACY");

        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }
        try {
            queryCursor = svc.getContentResolver().query(cIntent.getData(), new String[]{"value"}, "param=?", new String[] {"PRIVACY"} , null);
            Log.i("cursor", "count = " + queryCursor.getCount());
            if (queryCursor.getCount() > 0) {
                svc.getContentResolver().update(cIntent.getData(), endElements, "param = \"PRIVACY\"", null);
            } else {
                svc.getContentResolver().insert(cIntent.getData(), endElements);
            }
            queryCursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            Message nMsg = Message.obtain(null, 65533);

            List<String> nResultObject = new ArrayList<String>();
            nResultObject.add(result);
            nMsgObject.arguments = nResultObject.toArray();
            nMsg.obj = nMsgObject;

            rMessenger.send(nMsg);
        } catch (RemoteException e) {

        }
    }

    /**
     * Sets the value to null for the username, password and timezone rows, leaving the rows in
     * place.
     */
    public void clearGlobals(Message msg) {
        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }

        ContentValues endElements = new ContentValues();

        endElements.put("value", (String)null);

        svc.getContentResolver().update(cIntent.getData(), endElements, "param = \"" + "username" + "\" or param = \"" + "password" + "\" or param = \"" + "timezone" + "\"", null);

        try {
            MiscClasses.ResultInvoker nMsgObject = (MiscClasses.ResultInvoker) msg.obj;

            // The reply uses what MSG_SET_PRIVACY (7) rather than 65533, so a handler like
            // PrivacyPolicy's IncomingHandler passes it to default handling.
            Message nMsg = Message.obtain(null, MSG_SET_PRIVACY);
            nMsg.obj = nMsgObject;
            rMessenger.send(nMsg);

        } catch (RemoteException e) {

        }
    }

    @Override
    protected Void doInBackground(Object... arg0) {
        Message msg = (Message) arg0[1];
        MiscClasses.ResultInvoker cParams = (MiscClasses.ResultInvoker)msg.obj;
        Log.i("cursor", "in do in back: " + arg0[0]);
        svc = cParams.svc;
        cIntent = cParams.cIntent;
        // cParams.rMessenger is the requester's binder, wrapped here so the handlers can send
        // replies back through it.
        rMessenger = new Messenger(cParams.rMessenger);


        // Unboxes the Integer code; any other type in arg0[0] throws a ClassCastException before
        // dispatch.
        switch ((int)arg0[0]) {
            case MSG_GET_GLOBALS:
                getGlobals((Message)arg0[1]);
                break;

            case MSG_SET_GLOBALS:
                setGlobals((Message) arg0[1]);
                break;

            case MSG_CLEAR_GLOBALS:
                clearGlobals((Message)arg0[1]);
                break;

            case MSG_GET_SETTINGS:
                getSettings((Message)arg0[1]);
                break;

            case MSG_SET_SETTINGS:
                setSettings((Message)arg0[1]);
                break;

            case MSG_SAVE_UUID:
                saveUUID((Message)arg0[1]);
                break;


            case MSG_SET_PRIVACY:
                setPrivacyOption((Message) arg0[1]);
                break;
            case MSG_GET_PRIVACY:
                getPrivacyOption((Message) arg0[1]);
                break;

            default:    break;

        }
        return null;
    }
}
