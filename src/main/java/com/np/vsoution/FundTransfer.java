/*
 * A fragment lets a logged-in user send money to another user from the fetched client list, then
 * refreshes the balance and returns to a dashboard. Each server call first runs a network check
 * task, and only a positive check starts the request task. The transfer chain is
 * CheckConnectivityTransfer, then Transfer, then the success dialog, then GetBalance and
 * navigation. Loading the list is CheckConnectivity then GetClientInfo, and they share one
 * progress dialog. Every request sends a session id made of the device id, an underscore and the
 * current millisecond time, and the id is rebuilt before each transfer or refresh.
 */
package com.np.vsoution;

import android.Manifest;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
 * Credentials come from default shared preferences, and all server replies are handled through the
 * fields below rather than through task results.
 */
public class FundTransfer extends Fragment {

    /**
     * Request code passed with the READ_PHONE_STATE request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * amount, recipient and commission are copied here only when the transfer is confirmed, so
     * edits made later to the fields do not change a request already in flight.
     */
    String sessionId, username, password, amount, balance, recipient, commission;
    TextView titleView, remarksView, senderName;
    Button yesButton, noButton, transferButton, refreshButton;
    /**
     * imei is the device id, or Build.SERIAL when it could not be read, and forms the first part
     * of sessionId.
     */
    String imei, timestamp, errorMessage;
    long timeMillis;
    EditText recipientField, amountField;
    ArrayList<String> items = new ArrayList<>();
    /**
     * Set to 1 by either connectivity task once a check succeeds, and never reset to 0.
     */
    int connected = 0;
    JSONParser jsonParser = new JSONParser();
    /**
     * Endpoints for the transfer POST, the balance GET and the client list GET, all sent through
     * jsonParser.
     */
    private static final String url_Transfer = "https://payments.example/vs/index.php/fund_transfer_a";
    private static final String url_getBalance = "https://payments.example/vs/index.php/user_balance";
    private static final String url_getClientInfo = "https://payments.example/vs/index.php/distribution_channel";
    /**
     * Static, so the list outlives this fragment instance; it is cleared before every reload and
     * filled by GetClientInfo, and the picker adapter reads it directly.
     */
    private static List<ClientInfoModel> infoList4 = new ArrayList<>();
    ListAdapter adapter;
    /**
     * One field is shared by the recipient picker and the confirmation dialog, and each listener
     * dismisses whichever dialog was assigned most recently.
     */
    AlertDialog dialog;
    /**
     * Created in CheckConnectivity.onPreExecute and dismissed either there on failure or by
     * GetClientInfo when it finishes.
     */
    ProgressDialog progressDialog;
    /**
     * transferSucceeded is written by the transfer request and read by onTransferDone; dataLoaded
     * is saved as the load_fundTransfer flag.
     */
    int dataLoaded = 0, transferSucceeded=0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ListView clientList;
    ImageView moveArrow;

