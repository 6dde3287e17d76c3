/*
 * Drives the login screen. It restores saved credentials, builds a session id from a device
 * identifier and the current time, and on each login click starts three AsyncTasks. Each task
 * checks connectivity and then starts its own server call: notifications; the login check, which
 * leads to the balance fetch; and admin messages. The results are passed on through the default
 * SharedPreferences and Intent extras, and every chain shares the progressDialog,
 * defaultPrefsEditor and sessionId fields. Each network call is posted back to the main thread
 * with runOnUiThread, so the request runs there. The screen also offers a sign-up dialog and a
 * Play Store version check.
 */
package com.np.vsoution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * All login, sign-up and session state lives in instance fields that the inner AsyncTask classes
 * read and write directly, so every task acts on this one activity instance and on values set by
 * earlier steps.
 */
public class Login extends AppCompatActivity implements Serializable {
    EditText usernameInput;
    EditText passwordInput;
    EditText smsInput;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when the
     * callback carries this value.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * Marker value: GetVersionCode returns it unchanged when the store page can't be read, and its
     * onPostExecute skips the update prompt when it sees "blank".
     */
    String storeVersion = "blank";
    /**
     * Filled by GetNotice with the first notice's message and shown by success_notice.
     */
    String noticeText = "";
    /**
     * Each connectivity task sets this to 1 just before testing it, so the test that follows in
     * that task passes whenever the connection check succeeded.
     */
    int connectionStatus = 0;
    /**
     * Two-state counter for onBackPressed: 0 means the next press shows the warning toast, 1 means
     * the next press sends the task to the back.
     */
    int backPressCount = 0;
    /**
     * Filled by GetNotification and passed to the next screen as the "array" extra; the login
     * click swaps in a new empty list so that a second attempt does not repeat entries.
     */
    ArrayList<NotificationModel> notifications = new ArrayList<>();
    /**
     * Each loadNtc method appends to this list without clearing it, so calling a second one keeps
     * the first one's options ahead of the new ones.
     */
    ArrayList<String> amountOptions = new ArrayList<String>();

    /**
     * Set from a server "error_message" right before error_msg displays it; GetNotification may
     * also set it without showing it.
     */
    String errorMessage;
    /**
     * Set by GetBalance's posted request and written to preferences in saveBalance; it stays null
     * if the response could not be parsed.
     */
    String balance;
    /**
     * Static, so it is shared by every Login instance in the process; refreshRunnable clears it
     * before it reloads.
     */
    private static List<ClientInfoModel> infoList2 = new ArrayList<ClientInfoModel>();

    //ProgressDialog
    ProgressDialog progressDialog;

    //JSON Parser
    JSONParser jsonParser = new JSONParser();

    //SharedPreferences
    SharedPreferences defaultPrefs;
    /**
     * Editor for the default preferences, used by several tasks. The login click replaces it with
     * a fresh one after clearing, and later puts from GetRegistrationDetail, GetNotification,
     * GetBalance and Message all go through it.
     */
    SharedPreferences.Editor defaultPrefsEditor;

    //URLs
    private static final String url_getNotice = "https://service.example/vs/index.php/notice";
    /**
     * POSTed with username, password and session_id; the reply's "response" object carries
     * error_code and, on success, usertype.
     */
    private static final String url_getRegistrationInfo = "https://service.example/vs/index.php/login_check";
    /**
     * Queried with username and session_id; the reply is either an error object or an array of
     * notification records.
     */
    private static final String url_getNotification = "https://service.example/vs/index.php/notification_log";
    /**
     * Queried with no parameters; the reply must hold at least three entries, each with a
     * "message" field.
     */
    private static final String url_Message = "https://service.example/vs/index.php/message_read";
    /**
     * Queried with username and session_id; the balance is read from the first entry of the
     * "response" array.
     */
    private static final String url_getBalance = "https://service.example/vs/index.php/user_balance";
    /**
     * Receives the sign-up form; error_code "400" in the reply is treated as success.
     */
    private static final String url_addclient = "https://service.example/vs/index.php/Addindividualclient";

    //Login Pass and UserName
    String username;
    /**
     * Taken from the input fields on click, then read back from the default preferences by
     * CheckConnectivity before GetRegistrationDetail sends them.
     */
    String password;

    //Variables to check whether any notifications were present or not
    int hasNotifications = 0;
    /**
     * Both are 0/1 flags. hasNotifications is set when the server returned an array, and
     * notificationSaved is then set and stored under "notification".
     */
    int notificationSaved = 0;

    //Variable to check whether a Registration Details was available or not
    int registered = 0;

    //Used for "Save Login" facility.
    private EditText editTextUsername, editTextPassword;
    /**
     * Its state on each login decides whether the credentials go into "loginPrefs" or that file is
     * wiped.
     */
    private CheckBox saveLoginCheckBox;
    /**
     * Read once in onCreate; true only when an earlier login stored "saveLogin" in loginPrefs.
     */
    private Boolean saveLogin;
    private String usernamesave, passwordsave;
    /**
     * A separate preference file from the default one, so the clear() in the login click does not
     * remove remembered credentials.
     */
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;

    // Timestamp and device id used to build the session id
    long timestamp;
    /**
     * Decimal text of timestamp, joined to imei to form sessionId.
     */
    String timestampString;
    /**
     * Holds the TelephonyManager device id when permission is granted; otherwise onCreate falls
     * back to Build.SERIAL.
     */
    String imei;
    /**
     * Rebuilt as imei + "_" + timestampString before each login and sign-up, so every attempt
     * carries a new time part.
     */
    String sessionId;

