/*
 * Shows the server's reports page in a WebView after logging in automatically with the stored
 * credentials. onCreate configures the WebView and loads loginUrl. When that page finishes,
 * onPageFinished fills the login form from Credentials and submits it. When the fleet page that
 * follows starts loading, onLoadResource replaces it with reportsUrl. Both callbacks inject script
 * that hides the page's header, menu and footer, and the loadingPage overlay covers the view from
 * the login page until the reports page has settled. The options menu and back handling lead to
 * other activities of the app, and back from the reports page returns to
 * StaggeredGridMainActivity.
 */
package com.elbero.version5.gcecvsix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class GetReports extends AppCompatActivity {

    /**
     * Taken from MainActivity.iActivity in onCreate and handed to Login when the user signs out.
     */
    public MainActivity parentActivity;
    public Login loginScheduler;
    public GetReports getReports;
    public Context context;
    /**
     * Set to true in onCreate and to false by the sign-out menu item.
     */
    public Boolean loggedin = true;
    public static Messenger mainMessenger;
    /**
     * Copied from MainActivity.dbService in onCreate; sign-out calls isBinderAlive on it, so it
     * must be non-null by then.
     */
    public static IBinder dbService;
    public static IBinder locatorService;
    public Dialog muid;
    /**
     * Index 0 is the user name and index 1 the password, as typed into the login form by
     * onPageFinished.
     */
    public String[] Credentials;
    JavaScriptInterface JSInterface;
    WebView mWebView;

    private Toolbar mToolbar;
    public static Boolean flag = true;

    /**
     * Counts finished loads of reportsUrl; once it is above zero, any other page that finishes
     * hides the loading overlay at once.
     */
    public int count = 0;

    /**
     * Read only by the reportsUrl initialiser.
     */
    public String mode = "fleet";
    /**
     * onLoadResource and onPageFinished match loaded URLs against these strings exactly, so any
     * change in query order or case stops the flow.
     */
    String loginUrl = ( V5GlobalVariables.SERVER_URL + "/php/getpage.php?mode=login&fx=display");
    /**
     * Built once when the field is initialised, from mode's initial value "fleet". Assigning mode
     * later does not change reportsUrl.
     */
    String reportsUrl = (V5GlobalVariables.SERVER_URL + "/php/getpage.php?mode=" + mode + "&fx=reports");
    /**
     * The fleet page the server shows after a successful login. onLoadResource redirects it to
     * reportsUrl.
     */
    String fleetUrl=  (V5GlobalVariables.SERVER_URL + "/php/getpage.php?mode=fleet&fx=display");
    /** Called when the activity is first created. **/

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reports);

        getReports = this;

        parentActivity = MainActivity.iActivity;
        getReports.loggedin = true;
        dbService = MainActivity.dbService;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Credentials from GlobalClass must be set, with at least two entries, before loginUrl
        // finishes loading, or indexing them in onPageFinished throws.
        Credentials = ((GlobalClass) this.getApplication().getApplicationContext()).getCredentials();


        // On API levels above 9 the thread policy is replaced by one that permits all operations,
        // so StrictMode reports no disk or network access on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {


            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }


        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSaveFormData(true);


        // GeoWebViewClient adds nothing to WebViewClient; this anonymous subclass supplies all the
        // callbacks that drive the login sequence.
        mWebView.setWebViewClient(new GeoWebViewClient() {


            // Any load error shows a toast and returns to StaggeredGridMainActivity; with
            // FLAG_ACTIVITY_CLEAR_TOP an existing instance in the task is reused and the
            // activities above it, this one included, are finished.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection. ", Toast.LENGTH_SHORT).show();

                Intent gridIntent = new Intent(getApplicationContext(), StaggeredGridMainActivity.class);
                gridIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gridIntent);

            }

            // Keeps every followed link inside this WebView; returning true tells WebView the load
            // is handled here. Hiding the overlay makes pages the user navigates to visible
            // straight away.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("TEST",url);
                findViewById(R.id.loadingPage).setVisibility(View.GONE);
                view.loadUrl(url);
                return true;
            }
            // Runs for the page and for each of its subresources, so only an exact string match
            // triggers an action.
            @Override
            public void onLoadResource(WebView view, String url) {
                // Drives the login sequence: login page (loginUrl) shows the overlay, fleet display
                // (fleetUrl) jumps to reports (reportsUrl), and reports gets its page chrome hidden.
                if(url.equals(fleetUrl))
                {
                    FNSV5Log.d("Web1",reportsUrl);

                    mWebView.loadUrl(reportsUrl);
                }


                else if(url.equals(loginUrl))
                {
                    FNSV5Log.d("Web2","");
                    findViewById(R.id.loadingPage).setVisibility(View.VISIBLE);
                }


                else if(url.equals(reportsUrl))
                {
                    FNSV5Log.d("Web3",reportsUrl);
                    // The injected script hides the header, menu, first links1 element and footer
                    // and resets margins; onPageFinished runs the same script and also disables
                    // the format element.
                    mWebView.loadUrl("javascript:(function(){z=document.getElementById('header').style.display = 'none';y=document.getElementById('menu').style.display = 'none';x=document.getElementsByClassName('links1')[0].style.display = 'none';w=document.getElementsByClassName('centerBody')[0].style.margin = '15px auto 15px auto';w=document.getElementsByTagName('body')[0].style.margin = '0px';v=document.getElementById('footer').style.display = 'none';})()");
                }

            }
            @Override
            public void onPageFinished(WebView view,String url) {

                // Writes the WebView's cookies, including the session set by the login, to
                // persistent storage.
                CookieSyncManager.getInstance().sync();
                // The parsed URL is only printed; a malformed URL is logged and the page handling
                // below continues.
                URL pageUrl = null;
                try {
                    pageUrl = new URL(url);
                    System.out.println("pizza2  " + url);
                    System.out.println(" user Ref  " + pageUrl.getRef());

                    System.out.println("user host   " + pageUrl.getHost());
                    System.out.println(" user query  " + pageUrl.getQuery());
                    System.out.println(" user authority  " + pageUrl.getAuthority());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // The cookie string is fetched but not kept.
                CookieManager.getInstance().getCookie(url);


                // Once the login page has loaded, the script fills inputEmail and inputPassword
                // from Credentials and clicks the log element, which submits the form and leads
                // the server to fleetUrl.
                if(url.equals(loginUrl))
                {
                    if(url.equals(loginUrl)) {
                        System.out.println("Username for report " + Credentials[0]);
                        // credentials are passed as escaped JavaScript string literals
                        mWebView.loadUrl("javascript:(function(){u=document.getElementById('inputEmail').value = " + JSONObject.quote(Credentials[0]) + ";p=document.getElementById('inputPassword').value = " + JSONObject.quote(Credentials[1]) + ";l=document.getElementById('log').click();})()");

                    }


                    else{
                        Toast.makeText(getApplicationContext(), "Please update your android system", Toast.LENGTH_LONG).show();
                    }

                }

                else if(url.equals(reportsUrl))
                {              mWebView.loadUrl("javascript:(function(){z=document.getElementById('header').style.display = 'none';y=document.getElementById('menu').style.display = 'none';x=document.getElementsByClassName('links1')[0].style.display = 'none';w=document.getElementsByClassName('centerBody')[0].style.margin = '15px auto 15px auto';w=document.getElementsByTagName('body')[0].style.margin = '0px';v=document.getElementById('footer').style.display = 'none';v=document.getElementById('format').disabled = true;})()");
                    // The Handler is bound to the main thread's looper, so the Runnable can touch
                    // views; the overlay stays up for 3000 ms while the hiding script restyles the
                    // page.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            findViewById(R.id.loadingPage).setVisibility(View.GONE);
                        }
                    }, 3000);
                    count++;

                }

                else if(count>0)
                {
                    // Reached for pages other than login and reports; until reports has finished
                    // once (count 0), the overlay stays up over the fleet page that is being
                    // redirected.
                    findViewById(R.id.loadingPage).setVisibility(View.GONE);
                }

            }
            // Splits the query on "&" and each pair at its first "=", decoding key and value as
            // UTF-8 into an order-preserving map. For example, "mode=fleet&fx=reports" gives mode
            // to fleet and fx to reports. A null query or a pair without "=" throws, and the map
            // is discarded when the method returns.
            public void splitQuery(URL url) throws UnsupportedEncodingException {
                Map<String, String> query_pairs = new LinkedHashMap<String, String>();
                String query = url.getQuery();
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            }




            // Returning null lets WebView fetch every request itself; the printed object is a new
            // empty response, not the request.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public WebResourceResponse shouldInterceptRequest(WebView view,String url) {

                System.out.println("ajax url " +  new WebResourceResponse("text/json", "utf-8", null));
                return null;
            }


        });


        // JavaScript must be on for the injected javascript: URLs and the page's own scripts to
        // run; geolocation requests go through GeoWebChromeClient.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.setWebChromeClient(new GeoWebChromeClient());
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDomStorageEnabled(true);
        JSInterface = new JavaScriptInterface(this);
        // Page scripts see this object as window.JSInterface; changeActivity is its only exposed
        // method and has an empty body.
        mWebView.addJavascriptInterface(JSInterface, "JSInterface");
        // Loading loginUrl starts the sequence handled in onLoadResource and onPageFinished.
        mWebView.loadUrl(loginUrl);
        mWebView.requestFocus();



    }


    //To convert instream to string
    public String convertToString(InputStream strem) {
        // Appends a newline after every line read, the last included, so "a\nb" becomes "a\nb\n";
        // an IOException ends reading and returns what was collected so far.
        StringBuffer sbuff = new StringBuffer();

        BufferedReader reader = new BufferedReader(new InputStreamReader(strem));

        String line = null;
        try {
            while((line = reader.readLine())!=null)
            {
                sbuff.append(line+"\n");
            }

        } catch (IOException e) {

        }
        return sbuff.toString();
    }

    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /** JavaScript Interface. */
        @JavascriptInterface

        public void changeActivity() {

        }

    }


    //to load menu by overriding onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }
    //to handle items or options of menu by overriding onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

            // The dialog's save button passes the dialog to MainActivity.iActivity.saveUUID; the
            // text field starts with the current V5GlobalVariables.APP_UUID.
            case R.id.uuid:
                //loading view of dialog box

                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button saveBtn = muid.findViewById(R.id.saveButton);
                Button cancelBtn = muid.findViewById(R.id.cancelButton);
                /*
                 * Listener to handle save button
                 * */
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.iActivity.saveUUID(muid);
                    }
                });
                /*
                 * Here handle the cancel button,wherein it
                 * must be closed the dialog box.
                 * */
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        muid.cancel();
                    }
                });

                // Setting text on the text box before the view is shown is OK and will show the text in the box.
                EditText uuidtext;

                uuidtext = muid.findViewById(R.id.uuidfield);
                uuidtext.setText(V5GlobalVariables.APP_UUID);
                //showing dialog box at runtime of themenu
                muid.show();
                //setting of menu executed if its true
                return true;
            case R.id.action_settings:
                //Intent to switch to settings option
                Intent setNotActivity = new Intent(this, Settings.class);
                // Start NewActivity.class
                this.startActivity(setNotActivity);
                return true;

            case R.id.Rating:
                // Opens the app's store listing through the market scheme, falling back to the web
                // listing when no activity handles that scheme.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());

                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // NO_HISTORY keeps the store screen off the back stack; NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a task of its own.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    this.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                return true;

            case R.id.exit:
                //exit of menu
                getReports.finish();

                return true;

            case R.id.sign_out:
                //sign out function in menu
                getReports.loggedin = false;

                // Login with argument 6 runs on a new thread only while the database service
                // binder is alive; the return to MainActivity happens either way.
                if (GetReports.dbService.isBinderAlive()) {
                    GetReports.this.loginScheduler = new Login(parentActivity, 6);
                    new Thread(GetReports.this.loginScheduler).start();
                }

                // Rebuilds the options menu.
                GetReports.this.invalidateOptionsMenu();
                //Intent to switch activity
                Intent goBack = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity, this one
                // included.
                goBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goBack);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // From reportsUrl, going back would reach the pages that led there, so the user is sent to
        // StaggeredGridMainActivity instead. Other pages step back in history, and an empty
        // history also leaves for the grid.
        if(mWebView.canGoBack()==true)
        {
            if(mWebView.getUrl().equals(reportsUrl))
            {
                Intent gridIntent = new Intent(getApplicationContext(), StaggeredGridMainActivity.class);
                gridIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gridIntent);
            }
            else {
                mWebView.goBack();

            }
        }
        else
        {
            Intent gridIntent = new Intent(getApplicationContext(), StaggeredGridMainActivity.class);
            gridIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(gridIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cookie sync is stopped while the activity is in front and flushed in onPause, in
        // addition to the sync after each finished page.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
    }



    public class GeoWebViewClient extends WebViewClient {}
    public class GeoWebChromeClient extends WebChromeClient {
        /**
         * Grants geolocation only to origins that match the server; retain false means the answer
         * is not remembered, so the prompt comes back for the next request.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Grant geolocation permission to pages served by the app's server
            callback.invoke(origin, isServerOrigin(origin), false);
        }

    }

    /**
     * Matches scheme and host ignoring case and the port exactly. Uri.getPort returns -1 when no
     * port is given, so an origin that names a port where SERVER_URL names none is refused. A null
     * origin, or a SERVER_URL without a scheme or host, gives false.
     */
    private static boolean isServerOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri server = Uri.parse(V5GlobalVariables.SERVER_URL);
        Uri requested = Uri.parse(origin);
        return server.getScheme() != null && server.getHost() != null
                && server.getScheme().equalsIgnoreCase(requested.getScheme())
                && server.getHost().equalsIgnoreCase(requested.getHost())
                && server.getPort() == requested.getPort();
    }
}
