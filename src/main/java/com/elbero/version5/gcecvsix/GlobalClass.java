/*
 * Application subclass that holds state shared across the app's activities for the life of the
 * process: login and live info, credentials, a date range, tracker names, alert, ETA and sensor
 * lists, map points, the vehicle position, a login map and an untyped history object. Activities
 * reach it by casting the application context, as GetReports does for credentials and GridGallery
 * does for the tracking id. Each setter stores the reference it is given and each getter returns
 * it, so a value is null until set and later changes to a passed list or array are seen by every
 * reader. Fields are public, so they can also be written directly, and no method synchronizes.
 */
package com.elbero.version5.gcecvsix;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalClass  extends Application {

    public String trackingId;
    /**
     * Boolean field named Map; the Map type in loginfomapglobal's declaration is still
     * java.util.Map, because field names and type names live in separate Java namespaces.
     */
    public  Boolean Map;
	
	public String[] LogInfo; //array for login information
    public String[] LiveInfo;
    /**
     * GetReports reads index 0 as the user name and index 1 as the password.
     */
    public String[] credentials;
    public String sDate;
    public String eDate;
    public String[] trackernames;
    public Boolean chatflag;

    public ArrayList<HashMap<String, String>> AlertInfo; //ArrayLists for Alerts, Etas, and Sensor info
    public ArrayList<HashMap<String, String>> EtaInfo;
    public ArrayList<HashMap<String, ArrayList>> SensorsInfo;
    public List<LatLng> allpoints;
    public LatLng vehiclePosition ;
    public Map<String, String> loginfomapglobal ;



	@Override  
	public void onCreate() {  
		super.onCreate();
	}

	public String getTrackingId() {
		return trackingId;
	}

	public void settrackingId(String trackingId) {
		this.trackingId = trackingId;
        // Logs every new value at error level.
        Log.e("settrackingId", "settrackingId: " + this.trackingId );
	}

	public Boolean getmap() {
		return Map;
	}

	public void setMap(Boolean Map) {
		this.Map = Map;
	}
	
	public String[] getLogInfo() {
		return LogInfo;
	}

	public void setLogInfo(String[] Info) {
		this.LogInfo = Info;
	}

	public String[] getLiveInfo() {
        return LiveInfo;
    }

    public void setLiveInfo(String[] Info) {
        this.LiveInfo = Info;
    }

    public ArrayList<HashMap<String, String>> getAlertInfo()
    {
        return  AlertInfo;
    }
    public void setAlertInfo(ArrayList<HashMap<String, String>> Info) {
        this.AlertInfo = Info;
    }

    public ArrayList<HashMap<String, String>> getEtaInfo()
    {
        return  EtaInfo;
    }
    public void setEtaInfo(ArrayList<HashMap<String, String>> eInfo) {
        this.EtaInfo = eInfo;
    }

    public ArrayList<HashMap<String, ArrayList>> getSensorsInfo()
    {
        return  SensorsInfo;
    }
    public void setSensorsInfo(ArrayList<HashMap<String, ArrayList>> Info) {
        this.SensorsInfo = Info;
    }


    public List<LatLng> getAllPointsInfo() {
        return allpoints;
    }

    public void setAllPointsInfo(List<LatLng> Info) {
        this.allpoints = Info;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String date) {
        this.sDate = date;
    }
    public String geteDate() {
        return eDate;
    }

    public void seteDate(String date) {
        this.eDate = date;
    }



    public String[] getTrackerNames() {
        return trackernames;
    }

    public void setTrackerNames(String[] trackernames) {
        this.trackernames = trackernames;
    }


    public String[] getCredentials() {
        return credentials;
    }

    public void setCredentials(String[] credentials) {
        this.credentials = credentials;
    }
    public Boolean getFlagChat() {
        return chatflag;
    }

    public void setFlagChat(Boolean chatflag) {
        this.chatflag = chatflag;
    }

    public LatLng getvehiclePosition(){
        return vehiclePosition;
    }
    public void setevehiclePoisition(LatLng vehiclePositionget){
        this.vehiclePosition = vehiclePositionget;
    }

    public Map<String, String> getLogMap() {
        return loginfomapglobal;
    }

    public void setLogMap(Map<String, String> Info) {
        this.loginfomapglobal = Info;
    }


    /**
     * Untyped holder; callers must cast what getMyData returns.
     */
    private Object historyData = null;
    public void setMyData(Object state) {
        this.historyData = state;
    }
    public Object getMyData() {
        return this.historyData;
    }
}
