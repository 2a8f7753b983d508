/*
 * Shows a chat with one partner, named by the "Username" extra, and talks to the server over three
 * form POSTs: a history load when the screen opens, a poll for new messages that a one-second
 * timer drives, and a send. Each request runs in an AsyncTask whose background loop retries after
 * a wait until a body comes back. Its onPostExecute then turns the result into ChatMessage rows in
 * a ChatArrayAdapter on the UI thread. The history load and the poll share fetchTask, so a poll
 * starts only after the previous fetch has finished. The side field decides which side each row is
 * drawn on.
 */
package com.elbero.version5.gcecvsix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is changed only on the UI thread: the timer thread reaches getMessage through a
 * Handler post, and the tasks touch the adapter and side only in onPostExecute.
 */
public class ChatLayout extends AppCompatActivity {

	private ChatArrayAdapter chatArrayAdapter;
	private ListView listView;
	private EditText chatText;
	private TextView buttonSend;
	/**
	 * Base side for rows. The history load and the poll draw the partner's rows on the opposite
	 * side by flipping this around each add and back again, so it ends unchanged.
	 */
	private boolean side = false;

	public Dialog muid;
	public MainActivity parentActivity;
	public Login loginScheduler;
	public Boolean loggedin = true;

	public ChatLayout chatlayout;

	public String username;
	/**
	 * Formatted time of the last row added by the history load. Because that loop walks the array
	 * backwards, it ends as the time of index 0.
	 */
	public String lastTimestamp;

