/*
 * Runs the login and settings flow for the main activity by sending Messages to a database service
 * and reporting results to a main messenger. A Login is built with a task code and run on its own
 * thread. run waits until the service messenger exists, then clears stored globals, logs in from
 * the form, saves settings or starts auto-login. Each service request carries a ResultInvoker that
 * names a method of this object; IncomingHandler calls that method by reflection when the reply
 * arrives. The LogMeIn background task fetches a seed, posts a salted hash of the password and
 * reports success or failure to mainMessenger.
 */
package com.elbero.version5.gcecvsix;

import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Login implements Runnable
{
	/**
	 * Activity whose views are read and changed, and which travels in every message sent to
	 * mainMessenger.
	 */
	private MainActivity iActivity;
	/**
	 * Chooses the action in run: 6, 2, 9 or 1; any other value makes run do nothing.
	 */
	public int task;
	/**
	 * Shared receiver of code 8 after settings change and codes 1 or 2 after a login attempt; it
	 * must be assigned before any of these sends, or they throw NullPointerException.
	 */
	public static Messenger mainMessenger;
	public static Intent dbintent;
	/**
	 * Set from outside; run polls until it is non-null before any request is sent.
	 */
	public static Messenger mServiceMessenger;
	/**
	 * Created at construction with a handler that has no explicit Looper, so the constructing
	 * thread must have one; its binder is sent as rMessenger so service replies reach
	 * IncomingHandler.
	 */
	public Messenger lMessenger = new Messenger(new IncomingHandler());
	public Context context;

	public Login(MainActivity activity, int nTask)
	{
		iActivity = activity;
		task = nTask;
	}

	/**
	 * Reply callback for saveSettings; it ignores params and only tells mainMessenger, with code
	 * 8, that settings were stored.
	 */
	public void settingsUpdated(Object params)
	{
		Message msg = Message
				.obtain(null, 8);
		msg.obj = iActivity;
		try
		{
			mainMessenger.send(msg);
		} catch (RemoteException e)
		{
			FNSV5Log.e("Error", e.getMessage());
		}
	}

	/**
	 * Reply callback for getSettings; it copies eight keys into the global Settings, and a missing
	 * key overwrites its field with null. An empty map changes nothing and sends no code 8.
	 */
	public void readSettingsParams(Object params)
	{
		HashMap<String, String> AllSettings = (HashMap<String, String>) params;
		if (AllSettings.size() > 0)
		{
			V5GlobalVariables.Settings.networkRefreshTime = AllSettings.get("networkRefreshTime");
			V5GlobalVariables.Settings.mobileTracking = AllSettings.get("mobileTracking");
			V5GlobalVariables.Settings.movementReport = AllSettings.get("movementReport");
			V5GlobalVariables.Settings.stoppedReport = AllSettings.get("stoppedReport");
			V5GlobalVariables.Settings.movementFilter = AllSettings.get("movementFilter");
			V5GlobalVariables.Settings.overspeedLimit = AllSettings.get("overspeedLimit");
			V5GlobalVariables.Settings.distanceReport = AllSettings.get("distanceReport");
			V5GlobalVariables.Settings.metricSystem = AllSettings.get("metricSystem");

			Message msg = Message
					.obtain(null, 8);
			msg.obj = iActivity;
			try
			{
				mainMessenger.send(msg);
			} catch (RemoteException e)
			{
				FNSV5Log.e("Error", e.getMessage());
			}
		}
	}

	/**
	 * Reply callback for auto-login: a stored non-empty username starts a login with the stored
	 * values and skips the login form; otherwise the form is shown.
	 */
	public void readGlobalParams(Object params)
	{
		HashMap<String, String> AllParams = (HashMap<String, String>) params;

		MiscClasses.GlobalParams gp = new MiscClasses.GlobalParams();
		if (AllParams.size() > 0)
		{
			gp.username = AllParams.get("username");
			gp.password = AllParams.get("password");
			gp.timezone = AllParams.get("timezone");
			// APP_UUID takes the stored value even when it is null, so the check below can then
			// generate a new one.
			V5GlobalVariables.APP_UUID = AllParams.get("UUID");
			gp.UUID = AllParams.get("UUID");

			if ( gp.username != null && gp.username.length() > 0)
			{
				performLogin(gp);
				return;
			}
		}
		// For example, a first start with an empty map leaves any earlier APP_UUID in place, or
		// creates a random one if there is none.
		if (V5GlobalVariables.APP_UUID == null)
		{
			V5GlobalVariables.APP_UUID = UUID.randomUUID().toString();
		}
		
		View loadingPage = iActivity.findViewById(R.id.loadingPage);
		View loginPage = iActivity.findViewById(R.id.loginPage);
		loadingPage.setVisibility(View.INVISIBLE);
		loginPage.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks the service to clear stored globals; with isCallback false, a 65533 reply invokes
	 * nothing, but methodObject is still this, because the handler's code-7 branch casts
	 * methodObject to Login.
	 */
	private void clearPreferences()
	{

		try
		{
			Message msg = Message.obtain(null, SQLQueries.MSG_CLEAR_GLOBALS);
			MiscClasses.ResultInvoker m = new MiscClasses.ResultInvoker();
			m.cIntent = dbintent;
			m.rMessenger = lMessenger.getBinder();
			m.isCallback = false;
			m.methodObject = this;
			msg.obj = m;
			mServiceMessenger.send(msg);
		} catch (RemoteException e)
		{
			FNSV5Log.e("Error", e.getMessage());
		}
	}

	/**
	 * Builds credentials from the form, so a spinner with nothing selected throws
	 * NullPointerException at getSelectedItem.
	 */
	private void doLogin()
	{
		EditText tui = (EditText) iActivity.findViewById(R.id.ti_username);
		EditText tpwd = (EditText) iActivity.findViewById(R.id.ti_password);
		Spinner dtz = (Spinner) iActivity.findViewById(R.id.dd_timezones);
		CheckBox chk = (CheckBox) iActivity.findViewById(R.id.remember);

		MiscClasses.GlobalParams gp = new MiscClasses.GlobalParams();
		gp.username = tui.getText().toString();
		gp.password = tpwd.getText().toString();
		gp.timezone = dtz.getSelectedItem().toString();
		gp.UUID = V5GlobalVariables.APP_UUID;

		// Storing is requested only when "remember" is ticked, and the login below proceeds
		// whether or not the store succeeds.
		if (chk.isChecked())
		{
			try
			{
				Message msg = Message.obtain(null, SQLQueries.MSG_SET_GLOBALS);
				MiscClasses.ResultInvoker m = new MiscClasses.ResultInvoker();
				m.cIntent = dbintent;
				m.rMessenger = lMessenger.getBinder();
				m.isCallback = false;
				m.parameters = gp;
				msg.obj = m;
				mServiceMessenger.send(msg);
			} catch (RemoteException e)
			{}
		}
		performLogin(gp);
	}

	/**
	 * Sends the current global Settings to be stored; the reply invokes settingsUpdated.
	 */
	public void saveSettings()
	{
		try
		{
			Message msg = Message.obtain(null, SQLQueries.MSG_SET_SETTINGS);
			MiscClasses.ResultInvoker m = new MiscClasses.ResultInvoker();
			m.cIntent = dbintent;
			m.rMessenger = lMessenger.getBinder();

			try
			{
				m.method = getClass().getMethod("settingsUpdated",
						Object.class);
				m.methodObject = this;
				m.isCallback = true;
				m.parameters = V5GlobalVariables.Settings;
			} catch (NoSuchMethodException e)
			{}

			msg.obj = m;
			mServiceMessenger.send(msg);
		} catch (RemoteException e)
		{}
	}

	/**
	 * Requests the stored settings; the reply passes them to readSettingsParams.
	 */
	private void getSettings()
	{
		try
		{
			Message msg = Message.obtain(null, SQLQueries.MSG_GET_SETTINGS);
			MiscClasses.ResultInvoker m = new MiscClasses.ResultInvoker();
			m.cIntent = dbintent;
			m.rMessenger = lMessenger.getBinder();

			try
			{
				m.method = getClass().getMethod("readSettingsParams",
						Object.class);
				m.methodObject = this;
				m.isCallback = true;
			} catch (NoSuchMethodException e)
			{}
			msg.obj = m;
			// A NullPointerException here comes from an unset mServiceMessenger and is only
			// logged.
			try
			{
				mServiceMessenger.send(msg);
			} catch (NullPointerException nex)
			{
				FNSV5Log.e("Error", nex.getMessage());
			}
		} catch (RemoteException e)
		{}
	}

	/**
	 * Sends two independent requests, globals and then settings; which reply is handled first
	 * depends on the service.
	 */
	private void doAutoLogin()
	{
		try
		{
			Message msg = Message.obtain(null, SQLQueries.MSG_GET_GLOBALS);
			MiscClasses.ResultInvoker m = new MiscClasses.ResultInvoker();
			m.cIntent = dbintent;
			m.rMessenger = lMessenger.getBinder();

			try
			{
				m.method = getClass().getMethod("readGlobalParams", Object.class);
				m.methodObject = this;
				m.isCallback = true;
			} catch (NoSuchMethodException e)
			{}
			msg.obj = m;
			try
			{
				mServiceMessenger.send(msg);
			} catch (NullPointerException nex)
			{
				FNSV5Log.e("ErrorAuoLogin", nex.getMessage());
			}

		} catch (RemoteException e)
		{}
		getSettings();
	}

	/**
	 * Returns the MD5 digest as lowercase hex, or null if the algorithm is unavailable; the bytes
	 * use the platform default charset.
	 */
	public String getMD5(String md5)
	{
		try
		{
			MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.reset();
			md.update(md5.getBytes());
			byte[] digest = md.digest();
			BigInteger bigInt = new BigInteger(1, digest);
			String hashtext = bigInt.toString(16);
			// Zero pad to the full 32 hex chars.
			while (hashtext.length() < 32)
			{
				hashtext = "0" + hashtext;
			}
			return hashtext;
		} catch (NoSuchAlgorithmException e)
		{
			return null;
		}
	}

	/**
	 * params must be a GlobalParams, because LogMeIn casts its first argument to that type.
	 */
	public void performLogin(Object params)
	{
		LogMeIn lgmein = new LogMeIn();
		lgmein.execute(params);
	}

	/**
	 * Code 65533 runs the reply callback named in the ResultInvoker; code 7 sets EXIT_APP, empties
	 * the credential fields and recreates the activity.
	 */
	public static class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 65533:
				{
					MiscClasses.ResultInvoker ri = (MiscClasses.ResultInvoker) msg.obj;
					if (ri.isCallback)
					{
						try
						{
							// ri.arguments is passed as the whole argument array, so for the
							// one-Object callbacks here it must hold exactly one element.
							ri.method.invoke(ri.methodObject,
									ri.arguments);
						} catch (InvocationTargetException e)
						{
							// The callback's own exception arrives wrapped, so its cause is
							// logged.
							FNSV5Log.e("Error", String.valueOf(e.getCause()));
						} catch (IllegalAccessException e)
						{
							FNSV5Log.e("Error", e.getMessage());
						}
					}
					break;
				}
				case 7:
				{
					MiscClasses.ResultInvoker ri = (MiscClasses.ResultInvoker) msg.obj;
					V5GlobalVariables.EXIT_APP = true;
					Login li = (Login) ri.methodObject;
					EditText tui = (EditText) li.iActivity.findViewById(R.id.ti_username);
					EditText tps = (EditText) li.iActivity.findViewById(R.id.ti_password);
					tui.setText(null);
					tps.setText(null);
					li.iActivity.recreate();
					break;
				}
				default:
				{
					super.handleMessage(msg);
				}
			}
		}
	}

	/**
	 * Logs in with two requests from separate clients; the shared httpContext carries cookies from
	 * the seed request to the authenticate post.
	 */
	private class LogMeIn extends AsyncTask<Object, Void, Void>
	{
		@Override
		protected Void doInBackground(Object... params)
		{
			MiscClasses.GlobalParams gp = (MiscClasses.GlobalParams) params[0];
			// The shared cookie store is attached so that any cookie set by getSeed is sent with
			// the post.
			FNSApplication.httpContext.setAttribute(ClientContext.COOKIE_STORE,
					FNSApplication.httpCookie);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String serverMessage = "";

			AndroidHttpClient fnsClient = AndroidHttpClient
					.newInstance("Android/1.0/FNS+Client");
			HttpGet getSeed = new HttpGet(V5GlobalVariables.SERVER_URL
					+ "/php/mob_getpage.php?mode=login&fx=getSeed&hh=1");
			System.out.println(": " + V5GlobalVariables.SERVER_URL
					+ "/php/mob_getpage.php?mode=login&fx=getSeed&hh=1");
			HttpParams httpParameters = new BasicHttpParams();
			// These timeouts (30 s connect, 50 s read) apply only to the seed request; the post
			// uses the client's defaults.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 50000);
			getSeed.setParams(httpParameters);
			HttpPost httppost = new HttpPost(V5GlobalVariables.SERVER_URL
					+ "/php/mob_getpage.php?mode=login&fx=authenticate&hh=1");
			System.out.println(": " + V5GlobalVariables.SERVER_URL
					+ "/php/mob_getpage.php?mode=login&fx=authenticate&hh=1");
			try
			{
				String seed = fnsClient.execute(getSeed, responseHandler,
						FNSApplication.httpContext);
				fnsClient.close();
				fnsClient = AndroidHttpClient
						.newInstance("Android/1.0/FNS+Client");

				// Credentials are stored on the application object before the post, so they are
				// kept even when login fails.
				String[] creds = new String[6];
				creds[0] = gp.username;
				creds[1] = gp.password;
				creds[2] = gp.timezone;
				creds[3] = "en";
				creds[4] = gp.UUID;
				// The hash is MD5 of password followed by seed, e.g. password "abc" with seed
				// "123" hashes "abc123".
				creds[5] = getMD5(gp.password + seed);

				((GlobalClass) iActivity.getApplicationContext())
						.setCredentials(creds);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair("uname", gp.username));
				nameValuePairs.add(new BasicNameValuePair("hash", getMD5(gp.password + seed)));
				nameValuePairs.add(new BasicNameValuePair("tz", gp.timezone));
				nameValuePairs.add(new BasicNameValuePair("language", "en"));
				nameValuePairs.add(new BasicNameValuePair("uuid", gp.UUID));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				serverMessage = fnsClient.execute(httppost, responseHandler,
						FNSApplication.httpContext);
				Log.e("Login","doInBackground: "+serverMessage);
				FNSV5Log.i("Login Message", serverMessage);
			} catch (ClientProtocolException e)
			{
				FNSV5Log.e("Error", e.getMessage());
			} catch (IOException e)
			{
				FNSV5Log.e("Error", e.getMessage());
			} catch (IllegalStateException e)
			{
				FNSV5Log.e("Error", e.getMessage());
			}
			// If any request threw, serverMessage is still "", which leads to failure code 2
			// below.
			Message msg = Message.obtain();
			MiscClasses.LoginMessage result = new MiscClasses.LoginMessage();
			result.activityObject = iActivity;
			result.gp = gp;
			msg.obj = result;
			Log.e("data","doInBackground: "+msg.getCallback());
			// Only a response body beginning with "au" counts as success (code 1).
			if (serverMessage.startsWith("au"))
			{
				msg.what = 1;// SUCCESS;
			} else
			{
				msg.what = 2;// FAILURE;
			}
			try
			{
				mainMessenger.send(msg);
			} catch (RemoteException e)
			{
				FNSV5Log.e("Error", e.getMessage());
			}
			fnsClient.close();
			return null;
		}
	}

	@Override
	public void run()
	{
		// Polls every 150 ms; an interrupt is swallowed, so the loop keeps waiting.
		while (mServiceMessenger == null)
		{
			try
			{
				Thread.sleep(150);
			} catch (InterruptedException e)
			{}
		}

		switch (this.task)
		{
			case 6:
			{
				clearPreferences();
				break;
			}
			case 2:
			{
				doLogin();
				break;
			}
			case 9:
			{
				saveSettings();
				break;
			}
			case 1:
			{
				doAutoLogin();
				break;
			}
		}
	}
}