    /**
     * Reads credentials, builds the first session id, wires the recipient picker, the transfer and
     * refresh buttons, and always starts a client list load before it returns the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.activity_fund_transfer, container, false);
        // Keeps the soft keyboard hidden when the screen opens, so it appears only after the user
        // taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        editor = prefs.edit();
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");


        // Fetching IMEI number to create session ID
        loadIMEI();
        // loadIMEI may only request permission and return at once, so imei can still be null here;
        // the serial number then stands in so that the session id is never built with "null".
        if (imei == null)
            imei = Build.SERIAL;
        updateTimestamp();
        // For example, a device id D and time T give "D_T", so each rebuild produces a different
        // id.
        sessionId = imei + "_" + timestamp;
        recipientField = (EditText) v.findViewById(R.id.to);
        // Tapping the recipient field opens a dialog listing the loaded clients instead of using
        // typed input.
        recipientField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.all_client, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(layout);
                clientList = (ListView) layout.findViewById(R.id.listview);
                // A new adapter is built on each tap from the shared static list, so it shows
                // whatever the last load put there, including nothing if that load found no
                // clients or failed.
                adapter = new ListAdapter(getActivity(), infoList4);
                clientList.setAdapter(adapter);
                // Picking a row copies that client's username into the recipient field and closes
                // the picker.
                clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String name = infoList4.get(position).getUsername();
                        recipientField.setText(name);
                        dialog.dismiss();
                    }
                });
                // The dialog is assigned before the user can tap a row, so the item listener
                // dismisses this picker.
                dialog = builder.create();
                dialog.show();

            }
        });
        senderName = (TextView) v.findViewById(R.id.sender_name);
        senderName.setText(username);

        moveArrow = (ImageView) v.findViewById(R.id.move_arrow);

        amountField = (EditText) v.findViewById(R.id.amount);
        transferButton = (Button) v.findViewById(R.id.transfer);
        // A transfer needs the validation check to pass, then an amount that is a multiple of 500,
        // then a second confirmation in a dialog.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {

                    // For example, 1500 % 500 is 0, so it is accepted, while 1250 leaves 250 and
                    // shows the toast below instead of the dialog.
                    if (Double.parseDouble(amountField.getText().toString()) % 500 == 0) {

                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.transfer_conformation, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setView(layout);
                        // These locals only fill the confirmation text; the values actually sent
                        // are read again from the fields when Yes is pressed.
                        String amount = amountField.getText().toString();
                        String recipient = recipientField.getText().toString();
                        titleView = (TextView) layout.findViewById(R.id.title2);
                        titleView.setText("FUND TRANSFER");
                        remarksView = (TextView) layout.findViewById(R.id.remarks);
                        remarksView.setText("You are about to transfer Rs." + amount + " to " + recipient + ". Please confirm once again to carry this operation.");
                        yesButton = (Button) layout.findViewById(R.id.yes);
                        // On confirmation the arrow animation starts, the request values are
                        // captured, and the network check begins; the animation is cleared by
                        // onTransferDone or when no network is found.
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Animation myAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move);
                                moveArrow.startAnimation(myAnim);
                                // The qualified names are needed because the locals declared above
                                // hide the amount and recipient fields.
                                FundTransfer.this.amount = amountField.getText().toString();
                                // Commission is always sent as "0" from this screen.
                                commission="0";
                                FundTransfer.this.recipient = recipientField.getText().toString();

                                // A fresh time gives this transfer its own session id, distinct
                                // from the one used to load the list.
                                updateTimestamp();
                                sessionId = imei + "_" + timestamp;
                                new CheckConnectivityTransfer().execute();
                            }
                        });
                        noButton = (Button) layout.findViewById(R.id.no);
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Stored in the shared field so that the Yes and No listeners dismiss this
                        // dialog.
                        dialog = builder.create();
                        dialog.show();
                    }
                    else {
                        Toast.makeText(getActivity(), "Amount you entered should be multiple of 500", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        refreshButton = (Button) v.findViewById(R.id.refresh);
        // Refresh rebuilds the session id and empties the shared list before reloading, so no
        // entries are duplicated.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTimestamp();
                sessionId = imei + "_" + timestamp;
                // Cleared on the main thread before the task starts, so the picker shows an empty
                // list until the new entries arrive.
                infoList4.clear();
                new CheckConnectivity().execute();
            }
        });
        // The stored flag does not change the outcome, because both branches clear the list and
        // start a fresh load.
        int status = prefs.getInt("load_fundTransfer",0);
        if(status==1){
            infoList4.clear();
            new CheckConnectivity().execute();
        }
        else {
            infoList4.clear();
            new CheckConnectivity().execute();
        }
        return v;
    }
    /**
     * Only the amount field is checked; the recipient may be empty at this stage.
     */
    private boolean checkValidation() {
        boolean ret=Validation.hasText(amountField);
        return ret;
    }

