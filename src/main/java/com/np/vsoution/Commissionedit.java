/*
 * Shows a list of per-user commission rates fetched from a server and lets the user edit one row
 * in a dialog and post the new values back. Every server call runs as a pair of AsyncTasks: a
 * connectivity check shows a progress dialog and, only when a network passes a ping, starts the
 * request task, which later dismisses that same dialog. The fragment's fields carry the shared
 * state: credentials, a session id built from the device id and a timestamp, the commissionList
 * that the ListAdapter reads directly, the edit inputs and the dialogs. Similar chains confirm or
 * deny a transfer from transId, recipient and amount. Their success dialogs lead to GetBalance,
 * which saves the balance and opens a home screen chosen by user type.
 */
package com.np.vsoution;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its view is built in onCreateView. The inner task classes and the adapter are non-static, so
 * they read and write this fragment's fields directly.
 */
public class Commissionedit extends Fragment {

    /**
     * Shown by CheckConnectivity and by the two transfer connectivity checks. It stays up until
     * the request task they start dismisses it in onPostExecute, or until the check itself fails.
     */
    ProgressDialog progressDialog;
    /**
     * Separate dialog for the save chain: CheckConnectivityEditComm shows it and EditCommInfo
     * dismisses it, so a save and a list load each hold their own dialog.
     */
    ProgressDialog savingDialog;
    TextView messageView;
    Button editButton;
    /**
     * Inputs of the edit dialog. They are reassigned each time a row's edit control is tapped, and
     * EditCommInfo reads whichever set was assigned last.
     */
    EditText usernamecommInput;
    EditText ntcommInput;
    EditText ncellcommInput;
    EditText wlinkcommInput;
    EditText blinkcommInput;
    EditText simtvcommInput;
    EditText dhomecommInput;
    EditText utlcommInput;
    EditText smartcommInput;
    EditText subisucommInput;
    Button refreshButton;

    /**
     * Request code sent with the phone-state permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * Device id from TelephonyManager, or Build.SERIAL when it is still null at view creation; it
     * forms the first half of sessionId.
     */
    String imei;
    String timestamp;
    /**
     * Built as imei + "_" + timestamp before each load or save and sent with the requests below;
     * for example "abc" and "12345" give "abc_12345".
     */
    String sessionId;
    /**
     * Last error_message read from a server response; error_msg shows whatever this holds when it
     * is called.
     */
    String errorMessage;
    /**
     * Shared list of rows: GetClientInfo appends parsed records, the refresh paths clear it, and
     * ListAdapter reads this same instance for its count and rows.
     */
    ArrayList<commissioneditModel> commissionList = new ArrayList<commissioneditModel>();
    /**
     * Set to 1 by every connectivity check that succeeds and never set back to 0 in this class.
     */
    int connectedFlag = 0;
    /**
     * Set to 1 after a list load completes. onCreateView checks it to skip refetching when this
     * same fragment instance builds its view again.
     */
    int loadedFlag = 0;
    /**
     * Set to 1 by TransferConfirm on code 400 and read in its onPostExecute to decide whether
     * success_msg is shown; it is only ever set to 1 here.
     */
    int transferSuccessFlag = 0;
    /**
     * Set to 1 by TransferDeny on code 400 and read in its onPostExecute to decide whether
     * error_msg3 is shown; it is only ever set to 1 here.
     */
    int denySuccessFlag = 0;

    SharedPreferences prefs;
    /**
     * Assigned only in GetClientInfo.onPostExecute, and GetBalance.onPostExecute writes through
     * it, so a balance is saved only after a list load has completed.
     */
    SharedPreferences.Editor editor;

    /**
     * Millisecond clock value from the last updateTimestamp call; timestamp holds its decimal
     * string.
     */
    long timeMillis;
    /**
     * Read from default preferences in onCreateView, with "" when a key is absent. Username and
     * password go with the list and edit requests, and userType picks the activity opened after a
     * success.
     */
    String username;
    String userType;
    String password;
    /**
     * Amount, transId and recipient feed the transfer confirm and deny requests and the
     * success_msg text; balance receives the value parsed by GetBalance.
     */
    String amount;
    String transId;
    String recipient;
    String balance;
    //JSONParser object
    JSONParser jsonParser = new JSONParser();

