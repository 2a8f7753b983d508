/*
 * Shows the privacy policy in a WebView and records the user's accept or decline choice through a
 * database component reached over Messengers. onCreate() loads a locale-dependent page, wires the
 * two buttons and binds the DatabaseActivity component. The connection stores the service
 * Messenger in the static mServiceMessenger, which setPrivacyOption() needs in order to send
 * MSG_SET_PRIVACY. Replies come back on lMessenger, whose IncomingHandler runs any callback
 * carried in the reply. The options menu opens settings, rating, sign-out and an ID-change dialog.
 */
package com.elbero.version5.gcecvsix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class PrivacyPolicy extends AppCompatActivity{

    Button acceptPrivacy;
    Button declinePrivacy;
    WebView mWebView;

    private Toolbar mToolbar;

    public  Dialog muid;
    /**
     * Static and reused as the cIntent of each request; on the receiving side SQLQueries queries
     * the intent's data URI.
     */
    public static Intent dbintent;
    private MainActivity iActivity;
    public Login loginScheduler;
    public MainActivity parentActivity;
    public PrivacyPolicy privacyPolicy;
    public int task;
    public Context context;

    /**
     * These Messengers are static, so they are shared by every instance of this screen.
     * mServiceMessenger is null until the connection is made and again after a disconnect.
     */
    public static Messenger mainMessenger;
    public static Messenger mServiceMessenger;
    /**
     * Its binder travels inside each request so that the database side can send its reply back to
     * this handler.
     */
    public Messenger lMessenger = new Messenger(new IncomingHandler());


    /**
     * Reacts only to what 65533. Every other code goes to the default Handler behaviour, which
     * does nothing.
     */
    public static class IncomingHandler extends Handler{


        @Override
        public void handleMessage(Message msg){

            // 65533 marks a callback result from the database service
            if (msg.what != 65533) {
                super.handleMessage(msg);
            } else {
                // The reply carries back the same ResultInvoker that was sent with the request.
                // The method is invoked only when isCallback is true, and reflection failures are
                // swallowed.
                MiscClasses.ResultInvoker invoker = (MiscClasses.ResultInvoker)msg.obj;
                if (invoker.isCallback) {
                    try {
                        invoker.method.invoke(invoker.methodObject, invoker.arguments);
                    } catch (InvocationTargetException e) {

                    } catch (IllegalAccessException e) {

                    }
                }
            }

        }
    }

    public ServiceConnection mConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // This is set asynchronously after bindService() returns. Until then, a button press
            // sends through null or through a Messenger left over from an earlier instance.
            mServiceMessenger = new Messenger(service);


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceMessenger = null;
        }


    };

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy_policy);
        parentActivity = MainActivity.iActivity;

        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        mWebView = (WebView) findViewById(R.id.privacy_webView);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDomStorageEnabled(true);

        String url = fetchPolicyURL();
        mWebView.loadUrl(url);


        mWebView.requestFocus();

        // The indicator is hidden after a fixed delay that does not depend on whether the page has
        // finished loading.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // hides the loading indicator after 2000 milliseconds
                        findViewById(R.id.privacy_loading).setVisibility(View.GONE);
                    }
                }, 2000);

        acceptPrivacy = (Button) findViewById(R.id.accept_privacy);

        acceptPrivacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The choice is sent asynchronously first, so finishing this screen and opening
                // MainActivity do not wait for the database write.
                setPrivacyOption("TRUE");
                finish();
                startMainActivity();

            }
        });

        declinePrivacy = (Button) findViewById(R.id.decline_privacy);
        declinePrivacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A decline is recorded and the screen closes without opening MainActivity.
                setPrivacyOption("FALSE");
                finish();

            }
        });
        // The intent carries DATABASE_URI. SQLQueries falls back to CONTENT_URI only when the
        // intent has no data URI.
        dbintent = new Intent(this, DatabaseActivity.class);
        dbintent.setData(V5GlobalVariables.DATABASE_URI);


        // This binding is released by unbindService() in onDestroy().
        bindService(dbintent, mConnection, Context.BIND_AUTO_CREATE);

    }

    public String fetchPolicyURL(){
        String link = "";

        // The whole Locale.toString() is matched exactly, so fa_IR and ar_LB get the Persian page
        // while other variants, such as fa_AF, get the default page.
        if(Locale.getDefault().toString().equals("fa_") || Locale.getDefault().toString().equals("fa_IR") || Locale.getDefault().toString().equals("ar_LB")) {
            link = "http://policy-pages.example/Persian_pp.html";
        }  else {
            link = "http://policy-pages.example/index.htm";
        }

        return link;
    }

    public void setPrivacyOption(String option) {

        MiscClasses.PrivacyParam param = new MiscClasses.PrivacyParam();
        System.out.println("hi i am new"+option+param.privacyAcceptance);
        param.privacyAcceptance = option;
        System.out.println("hi i am new"+option+param.privacyAcceptance);
        try{
            System.out.println("I am in try");

            // what is MSG_SET_PRIVACY (7), the code that SQLQueries dispatches to its
            // setPrivacyOption(). The ResultInvoker carries the intent, the reply binder and the
            // PrivacyParam.
            Message msg = Message.obtain(null, SQLQueries.MSG_SET_PRIVACY);
            MiscClasses.ResultInvoker o = new MiscClasses.ResultInvoker();

            o.cIntent = dbintent;

            o.rMessenger = lMessenger.getBinder();
            // With isCallback false, IncomingHandler runs nothing when the 65533 reply arrives.
            o.isCallback = false;
            o.parameters = param;

            msg.obj = o;
            mServiceMessenger.send(msg);

        }catch(android.os.RemoteException e1){
            System.out.println("I am in catch");
        }catch(Exception e){
            System.out.println("I am in second exception");
            e.printStackTrace();
        }
        System.out.println("I am in outside");

    }
    public void startMainActivity() {
        Intent startMainActivity = new Intent(getBaseContext(), MainActivity.class);
        startActivity(startMainActivity);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }


        if (id == R.id.exit) {

            privacyPolicy.finish();
            return true;

        }
        if (id == R.id.Rating) {
            // Tries the store app's market: scheme first. If no activity handles it, the catch
            // opens the web store page for the same package instead.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            System.out.println("URI "+uri);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store out of the back stack. NEW_DOCUMENT together with
            // MULTIPLE_TASK opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
            return true;
        }


        if (id == R.id.sign_out) {
            //Handle signing out
            privacyPolicy.invalidateOptionsMenu();
            // CLEAR_TOP: if MainActivity is already in the task, every activity above it,
            // including this one, is removed.
            Intent signOutIntent = new Intent(getApplicationContext(),MainActivity.class);
            signOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(signOutIntent);

            return true;
        }


        if(id == R.id.uuid)
        {
            // A new dialog is built on each selection. Save passes the dialog to
            // MainActivity.iActivity.saveUUID(), and cancel only closes it. The field is
            // pre-filled with the current APP_UUID.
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

                }
            });

            EditText uuidfield = (EditText) muid.findViewById(R.id.uuidfield);
            uuidfield.setText(V5GlobalVariables.APP_UUID);
            muid.show();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true after loading the URL in the same view keeps link navigation inside this
     * WebView instead of handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }

    protected void onResume() {
        super.onResume();
        // Cookie syncing is stopped while this screen is in front, and the sync in onPause()
        // flushes cookies to storage when the screen is left.
        CookieSyncManager.getInstance().stopSync();
    }

    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
    }


    public void onDestroy(){
        super.onDestroy();
        // Releases the binding made in onCreate().
        this.unbindService(mConnection);
    }
}
