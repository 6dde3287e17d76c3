/*
 * Shows the fund requests this user has sent, fetched from a server endpoint and rendered through
 * a custom list adapter. On view creation it reads the stored username and builds a session id
 * from the device id, or the build serial when that is null, plus a millisecond timestamp. It then
 * runs CheckConnectivity, which pings a host and on success starts GetFundRequestSend. That task
 * parses the JSON reply into FundRequestSendModel entries in the shared fundRequestList, rebinds a
 * new ListAdapter and closes the progress dialog CheckConnectivity opened; the refresh button
 * renews the session id and repeats the chain.
 */
package com.np.vsoution;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class RefundRequestSent extends Fragment {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private ListView listView;
    Button refreshButton;
    /**
     * Shared list: GetFundRequestSend appends to it, each reload clears it first, and the adapter
     * reads this same list rather than a copy.
     */
    ArrayList<FundRequestSendModel> fundRequestList = new ArrayList<FundRequestSendModel>();
    ListAdapter adapter;
    /**
     * Opened in CheckConnectivity.onPreExecute and dismissed either there on the offline path or
     * in GetFundRequestSend.onPostExecute, so both tasks rely on this one field.
     */
    ProgressDialog progressDialog;


    int connectivityState = 0;
    /**
     * Becomes 1 after a load finishes; while this fragment instance lives, a recreated view reuses
     * the list already held instead of fetching again.
     */
    int loadedFlag = 0;

    String deviceId;

    /**
     * sessionId is deviceId and timestamp joined by an underscore, e.g. device "abc" at 1234567
     * millis gives "abc_1234567".
     */
    String username, sessionId, timestamp, errorMessage;
    long timeMillis;

    private static final String url_getFundRequestSend = "https://payments.example/vs/index.php/fund_request_send_log";
    TextView messageView;
    private static int hour;
    private static int minute;
    private static String _month;
    private static String _day;
    JSONParser jsonParser = new JSONParser();
    Runnable refreshRunnable;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fund_transaction_query_distributor, container,false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        //get Session Id

        username = prefs.getString("username","");
        // When permission is missing this only starts a request and the grant arrives later
        // through onRequestPermissionsResult, so deviceId can still be null on the next line.
        loadIMEI();
        if (deviceId==null){deviceId = Build.SERIAL;}
        updateTimestamp();
        // Built once here; a device id granted later only reaches the session id when the refresh
        // button rebuilds it.
        sessionId = deviceId+"_"+timestamp;
        messageView = (TextView) v.findViewById(R.id.message);
        listView = (ListView) v.findViewById(R.id.listview);

        // Clears the list, starts the connectivity and fetch chain, and tells the adapter and list
        // to redraw; unlike the refresh button it keeps the current sessionId.
        refreshRunnable = new Runnable() {
            public void run() {
                fundRequestList.clear();
                new CheckConnectivity().execute();
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();
            }
        };

        refreshButton = (Button) v.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // A new timestamp gives each manual refresh a fresh
                                                 // session id.
                                                 updateTimestamp();
                                                 sessionId = deviceId+"_"+timestamp;
                                                 fundRequestList.clear();
                                                 new CheckConnectivity().execute();
                                             }
                                         }
        );

        // A set flag means the list already holds data from an earlier load, so it is only bound
        // again; otherwise it is emptied and fetched.
        if (loadedFlag == 1) {

            adapter = new ListAdapter(getActivity(), fundRequestList);
            listView.setAdapter(adapter);
        } else {
            fundRequestList.clear();
            new CheckConnectivity().execute();
        }
        // The adapter wraps fundRequestList itself, so rows appear once GetFundRequestSend fills
        // it and rebinds.
        adapter = new ListAdapter(getActivity(), fundRequestList);
        listView.setAdapter(adapter);
        return v;
    }

    class CheckConnectivity extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Data.....");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the screen stays blocked until the fetch ends or the offline
            // alert appears.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * checks for a connected WIFI or MOBILE network that can reach the internet
         */
        @Override
        protected Boolean doInBackground(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo[] = connectivityManager.getAllNetworkInfo();
            // Returns true at the first WIFI or MOBILE entry that is connected and whose ping
            // succeeds; other network types are skipped, and each matching connected entry runs
            // its own ping.
            for (NetworkInfo info : netInfo) {
                if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (info != null && info.isConnected() && isOnline()) {

                        return new Boolean(true);
                    }
                }
                if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (info != null && info.isConnected() && isOnline()) {

                        return new Boolean(true);
                    }
                }
            }
            // Reached when no network entry qualifies, including when the array is empty.
            return false;
        }

        /**
         * Loads the data when online, otherwise dismisses the progress dialog and shows an error
         **/
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the dialog stays open; GetFundRequestSend closes it when done.
            if (result) {

                connectivityState = 1;
                if (connectivityState == 1) {
                    new GetFundRequestSend().execute();
                }

            } else {
                // On the offline path no fetch runs, so the dialog must be closed here.
                progressDialog.dismiss();
                connectivityMessage2();
            }

        }

        /**
         * Alert whose single button only closes it; nothing is retried.
         */
        private void connectivityMessage2() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Error!!!");
                builder.setMessage("No Internet Connection!!");
                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                return;
        }
    }
    /**
     * Runs one ping to the host from JSONParser.pingHost() and blocks in waitFor until it exits,
     * so it belongs on a background thread as in doInBackground; exit value 0 means a reply came
     * back, and an IOException or interruption yields false.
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


    class GetFundRequestSend extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * getting details from url
         */
        @Override
        protected String doInBackground(String... args) {

                // The request, parsing and list updates run inside a Runnable posted to the UI
                // thread; doInBackground returns null right after posting it.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            //adding each parameter
                            params.add(new BasicNameValuePair("username", username));
                            // Username and session id go out as GET parameters to the fixed
                            // endpoint.
                            params.add(new BasicNameValuePair("session_id", sessionId));
                            //making http request
                            JSONObject json = jsonParser.makeHttpRequest(url_getFundRequestSend, "GET", params);

                            Log.d("Single Record Details", json.toString());

                            // The reply shape is chosen by whether its JSON text contains "[":
                            // without one, "response" is an object carrying an error code; with
                            // one, it is an array of records. Only code "1001" shows error_message
                            // in messageView, other codes show nothing.
                            if (!json.toString().contains("[")) {
                                JSONObject json_response = json.getJSONObject("response");
                                String error_code = json_response.getString("error_code");
                                if (error_code.equals("1001")){
                                    errorMessage = json_response.getString("error_message");
                                    messageView.setText(errorMessage);
                                }
                            } else {
                                JSONArray json_responseArray = json.getJSONArray("response");
                                // Each element needs all six keys; getString throws JSONException
                                // on a missing one, which ends the loop while keeping the rows
                                // already added.
                                for (int i = 0; i < json_responseArray.length(); i++) {
                                    JSONObject json_response = json_responseArray.getJSONObject(i);

                                    String id = json_response.getString("id");
                                    String request_sender = json_response.getString("request_sender");
                                    String request_receiver = json_response.getString("request_receiver");
                                    String amount = json_response.getString("amount");
                                    String datetime = json_response.getString("datetime");
                                    String status = json_response.getString("status");


                                    FundRequestSendModel request = new FundRequestSendModel(id, request_sender, request_receiver, amount, datetime, status);
                                    fundRequestList.add(request);

                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the list keeps whatever was added
                            // before it.
                            e.printStackTrace();
                        }

                    }
                });

            return null;
        }


        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {

            // A fresh adapter over the same list makes the view show the newly parsed rows.
            adapter = new ListAdapter(getActivity(), fundRequestList);
            listView.setAdapter(adapter);
            loadedFlag = 1;
            editor = prefs.edit();
            // Saves the flag under "load_fundTransactionQuery"; the skip-reload check in
            // onCreateView reads the field, not this preference.
            editor.putInt("load_fundTransactionQuery", loadedFlag);
            editor.apply();
            // Closes the dialog opened by CheckConnectivity, ending the load chain.
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the current time in milliseconds both as a number and as the string used in the
     * session id.
     */
    public void updateTimestamp() {

        //get total time-Millis
        Calendar calendar = Calendar.getInstance();
        timeMillis = calendar.getTimeInMillis();
        timestamp = Long.toString(timeMillis);

    }

    /**
     * Reads the device id at once when READ_PHONE_STATE is granted, otherwise asks for it and
     * leaves deviceId unchanged for now.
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

    private void requestReadPhoneStatePermission() {
        // Both branches issue the same permission request with the same code; no separate
        // rationale is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        }
    }

    /**
     * Only this request code with exactly one granted result fills deviceId; a denial or empty
     * result leaves it as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // READ_PHONE_STATE permission has been granted, read the device id
                doPermissionGrantedStuffs();
            }
        }

    }

    /**
     * Reads the device id from TelephonyManager, which needs the READ_PHONE_STATE permission
     * checked or granted above.
     */
    public void doPermissionGrantedStuffs() {
        //Have an  object of TelephonyManager
        TelephonyManager tm =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        //Get IMEI Number of Phone
        deviceId = tm.getDeviceId();

    }

    /**
     * Backs the list with the fragment's live list; the copy in infoList2 is never read.
     */
    private class ListAdapter extends BaseAdapter {

        /**
         * The fragment's live list, so count and rows follow its current contents after any
         * reload.
         */
        private List<FundRequestSendModel> newinfoList2 = null;
        ViewHolder holder;
        Context context;
        LayoutInflater inflater;
        private ArrayList<FundRequestSendModel> infoList2;

        public ListAdapter(Context context, List<FundRequestSendModel> newinfoList2) {
            this.context = context;
            this.newinfoList2 = newinfoList2;
            inflater = LayoutInflater.from(this.context);
            this.infoList2 = new ArrayList<FundRequestSendModel>();
            this.infoList2.addAll(newinfoList2);
        }

        @Override
        public int getCount() {
            return newinfoList2.size();

        }

        @Override
        public Object getItem(int i) {
            return newinfoList2.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position doubles as the id, since rows carry no stable numeric key.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Inflate the row layout
            if (view == null) {
                // Inflates and looks up the six text views only when no recycled row is given; the
                // holder is stored in the tag so recycled rows skip these lookups.
                view = inflater.inflate(R.layout.request_send_row, null);
                holder = new ViewHolder();
                holder.id = (TextView) view.findViewById(R.id.id);
                holder.datetime = (TextView) view.findViewById(R.id.datetime);
                holder.sender = (TextView) view.findViewById(R.id.sender);
                holder.amount = (TextView) view.findViewById(R.id.amount);
                holder.status = (TextView) view.findViewById(R.id.status);
                holder.receiver = (TextView) view.findViewById(R.id.receiver);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Each field is trimmed before display, so surrounding spaces from the server do not
            // show.
            holder.id.setText(newinfoList2.get(i).getId().trim());
            holder.datetime.setText(newinfoList2.get(i).getDatetime().trim());
            holder.sender.setText(newinfoList2.get(i).getRequest_sender().trim());
            holder.amount.setText(newinfoList2.get(i).getAmount().trim());
            holder.receiver.setText(newinfoList2.get(i).getRequest_receiver().trim());
            holder.status.setText(newinfoList2.get(i).getStatus().trim());

            return view;

        }


    }

    /**
     * Caches the six text views of one row so getView can refill a recycled row without new
     * lookups.
     */
    private class ViewHolder {
        public TextView id, datetime, status, receiver, amount, sender;
    }
}