    /**
     * Shows the confirmed amount and recipient fields, and its only button starts GetBalance,
     * which ends by opening the dashboard.
     */
    private void success_msg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Success!!!");
        builder.setMessage("Rs."+ amount + " has been transferred to " + recipient +" successfully. Rs. "+ amount + " has been deducted from your account.");
        // The button is labelled Cancel, but pressing it still continues to the balance refresh
        // and navigation.
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetBalance().execute();
            }
        });
        builder.show();
    }

    /**
     * Shows the server's error message for a failed transfer; dismissing it leaves the user on
     * this screen.
     */
    private void error_msg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
     * Same as error_msg, but with a Message title and an OK button.
     */
    private void error_msg2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Message!!!");
        builder.setMessage(errorMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    /**
     * Reachability is tested by running one ping to the host given by JSONParser and treating exit
     * code 0 as online. The call blocks until ping exits, so it is only called from
     * doInBackground. An I/O failure or an interrupt returns false.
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
     * Writes both the numeric time and its string form; the callers then rebuild sessionId from
     * timestamp.
     */
    public void updateTimestamp(){
        timeMillis = Calendar.getInstance().getTimeInMillis();
        timestamp = Long.toString(timeMillis);
    }



    /**
     * Reads the device id at once if permission is already granted; otherwise it only asks for
     * permission, and imei stays unset until the result callback runs.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            doPermissionGrantedStuffs();
        }
    }






    /**
     * The rationale check has no effect here, because the request below runs in either case.
     */
    private void requestReadPhoneStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_PHONE_STATE)) {
            // No rationale is shown; the permission is requested either way.
        }
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
    }
    /**
     * Reads the device id only when the single requested permission comes back granted. A session
     * id built earlier keeps its fallback value until the next rebuild.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Received permission result for READ_PHONE_STATE permission.
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // READ_PHONE_STATE permission has been granted, read the device id.
                doPermissionGrantedStuffs();
            }
        }
    }
    /**
     * Stores the telephony device id into imei, the value used for later session ids.
     */
    public void doPermissionGrantedStuffs() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
    }
    /**
     * Sends the captured transfer values and sets transferSucceeded from the server's error_code,
     * which onTransferDone then reads.
     */
    class Transfer extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            return requestTransfer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onTransferDone(result);
        }

        /**
         * The request and its parsing run inside a runnable posted to the main thread, so the
         * background thread only queues it and returns null. Because it is queued before the task
         * posts its own result, it runs before onTransferDone.
         */
        protected String requestTransfer(String... params) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Reset first so that a failed or unparsable reply never reuses an earlier
                    // success.
                    transferSucceeded=0;
                    try {
                        List<NameValuePair> params1 = new ArrayList<>();
                        params1.add(new BasicNameValuePair("username", username));
                        params1.add(new BasicNameValuePair("password", password));
                        params1.add(new BasicNameValuePair("to", recipient));
                        params1.add(new BasicNameValuePair("amount", amount));
                        params1.add(new BasicNameValuePair("commission", commission));
                        params1.add(new BasicNameValuePair("session_id", sessionId));
                        // The payload carries the stored login, the recipient, the amount, the
                        // commission and the session id; the reply must hold a "response" object
                        // with error_code.
                        JSONObject json = jsonParser.makeHttpRequest(url_Transfer, "POST", params1);
                        JSONObject jObj = json.getJSONObject("response");
                        String error_code = jObj.getString("error_code");
                        // Only "400" counts as success, and it shows no dialog here; the success
                        // dialog comes from onTransferDone.
                        if (error_code.equals("400")) {
                            errorMessage = jObj.getString("error_message");
                            transferSucceeded=1;


                        } else if (error_code.equals("1000")) {
                            // Codes "1000" to "1021" each show the server's error_message through
                            // error_msg. Any other code shows nothing and leaves transferSucceeded
                            // at 0.
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1001")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1002")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1003")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1004")) {
                            errorMessage = jObj.getString("error_message");
                           error_msg();

                        } else if (error_code.equals("1005")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1006")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1007")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1008")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1009")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1010")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1011")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1012")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1013")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1014")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1015")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1016")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1017")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1018")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1019")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1020")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        } else if (error_code.equals("1021")) {
                            errorMessage = jObj.getString("error_message");
                            error_msg();

                        }

                    } catch (JSONException e) {
                        // A missing key or a badly formed reply is only logged, so the user sees
                        // no dialog apart from the reset animation and the cleared amount.
                        e.printStackTrace();
                    }
                }
            });
            // The return value is unused; the outcome is carried by transferSucceeded and
            // errorMessage.
            return null;
        }
        /**
         * Runs after the posted request has finished, so the animation stops and the amount is
         * cleared whatever the result, and only a success opens the success dialog.
         */
        protected void onTransferDone(String result) {
            moveArrow.clearAnimation();
            amountField.setText("");
            if(transferSucceeded==1) {
                success_msg();
            }

        }
    }
    /**
     * Checks connectivity before a transfer, then starts Transfer on success or shows a
     * no-connection dialog.
     */
    class CheckConnectivityTransfer extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            return checkNetwork(strings);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onNetworkChecked(result);
        }

        /**
         * Looks at every network the system reports, accepts only WIFI or MOBILE types that are
         * connected, and confirms each with a ping. The first one that passes returns true, so
         * later networks are not pinged.
         */
        protected Boolean checkNetwork(String... strings) {

            boolean network = false;
            ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = manager.getAllNetworkInfo();
            // Type names are compared without regard to case, and networks of any other type are
            // skipped.
            for (NetworkInfo network1 : info) {

                //Check for WIFI
                if (network1.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (network1 != null && network1.isConnected() && isOnline()) {
                        network = new Boolean(true);
                        return network;

                    }
                }

                //Check for MOBILE
                else if (network1.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (network1 != null && network1.isConnected() && isOnline()) {
                        network = new Boolean(true);
                        return network;

                    }
                }
            }
            return network;
        }
        /**
         * Runs on the main thread with the check result; a true result starts the actual transfer
         * request.
         */
        protected void onNetworkChecked(Boolean s) {
            super.onPostExecute(s);
            // Relies on unboxing, so the Boolean returned by checkNetwork must be non-null, which
            // it always is.
            if(s==true){
                connected = 1;
                if(connected==1){
                    new Transfer().execute();
                }
            }
            else
            {
                // Stops the arrow that was started on confirmation, because no transfer will run
                // to clear it.
                moveArrow.clearAnimation();
                connectivityMessage2();
            }

        }
        /**
         * No-connection dialog whose button only closes it; the amount field keeps its value so
         * the user can retry.
         */
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
    /**
     * Requests the client list for the current user and appends each entry to the shared static
     * list.
     */
    class GetClientInfo extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return fetchClientInfo(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            onClientInfoFetched(result);
        }

        /**
         * As with the transfer, the request runs in a runnable posted to the main thread, and the
         * task's result is always null.
         */
        protected String fetchClientInfo(String... strings) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        List<NameValuePair> params1 = new ArrayList<>();
                        params1.add(new BasicNameValuePair("username", username));
                        params1.add(new BasicNameValuePair("session_id", sessionId));
                        // The reply's "response" must be an array of client objects, each holding
                        // all eight keys read below.
                        JSONObject json = jsonParser.makeHttpRequest(url_getClientInfo, "GET", params1);
                        Log.d("Single Record Details", json.toString());
                        JSONArray array = json.getJSONArray("response");
                        // A missing key throws partway through, and clients added before that
                        // point stay in the list.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String company =jsonObject.getString("company");
                            String username = jsonObject.getString("username");
                            String address =jsonObject.getString("address");
                            String mobile =jsonObject.getString("mobile");
                            String phone =jsonObject.getString("phone");
                            String fullname = jsonObject.getString("fname");
                            String userType =jsonObject.getString("usertype");
                            String status =jsonObject.getString("status");
                            // The local username declared above hides the field, so this is the
                            // client's name, not the logged-in user's.
                            ClientInfoModel clientInfoModel = new ClientInfoModel(fullname,company,username,address,mobile,phone,userType,status);
                            infoList4.add(clientInfoModel);
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged; onClientInfoFetched still runs and still
                        // marks the data as loaded.
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
        /**
         * Always records load_fundTransfer as 1 and closes the progress dialog that
         * CheckConnectivity opened.
         */
        protected void onClientInfoFetched(String result){

            dataLoaded=1;
            editor = prefs.edit();
            editor.putInt("load_fundTransfer", dataLoaded);
            editor.apply();
            // Depends on CheckConnectivity having created progressDialog in onPreExecute earlier
            // in this same chain.
            progressDialog.dismiss();

        }
    }
    /**
     * Shows a blocking progress dialog, checks connectivity, then starts GetClientInfo or reports
     * that there is no connection.
     */
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Data.....");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it; only success or failure of the chain
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return checkNetwork(strings);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onNetworkChecked(result);
        }

        /**
         * Same rule as the transfer check: the first connected WIFI or MOBILE network that also
         * answers the ping makes this true.
         */
        protected Boolean checkNetwork(String... strings) {
            boolean network = false;
            ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = manager.getAllNetworkInfo();
            for (NetworkInfo network1 : info) {

                //Check for WIFI
                if (network1.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (network1 != null && network1.isConnected() && isOnline()) {
                        network = new Boolean(true);
                        return network;

                    }
                }

                //Check for MOBILE
                else if (network1.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (network1 != null && network1.isConnected() && isOnline()) {
                        network = new Boolean(true);
                        return network;

                    }
                }
            }
            return network;
        }
        /**
         * On success the progress dialog stays open while GetClientInfo runs.
         */
        protected void onNetworkChecked(Boolean s) {
            super.onPostExecute(s);
            if(s==true){
                connected = 1;
                if(connected==1){
                    new GetClientInfo().execute();
                }
            }
            else
            {
                // The dialog must be closed here because GetClientInfo, which normally closes it,
                // will not run.
                progressDialog.dismiss();
                connectivityMessage2();
            }

        }
        /**
         * Reports the failed check; the list stays empty until Refresh is pressed.
         */
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
    /**
     * Started from the success dialog; it reads the updated balance and then leaves this screen
     * for the dashboard.
     */
    class GetBalance extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return fetchBalance(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            onBalanceFetched(result);
        }

        /**
         * The request and its parsing are posted to the main thread and run before
         * onBalanceFetched.
         */
        protected String fetchBalance(String... strings) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        List<NameValuePair> params1 = new ArrayList<>();
                        params1.add(new BasicNameValuePair("username", username));
                        params1.add(new BasicNameValuePair("session_id", sessionId));
                        JSONObject json = jsonParser.makeHttpRequest(url_getBalance, "GET", params1);
                        Log.d("Single Record Details", json.toString());
                        JSONArray array = json.getJSONArray("response");
                        // Only the first element of the response array is read for the balance.
                        JSONObject jsonObject = array.getJSONObject(0);
                        balance = jsonObject.getString("balance");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
        /**
         * Saves the balance and opens the dashboard activity that MyBaseActivity.dashboardOf
         * returns for the saved user type.
         */
        protected void onBalanceFetched(String result){

            // If parsing failed, balance is still null, and passing null to putString removes the
            // stored key.
            editor.putString("balance", balance);
            editor.apply();
            String userType = prefs.getString("usertype", "");
            // With no saved user type, the empty string is passed to dashboardOf.
            Intent intent = new Intent(getActivity(), MyBaseActivity.dashboardOf(userType));

            startActivity(intent);
        }
    }
    /**
     * Caches the username view of a row, so recycled rows skip findViewById.
     */
    private class ViewHolder {


        public TextView username;
    }
    /**
     * Picker adapter that shows each client's username. Counts, items and rows are read from the
     * list passed in, here the shared static list.
     */
    private class ListAdapter extends BaseAdapter {
        ViewHolder holder;
        private List<ClientInfoModel> newinfoList4 = null;

        private ArrayList<ClientInfoModel> infoList4;
        LayoutInflater inflater;
        Context context;

        /**
         * Keeps the given list as a reference and also copies its current contents into the
         * private list.
         */
        public ListAdapter(Context context ,
                           List<ClientInfoModel> newinfoList4) {
            this.context = context;
            this.newinfoList4 = newinfoList4;
            inflater = LayoutInflater.from(this.context);
            this.infoList4 = new ArrayList<>();
            this.infoList4.addAll(newinfoList4);
        }
        @Override
        public int getCount() {
            // Reads the live list, so the count follows any later clear or reload of the shared
            // list.
            return newinfoList4.size();

        }

        @Override
        public Object getItem(int position) {
            return newinfoList4.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row the first time and reuses the tagged holder for recycled views, setting
         * the trimmed username each time.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view already carries the ViewHolder set as its tag when it was first
            // inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.single_client, null);
                holder = new ViewHolder();
                holder.username = (TextView) convertView.findViewById(R.id.username);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The username is trimmed for display only; the picker's click handler copies the
            // untrimmed value into the recipient field.
            holder.username.setText(newinfoList4.get(position).getUsername().trim());
            return convertView;
        }
    }
}