    Button loginButton, signupButton, submitButton;

    /**
     * Three admin messages joined with single spaces, stored under "message".
     */
    String combinedMessage;
    String message1, message2, message3;
    /**
     * Read from the sign-up fields in SaveClientInfo; newUsername also appears in the success
     * dialog.
     */
    String newUsername, newPassword, fullName;
    EditText signupUsernameInput, signupPasswordInput, signupConfirmInput, signupFullNameInput;
    /**
     * Kept so that SaveClientInfo can close the sign-up dialog once the server accepts the new
     * client.
     */
    AlertDialog signupDialog;
    Spinner amountSpinner;
    ListView clientListView;
    /**
     * Built by SaveClientInfo.onClientSaved to clear infoList2, rerun CheckConnectivity and redraw
     * clientListView.
     */
    Runnable refreshRunnable;


    /**
     * Sets up preferences, the device id and session id, restores remembered credentials, and
     * wires the login and sign-up buttons. It also starts the store version check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);//This is like adding the layout page in the screen
        ///////////////////////Keep all the normal code for strict mode from here///////////////////////
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The permit-all policy lets the network requests run on the main thread; every task posts
        // its request there through runOnUiThread.
        StrictMode.setThreadPolicy(policy);
        ///////////////////////Keep all the normal code for strict mode till here///////////////////////
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// This is used to hide the keyboard automatically at the launch of the application

        defaultPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        defaultPrefsEditor = defaultPrefs.edit();
        // These four keys are dropped on every launch, and commit writes them synchronously, so
        // they are gone before any task started below reads the preferences.
        defaultPrefsEditor.remove("load_refundRequest");
        defaultPrefsEditor.remove("load_client");
        defaultPrefsEditor.remove("load_fundTransfer");
        defaultPrefsEditor.remove("load_fundTransactionQuery");
        defaultPrefsEditor.commit();

        // If permission is already granted this sets imei at once; otherwise it only asks for
        // permission, imei stays null here and the fallback below is used.
        loadIMEI(); // used to identify the mobile IMEI number
        if (imei == null) {

            // The id from onRequestPermissionsResult arrives after onCreate returns, so the
            // session id built next uses this value, and the login click later rebuilds it with
            // whatever imei then holds.
            imei = Build.SERIAL;
        }
        updateTimestamp(); // used to get the timestamp which is used with IMEI number to create a sessionID - it is unique for each valid requests
        // Example: device id D and time T milliseconds give "D_T".
        sessionId = imei + "_" + timestampString; // the sessionID is made for all the requests to the server against each request


        usernameInput = (EditText) findViewById(R.id.username);//Getting the username field from the activity_login.xml
        passwordInput = (EditText) findViewById(R.id.password);//getting the password field from the activity_login.xml
        saveLoginCheckBox = (CheckBox) findViewById(R.id.saveLoginCheckBox);//Check box for remembering the login
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        // Defaults to false when loginPrefs has never been written, so the fields start empty.
        saveLogin = loginPreferences.getBoolean("saveLogin", false);
        if (saveLogin == true) {
            usernameInput.setText(loginPreferences.getString("username", ""));
            passwordInput.setText(loginPreferences.getString("password", ""));
            saveLoginCheckBox.setChecked(true);
        }

        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameInput.getText().toString(); // storing the username entered in the username field
                password = passwordInput.getText().toString();//storing the password entered in the password field

                // Nothing happens for an empty username or password, so no task starts and no
                // preference changes.
                if (checkValidation()) {//if the username and password is not empty
                    notifications = new ArrayList<>();//each attempt starts with no notifications
                    hasNotifications = 0;
                    defaultPrefsEditor = defaultPrefs.edit();
                    // Wipes every key in the default preferences, including usertype, balance,
                    // message and notification from an earlier session, before the new credentials
                    // are stored. CheckConnectivity later reads username and password back from
                    // here.
                    defaultPrefsEditor.clear();
                    defaultPrefsEditor.putString("username", username);
                    defaultPrefsEditor.putString("password", password);
                    defaultPrefsEditor.apply();

                    // A new timestamp gives this attempt its own session id, which all three
                    // chains started below send.
                    updateTimestamp();
                    sessionId = imei + "_" + timestampString;

                    // Of the three tasks, only this one shows the progress dialog, and only if a
                    // ping succeeds. Each of the three chains checks connectivity on its own and
                    // later dismisses the same progressDialog.
                    new CheckConnectivityNotification().execute(new String[0]);
                    new CheckConnectivity().execute(new String[0]); //executes this process to begin the login process, which in turn calls Async Task Method for progress dialog and connectivity check, Where as inside the GetRegistrations Detail method, the actual login checking is done.

                    new CheckConnectivityMessage().execute(new String[0]);

                    // The fields are read again rather than reusing username and password; the
                    // values are the same text at this point.
                    usernamesave = usernameInput.getText().toString();
                    passwordsave = passwordInput.getText().toString();

                    if (saveLoginCheckBox.isChecked()) {
                        loginPrefsEditor.putBoolean("saveLogin", true);
                        loginPrefsEditor.putString("username", usernamesave);
                        loginPrefsEditor.putString("password", passwordsave);
                        loginPrefsEditor.commit();
                    } else {
                        // Clearing removes the saveLogin flag as well, so the next launch leaves
                        // both fields empty.
                        loginPrefsEditor.clear();
                        loginPrefsEditor.commit();
                    }
                }
            }
        });

        // Runs at every creation; the store page is fetched off the main thread, and only the
        // update dialog appears on it.
        new GetVersionCode().execute();

        signupButton = (Button) findViewById(R.id.signup);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final LayoutInflater inflater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // A new form and new field references are made on every click, so the sign-up
                // EditText fields always point at the most recently opened dialog.
                final View addForm = inflater.inflate(R.layout.add_client_signup, null);
                final AlertDialog.Builder addDialog = new AlertDialog.Builder(v.getContext());
                addDialog.setView(addForm);


                signupUsernameInput = (EditText) addForm.findViewById(R.id.username);
                signupPasswordInput = (EditText) addForm.findViewById(R.id.password);
                signupConfirmInput = (EditText) addForm.findViewById(R.id.c_password);
                signupFullNameInput = (EditText) addForm.findViewById(R.id.full_name);

                submitButton = (Button) addForm.findViewById(R.id.submit);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All three fields must have text. Then the mobile number must be exactly
                        // 10 characters and start with '9'; a ten-character entry starting with 8
                        // fails. substring runs only after the length test passes, so it never
                        // sees a short string.
                        if (checkValidation_signup()) {
                            //check and make sure that the username/ mobile number has 10 digits and starts with 9
                            if (signupUsernameInput.getText().toString().length() == 10 && signupUsernameInput.getText().toString().substring(0, 1).equals("9")) {
                                String pswd = signupPasswordInput.getText().toString();
                                String con_pswd = signupConfirmInput.getText().toString();
                                //check the correct matching of password and confirm password
                                if (pswd.equals(con_pswd)) {
                                    //Checking for the appropriate numbers and character combinations for the password
                                    if (pswd.matches(".*\\d+.*") && pswd.length() > 5 && pswd.matches(".*[A-Z]+.*")) {
                                        // Reached only when the password has a digit, a capital
                                        // letter and at least 6 characters. "Abc123" passes,
                                        // "abc123" fails for lack of a capital, and "Abc12" fails
                                        // on length.
                                        updateTimestamp();
                                        sessionId=imei + "_" + timestampString;
                                        // Connectivity is checked first; only on success does
                                        // SaveClientInfo send the form.
                                        new CheckConnectivityAddClient().execute(new String[0]);
                                    }
                                    else {
                                        signupPasswordInput.setError("Password must be minimum 6 character combination of minimum 1 capital and 1 number.");
                                    }
                                }
                                else {
                                    signupConfirmInput.setError("Password and Confirm Password does not match");
                                }
                            }
                            else {
                                signupUsernameInput.setError("Mobile number must belong to Nepal.");
                                Toast.makeText(Login.this,"Incorrect mobile number.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The dialog is created after the submit listener is set, so the button works as
                // soon as it shows.
                signupDialog = addDialog.create();
                signupDialog.show();
                // The empty handler means cancelling just closes the dialog, and the fields keep
                // their text until a new dialog is inflated.
                signupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }
        });
    }

    /**
     * First step of sign-up. It shows a "Saving Data" dialog, tests for a live connection off the
     * main thread, then starts SaveClientInfo or shows a no-connection alert.
     */
    class CheckConnectivityAddClient extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigns the shared progressDialog field, so a later dismiss from any task closes
            // this dialog.
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setMessage("Saving Data.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkConnection((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleConnectionResult((Boolean) result);
        }