    /**
     * Server endpoints; the request tasks below send their parameters to these through jsonParser
     * with POST or GET.
     */
    private static final String url_getREquestReceived = "https://service.example/vs/index.php/fund_request_received_log";
    private static final String url_transferConfirm = "https://service.example/vs/index.php/response_fund_request_a";
    private static final String url_transferDeny = "https://service.example/vs/index.php/Response_fund_request_deny";
    private static final String url_getcommissionlist = "https://service.example/vs/index.php/find_group_commission_rate";
    private static final String url_getBalance = "https://service.example/vs/index.php/user_balance";

    private static final String url_editcommission = "https://service.example/vs/index.php/edit_commission_rate";

    ListView myList;
    /**
     * Adapter over commissionList. It is recreated in onCreateView and in several request tasks'
     * onPostExecute, so refreshRunnable notifies whichever instance is current.
     */
    ListAdapter adapter;
    /**
     * Edit dialog of the last tapped row, kept so that EditCommInfo can dismiss it after a
     * successful save.
     */
    AlertDialog editDialog;

    /**
     * Clears the rows and starts a new load chain. The edit button runs it right after starting
     * the save, so the reload does not wait for the save response.
     */
    Runnable refreshRunnable;

    /**
     * Reads the stored credentials, builds the session id, wires the refresh button, and then
     * either reuses rows that are already loaded or starts the load chain.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View editCommission = inflater.inflate(R.layout.commission_edit, container, false);
        // Keeps the soft keyboard hidden when the fragment opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        username = prefs.getString("username", "");
        userType = prefs.getString("usertype", "");
        password = prefs.getString("password", "");
        // If the permission is not yet granted, loadIMEI only requests it and returns with imei
        // still null, so the next lines fall back to Build.SERIAL for this session id.
        loadIMEI();
        if (imei == null) {
            imei = Build.SERIAL;
        }
        updateTimestamp();
        // Example: imei "abc" and timestamp "12345" give sessionId "abc_12345".
        sessionId = imei + "_" + timestamp;

        messageView = (TextView) editCommission.findViewById(R.id.message);


        this.myList = (ListView) editCommission.findViewById(R.id.listview);

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                commissionList.clear();
                new CheckConnectivity().execute();
                // The notify runs right after the clear, so the list shows no rows until the
                // load's GetClientInfo sets a new adapter on completion.
                adapter.notifyDataSetChanged();
                myList.invalidateViews();
                myList.refreshDrawableState();
            }
        };

        refreshButton = (Button) editCommission.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // A fresh timestamp gives each manual refresh its own session id before the list
                // is cleared and reloaded.
                updateTimestamp();
                sessionId = imei + "_" + timestamp;
                commissionList.clear();
                new CheckConnectivity().execute();

            }
        });

        // The flag is a field of this instance, so it is 1 only when this same fragment object
        // already finished a load, for example when its view is rebuilt; a new instance starts at
        // 0 and fetches.
        if (loadedFlag == 1) {
            adapter = new ListAdapter(getActivity(), commissionList);
            myList.setAdapter(adapter);
        } else {
            // Cleared before loading so a fresh load does not append to rows from an earlier one.
            commissionList.clear();
            new CheckConnectivity().execute();
        }


        // Set on both paths, so the list is bound to commissionList at once, even while a load
        // started above is still running; GetClientInfo replaces this adapter when it is done.
        adapter = new ListAdapter(getActivity(), commissionList);
        myList.setAdapter(adapter);
        return editCommission;


    }

    /**
     * Shown after EditCommInfo receives code 400. Its Ok button opens the activity that
     * MyBaseActivity.dashboardOf returns for userType.
     */
    private void success() {
        AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getActivity());
        confirmAlert.setTitle("Success!!!");
        confirmAlert.setMessage("Commission changed successfully.");
        confirmAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getActivity(), MyBaseActivity.dashboardOf(userType));
                startActivity(i);
            }
        });

        confirmAlert.show();
    }

    private void success_msg() {
        AlertDialog.Builder successAlert = new AlertDialog.Builder(getActivity());
        successAlert.setTitle("Success!!!");
        // Example: amount "500" and recipient "shop1" give "Rs.500 has been refunded to shop1
        // successfully. Rs. 500 has been deducted from your account."
        successAlert.setMessage("Rs." + amount + " has been refunded to " + recipient + " successfully. Rs. " + amount + " has been deducted from your account.");
        successAlert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Pressing this button starts GetBalance, which refreshes the stored balance and
                // then leaves this screen for a home activity.
                new GetBalance().execute();
            }
        });

        successAlert.show();
    }

    /**
     * Runs one ping (-c 1) to the host from JSONParser.pingHost and waits for the process to exit.
     * Exit value 0 gives true; any other value, an IOException or an InterruptedException gives
     * false. Because it waits, it is only called from the tasks' doInBackground.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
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

    /**
     * Shown after a successful deny. Its Ok button starts GetBalance, the same as success_msg.
     */
    private void error_msg3() {
        AlertDialog.Builder errorAlert = new AlertDialog.Builder(getActivity());
        errorAlert.setTitle("Message!!!");
        errorAlert.setMessage("You have denied the refund request");
        errorAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                new GetBalance().execute();
            }
        });

        errorAlert.show();
    }

    /**
     * Shows errorMessage, which callers set just before calling; the Cancel button only closes the
     * dialog.
     */
    private void error_msg() {
        AlertDialog.Builder errorAlert = new AlertDialog.Builder(getActivity());
        errorAlert.setTitle("Error!!!");
        errorAlert.setMessage(errorMessage);
        errorAlert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });

        errorAlert.show();
    }

    /**
     * Stores the current time in milliseconds both as a long and as a decimal string; callers
     * rebuild sessionId right after.
     */
    public void updateTimestamp() {
        Calendar calendar = Calendar.getInstance();
        timeMillis = calendar.getTimeInMillis();
        timestamp = Long.toString(timeMillis);
    }

    /**
     * Either requests the permission, whose result arrives later, or reads the device id at once
     * when it is already granted; only the second path sets imei before this method returns.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            // READ_PHONE_STATE permission is already been granted.
            doPermissionGrantedStuffs();
        }
    }

    /**
     * Both branches send the same request with the same code, so the rationale check does not
     * change what is shown.
     */
    private void requestReadPhoneStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_PHONE_STATE)) {

            // Request the permission. The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            // READ_PHONE_STATE permission has not been granted yet.
            // Request the permission.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Only a single granted result for the phone-state code reads the device id. A denial
            // leaves imei as it was, which is the Build.SERIAL fallback if view creation used it.
            if (grantResults.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                doPermissionGrantedStuffs();
            }
        }
    }

    /**
     * Requires READ_PHONE_STATE to be granted; it is called only after the check in loadIMEI
     * passes or after a granted result.
     */
    public void doPermissionGrantedStuffs() {
        TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Get IMEI number of phone
        imei = tManager.getDeviceId();
    }

    /**
     * First step of the list load: shows progressDialog, tests the network in the background and,
     * on success, starts GetClientInfo, which dismisses the dialog.
     */
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @SuppressLint("MissingPermission")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run replaces the field with a new dialog, so a later dismiss acts on the dialog
            // from the most recent check.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Data.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            //checking for internet connectivity
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] mNetworkInfo = cm.getAllNetworkInfo();

            // Walks every network the ConnectivityManager reports and pings for each connected
            // WIFI or MOBILE entry, returning true at the first ping that succeeds. Example: a
            // connected WIFI entry whose ping fails, followed by a connected MOBILE entry whose
            // ping passes, gives true on the second entry.
            for (NetworkInfo netInfo : mNetworkInfo) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo != null && netInfo.isConnected() && isOnline())
                        return new Boolean(true);
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo != null && netInfo.isConnected() && isOnline())
                        return new Boolean(true);
            }
            // Reached when no entry is a connected WIFI or MOBILE network with a passing ping,
            // including when the array is empty.
            return false;
        }


        @Override
        protected void onPostExecute(Boolean connected) {
            super.onPostExecute(connected);
            // On true the dialog stays up for GetClientInfo; on false it is dismissed here and an
            // alert is shown.
            if (connected) {
                connectedFlag = 1;
                if (connectedFlag == 1) {
                    new GetClientInfo().execute();
                }


            } else {
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }

        /**
         * Alert with a Cancel button that only closes it.
         */
        private void connectivityMessage2() {
            AlertDialog.Builder errorAlert = new AlertDialog.Builder(getActivity());
            errorAlert.setTitle("Error!!!");
            errorAlert.setMessage("No Internet Connection!!");
            errorAlert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            });

            errorAlert.show();
        }

    }

    /**
     * Loads the commission rows for the logged-in user and rebuilds the list view; it dismisses
     * the progressDialog from CheckConnectivity in onPostExecute.
     */
    class GetClientInfo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        protected String doInBackground(String... args) {

            // The request, the parsing and the messageView update all run inside this Runnable on
            // the UI thread; doInBackground itself returns null.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // Sends the session id with the stored username and password as POST
                        // fields.
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));


                        // Posting user data to script
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_getcommissionlist, "POST", params);

                        // full json response
                        Log.d("Single Record Details", json.toString());

                        // The test looks at the whole response text. With no "[" anywhere,
                        // "response" is read as an error object. Any "[" sends it to the array
                        // branch, and if "response" is not an array there, getJSONArray throws a
                        // JSONException that the catch below only prints.
                        if (!json.toString().contains("[")) {


                            // json error element
                            JSONObject response = json.getJSONObject("response");
                            String error_code = response.getString("error_code");
                            // Only codes 1000 and 1001 put error_message into messageView; other
                            // codes leave both the view and the list unchanged.
                            if (error_code.equals("1000") || error_code.equals("1001")) {
                                errorMessage = response.getString("error_message");
                                messageView.setText(errorMessage);
                            }
                        } else {
                            JSONArray recordDetail = json.getJSONArray("response");
                            // Each element must have all ten string keys. A missing key throws in
                            // getString, and rows added before that element stay in
                            // commissionList.
                            for (int i = 0; i < recordDetail.length(); i++) {
                                JSONObject c = recordDetail.getJSONObject(i);

                                // Storing each json item in variable
                                String usernamecomm = c.getString("username");
                                String ntcomm = c.getString("ntcomm");
                                String ncellcomm = c.getString("ncellcomm");
                                String wlinkcomm = c.getString("wlinkcomm");
                                String blinkcomm = c.getString("blinkcomm");
                                String simtvcomm = c.getString("simtvcomm");
                                String dhomecomm = c.getString("dhomecomm");
                                String utlcomm = c.getString("utlcomm");
                                String smartcomm = c.getString("smartcomm");
                                String subisucomm = c.getString("subisucomm");

                                // The argument order here matches the getters that ListAdapter
                                // reads back for display and for the edit dialog.
                                commissioneditModel commission = new commissioneditModel(usernamecomm, ntcomm, ncellcomm, wlinkcomm, blinkcomm, simtvcomm, dhomecomm, utlcomm, smartcomm, subisucomm);

                                // adding model to list
                                commissionList.add(commission);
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
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {

            // A new adapter over the same list makes the view show the rows that were just
            // appended.
            adapter = new ListAdapter(getActivity(), commissionList);
            // updating listview
            myList.setAdapter(adapter);
            // Marks the load as done for this instance and stores the flag under
            // "load_refundApproval". This also creates the editor that GetBalance later writes
            // through.
            loadedFlag = 1;
            editor = prefs.edit();
            editor.putInt("load_refundApproval", loadedFlag);
            editor.apply();
            // Dismisses the dialog that CheckConnectivity.onPreExecute created.
            progressDialog.dismiss();

        }

    }

    /**
     * Posts the values from the edit dialog inputs; only CheckConnectivityEditComm starts it,
     * after its network test passes.
     */
    class EditCommInfo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Same pattern as GetClientInfo: the request and the response handling run in a Runnable
         * on the UI thread, so success() and error_msg() build their dialogs there.
         */
        protected String doInBackground(String... args) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        // The username value is read back from its input, which was made
                        // non-focusable, so it normally holds the value prefilled from the tapped
                        // row.
                        params.add(new BasicNameValuePair("usernamecomm", usernamecommInput.getText().toString()));
                        params.add(new BasicNameValuePair("ntcomm", ntcommInput.getText().toString()));
                        params.add(new BasicNameValuePair("ncellcomm", ncellcommInput.getText().toString()));
                        params.add(new BasicNameValuePair("wlinkcomm", wlinkcommInput.getText().toString()));
                        params.add(new BasicNameValuePair("blinkcomm", blinkcommInput.getText().toString()));
                        params.add(new BasicNameValuePair("simtvcomm", simtvcommInput.getText().toString()));
                        params.add(new BasicNameValuePair("dhomecomm", dhomecommInput.getText().toString()));
                        params.add(new BasicNameValuePair("utlcomm", utlcommInput.getText().toString()));
                        params.add(new BasicNameValuePair("smartcomm", smartcommInput.getText().toString()));
                        params.add(new BasicNameValuePair("subisucomm", subisucommInput.getText().toString()));

                        // Posting user data to script
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_editcommission, "POST", params);

                        // full json response
                        Log.d("Single Record Details", json.toString());

                        JSONObject response = json.getJSONObject("response");


                        String error_code = response.getString("error_code");
                        // Only code 400 counts as saved: it shows success() and closes both the
                        // edit dialog and savingDialog. Any other code shows error_message through
                        // error_msg and leaves the edit dialog open for another try.
                        if (error_code.equals("400")) {


                            success();
                            editDialog.dismiss();
                            savingDialog.dismiss();


                        } else {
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

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {

            // Dismisses savingDialog whatever the response was, including when a JSONException
            // skipped both branches above.
            savingDialog.dismiss();

        }

    }

    /**
     * Sends a deny for transaction transId from recipient via GET. CheckConnectivityTransferDeny
     * starts it, and it dismisses the progressDialog that check showed.
     */
    class TransferDeny extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... args) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("request_sender", recipient));
                        params.add(new BasicNameValuePair("id", transId));


                        // Posting user data to script
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_transferDeny, "GET", params);

                        // full json response
                        Log.d("Single Record Details", json.toString());
                        JSONObject response = json.getJSONObject("response");
                        String error_code = response.getString("error_code");
                        // Code 400 only records the message and sets the flag, and the dialog
                        // comes from onPostExecute. Codes 1000 to 1002 show error_msg at once; any
                        // other code shows nothing.
                        if (error_code.equals("400")) {


                            errorMessage = response.getString("error_message");
                            denySuccessFlag = 1;
                        } else if (error_code.equals("1000")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1001")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1002")) {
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

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {

            // Rebuilds the adapter over commissionList, which this task leaves unchanged, before
            // the deny dialog is shown.
            adapter = new ListAdapter(getActivity(), commissionList);
            // updating listview
            myList.setAdapter(adapter);
            if (denySuccessFlag == 1) {
                error_msg3();
            }
            progressDialog.dismiss();

        }

    }

    /**
     * Fetches the balance for username and stores it, then opens a home activity; the button of
     * success_msg or error_msg3 starts it.
     */
    class GetBalance extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        protected String doInBackground(String... args) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {


                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("session_id", sessionId));

                        // Posting user data to script
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_getBalance, "GET", params);

                        // full json response
                        Log.d("Single Record Details", json.toString());

                        // Takes the first element of the "response" array. An empty array or a
                        // missing key throws, and balance keeps its previous value, which may be
                        // null.
                        JSONArray recordDetail = json.getJSONArray("response");
                        JSONObject record = recordDetail.getJSONObject(0);
                        balance = record.getString("balance");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return null;
        }

        /**
         * After completing background task store the balance and open the user's home screen
         **/
        protected void onPostExecute(String file_url) {

            // Writes through the editor created in GetClientInfo.onPostExecute.
            editor.putString("balance", balance);
            editor.apply();
            // Example: "subdistributor" opens Distributor just like "distributor", and an empty or
            // unknown userType falls through to Retailer.
            if (userType.equals("admin")) {
                Intent i = new Intent(getActivity(), Admin.class);

                startActivity(i);
            } else if (userType.equals("distributor")) {
                Intent i = new Intent(getActivity(), Distributor.class);

                startActivity(i);
            } else if (userType.equals("subdistributor")) {
                Intent i = new Intent(getActivity(), Distributor.class);

                startActivity(i);
            } else {
                Intent i = new Intent(getActivity(), Retailer.class);

                startActivity(i);
            }

        }

    }

    /**
     * Same network test as CheckConnectivity with a transfer message, followed by TransferConfirm,
     * which dismisses the dialog.
     */
    class CheckConnectivityTransferConfirm extends AsyncTask<String, String, Boolean> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @SuppressLint("MissingPermission")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Transferring fund.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            //checking for internet connectivity
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] mNetworkInfo = cm.getAllNetworkInfo();

            for (NetworkInfo netInfo : mNetworkInfo) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo != null && netInfo.isConnected() && isOnline())
                        return new Boolean(true);
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo != null && netInfo.isConnected() && isOnline())
                        return new Boolean(true);
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean connected) {
            super.onPostExecute(connected);
            if (connected) {
                connectedFlag = 1;
                if (connectedFlag == 1) {
                    new TransferConfirm().execute();

                }


            } else {
                progressDialog.dismiss();
                connectivityMessage2();

            }
        }

        private void connectivityMessage2() {
            AlertDialog.Builder errorAlert = new AlertDialog.Builder(getActivity());
            errorAlert.setTitle("Error!!!");
            errorAlert.setMessage("No Internet Connection!!");
            errorAlert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            });

            errorAlert.show();
        }

    }

    /**
     * Sends trans_id, username, to and amount via GET, and shows success_msg after the response
     * when the code was 400.
     */
    class TransferConfirm extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... args) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("trans_id", transId));
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("to", recipient));
                        params.add(new BasicNameValuePair("amount", amount));

                        // Posting user data to script
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_transferConfirm, "GET", params);

                        // full json response
                        Log.d("Single Record Details", json.toString());

                        JSONObject response = json.getJSONObject("response");
                        String error_code = response.getString("error_code");
                        // Codes 1000 to 1015 each show error_message at once. A code that is
                        // neither 400 nor in that range shows nothing, and onPostExecute still
                        // dismisses the dialog.
                        if (error_code.equals("400")) {
                            errorMessage = response.getString("error_message");
                            transferSuccessFlag = 1;

                        } else if (error_code.equals("1000")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1001")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1002")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1003")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1004")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1005")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1006")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1007")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1008")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1009")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1010")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1011")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1012")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1013")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1014")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1015")) {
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

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {

            adapter = new ListAdapter(getActivity(), commissionList);
            // updating listview
            myList.setAdapter(adapter);
            // The flag is only ever set to 1 in this class, so after the first success it stays 1
            // for this fragment instance.
            if (transferSuccessFlag == 1) {
                success_msg();
            }
            progressDialog.dismiss();

        }

    }

    /**
     * First step of the save. It uses savingDialog and leaves progressDialog to the list load that
     * the edit button also starts.
     */
    class CheckConnectivityEditComm extends AsyncTask<String, String, Boolean> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @SuppressLint("MissingPermission")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run replaces savingDialog with a new dialog, which EditCommInfo or the failure
            // branch later dismisses.
            savingDialog = new ProgressDialog(getActivity());
            savingDialog.setMessage("Saving Data.....");
            savingDialog.setIndeterminate(false);
            savingDialog.setCancelable(false);
            savingDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            //checking for internet connectivity
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] mNetworkInfo = cm.getAllNetworkInfo();

            for (NetworkInfo netInfo : mNetworkInfo) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo != null && netInfo.isConnected() && isOnline())
                        return new Boolean(true);
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo != null && netInfo.isConnected() && isOnline())
                        return new Boolean(true);
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean connected) {
            super.onPostExecute(connected);
            if (connected) {
                connectedFlag = 1;
                if (connectedFlag == 1) {
                    new EditCommInfo().execute();

                }


            } else {
                // On failure savingDialog is dismissed here and EditCommInfo is not started.
                savingDialog.dismiss();
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {
            AlertDialog.Builder errorAlert = new AlertDialog.Builder(getActivity());
            errorAlert.setTitle("Error!!!");
            errorAlert.setMessage("No Internet Connection!!");
            errorAlert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            });

            errorAlert.show();
        }

    }

    /**
     * Network test followed by TransferDeny; it shows the same "Transferring fund....." message as
     * the confirm chain.
     */
    class CheckConnectivityTransferDeny extends AsyncTask<String, String, Boolean> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @SuppressLint("MissingPermission")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares progressDialog with the other two chains, so TransferDeny dismisses the
            // dialog created here.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Transferring fund.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            //checking for internet connectivity
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] mNetworkInfo = cm.getAllNetworkInfo();

            for (NetworkInfo netInfo : mNetworkInfo) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo != null && netInfo.isConnected() && isOnline())
                        return new Boolean(true);
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo != null && netInfo.isConnected() && isOnline())
                        return new Boolean(true);
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean connected) {
            super.onPostExecute(connected);
            if (connected) {
                connectedFlag = 1;
                if (connectedFlag == 1) {
                    new TransferDeny().execute();

                }


            } else {
                progressDialog.dismiss();
                connectivityMessage2();

            }
        }

        private void connectivityMessage2() {
            AlertDialog.Builder errorAlert = new AlertDialog.Builder(getActivity());
            errorAlert.setTitle("Error!!!");
            errorAlert.setMessage("No Internet Connection!!");
            errorAlert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            });

            errorAlert.show();
        }

    }

    /**
     * Binds each commission record to a row and attaches an edit action that opens a prefilled
     * dialog.
     */
    private class ListAdapter extends BaseAdapter {
        Context context;
        /**
         * Snapshot copy made in the constructor; the count, the items and the rows below all come
         * from newinfoList2.
         */
        private ArrayList<commissioneditModel> infoList2;
        /**
         * The list passed in, held by reference; for commissionList this means that rows appended
         * later show up in the next getCount and getView calls.
         */
        private List<commissioneditModel> newinfoList2 = null;
        LayoutInflater inflater;
        /**
         * Holder of the row bound most recently; each getView call reassigns it.
         */
        ViewHolder holder;

        public ListAdapter(Context ctx, List<commissioneditModel> infoList2) {
            this.context = ctx;
            this.newinfoList2 = infoList2;
            inflater = LayoutInflater.from(this.context);
            this.infoList2 = new ArrayList<commissioneditModel>();
            this.infoList2.addAll(infoList2);
        }

        /**
         * Size of the live list, so an empty commissionList shows no rows.
         */
        public int getCount() {
            return newinfoList2.size();
        }

        public Object getItem(int position) {
            return newinfoList2.get(position);
        }

        /**
         * The row position also serves as the item id.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;

            // A new row is inflated, its ten TextViews are looked up once and stored as the tag; a
            // recycled row reuses the holder from its tag.
            if (convertView == null) {
                v = inflater.inflate(R.layout.activity_commissionedit, null);


                holder = new ViewHolder();


                holder.usernamecomm = (TextView) v.findViewById(R.id.usercomm);
                holder.ntcomm = (TextView) v.findViewById(R.id.ntcccomm);
                holder.ncellcomm = (TextView) v.findViewById(R.id.ncellcomm);
                holder.wlinkcomm = (TextView) v.findViewById(R.id.wlinkcomm);
                holder.blinkcomm = (TextView) v.findViewById(R.id.blinkcomm);
                holder.simtvcomm = (TextView) v.findViewById(R.id.simtvcomm);
                holder.dhomecomm = (TextView) v.findViewById(R.id.dhomecomm);
                holder.utlcomm = (TextView) v.findViewById(R.id.utlcomm);
                holder.smartcomm = (TextView) v.findViewById(R.id.smartcomm);
                holder.subisucomm = (TextView) v.findViewById(R.id.subisucomm);

                v.setTag(holder);

            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // Values are trimmed for display, while the edit dialog below is prefilled with the
            // untrimmed strings.
            holder.usernamecomm.setText(newinfoList2.get(position).getUsernamecomm().trim());
            holder.ntcomm.setText(newinfoList2.get(position).getNtcomm().trim());
            holder.ncellcomm.setText(newinfoList2.get(position).getNcellcomm().trim());
            holder.wlinkcomm.setText(newinfoList2.get(position).getWlinkcomm().trim());
            holder.blinkcomm.setText(newinfoList2.get(position).getBlinkcomm().trim());
            holder.simtvcomm.setText(newinfoList2.get(position).getSimtvcomm().trim());
            holder.dhomecomm.setText(newinfoList2.get(position).getDhomecomm().trim());
            holder.utlcomm.setText(newinfoList2.get(position).getUtlcomm().trim());
            holder.smartcomm.setText(newinfoList2.get(position).getSmartcomm().trim());
            holder.subisucomm.setText(newinfoList2.get(position).getSubisucomm().trim());

            // The click listener is set again on every bind, so a recycled row always edits the
            // record at its current position.
            View editComm = v.findViewById(R.id.editcomm);
            editComm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A new dialog view is inflated on every tap, with no parent.
                    final View promptView = layoutInflater.inflate(R.layout.edit_commission, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                    alertDialogBuilder.setView(promptView);

                    // The inputs are stored in fragment fields so that EditCommInfo can read them
                    // when the save runs.
                    usernamecommInput = (EditText) promptView.findViewById(R.id.usercomm);
                    // Non-focusable, so the prefilled username cannot receive keyboard focus.
                    promptView.findViewById(R.id.usercomm).setFocusable(false);
                    ntcommInput = (EditText) promptView.findViewById(R.id.ntcomm);

                    ncellcommInput = (EditText) promptView.findViewById(R.id.ncellcomm);
                    wlinkcommInput = (EditText) promptView.findViewById(R.id.wlinkcomm);
                    blinkcommInput = (EditText) promptView.findViewById(R.id.blinkcomm);
                    simtvcommInput = (EditText) promptView.findViewById(R.id.simtvcomm);
                    dhomecommInput = (EditText) promptView.findViewById(R.id.dhomecomm);
                    utlcommInput = (EditText) promptView.findViewById(R.id.utlcomm);
                    smartcommInput = (EditText) promptView.findViewById(R.id.smartcomm);
                    subisucommInput = (EditText) promptView.findViewById(R.id.subisucomm);

                    editButton = (Button) promptView.findViewById(R.id.editbutton);
                    editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A new timestamp and session id are set for the save, then the save
                            // chain starts and the list reload follows at once.
                            updateTimestamp();
                            sessionId = imei + "_" + timestamp;
                            new CheckConnectivityEditComm().execute();
                            // Called from a click handler on the UI thread, so the Runnable runs
                            // immediately rather than after the save completes.
                            getActivity().runOnUiThread(refreshRunnable);
                        }
                    });

                    // Values are read at tap time from the live list at this row's position.
                    String usernamecomm = newinfoList2.get(position).getUsernamecomm();
                    String ntccomm = newinfoList2.get(position).getNtcomm();
                    String ncellcomm = newinfoList2.get(position).getNcellcomm();
                    String wlinkcomm = newinfoList2.get(position).getWlinkcomm();
                    String blinkcomm = newinfoList2.get(position).getBlinkcomm();
                    String simtvcomm = newinfoList2.get(position).getSimtvcomm();
                    String dhomecomm = newinfoList2.get(position).getDhomecomm();
                    String utlcomm = newinfoList2.get(position).getUtlcomm();
                    String smartcomm = newinfoList2.get(position).getSmartcomm();
                    String subisucomm = newinfoList2.get(position).getSubisucomm();


                    usernamecommInput.setText(usernamecomm);
                    ntcommInput.setText(ntccomm);
                    ncellcommInput.setText(ncellcomm);
                    wlinkcommInput.setText(wlinkcomm);
                    blinkcommInput.setText(blinkcomm);
                    simtvcommInput.setText(simtvcomm);
                    dhomecommInput.setText(dhomecomm);
                    utlcommInput.setText(utlcomm);
                    smartcommInput.setText(smartcomm);
                    subisucommInput.setText(subisucomm);

                    // Kept in editDialog so EditCommInfo can close it on success; a later tap
                    // replaces the reference.
                    editDialog = alertDialogBuilder.create();
                    editDialog.show();

                }
            });

            return v;

        }


    }

    /**
     * Caches a row's TextViews in the view tag so that recycled rows skip the lookups; getView
     * fills only the ten commission fields.
     */
    private class ViewHolder {
        public TextView usernamecomm, ntcomm, ncellcomm, wlinkcomm, blinkcomm, simtvcomm, dhomecomm, utlcomm, smartcomm, subisucomm, amount, date, sender, status, trans_id;
    }

}
