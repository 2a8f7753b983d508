/*
 * Application subclass holding one untyped object for the whole app. getMyData returns whatever
 * setMyData last stored, or null before any call.
 */
package com.elbero.version5.gcecvsix;

import android.app.Application;

public class TrackerHistoryData extends Application{

    private Object data = null;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Sets data
     */
    public void setMyData(Object data) {
        this.data = data;
    }

    /**
     * Gets data
     */
    public Object getMyData() {
        return this.data;
    }

}