        /**
         * Walks every network the ConnectivityManager reports. A connected WIFI or MOBILE network
         * counts only if a ping through isOnline also succeeds, and the first match returns true;
         * false means no network passed.
         */
        protected Boolean checkConnection(String... f_url) {

            ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // getAllNetworkInfo is called off the main thread here, and each isOnline call blocks
            // this worker until its ping ends.
            for (NetworkInfo networkInfo : connec.getAllNetworkInfo()) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") ) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        //Checks if having Mobile network or WiFi
                        if (isOnline()) {
                            return new Boolean(true);
                        }
                    }
                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") ) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        //Checks if having Mobile network or WiFi
                        if (isOnline()) {
                            return new Boolean(true);
                        }
                    }
                }
            }
            return new Boolean(false);
        }

        protected void handleConnectionResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The dialog is closed before SaveClientInfo starts, since that task shows no
                // dialog of its own.
                progressDialog.dismiss();
                connectionStatus = 1;
                if (connectionStatus == 1) {
                    new SaveClientInfo().execute(new String[0]);
                }
            } else {
                progressDialog.dismiss();
                // The alert gives only a Cancel button; the sign-up dialog stays open, so the user
                // can submit again.
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    Login.this);
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
        }
    }

    /**
     * Both fields are checked even when the first fails, so hasText runs for each field on every
     * click.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(usernameInput))
            ret = false;
        if (!Validation.hasText(passwordInput))
            ret = false;

        return ret;
    }

    /**
     * Same pattern as checkValidation over the three sign-up fields; the confirm field is not
     * checked here, but the password comparison that follows catches an empty one.
     */
    private boolean checkValidation_signup() {
        boolean ret = true;
        if (!Validation.hasText(signupUsernameInput))
            ret = false;
        if (!Validation.hasText(signupPasswordInput))
            ret = false;
        if (!Validation.hasText(signupFullNameInput))
            ret = false;

        return ret;
    }

    /**
     * Fetches a notice and then shows it in a dialog. It reaches the activity only through its
     * activity field.
     */
    class GetNotice extends AsyncTask {
        Login activity;
        @Override
        protected Object doInBackground(Object[] params) {
            // Returns null at once; the real work is posted to the main thread inside fetchNotice.
            return fetchNotice((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onNoticeFetched((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts the request to the UI thread and returns null straight away. That runnable is
         * queued before onPostExecute, so it runs first, and noticeText is set by the time
         * onNoticeFetched shows it.
         */
        protected String fetchNotice(String... params) {
            //Running UI Thread
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // Sends fixed text for both username and session_id rather than the
                        // logged-in user's values.
                        params.add(new BasicNameValuePair("username", "notice"));//Passing username and session id to the server.
                        params.add(new BasicNameValuePair("session_id", "1234"));
                        JSONObject json = activity.jsonParser.makeHttpRequest(
                                url_getNotice, "GET", params);//passing url and parameter to server
                        // Check your log cat for JSON response
                        Log.d("Single Record Details", json.toString());

                        //Checking if there is a response inside result array or not
                        //If there is no array in the response, the server returned an error.
                        String result = json.toString();
                        // Uses a '[' anywhere in the reply text to tell a result array from an
                        // error object; a '[' inside an error message would also send the reply
                        // down the array branch.
                        if (!result.contains("[")) {
                            JSONObject error = json.getJSONObject("response");
                            // The value is not kept, but a missing key throws JSONException, which
                            // skips setting errorMessage.
                            error.getString("error_code");
                            activity.errorMessage = error.getString("error_message");
                        }

                        //Saving the first notice message
                        else {
                            JSONArray response = json.getJSONArray("response");
                            JSONObject c;

                            // Only the first notice is used; an empty array throws here and
                            // noticeText keeps its old value.
                            c = response.getJSONObject(0);

                            activity.noticeText = c.getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return null;
        }

        /**
         * Raises notificationSaved only if notifications had been found, then shows the notice
         * dialog whether or not the request succeeded.
         */
        protected void onNoticeFetched(String result) {
            if (activity.hasNotifications == 1){
                activity.notificationSaved = 1;

            }
            activity.success_notice();
        }
    }

    /**
     * Shows noticeText with a single OK button that only closes the dialog; an empty string gives
     * a dialog with no body.
     */
    private void success_notice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                Login.this);
        builder.setTitle("Notice");
        builder.setMessage(noticeText);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }


    //    Class for Checking Connectivity of Network while obtaining data from database
    class CheckConnectivityNotification extends AsyncTask {
        /**
         * Shows the "Login in progress" dialog only when a ping succeeds. isOnline runs here on
         * the main thread, so the screen waits for that ping.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created even when the ping fails, but it is then never shown; later
            // dismiss calls act on this object either way.
            progressDialog = new ProgressDialog(Login.this);
            if (isOnline() == true) {
                //Wait until data is retrieved to show it
                progressDialog.setMessage("Login in progress.....");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkConnection((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleConnectionResult((Boolean) result);
        }

        /**
         * A connected WIFI or MOBILE entry returns true at once if the ConnectivityManager reports
         * either type as CONNECTED. Only when neither does is a ping tried. With no connected WIFI
         * or MOBILE entry the result is false.
         */
        protected Boolean checkConnection(String... f_url) {

            ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            for (NetworkInfo networkInfo : connec.getAllNetworkInfo()) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        //Checks if having Mobile network or WiFi

                        if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                            return new Boolean(true);
                        } else {
                            if (isOnline() == true) {
                                return new Boolean(true);
                            }
                        }
                    }
                }
                // In this branch TYPE_MOBILE is dereferenced without the null test that the WIFI
                // branch uses.
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        //Checks if having Mobile network or WiFi

                        if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                            return new Boolean(true);
                        } else {
                            if (isOnline() == true) {
                                return new Boolean(true);
                            }
                        }
                    }
                }
            }

            return new Boolean(false);
        }

        /**
         * On success it starts GetNotification with no dialog change; the progress dialog stays up
         * until a later step dismisses it.
         */
        protected void handleConnectionResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                connectionStatus = 1;
                if (connectionStatus == 1) {

                    new GetNotification().execute(new String[0]); //fetches the notifications of the user logging in
                }
            } else {
                // The local connectivityMessage2 has an empty body, so this chain closes the
                // dialog but shows no alert of its own.
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {
        }
    }

    /**
     * Runs a single ping to the host from JSONParser.pingHost and waits for it. Exit code 0 means
     * online; a non-zero exit, an IOException starting the process or an interruption while
     * waiting all give false.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // The caller's thread blocks until ping exits, which is the main thread when called
            // from onPreExecute or the GetVersionCode check path.
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + JSONParser.pingHost());
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    //Sends the sign-up form to the server to register a new client.
    class SaveClientInfo extends AsyncTask {
        /**
         * Sends the sign-up form; success shows a confirmation and closes the sign-up dialog, and
         * failure shows the server's message.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveClient((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onClientSaved((String) result);
        }

        /**
         * Posts the request to the main thread and returns null; the form fields are read inside
         * the runnable, so they hold whatever is in the dialog when it runs.
         */
        protected String saveClient(String... f_url) {
            //Running UI Thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        newUsername = signupUsernameInput.getText().toString();
                        newPassword = signupPasswordInput.getText().toString();
                        fullName = signupFullNameInput.getText().toString();


                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", newUsername));//Passing the sign-up details and session id to the server.
                        params.add(new BasicNameValuePair("password", newPassword));
                        params.add(new BasicNameValuePair("fullname", fullName));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // The company, mobile, phone and address fields are all sent as the fixed
                        // text "android app".
                        params.add(new BasicNameValuePair("company", "android app"));
                        params.add(new BasicNameValuePair("mobile", "android app"));
                        params.add(new BasicNameValuePair("phone", "android app"));
                        params.add(new BasicNameValuePair("address", "android app"));

                        JSONObject onlogin = jsonParser.makeHttpRequest(
                                url_addclient, "POST", params);//passing url and parameter to server

                        // A reply without "response" or "error_code" throws, and the catch only
                        // logs it, so the user sees neither dialog.
                        JSONObject response1 = onlogin.getJSONObject("response");
                        String error_check = response1.getString("error_code");
                        // Any code other than "400" is shown through error_msg with the server's
                        // text.
                        if (error_check.equals("400")) {
                            success2();
                            // The sign-up dialog closes only on success; after an error it stays
                            // open with its fields intact.
                            signupDialog.dismiss();
                        } else {
                            errorMessage = response1.getString("error_message");
                            error_msg();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        /**
         * Stores refreshRunnable without running it and closes the shared progress dialog. The
         * dialog was already dismissed by CheckConnectivityAddClient.
         */
        protected void onClientSaved(String result) {

            refreshRunnable = new Runnable() {
                public void run() {
                    // infoList2 is static, so this clear empties the list for every Login instance
                    // before CheckConnectivity runs again.
                    infoList2.clear();
                    new CheckConnectivity().execute(new String[0]);
                    clientListView.invalidateViews();
                    clientListView.refreshDrawableState();
                }
            };
            progressDialog.dismiss();
        }
    }

    /**
     * Performs the login check: it sends the credentials, routes the user to a screen based on
     * usertype, and then fetches the balance or closes the progress dialog.
     */
    class GetRegistrationDetail extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkRegistration((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRegistrationChecked((String) result);
        }

        /**
         * Posts the request to the main thread and returns null; the registered flag set inside
         * the runnable is read in onRegistrationChecked, which is queued after it.
         */
        protected String checkRegistration(String... f_url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", username));//Passing username and password to the server.
                        params.add(new BasicNameValuePair("password", password));
                        // The same sessionId is sent by the notification and balance calls of this
                        // attempt.
                        params.add(new BasicNameValuePair("session_id", sessionId));


                        JSONObject onlogin = jsonParser.makeHttpRequest(
                                url_getRegistrationInfo, "POST", params);//passing url and parameter to server

                        //Checking for success and storing the required data in the fields and then proceeding to next step
                        JSONObject response1 = onlogin.getJSONObject("response");
                        String error_check = response1.getString("error_code");
                        // "400" is the success code. Other codes are handled in the branches
                        // below, and a code not listed there shows nothing.
                        if (error_check.equals("400")) {

                            // registered is not reset anywhere in this class, so after one success
                            // in this instance onRegistrationChecked takes the balance branch
                            // every time.
                            registered = 1;

                            // The usertype is saved before the next screen starts, so that screen
                            // can read it from the default preferences.
                            String type = response1.getString("usertype");

                            if (type.equals("admin")) {
                                defaultPrefsEditor.putString("usertype", type);
                                defaultPrefsEditor.apply();
                                Intent in = new Intent(Login.this, Admin.class);
                                // Passes the notifications list as it stands when this runs;
                                // GetNotification fills it through a separate chain, so it may
                                // still be empty or partly filled.
                                in.putExtra("array", notifications);
                                startActivity(in);
                            } else if (type.equals("distributor")) {
                                defaultPrefsEditor.putString("usertype", type);
                                defaultPrefsEditor.apply();
                                Intent in = new Intent(Login.this, Distributor.class);
                                in.putExtra("array", notifications);
                                startActivity(in);
                            } else if (type.equals("subdistributor")) {
                                defaultPrefsEditor.putString("usertype", type);
                                defaultPrefsEditor.apply();
                                Intent in = new Intent(Login.this, Distributor.class);
                                in.putExtra("array", notifications);
                                startActivity(in);
                            } else if (type.equals("retailer")) {
                                defaultPrefsEditor.putString("usertype", type);
                                defaultPrefsEditor.apply();
                                Intent in = new Intent(Login.this, Retailer.class);
                                in.putExtra("array", notifications);
                                startActivity(in);
                            }


                        }
                        //If no success, following steps are followed and errors are shown to the user.
                        else if (error_check.equals("1000")) {
                            // Codes 1000 to 1006 and 1008 are each handled the same way: the
                            // server's error_message is shown in the error dialog.
                            errorMessage = response1.getString("error_message");
                            error_msg();
                        } else if (error_check.equals("1001")) {
                            errorMessage = response1.getString("error_message");
                            error_msg();
                        } else if (error_check.equals("1002")) {
                            errorMessage = response1.getString("error_message");
                            error_msg();
                        } else if (error_check.equals("1003")) {
                            errorMessage = response1.getString("error_message");
                            error_msg();
                        } else if (error_check.equals("1004")) {
                            errorMessage = response1.getString("error_message");
                            error_msg();
                        } else if (error_check.equals("1005")) {
                            errorMessage = response1.getString("error_message");
                            error_msg();
                        } else if (error_check.equals("1006")) {
                            errorMessage = response1.getString("error_message");
                            error_msg();

                        } else if (error_check.equals("1007")) {
                            // Code 1007 opens ChangePassword without showing a message, and
                            // registered stays as it was.
                            Intent in = new Intent(Login.this, ChangePassword.class);
                            startActivity(in);
                        } else if (error_check.equals("1008")) {
                            errorMessage = response1.getString("error_message");
                            error_msg();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        /**
         * On success this chain moves on to GetBalance; on failure it closes the progress dialog.
         */
        private void onRegistrationChecked(String result) {
            if (registered == 1) {
                new GetBalance().execute(new String[0]); //fetches the balance of the logged in user
            } else {
                progressDialog.dismiss();
            }
        }
    }

    //    Class for Checking Connectivity of Network while obtaining data from database
    class CheckConnectivity extends AsyncTask {
        /**
         * Checks connectivity and then starts the login check; on failure it shows the
         * no-connection alert.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkConnection((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleConnectionResult((Boolean) result);
        }

        /**
         * Uses the same network test as CheckConnectivityNotification.checkConnection: a CONNECTED
         * mobile or wifi state returns true without a ping, and otherwise a ping decides.
         */
        protected Boolean checkConnection(String... f_url) {

            ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            for (NetworkInfo networkInfo : connec.getAllNetworkInfo()) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        //Checks if having Mobile network or WiFi

                        if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                            return new Boolean(true);
                        } else {
                            if (isOnline() == true) {
                                return new Boolean(true);
                            }
                        }
                    }
                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        //Checks if having Mobile network or WiFi

                        if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                            return new Boolean(true);
                        } else {
                            if (isOnline() == true) {
                                return new Boolean(true);

                            }
                        }
                    }
                }
            }

            return new Boolean(false);
        }

        protected void handleConnectionResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Closes the shared dialog before the login request is sent, since that request
                // runs on the main thread without a dialog.
                progressDialog.dismiss();
                connectionStatus = 1;
                if (connectionStatus == 1) {
                    // Credentials are reread from the default preferences, where the login click
                    // wrote them after clear(); if that write has not landed, empty strings are
                    // sent.
                    defaultPrefs = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext());
                    username = defaultPrefs.getString("username", "");//Retrieving the username and password from the local preferences
                    password = defaultPrefs.getString("password", "");

                    new GetRegistrationDetail().execute(new String[0]); //the actual login checking is done inside GetRegistrationDetail
                }
            } else {
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }

        /**
         * Shows a Cancel-only alert; the login fields keep their text for another attempt.
         */
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    Login.this);
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        }
    }

    //    Class for obtaining the data in background that needs to be shown in the notifications
    class GetNotification extends AsyncTask {
        /**
         * Fetches the user's notifications into the notifications list and then records in the
         * preferences whether any came back.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchNotifications((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onNotificationsFetched((String) result);
        }

        /**
         * Posts the request to the main thread and returns null; the hasNotifications flag set
         * inside is ready by the time onNotificationsFetched runs.
         */
        protected String fetchNotifications(String... f_url) {
            //Running UI Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", username));//Passing username and session id to the server.
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_getNotification, "GET", params);//passing url and parameter to server
                        // Check your log cat for JSON response
                        Log.d("Single Record Details", json.toString());

                        //Checking if there is a response inside result array or not
                        //If there is no data inside the result array, it means no
                        // notifications to show.
                        String result = json.toString();
                        // A reply with no '[' is treated as "no notifications". Only error_code
                        // 1001 copies the message into errorMessage, and nothing is shown here.
                        if (!result.contains("[")) {
                            JSONObject error = json.getJSONObject("response");
                            if (error.getString("error_code").equals("1001")) {
                                errorMessage = error.getString("error_message");
                            }
                        }

                        //Looping out the notifications inside it.
                        //Saving the notifications into fields
                        else {
                            // Set as soon as an array arrives, even an empty one, so an empty list
                            // still stores notification = 1.
                            hasNotifications = 1;
                            JSONArray response = json.getJSONArray("response");
                            JSONObject c;

                            // Each record is appended in server order. A missing field throws and
                            // stops the loop, so the records read before it stay in the list.
                            for (int count = 0; count < response.length(); count++) {
                                c = response.getJSONObject(count);

                                String id = c.getString("id");
                                // This local username shadows the field for the rest of the loop
                                // body only.
                                String username = c.getString("username");
                                String date = c.getString("datetime");
                                String desc = c.getString("description");

                                NotificationModel notification = new NotificationModel(id, username, date, desc);
                                notifications.add(notification);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return null;
        }

        /**
         * Closes the progress dialog whether or not any notifications arrived.
         */
        protected void onNotificationsFetched(String result) {
            //Allow user to do other things only after data is retrieved from the server.
            if (hasNotifications == 1){
                notificationSaved = 1;
                // Written through the shared editor, so it lands in the same default preferences
                // that the login click cleared.
                defaultPrefsEditor.putInt("notification",notificationSaved);
                defaultPrefsEditor.apply();
            }
            progressDialog.dismiss();


        }
    }

    /**
     * Reads the app's version from its public store page and offers an update when it differs from
     * the installed versionName.
     */
    class GetVersionCode extends AsyncTask<Void, String, String> {

        //Getting latest version name from PlayStore
        @Override
        protected String doInBackground(Void... voids) {

            // The store URL is built from this app's package name and passed through
            // JSONParser.serverUrl before it is fetched.
            String packageName = getPackageName();
            // Without a successful ping the store is not contacted, and "blank" is returned.
            if (isOnline()) {
                try {

                    // Fetches the page with a 30-second timeout, takes the eighth element matching
                    // the selector, and uses its own text as the version. A missing element
                    // throws, and the catch leaves storeVersion as "blank".
                    storeVersion = Jsoup.connect(JSONParser.serverUrl("https://play.google.com/store/apps/details?id=" + packageName + ""))
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get()
                            .select(".hAyfc .htlgb")
                            .get(7)
                            .ownText();
                    return storeVersion;

                } catch (Exception e) {
                }

            }

            return storeVersion;
        }

        //Shows an update prompt when the PlayStore version differs from the installed one
        @Override
        protected void onPostExecute(String onlineVersion) {
            // A result that differs from the installed version in any way, including extra spaces,
            // triggers the prompt.
            super.onPostExecute(onlineVersion);

            //This means we were able to get the result from PlayStore
            if (!onlineVersion.equals("blank")) {

                //get the installed version name
                String installedVersion = null;
                try {
                    // If the package lookup fails, installedVersion stays null, the comparison
                    // below is unequal, and the prompt is shown.
                    installedVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                //Check whether installedVersion and versionNameOnPlayStore are equals.
                if (!onlineVersion.equals(installedVersion)) {
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Login.this);
                    alertDialogBuilder.setTitle("New version alert!")
                            .setMessage("A new version is available with new features and bug fixes. Please update soon. Thank you.")
                            .setPositiveButton("Update now", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    String packageName = getPackageName();
                                    try {
                                        // Opens the store app first; if no app handles the market
                                        // URI, the ActivityNotFoundException falls back to the web
                                        // page.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    }

                                }
                            })
                            .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    // "Later" only closes the dialog, and the check runs again at the next
                    // onCreate.
                    alertDialogBuilder.show();
                }
            }
        }
    }

    /**
     * Fetches the user's balance and stores it under "balance" in the default preferences for the
     * next screens.
     */
    class GetBalance extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchBalance((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            saveBalance((String) result);
        }

        /**
         * Posts the request to the main thread and returns null; saveBalance is queued after it
         * and sees the updated field.
         */
        protected String fetchBalance(String... f_url) {

            runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", username));//Passing username and session id to the server.
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        JSONObject balance2 = jsonParser.makeHttpRequest(
                                url_getBalance, "GET", params);//passing url and parameter to server
                        // Check your log cat for JSON response
                        Log.d("Single Record Details", balance2.toString());

                        // Takes the balance from the first entry; an empty array or a missing key
                        // throws, and the catch leaves balance at its previous value.
                        JSONArray data = balance2.getJSONArray("response");
                        JSONObject diff_data = data.getJSONObject(0);

                        balance = diff_data.getString("balance");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            return null;
        }

        /**
         * If balance is still null, putString with null removes the "balance" key instead of
         * storing a value.
         */
        protected void saveBalance(String result) {
            defaultPrefsEditor.putString("balance", balance);
            defaultPrefsEditor.apply();
        }


    }

    //    Checks connectivity and then fetches the message that is sent from admin and should be shown while refill
    class CheckConnectivityMessage extends AsyncTask {
        /**
         * Checks connectivity and then starts Message; on failure it only closes the progress
         * dialog, because the local connectivityMessage2 is empty.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkConnection((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleConnectionResult((Boolean) result);
        }

        /**
         * Uses the same network test as the other connectivity tasks: a CONNECTED state returns
         * true without a ping, and otherwise isOnline decides.
         */
        protected Boolean checkConnection(String... f_url) {

            ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            for (NetworkInfo networkInfo : connec.getAllNetworkInfo()) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        //Checks if having Mobile network or WiFi

                        if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                            return new Boolean(true);
                        } else {
                            if (isOnline() == true) {
                                return new Boolean(true);
                            }
                        }
                    }
                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        //Checks if having Mobile network or WiFi

                        if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                            return new Boolean(true);
                        } else {
                            if (isOnline() == true) {
                                return new Boolean(true);
                            }
                        }
                    }
                }
            }

            return new Boolean(false);
        }

        protected void handleConnectionResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                connectionStatus = 1;
                if (connectionStatus == 1) {
                    new Message().execute(new String[0]); //fetches the admin messages
                }
            } else {
                // Closes the shared dialog, which may be the one this attempt's
                // CheckConnectivityNotification opened.
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {
        }
    }

    // Async Task Class for obtaining the message that is sent from admin and should be shown while refill
    class Message extends AsyncTask {

        /**
         * Fetches three admin messages, joins them and stores them under "message".
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchMessages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            saveMessages((String) result);
        }

        /**
         * Posts the request to the main thread and returns null; saveMessages runs after the
         * posted runnable.
         */
        protected String fetchMessages(String... f_url) {

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The list stays empty because this request takes no parameters.
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        //Storing the three messages returned by the server
                        JSONArray response1 = jsonParser.makeHttpRequest(
                                url_Message, "GET", params).getJSONArray("response");

                            // Needs at least three entries. With fewer, the call for the missing
                            // index throws, and the catch keeps the earlier message values, which
                            // are null on the first attempt.
                            JSONObject data1 = response1.getJSONObject(0);
                            JSONObject data2 = response1.getJSONObject(1);
                            JSONObject data3 = response1.getJSONObject(2);

                            message1 = data1.getString("message");
                            message2 = data2.getString("message");
                            message3 = data3.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
        /**
         * Closes the shared dialog before saving, so the dialog may close while another chain is
         * still working.
         */
        protected void saveMessages(String result) {
            progressDialog.dismiss();

            // Example: "A", "B" and "C" give "A B C". A message that is still null is joined as
            // the text "null".
            combinedMessage = message1 + " " + message2 + " " +message3;

            // The remove is followed by a put in the same editor before apply, so the new value is
            // what gets stored.
            defaultPrefsEditor.remove("message");
            defaultPrefsEditor.putString("message",combinedMessage);
            defaultPrefsEditor.apply();
        }
    }

    /**
     * Uses newUsername as read in SaveClientInfo, so it names the account that was just accepted.
     */
    private void success2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                Login.this);
        builder.setTitle("Success!!!");
        builder.setMessage("User "+ newUsername+" added successfully.");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Shows whatever errorMessage holds when called; callers set it just before.
     */
    private void error_msg () {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                Login.this);
        builder.setTitle("Error!!!");
        builder.setMessage(errorMessage);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();

    }

    /**
     * Fixed-text error dialog with a Cancel button that only closes it.
     */
    private void incorrect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                Login.this);
        builder.setTitle("Error!!!");
        builder.setMessage("Unregistered User Or Wrong Password");
        builder.setPositiveButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();

    }

    /**
     * Fixed-text error dialog, built the same way as incorrect.
     */
    private void notset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                Login.this);
        builder.setTitle("Error!!!");
        builder.setMessage("Account Not Set");
        builder.setPositiveButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();

    }

    /**
     * Fixed-text error dialog, built the same way as incorrect.
     */
    private void unregistered() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                Login.this);
        builder.setTitle("Error!!!");
        builder.setMessage("Unregistered Device");
        builder.setPositiveButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();

    }

    /**
     * Stores the current time in milliseconds in both number and text form; callers join the text
     * form to imei to make sessionId.
     */
    public void updateTimestamp(){
        long millis = Calendar.getInstance().getTimeInMillis();
        timestamp = millis;
        timestampString = Long.toString(millis);
    }

    /**
     * This method is the top level methods which invokes doPermissionGrantedStuffs() only if permission is granted otherwise invokes the method to
     * request for the permission, upon which the Platform will display a dialog. If permission has been granted then the dialog will not display,
     * at which point the callback is invoked.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            // READ_PHONE_STATE permission is already been granted.
            doPermissionGrantedStuffs();
        }
    }

    /**
     * This method requests for the READ_PHONE_STATE permission
     */
    private void requestReadPhoneStatePermission() {

        // Both branches make the same request, so the rationale case shows no extra explanation.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {

            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }

    }

    /**
     * Callback received when the permission is granted or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Ignores any other request code, so other permission requests made by this activity are
        // not handled here.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {


            // Needs exactly one result that is granted; a denial leaves imei as it was, which is
            // the Build.SERIAL fallback once onCreate has run.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                doPermissionGrantedStuffs();
            }
        }

    }

    /**
     * Reads the device id into imei. When called from onCreate this happens before the fallback
     * test; when called from the permission callback it replaces the fallback for later session
     * ids.
     */
    public void doPermissionGrantedStuffs() {

        //Have an  object of TelephonyManager
        TelephonyManager tm =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        //Get IMEI Number of Phone
        imei =tm.getDeviceId();
    }

    /**
     * The first press only warns. The second opens a new Login and moves the whole task to the
     * back instead of finishing, and the count goes back to 0.
     */
    @Override
    public void onBackPressed() {

        if (backPressCount == 0) {
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1) {
            // The new Login instance is started before the task moves back, so returning to the
            // app shows a fresh login screen.
            Intent startMain = new Intent(Login.this, Login.class);
            startActivity(startMain);
            moveTaskToBack(true);
            backPressCount = 0;
        }


    }

    /**
     * Appends 17 amounts and binds the list to amountSpinner, which must already refer to a
     * Spinner or setAdapter fails.
     */
    private void loadNtcPrepaid() {
        amountOptions.add("10");
        amountOptions.add("20");
        amountOptions.add("30");
        amountOptions.add("40");
        amountOptions.add("50");
        amountOptions.add("100");
        amountOptions.add("150");
        amountOptions.add("200");
        amountOptions.add("300");
        amountOptions.add("500");
        amountOptions.add("1000");
        amountOptions.add("1500");
        amountOptions.add("2000");
        amountOptions.add("2500");
        amountOptions.add("3000");
        amountOptions.add("4000");
        amountOptions.add("5000");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, amountOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amountSpinner.setAdapter(adapter);
    }

    /**
     * Appends 12 amounts from 100 upward to the shared list and binds it; options already in the
     * list stay ahead of them.
     */
    private void loadNtcPstn() {
        amountOptions.add("100");
        amountOptions.add("150");
        amountOptions.add("200");
        amountOptions.add("300");
        amountOptions.add("500");
        amountOptions.add("1000");
        amountOptions.add("1500");
        amountOptions.add("2000");
        amountOptions.add("2500");
        amountOptions.add("3000");
        amountOptions.add("4000");
        amountOptions.add("5000");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, amountOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amountSpinner.setAdapter(adapter);
    }

    /**
     * Appends 8 amounts from 500 upward to the shared list and binds it the same way as the other
     * loaders.
     */
    private void loadNtcAdsl(){

        amountOptions.add("500");
        amountOptions.add("1000");
        amountOptions.add("1500");
        amountOptions.add("2000");
        amountOptions.add("2500");
        amountOptions.add("3000");
        amountOptions.add("4000");
        amountOptions.add("5000");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, amountOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        amountSpinner.setAdapter(adapter);
    }

    /**
     * Passes only when smsInput has text, using the same hasText check as the login fields.
     */
    private boolean checkValidationsmsmmode(){
        boolean ret = true;
        if (!Validation.hasText(smsInput))
            ret = false;
        return ret;
    }
}
