/*
 * Wraps android.util.Log so that calls with a null tag or a null message are dropped rather than
 * passed on. Every other call is forwarded unchanged at the matching level. Tags holds two shared
 * tag strings.
 */
package com.elbero.version5.gcecvsix;

import android.util.Log;

public class FNSV5Log {

	public static void i(String tag, String msg) {
		if(msg!=null) {
			if(tag!=null)
				Log.i(tag, msg);
		}
	}
	public static void d(String tag, String msg) {
		if(msg!=null) {
			if(tag!=null)
				Log.d(tag, msg);
		}
	}
	public static void e(String tag, String msg) {
		if(msg!=null) {
			if(tag!=null)
				Log.e(tag, msg);
		}
	}
	public static void v(String tag, String msg) {
		if(msg!=null) {
			if(tag!=null)
				Log.v(tag, msg);
		}
	}
	public static void w(String tag, String msg) {
		if(msg!=null) {
			if(tag!=null)
				Log.w(tag, msg);
		}
	}
	public static void wtf(String tag, String msg) {
		if(msg!=null) {
			if(tag!=null)
				Log.wtf(tag, msg);
		}
	}
	
	public static class Tags {
	    public static String ERROR = "Error";
	    public static String INFO = "Info";
	}
}
