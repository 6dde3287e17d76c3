/*
 * Lets the logged-in user change their password. onCreate shows the stored username in a locked
 * field and builds a session id from the device id and the current time. Pressing Done checks that
 * all four fields have text, that the new password has an uppercase letter and a digit, that it
 * differs from the old one, and that it matches its confirmation; only then does CheckConnectivity
 * run. CheckConnectivity opens the shared progress dialog, tests the network and, on success,
 * starts FristPasswordChange. FristPasswordChange posts the change to the server and opens Login
 * on error code 400. Whichever task ends the chain dismisses the dialog.
 */
package com.np.vsoution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    /**
     * Created in CheckConnectivity.onPreExecute. It is dismissed by CheckConnectivity when the
     * network check fails, or by FristPasswordChange when it finishes, so it stays up across both
     * tasks.
     */
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    String username;
    JSONParser jsonParser = new JSONParser();

    EditText usernameEdit, oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    TextView passwordMatchText;
    Button doneButton;

    /**
     * sessionId is deviceId and timestamp joined by an underscore, for example device id ABC and
     * time 1234 give ABC_1234. It is fixed once in onCreate and reused for every request from this
     * screen.
     */
    String sessionId, deviceId, timestamp;
    long timestampMillis;

    /**
     * Copied from the fields on a valid Done press and read later by the request inside
     * FristPasswordChange.
     */
    String typedUsername, oldPassword, newPassword, confirmPassword;
    /**
     * Set from the server's error_message just before error_msg displays it.
     */
    String errorMessage;
    private static final String url_ChangePassword = "https://payments.example/vs/index.php/change_password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Relaxes the thread policy so that StrictMode does not reject network I/O on the main
        // thread, where FristPasswordChange's request and isOnline's ping can run.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        username = preferences.getString("username", "");

        loadIMEI();
        if (deviceId == null) {
            // Fall back to the serial number
            deviceId = Build.SERIAL;
        }
        updateTimestamp();

        // Built after both loadIMEI and updateTimestamp, so neither half is missing; if the IMEI
        // is unavailable the serial number takes its place.
        sessionId = deviceId + "_" + timestamp;
        usernameEdit = (EditText) findViewById(R.id.username);
        usernameEdit.setText(username);
        // Disabled so the user cannot change it, while the request still reads the name back from
        // this field.
        usernameEdit.setEnabled(false);
        oldPasswordEdit = (EditText) findViewById(R.id.old_password);
        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.c_new_password);
        passwordMatchText = (TextView) findViewById(R.id.passcpass);
        doneButton = (Button) findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must pass Validation.hasText before the finer password rules are
                // checked; on failure nothing else happens in this handler.
                boolean checkValidation = checkValidation();
                if (checkValidation) {
                    typedUsername = usernameEdit.getText().toString();
                    oldPassword = oldPasswordEdit.getText().toString();
                    newPassword = newPasswordEdit.getText().toString();
                    confirmPassword = confirmPasswordEdit.getText().toString();
                    // Lowercasing leaves "abc1" and "1234" unchanged, so both are rejected; "Abc1"
                    // changes, so it moves on to the digit check.
                    if (newPassword.equals(newPassword.toLowerCase())) {
                        //That means no letter is in upper case
                        newPasswordEdit.setError("Must have 1 uppercase");
                    } else if (newPassword.matches(".*\\d+.*")) {
                        // Reached only when the new password has an uppercase letter and at least
                        // one digit. The remaining checks compare it with the old password, then
                        // with the confirmation, and write any failure to passwordMatchText.
                        if (!oldPassword.equals(newPassword)) {
                            if (newPassword.equals(confirmPassword)) {
                                // Passes an empty String array so the raw task's doInBackground
                                // can cast its params to String[].
                                new CheckConnectivity().execute(new String[0]);
                            } else {
                                passwordMatchText.setText("Passwords does not match*");
                            }
                        } else {
                            passwordMatchText.setText("Old Password and New Password cannot be same");
                        }
                    } else {
                        //That means there is no number in the entered password
                        newPasswordEdit.setError("Must contain a number");
                    }
                }
            }
        });
    }

    /**
     * Reads the device clock and keeps both the millisecond count and its decimal string.
     */
    public void updateTimestamp() {
        Calendar c = Calendar.getInstance();
        timestampMillis = c.getTimeInMillis();
        timestamp = Long.toString(timestampMillis);
    }

    /**
     * Without the permission, deviceId stays as it was (null on first use). If getDeviceId yields
     * null, onCreate falls back to the serial number as well.
     */
    public void loadIMEI() {
        // Only read the IMEI when READ_PHONE_STATE is already granted; otherwise Build.SERIAL is used.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            //Have an object of TelephonyManager
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            //Get IMEI number of the phone
            deviceId = tm.getDeviceId();
        }
    }

    /**
     * Runs all four checks without stopping at the first failure; the result is true only if every
     * field has text.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(usernameEdit)) ret = false;
        if (!Validation.hasText(oldPasswordEdit)) ret = false;
        if (!Validation.hasText(newPasswordEdit)) ret = false;
        if (!Validation.hasText(confirmPasswordEdit)) ret = false;

        return ret;
    }

    /**
     * Sends one ping to JSONParser.pingHost() and blocks until the process exits; exit code 0
     * means a reply came back. A failed launch or an interrupted wait prints the stack trace and
     * returns false.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {

            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + JSONParser.pingHost());
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }

        return false;
    }

    /**
     * errorMessage must be set first; the Cancel button only closes the dialog.
     */
    private void error_msg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!!");
        builder.setMessage(errorMessage);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Second step of the chain, started only after a passed connectivity check; its onPostExecute
     * closes the dialog opened by CheckConnectivity.
     */
    class FristPasswordChange extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because the caller passes a String array; the request itself ignores
            // these params.
            return doPasswordChange((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPasswordChanged((String)result);
        }

        protected String doPasswordChange(String... args) {
            // The request, the JSON parsing and the toast, dialog or navigation all run inside
            // this Runnable on the main thread. doPasswordChange returns null right after posting
            // it, so onPostExecute always receives null.
            ChangePassword.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", typedUsername));
                        params.add(new BasicNameValuePair("old_password", oldPassword));
                        params.add(new BasicNameValuePair("new_password", newPassword));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        JSONObject json = jsonParser.makeHttpRequest(url_ChangePassword, "POST", params);
                        // A missing response object or error_code throws JSONException, which is
                        // only printed below, so the user sees no message.
                        JSONObject response = json.getJSONObject("response");
                        String errorCode = response.getString("error_code");
                        // Code 400 is handled as success here: a toast is shown, then Login is
                        // opened.
                        if(errorCode.equals("400")){
                            Toast.makeText(ChangePassword.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                            // Starting Login Activity
                            Intent intent = new Intent(ChangePassword.this, Login.class);
                            startActivity(intent);
                        }
                        else if(errorCode.matches("100[0-3]")){
                            // matches checks the whole string, so only codes 1000 to 1003 show the
                            // server's message; any other code gets no feedback beyond the
                            // progress dialog closing.
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return null;
        }

        protected void onPasswordChanged(String result) {
            progressDialog.dismiss();

        }

    }

    /**
     * First step of the chain, as a raw AsyncTask. onPreExecute opens the progress dialog,
     * checkNetwork runs on the worker thread, and onNetworkChecked either starts
     * FristPasswordChange or closes the dialog and reports no connection.
     */
    class CheckConnectivity extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return checkNetwork((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onNetworkChecked((Boolean)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ChangePassword.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        protected Boolean checkNetwork(String... args) {
            ConnectivityManager conMgr = (ConnectivityManager) ChangePassword.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                // A network passes when its type name is WIFI or MOBILE, it is connected, and
                // either the mobile network is connected, the Wi-Fi network is connected, or a
                // ping succeeds. The ping runs only when neither of the first two holds. For
                // example, MOBILE connected and WIFI disconnected passes on the MOBILE entry
                // without any ping.
                if ((ni.getTypeName().equalsIgnoreCase("WIFI") || ni.getTypeName().equalsIgnoreCase("MOBILE")) && ni.isConnected()
                        && (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                        || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
                        || isOnline())) {
                    return true;
                }
            }
            // Also reached with an empty network array.
            return false;
        }
        protected void onNetworkChecked(Boolean b) {
            super.onPostExecute(b);
            if(b==true){
                // The progress dialog stays open here; FristPasswordChange dismisses it when it is
                // done.
                new FristPasswordChange().execute(new String[0]);
            }else {
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }
        /*Connectivity Error*/
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();

        }
    }
}
