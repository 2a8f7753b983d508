/*
 * Application subclass holding one process-wide Apache HTTP context and cookie store in static
 * fields that any code can share.
 */
package com.elbero.version5.gcecvsix;

import android.app.Application;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

public class FNSApplication extends Application{
	public static BasicHttpContext httpContext = new BasicHttpContext();
	public static BasicCookieStore httpCookie = new BasicCookieStore();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
}
