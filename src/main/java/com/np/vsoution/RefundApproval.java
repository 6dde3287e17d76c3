/*
 * Shows the refund requests received by the signed-in user in a list and lets the user approve or
 * deny each one, then reloads the balance and opens the home screen for the user's type. Loading,
 * approving and denying each follow the same chain. A connectivity task opens the progress dialog
 * and checks for a reachable Wi-Fi or mobile network, then starts the request task, whose
 * completion dismisses that dialog and shows the outcome. Row buttons copy the row's transaction
 * id, sender and amount into fragment fields that the approve and deny requests and the result
 * dialogs later read, so a row must be clicked before either request runs. The session id,
 * progress dialog, confirmation dialog and result flags are likewise fields shared by the nested
 * task and adapter classes.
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
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class RefundApproval extends Fragment {
    /**
     * One parser instance is shared by the load, approve, deny and balance requests.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Request code sent with the phone-state permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * transId, amount and sender hold the row last chosen in the list, and the approve and deny
     * requests and the success message read them from here. errorMessage carries the server's text
     * from a request to error_msg. sessionId is built in onCreateView from deviceId, an underscore
     * and timestamp.
     */
    String username, deviceId, sessionId, timestamp, balance, errorMessage, transId, amount, sender;
    SharedPreferences prefs;
    /**
     * Endpoints for approving a request, denying it, listing received requests and reading the
     * balance; each is called with GET and query parameters through jsonParser.
     */
    private static final String url_transferConfirm = "https://api.example/app/index.php/response_fund_request_a";
    private static final String url_transferDeny = "https://api.example/app/index.php/Response_fund_request_deny";
    private static final String url_getREquestReceived = "https://api.example/app/index.php/fund_request_received_log";
    private static final String url_getBalance = "https://api.example/app/index.php/user_balance";
    long timeMillis;
    /**
     * Created lazily: onRequestsLoaded creates it, and saveBalanceAndNavigate creates it only if
     * it is still null.
     */
    SharedPreferences.Editor editor;
    Runnable refreshTask;
    Button refreshButton;
    ListView listView;
    TextView messageView;
    /**
     * The confirmation dialog currently open, kept in a field so the yes and no listeners, which
     * are built before the dialog exists, can dismiss it.
     */
    AlertDialog dialog;
    ListAdapter adapter;
    /**
     * Backing list for the adapter; loads append to it, so every reload clears it first to avoid
     * duplicate rows.
     */
    ArrayList<RefundApprovalModel> requestList = new ArrayList<>();
    /**
     * Opened by each connectivity task and dismissed by whichever task ends the chain, or by the
     * connectivity task itself when no network is found.
     */
    ProgressDialog progressDialog;
    /**
     * loadedFlag becomes 1 after the first finished load and lasts as long as the fragment
     * instance, which lets onCreateView skip the reload. transferSuccess and denySuccess are reset
     * to 0 at the start of each request and set to 1 only on code "400".
     */
    int connectedFlag = 0, loadedFlag = 0, transferSuccess = 0, denySuccess = 0;
    String userType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_refund_approval, container, false);

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Username and user type come from the default shared preferences; missing values become
        // empty strings, so an empty user type later routes to the retailer screen.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        username = prefs.getString("username", "");
        userType=prefs.getString("usertype","");
        // loadIMEI sets deviceId only when the phone-state permission is already granted;
        // otherwise it only asks for it, so deviceId is still null here and the hardware serial is
        // used instead.
        loadIMEI();
        if (deviceId == null) {
            deviceId = Build.SERIAL;
        }

        updateTimestamp();
        // Joins deviceId and the current time in milliseconds with an underscore, e.g. deviceId
        // "abc" and timestamp "123456" give "abc_123456". The value stays fixed until the refresh
        // button rebuilds it, even if the permission is granted later.
        sessionId = deviceId+"_"+timestamp;
        messageView = (TextView) rootview.findViewById(R.id.message);
        listView = (ListView) rootview.findViewById(R.id.listview);
        // Clears the rows, starts a reload and redraws the list. Because the reload is
        // asynchronous, the redraw first shows an empty list, and the new rows appear when
        // onRequestsLoaded binds a fresh adapter.
        refreshTask = new Runnable() {
            @Override
            public void run() {

                requestList.clear();
                new CheckConnectivity().execute();
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();

            }
        };
        refreshButton = (Button) rootview.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh takes a new timestamp, and so a new session id, before reloading;
                // clearing first keeps appended rows from doubling.
                updateTimestamp();
                sessionId = deviceId+"_"+timestamp;
                requestList.clear();
                new CheckConnectivity().execute();
            }
        });



        // When the same fragment instance recreates its view after a finished load, the rows
        // already in requestList are shown without a new request; otherwise a load starts.
        if (loadedFlag == 1) {
            adapter = new ListAdapter(getActivity(), requestList);
            listView.setAdapter(adapter);
        } else {
            requestList.clear();
            new CheckConnectivity().execute();
        }
        // Runs in both branches, so the list has an adapter at once; on a fresh load this adapter
        // shows nothing until onRequestsLoaded replaces it.
        adapter = new ListAdapter(getActivity(), requestList);
        listView.setAdapter(adapter);
        return rootview;
    }

    /**
     * First step of the load chain: shows the loading dialog, checks the network off the main
     * thread, then either starts GetClientInfo or reports that there is no connection.
     */
    class CheckConnectivity extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... strings) {
            return hasNetwork(strings);
        }

        @Override
        protected void onPostExecute(Object o) {
            onConnectivityChecked((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Data.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Walks every network the system reports and returns true at the first Wi-Fi or mobile
         * network that is connected and answers a ping. Other types are skipped, and false is
         * returned when none qualifies. Each candidate costs a blocking ping.
         */
        protected Boolean hasNetwork(String... strings) {
            boolean status = false;
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected() && isOnline()) {
                        status = true;
                        return new Boolean(status);
                    }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected() && isOnline()) {
                        status = true;
                        return new Boolean(status);

                    }
            }
            return status;
        }

        /**
         * On success the progress dialog stays open until GetClientInfo's completion dismisses it;
         * on failure it is dismissed here before the error dialog appears.
         */
        protected void onConnectivityChecked(Boolean result) {
            super.onPostExecute(result);
            if (result) {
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
         * The single button only closes the dialog; nothing is retried.
         */
        private void connectivityMessage2() {
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setTitle("Error!!!");
            ad.setMessage("No Internet Connection!!");
            ad.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            ad.show();
        }
    }


    /**
     * Second step of the load chain: fetches the requests received by username and adds one model
     * per entry to requestList.
     */
    class GetClientInfo extends AsyncTask<String, Object, Object> {
        @Override
        protected Object doInBackground(String... strings) {
            return requestRequests(strings);
        }

        @Override
        protected void onPostExecute(Object o) {
            onRequestsLoaded((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The request and parsing are posted to the UI thread with runOnUiThread and the method
         * returns null at once, so onRequestsLoaded receives null and works only from the list and
         * fields this Runnable fills.
         */
        protected String requestRequests(String... strings) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<>();

                        params.add(new BasicNameValuePair("username", username));


                        JSONObject json = jsonParser.makeHttpRequest(url_getREquestReceived,
                                "GET", params);

                        Log.d("Single Record Details", json.toString());
                        String datastring = json.toString();
                        // The reply's text picks the branch. With no "[", "response" is read as an
                        // object holding error_code and error_message, and only code "1001" puts
                        // the message on messageView; any other code shows nothing. With a "[",
                        // the "response" array is read as rows.
                        if (!datastring.contains("[")) {
                            JSONObject response = json.getJSONObject("response");
                            String errorCode = response.getString("error_code");
                            if (errorCode.equals("1001")) {
                                errorMessage = response.getString("error_message");
                                messageView.setText(errorMessage);
                            }
                        } else {
                            JSONArray response = json.getJSONArray("response");
                            // Each element must hold id, request_sender, amount, datetime and
                            // status. A missing key throws JSONException, which ends the loop but
                            // keeps the rows already added.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                String trans_id=obj.getString("id");
                                String request_sender=obj.getString("request_sender");
                                String amount=obj.getString("amount");
                                String datetime = obj.getString("datetime");
                                String status = obj.getString("status");
                                RefundApprovalModel info = new RefundApprovalModel(trans_id, request_sender, amount, datetime, status);
                                requestList.add(info);
                            }
                        }


                    } catch (JSONException e) {
                        // Parse failures are only logged; the list keeps whatever rows were added,
                        // and the user sees no message.
                        e.printStackTrace();
                    }

                }
            });
            return null;
        }

        /**
         * Rebinds the list to requestList, records the load in preferences under
         * "load_refundApproval" and closes the dialog opened by CheckConnectivity.
         */
        protected void onRequestsLoaded(String result) {
            adapter = new ListAdapter(getActivity(), requestList);
            listView.setAdapter(adapter);
            loadedFlag = 1;
            editor = prefs.edit();
            editor.putInt("load_refundApproval", loadedFlag);
            editor.apply();
            progressDialog.dismiss();
        }
    }

    /**
     * Same connectivity step as CheckConnectivity, with transfer text in the dialog, but it leads
     * to TransferConfirm instead of a load.
     */
    class CheckConnectivityTransferConfirm extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... strings) {
            return hasNetwork(strings);
        }

        @Override
        protected void onPostExecute(Object o) {
            onConnectivityChecked((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Transferring fund.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Same rule as the load check: the first connected Wi-Fi or mobile network with a
         * successful ping counts, and false is returned otherwise.
         */
        protected Boolean hasNetwork(String... strings) {
            boolean status = false;
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected() && isOnline()) {
                        status = true;
                        return new Boolean(status);
                    }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected() && isOnline()) {
                        status = true;
                        return new Boolean(status);

                    }
            }
            return status;
        }

        /**
         * On success the "Transferring fund" dialog stays open until refreshAfterTransfer
         * dismisses it.
         */
        protected void onConnectivityChecked(Boolean result) {
            super.onPostExecute(result);
            if (result) {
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
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setTitle("Error!!!");
            ad.setMessage("No Internet Connection!!");
            ad.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            ad.show();
        }
    }

    /**
     * Sends the approval for the last chosen row: trans_id, username, the request sender as "to",
     * and amount, all read from fields set by the approve button.
     */
    class TransferConfirm extends AsyncTask<String, Object, Object> {
        @Override
        protected Object doInBackground(String... strings) {
            return requestTransfer(strings);
        }

        @Override
        protected void onPostExecute(Object o) {
            refreshAfterTransfer((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestTransfer(String... strings) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that a success from an earlier approval cannot bring up the
                    // success dialog for this one.
                    transferSuccess = 0;
                    try {
                        List<NameValuePair> params = new ArrayList<>();

                        params.add(new BasicNameValuePair("trans_id", transId));
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("to", sender));
                        params.add(new BasicNameValuePair("amount", amount));


                        JSONObject json = jsonParser.makeHttpRequest(url_transferConfirm,
                                "GET", params);

                        Log.d("Single Record Details", json.toString());
                        JSONObject response = json.getJSONObject("response");
                        String errorCode = response.getString("error_code");
                        // "400" is the only code treated as success; it only sets the flag, and
                        // the dialog appears later in refreshAfterTransfer. Codes "1000" through
                        // "1015" each show the server's error_message in an error dialog, and any
                        // other code shows nothing.
                        if (errorCode.equals("400")) {
                            errorMessage = response.getString("error_message");
                            transferSuccess = 1;

                        } else if (errorCode.equals("1000")) {
                            errorMessage = response.getString("error_message");
                            error_msg();

                        } else if (errorCode.equals("1001")) {


                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1002")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1003")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1004")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1005")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1006")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1007")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1008")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1009")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1010")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1011")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1012")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1013")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1014")) {
                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1015")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }


                    } catch (JSONException e) {
                        // A reply lacking "response", error_code or error_message is logged and
                        // leaves transferSuccess at 0, so no dialog of any kind appears.
                        e.printStackTrace();
                    }

                }
            });
            return null;
        }

        /**
         * Rebinds the list to the same requestList without reloading, so the approved row keeps
         * its old status until a refresh.
         */
        protected void refreshAfterTransfer(String result) {
            adapter = new ListAdapter(getActivity(), requestList);
            listView.setAdapter(adapter);
            if (transferSuccess == 1) {
                success_msg();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * The message is built from the amount and sender fields of the approved row. Its button
     * starts GetBalance, which saves the balance and leaves this screen.
     */
    private void success_msg() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("Success!!!");
        ad.setMessage("Rs."+amount + " has been refunded to " + sender+" successfully. Rs. "+amount+" has been deducted from your account.");
        ad.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetBalance().execute();
            }
        });
        ad.show();
    }

    /**
     * Runs one ping to the host from JSONParser.pingHost() and waits for it; exit code 0 means
     * reachable. Failing to start the process, or an interrupt while waiting, gives false. In this
     * class it is called only from the hasNetwork methods, which run inside doInBackground.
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
     * Sends the denial for the chosen row with sessionId, the request sender and the transaction
     * id as "id"; unlike approval, it sends neither username nor amount.
     */
    class TransferDeny extends AsyncTask<String, Object, Object> {
        @Override
        protected Object doInBackground(String... strings) {
            return requestDeny(strings);
        }

        @Override
        protected void onPostExecute(Object o) {
            refreshAfterDeny((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestDeny(String... strings) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that an earlier denial's success cannot show the
                    // confirmation for this one.
                    denySuccess = 0;
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("request_sender", sender));
                        params.add(new BasicNameValuePair("id", transId));

                        JSONObject json = jsonParser.makeHttpRequest(url_transferDeny,
                                "GET", params);

                        Log.d("Single Record Details", json.toString());
                        JSONObject response = json.getJSONObject("response");
                        String errorCode = response.getString("error_code");
                        // As with approval, "400" marks success, but here only "1000", "1001" and
                        // "1002" show an error dialog; any other code shows nothing.
                        if (errorCode.equals("400")) {
                            errorMessage = response.getString("error_message");
                            denySuccess = 1;

                        } else if (errorCode.equals("1000")) {
                            errorMessage = response.getString("error_message");
                            error_msg();

                        } else if (errorCode.equals("1001")) {


                            errorMessage = response.getString("error_message");
                            error_msg();


                        } else if (errorCode.equals("1002")) {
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
         * On success error_msg3 confirms the denial; as on the approval path, the list keeps its
         * old rows until a refresh.
         */
        protected void refreshAfterDeny(String result) {
            adapter = new ListAdapter(getActivity(), requestList);
            listView.setAdapter(adapter);

            if (denySuccess == 1) {
                error_msg3();
            }
            progressDialog.dismiss();

        }
    }

    /**
     * Same connectivity step, ending in TransferDeny; it shows the same "Transferring fund"
     * progress text as approval.
     */
    class CheckConnectivityTransferDeny extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... strings) {
            return hasNetwork(strings);
        }

        @Override
        protected void onPostExecute(Object o) {
            onConnectivityChecked((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Transferring fund.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean hasNetwork(String... strings) {
            boolean status = false;
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected() && isOnline()) {
                        status = true;
                        return new Boolean(status);
                    }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected() && isOnline()) {
                        status = true;
                        return new Boolean(status);

                    }
            }
            return status;
        }

        /**
         * On success the progress dialog stays open until refreshAfterDeny dismisses it.
         */
        protected void onConnectivityChecked(Boolean result) {
            super.onPostExecute(result);
            if (result) {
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
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setTitle("Error!!!");
            ad.setMessage("No Internet Connection!!");
            ad.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            ad.show();
        }
    }

    /**
     * Information dialog after a successful denial; its Ok button starts GetBalance, which leads
     * to the home screen.
     */
    private void error_msg3() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("Message!!!");
        ad.setMessage("You have denied the refund request");
        ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetBalance().execute();
            }
        });
        ad.show();
    }

    /**
     * Shows whatever errorMessage holds, so callers set it first; the button only closes the
     * dialog.
     */
    private void error_msg() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("Error!!!");
        ad.setMessage(errorMessage);
        ad.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ad.show();
    }

    /**
     * Stores the current time in milliseconds both as a number and as its decimal string, which
     * becomes the time half of sessionId.
     */
    public void updateTimestamp() {
        timeMillis = Calendar.getInstance().getTimeInMillis();
        timestamp = Long.toString(timeMillis);
    }

    /**
     * Binds request models to rows; each row shows the model's fields trimmed and carries approve
     * and deny buttons.
     */
    private class ListAdapter extends BaseAdapter {
        Context context;
        private List<RefundApprovalModel> newinfoList2 = null;
        private ArrayList<RefundApprovalModel> infoList2;
        LayoutInflater inflater;

        /**
         * newinfoList2 keeps the caller's list itself, so the count and the rows follow later
         * changes to requestList; infoList2 is a copy of the elements taken at construction.
         */
        public ListAdapter(Context context, List<RefundApprovalModel> infoList2) {
            this.context = context;
            this.newinfoList2 = infoList2;
            inflater = LayoutInflater.from(this.context);
            this.infoList2 = new ArrayList<RefundApprovalModel>();
            this.infoList2.addAll(infoList2);
        }

        @Override
        public int getCount() {
            return this.newinfoList2.size();
        }

        @Override
        public Object getItem(int i) {
            return this.newinfoList2.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated and its text views cached in a ViewHolder stored as the
            // tag; a recycled view reuses that tag instead of looking them up again.
            if (view == null) {
                view = inflater.inflate(R.layout.request_received_list, null);
                holder = new ViewHolder();
                holder.sender = (TextView) view.findViewById(R.id.sender);
                holder.trans_id = (TextView) view.findViewById(R.id.trans_id);
                holder.amount = (TextView) view.findViewById(R.id.amount);
                holder.date = (TextView) view.findViewById(R.id.date);
                holder.status = (TextView) view.findViewById(R.id.status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.sender.setText(newinfoList2.get(i).getRequest_sender().trim());
            holder.trans_id.setText(newinfoList2.get(i).getTrans_id().trim());
            holder.amount.setText(newinfoList2.get(i).getAmount().trim());
            holder.date.setText(newinfoList2.get(i).getDatetime().trim());
            holder.status.setText(newinfoList2.get(i).getStatus().trim());

            // Holder of this row, so the buttons read the row they belong to
            final ViewHolder rowHolder = holder;

            // Listeners are set on every call because a recycled view may now show a different
            // row.
            view.findViewById(R.id.approve).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    LayoutInflater layoutInflater =
                            (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.transfer_conformation, null);
                    AlertDialog.Builder ad = new AlertDialog.Builder(view.getContext());
                    ad.setView(popupView);
                    // The values come from the row's trimmed text views; these copies are what
                    // TransferConfirm and success_msg read later.
                    amount = rowHolder.amount.getText().toString();
                    transId = rowHolder.trans_id.getText().toString();
                    sender = rowHolder.sender.getText().toString();
                    final TextView titleText = (TextView) popupView.findViewById(R.id.title2);
                    final TextView remarksText = (TextView) popupView.findViewById(R.id.remarks);

                    // The yes and no listeners use the dialog field, which is assigned below
                    // before the user can click either button.
                    final Button yesButton = (Button) popupView.findViewById(R.id.yes);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Closes the confirmation, then starts the connectivity check that
                            // leads to TransferConfirm.
                            new CheckConnectivityTransferConfirm().execute();

                        }
                    });
                    final Button noButton = (Button) popupView.findViewById(R.id.no);
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    titleText.setText("Refund Request Approval");
                    remarksText.setText("You are about to refund Rs."+amount+" to "+sender+" with transaction ID "+transId+". Rs."+amount+" will be deducted from your account. Please confirm once again to carry this operation.");
                    // Kept in the shared field so the yes and no handlers above dismiss this
                    // dialog.
                    dialog = ad.create();
                    dialog.show();

                }
            });

            view.findViewById(R.id.deny).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {


                    LayoutInflater layoutInflater =
                            (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View popupView = layoutInflater.inflate(R.layout.transfer_conformation, null);
                    AlertDialog.Builder ad = new AlertDialog.Builder(view.getContext());
                    ad.setView(popupView);
                    // Deny copies only the transaction id and sender; amount keeps whatever an
                    // earlier approve click left, and the deny request does not send it.
                    transId = rowHolder.trans_id.getText().toString();
                    sender = rowHolder.sender.getText().toString();
                    final TextView titleText = (TextView) popupView.findViewById(R.id.title2);
                    final TextView remarksText = (TextView) popupView.findViewById(R.id.remarks);

                    final Button yesButton = (Button) popupView.findViewById(R.id.yes);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Closes the confirmation, then starts the connectivity check that
                            // leads to TransferDeny.
                            new CheckConnectivityTransferDeny().execute();

                        }
                    });
                    final Button noButton = (Button) popupView.findViewById(R.id.no);
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    titleText.setText("Refund Request Approval");
                    remarksText.setText("Are You sure You Want To Deny This Request?");
                    dialog = ad.create();
                    dialog.show();

                }
            });
            return view;
        }

        /**
         * One holder field shared by all rows; each getView call overwrites it, which is why the
         * click listeners capture rowHolder instead.
         */
        ViewHolder holder;

    }

    /**
     * Caches a row's text views so getView can fill recycled rows without searching the layout
     * again.
     */
    private class ViewHolder {
        public TextView sender;
        public TextView trans_id;
        public TextView amount;
        public TextView date;
        public TextView status;
    }

    /**
     * Fetches the current balance after an approval or denial, saves it and opens the home screen.
     */
    class GetBalance extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... strings) {
            return requestBalance(strings);
        }

        @Override
        protected void onPostExecute(Object o) {
            saveBalanceAndNavigate((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Follows the same runOnUiThread pattern as the other requests: the method returns null,
         * and the result travels in the balance field.
         */
        protected String requestBalance(String... strings) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("session_id", sessionId));

                        JSONObject json = jsonParser.makeHttpRequest(url_getBalance,
                                "GET", params);
                        Log.d("Single Record Details", json.toString());
                        // Takes "balance" from the first element of the "response" array; an empty
                        // array throws JSONException and leaves balance unchanged.
                        JSONArray response = json.getJSONArray("response");
                        JSONObject obj = response.getJSONObject(0);
                        balance = obj.getString("balance");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            return null;
        }

        /**
         * If parsing failed, balance still holds its previous value, or null if none was ever
         * read, and that value is what gets saved.
         */
        protected void saveBalanceAndNavigate(String result) {
            // editor is null when no load has finished in this fragment, since onRequestsLoaded is
            // the only other place that creates it.
            if (editor == null) {
                editor = prefs.edit();
            }
            editor.putString("balance", balance);
            editor.apply();
            // The destination depends on userType: "admin" opens Admin, "distributor" and
            // "subdistributor" both open Distributor, and any other value, including an empty one,
            // opens Retailer.
            if(userType.equals("admin")){
                Intent intent = new Intent(getActivity(), Admin.class);
                startActivity(intent);
            }
            else if(userType.equals("distributor")){
                Intent intent = new Intent(getActivity(), Distributor.class);
                startActivity(intent);
            }
            else if(userType.equals("subdistributor")){
                Intent intent = new Intent(getActivity(), Distributor.class);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(getActivity(), Retailer.class);

                startActivity(intent);
            }

        }
    }

    /**
     * Reads the device id at once if the phone-state permission is granted; otherwise it asks for
     * the permission and returns, leaving deviceId unchanged until onRequestPermissionsResult.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)

        {
            requestReadPhoneStatePermission();

        } else {
            // READ_PHONE_STATE permission has already been granted.
            doPermissionGrantedStuffs();
        }
    }

    /**
     * Both branches make the same request; no rationale is shown before asking.
     */
    private void requestReadPhoneStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_PHONE_STATE)) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Accepts only a single granted result for this request code; a denial leaves deviceId as
        // it was.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();
            }
        }
    }

    /**
     * Reads the device id from TelephonyManager; it is reached only after the permission is found
     * granted, either directly or in the permission result.
     */
    public void doPermissionGrantedStuffs() {

        TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId may return null; onCreateView, which calls loadIMEI right before, then falls
        // back to Build.SERIAL.
        deviceId = tManager.getDeviceId();
    }

}
