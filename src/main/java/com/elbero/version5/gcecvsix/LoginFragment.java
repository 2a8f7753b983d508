/*
 * Shows the sign-in form, restores or saves remembered credentials in the private "loginPrefs"
 * preferences, and runs a two-step login against the server. When Sign In is clicked, the listener
 * copies the inputs into the username, password and timezone fields and into gp, makes a new
 * APP_UUID, marks invalid fields and calls performLogin. performLogin starts LogMeIn, which on a
 * background thread fetches a seed and then posts the user name and the MD5 of password plus seed,
 * with timezone, language and APP_UUID. A reply starting with "au" swaps the container for
 * homelListFragment. The instance fields are the only link between the click handler and the task,
 * so they must be set before performLogin runs.
 */
package com.elbero.version5.gcecvsix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class LoginFragment extends Fragment{


    public Spinner TimeZone;
    public EditText editTextEmail, editTextPassword;
    public Button SignIn;
    /**
     * Set only once, after saved credentials are restored; the click handler reads the edit texts
     * again into username and password instead.
     */
    public String pass,user;
    private CheckBox saveLoginCheckBox;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    private Boolean saveLogin;

    /**
     * One GlobalParams per fragment, overwritten on every click and passed to LogMeIn, so an
     * earlier task still holding it sees later values.
     */
    MiscClasses.GlobalParams gp = new MiscClasses.GlobalParams();

    /**
     * Returns a new instance of this fragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.login, container, false);


        SignIn=(Button) root.findViewById(R.id.login);
        editTextEmail  = (EditText) root.findViewById(R.id.username);
        editTextPassword = (EditText) root.findViewById(R.id.password);
        TimeZone =(Spinner) root.findViewById(R.id.dd_timezones); // getting the spinner object from layout (converted from view to spinner type)
        String[] ArraySpinner =getResources().getStringArray(R.array.tzlist); //getting the list of time zones from the tzlist string array

        //loop utility to set default time zone
        for(int i =0;i<ArraySpinner.length;i++){
            // Picks the first tzlist entry equal to DEFAULT_TIMEZONE, the value read from the
            // settings file by StaticSettings.loadSettings. This assumes the spinner lists the
            // same entries in the same order. If nothing matches, the spinner keeps its initial
            // selection.
            if(ArraySpinner[i].equals(V5GlobalVariables.DEFAULT_TIMEZONE)){
                TimeZone.setSelection(i);
                break;
            }
        }

        saveLoginCheckBox = (CheckBox) root.findViewById(R.id.chkRememberme);
        // MODE_PRIVATE keeps the file to this app; the editor is kept in a field so the click
        // handler can write to it later.
        loginPreferences = getActivity().getSharedPreferences("loginPrefs", android.content.Context.MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();

        saveLogin = loginPreferences.getBoolean("saveLogin", false);
        // Fills the fields only when "saveLogin" was stored as true, which happens when the box
        // was checked at the last sign-in. A missing key defaults to false, so a first run starts
        // empty.
        if (saveLogin == true) {
            editTextEmail.setText(loginPreferences.getString("username", ""));
            editTextPassword.setText(loginPreferences.getString("password", ""));
            saveLoginCheckBox.setChecked(true);

        }

        user = editTextEmail.getText().toString();
        pass = editTextPassword.getText().toString();


        // Generate a Universally Unique ID for Android app instance
        APP_UUID = java.util.UUID.randomUUID().toString();

        SignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity().getApplicationContext(), "Sign in is clicked", Toast.LENGTH_LONG).show();


                if (v == SignIn) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
                    // These fields are what LogMeIn reads on its thread, so they must be assigned
                    // before performLogin is called below.
                    username = editTextEmail.getText().toString();
                    password = editTextPassword.getText().toString();
                    timezone = TimeZone.getSelectedItem().toString();

                    // A new UUID is made on each click and written to both gp.UUID and the static
                    // APP_UUID, which LogMeIn sends as "uuid".
                    UUID uuid = UUID.randomUUID();
                    gp.username = username;
                    gp.password = password;
                    gp.timezone = timezone;
                    APP_UUID = gp.UUID = uuid.toString();

                    Log.d("USER BY MARCUS", username+" "+timezone);


                    // Checked: the three keys are stored and committed at once with commit().
                    // Unchecked: clear() removes every key in "loginPrefs", including "saveLogin",
                    // so the next onCreateView restores nothing.
                    if (saveLoginCheckBox.isChecked()) {
                        loginPrefsEditor.putBoolean("saveLogin", true);
                        loginPrefsEditor.putString("username", username);
                        loginPrefsEditor.putString("password", password);
                        loginPrefsEditor.commit();
                        Toast.makeText(getActivity().getApplicationContext(),"Your login details has been saved.",Toast.LENGTH_LONG).show();
                    } else {
                        loginPrefsEditor.clear();
                        loginPrefsEditor.commit();

                    }


                    String email = editTextEmail.getText().toString();
                    Toast.makeText(getActivity().getApplicationContext(), "You have entered " + email + ".", Toast.LENGTH_LONG).show();

                    //Call Method to check if valid email id is entered
                    if (!isValidEmail(email)) {
                        editTextEmail.setError("Invalid Email. Try Again.");
                    }


                    String password = editTextPassword.getText().toString();
                    //Call Method to check if valid passsword is entered
                    if (!isValidPassword(password)) {
                        editTextPassword.setError("Invalid Password. It must be more than 6 characters.");
                    }

                    // The setError calls above only mark the fields; the login request is started
                    // whatever the validation result.
                    performLogin(gp);
                }
            }
        });

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host activity to be a MainActivity, otherwise attaching throws
        // ClassCastException; 2 is the section number reported to it.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(2);


    }

    /**
     * Returns the digest as 32 lowercase hex characters, or null if no MD5 provider exists. The
     * bytes come from the platform default charset.
     */
    public String getMD5 (String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(input.getBytes());
            byte[] digest = md.digest();
            // Signum 1 makes the digest read as a positive number. toString(16) drops leading
            // zeros, so a digest whose first byte is 0x0a gives 31 characters and the loop adds
            // one "0".
            BigInteger bigInt = new BigInteger(1, digest);
            String hashtext = bigInt.toString(16);

            // Zero pad to the full 32 chars.
            while(hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }

            return hashtext;
        }
        catch(NoSuchAlgorithmException e) {
            return null;
        }
    }
    //Email Validation pattern
    private boolean isValidEmail(String email) {
        String pattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        return Pattern.compile(pattern).matcher(email).matches();
    }

    //Password Validation pattern
    private boolean isValidPassword(String password) {
        // Any non-null string longer than four characters passes, e.g. "abcde" but not "abcd"; the
        // characters themselves are not checked.
        if (password != null && password.length() > 4) {
            return true;
        }
        return false;
    }

    //Post Request to server in background
    private void sendPostRequest(String userName, String password) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String > {

            @Override
            protected String doInBackground(String... params) {

                String userName = params[0];
                String password = params[1];

                List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
                urlParams.add(new BasicNameValuePair("uname", username));
                // In this request the hash is the MD5 of the password alone, with no seed mixed
                // in.
                urlParams.add(new BasicNameValuePair("hash", getMD5(LoginFragment.this.password).toString()));
                urlParams.add(new BasicNameValuePair("tz", timezone));
                urlParams.add(new BasicNameValuePair("language", "en"));
                urlParams.add(new BasicNameValuePair("uuid", APP_UUID));


                String answer = null;

                try {

                    DensityPixels.CustomHttpClient.executeHttpGet(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=login&fx=getSeed&hh=1");
                    answer= DensityPixels.CustomHttpClient.executeHttpPost("http://192.168.8.69/MONTANA/php/getpage.php?mode=login&fx=getSeed", urlParams).substring(0, 2).toString();

                    // Keeps only the first two characters and removes whitespace, so a reply
                    // beginning "au" compares equal to "au".
                    answer=answer.replaceAll("\\s+","");
                    if(answer.equals("au"))
                    {
                        System.out.println("RESPONSE IS AU ");
                    }
                    else{
                        System.out.println("RESPONSE IS NOT AU");
                    }}
                catch (Exception e) {
                    System.out.println("background exception ");
                }

                return answer;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Each two-letter code picks a reaction. "bu" shows a toast. "xx" shows an alert
                // whose button listener is empty, so pressing it only dismisses the dialog. Any
                // other code is printed.
                switch (result){
                    case "au":
                        Intent intent = getActivity().getIntent();
                        Intent nwIntent = new Intent(getActivity().getBaseContext(), FirstFragment.class);
                        break;

                    case "bu":
                        Toast.makeText(getActivity().getApplicationContext(),"Sorry !! You can't login with this credentials", Toast.LENGTH_LONG).show();

                        break;
                    case "xx":
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                        alertDialog.setTitle("Error!!!");
                        alertDialog.setMessage("Incorrect Credentials.Something went wrong");

                        alertDialog.setButton("Try Again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();

                        break;
                    default:
                        System.out.println("Unknown Result");
                        return;
                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(userName, password);
    }
    /**
     * Written by the click handler and read by the background tasks; they hold the latest click's
     * values.
     */
    private	String username, password, timezone;
    /**
     * Static, so every instance shares it; it is replaced in onCreateView and again on each click.
     */
    public static String APP_UUID;

    /**
     * Starts LogMeIn on the AsyncTask executor; the argument must be a GlobalParams or the cast in
     * doInBackground throws.
     */
    public void performLogin(Object global) {
        new LogMeIn().execute(global);
    }

    public static Messenger mainMessenger;
    /**
     * Copied into each LoginMessage as the activity reference.
     */
    public static MainActivity iActivity;

    /**
     * Does the whole login in doInBackground: a seed GET, then an authenticate POST. The outcome
     * is decided from the POST body alone.
     */
    private class LogMeIn extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {

            // Only used to attach to the LoginMessage; the request itself reads the fragment's
            // fields, which the click handler set to the same values.
            MiscClasses.GlobalParams globalParams = (MiscClasses.GlobalParams) params[0];

            String uname = username;
            String upass = password;
            String timezone = LoginFragment.this.timezone;
            String loginStatus = "";

            // Building HTTP Client for request
            FNSApplication.httpContext.setAttribute("http.cookie-store", FNSApplication.httpCookie);
            // Both executes pass FNSApplication.httpContext, whose cookie store was attached just
            // above. Cookies set by the seed response are therefore sent back with the
            // authenticate POST.
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
            HttpGet httpGet = new HttpGet(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=login&fx=getSeed&hh=1");
            BasicHttpParams httpParameters = new BasicHttpParams();
            // 30 s to connect and 50 s between data packets; these params are set only on the GET.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50000);
            httpGet.setParams(httpParameters);
            HttpPost httpPost = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=login&fx=authenticate&hh=1");

            try {
                // First Request to get the seed
                String serverSeed = httpClient.execute(httpGet, responseHandler, FNSApplication.httpContext);
                // The first client is closed and a new one made for the POST. The session carries
                // over only through the shared context's cookies.
                httpClient.close();

                // Second Request to Login to ElbeRo Server
                httpClient = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                List<NameValuePair> urlParams = new ArrayList<NameValuePair>(5);
                urlParams.add(new BasicNameValuePair("uname", uname));
                // The seed is used exactly as returned. For password "secret" and seed "abc", the
                // hash is the MD5 of "secretabc".
                urlParams.add(new BasicNameValuePair("hash", getMD5(upass + serverSeed).toString()));
                urlParams.add(new BasicNameValuePair("tz", timezone));
                urlParams.add(new BasicNameValuePair("language", "en"));
                urlParams.add(new BasicNameValuePair("uuid", APP_UUID));
                httpPost.setEntity(new UrlEncodedFormEntity(urlParams));
                // BasicResponseHandler returns the body for status codes below 300. For higher
                // codes it throws HttpResponseException, a ClientProtocolException caught below.
                loginStatus = httpClient.execute(httpPost, responseHandler, FNSApplication.httpContext);
                Log.d("Response from server", loginStatus);
                FNSV5Log.i("Login Message", loginStatus);
            }
            catch (ClientProtocolException cpe) {
                // On any caught failure loginStatus stays "", so the startsWith check below takes
                // the failure branch.
                FNSV5Log.e("Error", cpe.getMessage());
            }
            catch (IOException ioe) {
                FNSV5Log.e("Error", ioe.getMessage());
            }
            catch (IllegalStateException ise) {
                FNSV5Log.e("Error", ise.getMessage());
            }

            Message msg = Message.obtain();

            MiscClasses.LoginMessage loginMsg = new MiscClasses.LoginMessage();
            loginMsg.activityObject = iActivity;
            loginMsg.gp = globalParams;
            msg.obj = loginMsg;

            // what is 1 for a body starting with "au" and 2 otherwise, including the empty result
            // of a failed request.
            if(loginStatus.startsWith("au")) {
                msg.what = 1;

                // The home list replaces this fragment in R.id.container, the same container id
                // used elsewhere by fragment swaps.
                getFragmentManager().beginTransaction()
                       .replace(R.id.container, homelListFragment.newInstance())
                        .commit();


            }
            else {
                msg.what = 2;
            }

            // Try to close httpClient
            httpClient.close();

            return null;
        }
    }

}