	private Toolbar mToolbar;
	public static MainActivity iActivity;
	public static IBinder dbService;
	public static Messenger mainMessenger;
	private static final String TAG = "ChatActivity";
	public TimerTask doAsynchronousTask1;
	private Timer timer;
	/**
	 * The latest history load or poll. getMessage reads its status, so loadChat must have run
	 * before the first tick.
	 */
	private AsyncTask<String, String, String> fetchTask;
	TextView tvTop;

	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);

		buttonSend = (TextView) findViewById(R.id.send);

		listView = (ListView) findViewById(R.id.msgview);

		chatlayout = this;

		parentActivity = MainActivity.iActivity;
		chatlayout.loggedin = true;
		dbService = MainActivity.dbService;


		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		// The starting Intent must carry a "Username" extra; without extras or that key this line
		// throws before the screen is built. The value is the partner, sent as receiver, sender or
		// user in the requests.
		username = getIntent().getExtras().get("Username").toString();
		tvTop =  findViewById(R.id.tvTopText);

		tvTop.setText(username);

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		// loadChat and the first timer tick start before the adapter is created below. Both
		// deliver their work to the UI thread, through onPostExecute and the Handler post, and
		// neither can run there until onCreate returns, so the adapter is set by then.
		loadChat();

		callAsynchronousTask();
		
		chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.right);
		listView.setAdapter(chatArrayAdapter);

		//message editor
		chatText = (EditText) findViewById(R.id.msg);
		chatText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down appends the typed text as a "me" row with an HH:mm time and
				// clears the editor, and returning true consumes the key. Other keys return false
				// so the editor handles them.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					return sendChatMessage(chatText.getText().toString());
				}
				return false;
			}
		});

		chatText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(chatText.getText().toString().equals("")){

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button gets its listener only once the text is non-empty, so before the
				// first character a tap does nothing. Each later change replaces the listener with
				// an equal one.
				if (s.length() != 0)
					buttonSend.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							sendMessage();
						}
					});
			}
		});

		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setAdapter(chatArrayAdapter);

		//to scroll the list view to bottom on data change
		chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				// Jumps to the last row whenever the adapter changes, alongside the always-scroll
				// transcript mode.
				listView.setSelection(chatArrayAdapter.getCount() - 1);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu from XML
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);


		return true;
	}

	// Handle actionbar item clicks
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				Intent settingsIntent = new Intent(this, Settings.class);
				startActivity(settingsIntent);
				return true;

			case R.id.uuid:
				// Builds a fresh dialog on each selection, prefilled with the current app UUID;
				// saving hands the whole dialog to MainActivity.saveUUID.
				muid = new Dialog(this);
				muid.setTitle(R.string.changeID);
				muid.setContentView(R.layout.changeid);
				Button saveButton = (Button) muid.findViewById(R.id.saveButton);
				Button cancelButton = (Button) muid.findViewById(R.id.cancelButton);

				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.iActivity.saveUUID(muid);
					}
				});

				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						muid.cancel();
						return;
					}
				});

				EditText uuidtext = (EditText) muid.findViewById(R.id.uuidfield);
				uuidtext.setText(V5GlobalVariables.APP_UUID);

				muid.show();
				return true;

			case R.id.Rating:
				// Stops the polling task before leaving for the store; the timer itself is
				// cancelled in onDestroy.
				doAsynchronousTask1.cancel();
				Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				System.out.println("URI " + uri);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				}
				return true;

			case R.id.exit:
				doAsynchronousTask1.cancel();
				chatlayout.finish();
				return true;

			case R.id.sign_out:
				// Sign-out stops polling and marks the screen logged out. Only while the service
				// binder is alive does it run a Login with parentActivity and 6 on its own thread.
				// The return to MainActivity with CLEAR_TOP happens either way.
				doAsynchronousTask1.cancel();
				chatlayout.loggedin = false;
				if (dbService.isBinderAlive()) {
					loginScheduler = new Login(parentActivity, 6);
					Thread logout = new Thread(loginScheduler);
					logout.start();
				}

				chatlayout.invalidateOptionsMenu();

				Intent si = new Intent(getApplicationContext(), MainActivity.class);
				si.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(si);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private boolean sendChatMessage(String text){
		// Appends the text as a local row on the current side, stamped with the device's hour and
		// minute, e.g. 09:05, and clears the editor; no network request is made here.
		String msgtime = new SimpleDateFormat("HH:mm").format(new Date());
		chatArrayAdapter.add(new ChatMessage(side, text,msgtime,"me"));
		chatText.setText("");

		return true;
		
	}

	private boolean getChatMessage(){
		side = !side;
		chatArrayAdapter.add(new ChatMessage(side, chatText.getText().toString(), "", ""));
		chatText.setText("");


		return true;

	}

	public void loadChat(){

		fetchTask = new loadChatAsync().execute("");
	}

	public void getMessage(){
		// One fetch at a time, once the history has loaded: a tick while one still runs is skipped.
		if (fetchTask.getStatus() == AsyncTask.Status.FINISHED)
			fetchTask = new getMessageAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	public void sendMessage(){

		// Runs on AsyncTask's default serial executor, so sends queue one after another rather
		// than running in parallel.
		new sendMessageAsync().execute("");
	}

	private class sendMessageAsync extends AsyncTask<String, String, String>{

		String response = "";
		/**
		 * This initializer runs when the task is constructed on the UI thread. The text sent is
		 * therefore the editor's content at tap time, not at the moment the request finishes.
		 */
		String message =  chatText.getText().toString();
		@Override
		protected String doInBackground(String ... params)
		{
			BasicResponseHandler responseHandler = new BasicResponseHandler();
			// Retries until a response body arrives or EXIT_APP is set. A null return means the
			// loop ended on EXIT_APP, and onPostExecute ignores it.
			while(!V5GlobalVariables.EXIT_APP)
			{
				try
				{
					AndroidHttpClient httpClient = null;
					httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
					HttpPost httpPost = null;
					httpPost = new HttpPost (V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=sendMessage");

					try
					{
						httpClient.close();

						httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

						List<NameValuePair> postvarns = new ArrayList<NameValuePair>(2);
						postvarns.add(new BasicNameValuePair("receiver", username));
						postvarns.add(new BasicNameValuePair("message", message));

						httpPost.setEntity(new UrlEncodedFormEntity(postvarns));

						// Execute the post
						response = httpClient.execute(httpPost, responseHandler, FNSApplication.httpContext);
						// Returning here ends the loop. BasicResponseHandler throws
						// ClientProtocolException for a status of 300 or more, so such a reply is
						// logged and retried after the wait, like a network error.
						return response;
					} catch (ClientProtocolException e) {
						FNSV5Log.e("Error", e.getMessage());
					} catch (IllegalStateException e) {
						FNSV5Log.e("Error", e.getMessage());
					} catch (IOException e) {
						FNSV5Log.e("Error", e.getMessage());
					} finally {
						httpClient.close();
					}Integer waitTime = new Integer(0);
					// The wait is networkRefreshTime seconds: "5" gives 5000 ms, while null, "0"
					// or a negative value falls back to 10000 ms.
					if(V5GlobalVariables.Settings.networkRefreshTime != null)
					{
						waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime)*1000;
					}
					if(waitTime<=0)
						waitTime = 10000;
					Thread.sleep(waitTime);
				}catch(InterruptedException e)
				{
					System.out.println("Interrupted Exception "+e);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result == null) return;

			if(!result.equals("success")){
			}
			else{
				// Only an exact "success" body adds the sent message to the list; sendChatMessage
				// also clears the editor.
				sendChatMessage(message);
			}

		}
	}

	private class getMessageAsync extends AsyncTask<String, String, String>{

		String response = "";

		@Override
		protected String doInBackground(String ... params)
		{
			BasicResponseHandler responseHandler = new BasicResponseHandler();
			// Same retry-and-wait loop as the send, posting the partner as sender.
			while(!V5GlobalVariables.EXIT_APP)
			{
				try
				{
					AndroidHttpClient httpClient = null;
					httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
					HttpPost httpPost = null;
					httpPost = new HttpPost (V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=getMessage");

					try
					{
						httpClient.close();

						httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

						List<NameValuePair> postvarns = new ArrayList<NameValuePair>(1);
						postvarns.add(new BasicNameValuePair("sender", username));

						httpPost.setEntity(new UrlEncodedFormEntity(postvarns));

						// Execute the post
						response = httpClient.execute(httpPost, responseHandler, FNSApplication.httpContext);
						return response;
					} catch (ClientProtocolException e) {
						FNSV5Log.e("Error", e.getMessage());
					} catch (IllegalStateException e) {
						FNSV5Log.e("Error", e.getMessage());
					} catch (IOException e) {
						FNSV5Log.e("Error", e.getMessage());
					} finally {
						httpClient.close();
					}Integer waitTime = new Integer(0);
					if(V5GlobalVariables.Settings.networkRefreshTime != null)
					{
						waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime)*1000;
					}
					if(waitTime<=0)
						waitTime = 10000;
					Thread.sleep(waitTime);
				}catch(InterruptedException e)
				{
					System.out.println("Interrupted Exception "+e);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result == null) return;

			// A body of exactly "false" means nothing to show. Anything else is parsed as a JSON
			// array, and a parse error drops the whole batch silently.
			if(!result.equals("false")){
				try {
					JSONArray messages = new JSONArray(result);

					// Walks from the last index down to 0, so the array's last element is appended
					// first; with 3 entries, rows are added for indices 2, 1, 0 in that order.
					for (int i = messages.length()-1; i >= 0; i--) {
						JSONObject c = messages.getJSONObject(i);
						String message = c.getString("message");
						String timestamp = c.getString("timestamp");
						String sender = c.getString("sender");
						Date date = new Date(Long.parseLong(timestamp)*1000L); // *1000 is to convert seconds to milliseconds
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"); // the format of your date
						String finalTimestamp = sdf.format(date);
						// Only entries whose sender is the partner are added, on the side opposite
						// the base side, which is restored right after.
						if(sender.equals(username)){
							side = !side;
							chatArrayAdapter.add(new ChatMessage(side, message, finalTimestamp, sender));
							side = !side;
						}
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	private class loadChatAsync extends AsyncTask<String, String, String>{

		String response = "";
		@Override
		protected String doInBackground(String ... params)
		{
			BasicResponseHandler responseHandler = new BasicResponseHandler();
			// Same retry-and-wait loop as the send, posting the partner as user.
			while(!V5GlobalVariables.EXIT_APP)
			{
				try
				{
					AndroidHttpClient httpClient = null;
					httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
					HttpPost httpPost = null;
					httpPost = new HttpPost (V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=loadChat");

					try
					{
						httpClient.close();

						httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

						List<NameValuePair> postvarns = new ArrayList<NameValuePair>(1);
						postvarns.add(new BasicNameValuePair("user", username));

						httpPost.setEntity(new UrlEncodedFormEntity(postvarns));

						// Execute the post
						response = httpClient.execute(httpPost, responseHandler, FNSApplication.httpContext);
						return response;
					} catch (ClientProtocolException e) {
						FNSV5Log.e("Error", e.getMessage());
					} catch (IllegalStateException e) {
						FNSV5Log.e("Error", e.getMessage());
					} catch (IOException e) {
						FNSV5Log.e("Error", e.getMessage());
					} finally {
						httpClient.close();
					}Integer waitTime = new Integer(0);
					if(V5GlobalVariables.Settings.networkRefreshTime != null)
					{
						waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime)*1000;
					}
					if(waitTime<=0)
						waitTime = 10000;
					Thread.sleep(waitTime);
				}catch(InterruptedException e)
				{
					System.out.println("Interrupted Exception "+e);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result == null) return;

			try {
				JSONArray messages = new JSONArray(result);
				for (int i = messages.length()-1; i >= 0; i--) {
					JSONObject c = messages.getJSONObject(i);
					String message = c.getString("message");
					String timestamp = c.getString("timestamp");
					String sender = c.getString("sender");
					// Timestamps are epoch seconds held as strings; for example "90" becomes 90000
					// ms.
					Date date = new Date(Long.parseLong(timestamp)*1000L); // *1000 is to convert seconds to milliseconds
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"); // the format of your date
					// Formatted in the device's default time zone; each row overwrites the
					// previous value.
					lastTimestamp = sdf.format(date);

					// Messages from the chat partner are shown on the opposite side
					if(sender.equals(username)){
						side = !side;
						chatArrayAdapter.add(new ChatMessage(side, message, lastTimestamp, sender));
						side = !side;
					}
					else{
						// Rows from anyone other than the partner keep the base side.
						chatArrayAdapter.add(new ChatMessage(side, message, lastTimestamp, sender));
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	//On back button pressed, stop looking for new messages
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancelling the TimerTask stops future ticks; a fetch already running still completes.
		doAsynchronousTask1.cancel();
		finish();
	}

	// The poll's timer ends with the screen, so a rotated or closed chat stops polling.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	public void callAsynchronousTask() {
		// The Handler is created on the UI thread, so each tick's getMessage runs there even
		// though the Timer fires on its own background thread. Any exception it throws is caught
		// inside the Runnable and never reaches the UI thread's loop.
		final Handler handler = new Handler();
		timer = new Timer();
		doAsynchronousTask1 = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							getMessage();

						} catch (Exception e) {
						}
					}
				});
			}
		};
		// The first tick runs immediately. A tick starts a getMessageAsync on AsyncTask's pool
		// unless the last fetch still runs, so a slow or retrying fetch neither piles up nor holds
		// up a send.
		timer.schedule(doAsynchronousTask1, 0, 1000); //execute in every 1000 ms
	}
}
