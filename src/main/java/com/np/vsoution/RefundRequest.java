/*
 * A fragment screen for sending a refund (fund) request: the user picks a receiver from a list of
 * usernames loaded from the server, enters an amount that must be a multiple of 500, confirms it
 * in a dialog, and the request is sent with the stored username and a session id. On creation it
 * reads the username from default shared preferences and builds the session id from a device
 * identifier and the current millisecond timestamp. It then starts loading the receiver list.
 * Loading and sending each run in two stages: a connectivity AsyncTask checks the network state
 * and pings a host, and only on success does it start a second AsyncTask that calls the server
 * through JSONParser. The receiver list is held in one static list that the picker dialog, the
 * adapter and the loader all share, and error codes from the server are shown as alert dialogs.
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
import android.support.annotation.Nullable;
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

public class RefundRequest extends Fragment {

    EditText amountInput;
    EditText receiverInput;
    Button requestButton;
    /**
     * Static, so the list is shared by every instance of this fragment and outlives any one of
     * them; each load path clears it before GetClientInfo appends to it, and without that clear a
     * reload would list every name twice.
     */
    private static List<RefundREquestModel> infoList3 = new ArrayList<RefundREquestModel>();
    ListAdapter adapter;
    /**
     * Holds whichever dialog was created last, either the receiver picker or the confirmation; the
     * item-click and yes/no handlers dismiss through this field, so they always act on the dialog
     * most recently shown.
     */
    AlertDialog dialog;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    long timeMillis;
    /**
     * Shared state read by the AsyncTasks rather than passed to them. sessionId is always
     * IMEINumber + "_" + timestamp, so IMEINumber "A1" and timestamp "1234" give "A1_1234".
     */
    String IMEINumber, username, amount, timestamp, receiver, sessionId, errorMessage;
    TextView senderName, titleText, remarksText;
    ImageView requestImage;
    Button yesButton, noButton, refreshButton;
    /**
     * Set to 1 by either connectivity task on success and not reset anywhere in this class.
     */
    int connected = 0;
    JSONParser jsonParser = new JSONParser();
    private static final String url_Request = "https://api.example/vs/index.php/request_fund";
    final ArrayList<String> names = new ArrayList<>();
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ListView listView;
    /**
     * Written to preferences under load_refundRequest once GetClientInfo finishes.
     */
    int loadFlag = 0;
    private static final String url_getClientInfo = "https://api.example/vs/index.php/list_for_fund_request";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View parent = inflater.inflate(R.layout.activity_refund_request, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        editor = preferences.edit();
        username = preferences.getString("username", "");
        // loadIMEI fills IMEINumber right away only if the permission is already granted. If it
        // has to ask the user, the answer arrives later, so IMEINumber can still be null here and
        // Build.SERIAL is used in its place for this session id.
        loadIMEI();
        if (IMEINumber == null) {
            IMEINumber = Build.SERIAL;

        }
        // The session id is rebuilt before each server call (confirm, refresh), so every request
        // carries a fresh timestamp; the first load uses the one built here.
        updateTimestamp();
        sessionId = IMEINumber + "_" + timestamp;
        receiverInput = (EditText) parent.findViewById(R.id.to);

        // Tapping the receiver field opens a picker dialog over the current contents of infoList3,
        // with a new adapter built each time it opens.
        receiverInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                LayoutInflater inflater = (LayoutInflater) getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = inflater.inflate(R.layout.all_client, null);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                alertDialog.setView(convertView);
                listView = (ListView) convertView.findViewById(R.id.listview);
                adapter = new ListAdapter(getActivity(), infoList3);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> adptrView, View v, int i, long lng) {
                                // Position i indexes infoList3 directly, because the adapter reads
                                // that same list.
                                String itemAtPos = infoList3.get(i).getUsername();

                                receiverInput.setText(itemAtPos);
                                // At this point dialog refers to the picker, because it is
                                // assigned just below, before show().
                                dialog.dismiss();
                            }
                        });
                dialog = alertDialog.create();
                dialog.show();
            }
        });
        senderName = (TextView) parent.findViewById(R.id.sender_name);
        senderName.setText(username);
        requestImage = (ImageView) parent.findViewById(R.id.req1);
        amountInput = (EditText) parent.findViewById(R.id.amount);
        requestButton = (Button) parent.findViewById(R.id.request);
        requestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result comes only from Validation.hasText on the amount field, and
                // parseDouble below relies on that check having passed.
                if (checkValidation()) {
                    // For example, 1500 % 500 is 0 and the confirmation opens, while 1200 leaves
                    // 200 and the toast is shown instead; because the text is parsed as a double,
                    // "1000.0" also passes.
                    if (Double.parseDouble(amountInput.getText().toString()) % 500 == 0) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View convertView = inflater.inflate(R.layout.transfer_conformation, null);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                        alertDialog.setView(convertView);
                        String am = amountInput.getText().toString();
                        String rec = receiverInput.getText().toString();
                        titleText = (TextView) convertView.findViewById(R.id.title2);
                        titleText.setText("REFUND REQUEST");
                        remarksText = (TextView) convertView.findViewById(R.id.remarks);
                        remarksText.setText("You are about to request Rs." + am + " to " + rec + ". Please confirm once again to carry this operation.");
                        yesButton = (Button) convertView.findViewById(R.id.yes);
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing first and then starting the slide-down animation
                                // makes requestImage act as the progress indicator; the animation
                                // is cleared in Request.onPostExecute or when the connectivity
                                // check fails.
                                dialog.dismiss();
                                Animation slide_down = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                                        R.anim.movedown);
                                requestImage.startAnimation(slide_down);
                                // The amount and receiver are copied into fields at the moment of
                                // confirmation, because Request reads these fields and not the
                                // inputs.
                                amount = amountInput.getText().toString();
                                receiver = receiverInput.getText().toString();
                                updateTimestamp();
                                sessionId = IMEINumber + "_" + timestamp;
                                new CheckConnectivityRequest().execute();
                            }
                        });

                        noButton = (Button) convertView.findViewById(R.id.no);
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // dialog is pointed at the confirmation here, so both the yes and the no
                        // handler dismiss this one.
                        dialog = alertDialog.create();
                        dialog.show();
                    } else {
                        Toast.makeText(getActivity(), "Amount you entered should be multiple of 500", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        refreshButton = (Button) parent.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh builds a new session id, empties the shared list and reloads it, so the
                // names are not duplicated.
                updateTimestamp();
                sessionId = IMEINumber + "_" + timestamp;
                infoList3.clear();
                new CheckConnectivity().execute();
            }
        });
        // Both branches clear the list and reload it, so the stored flag does not change what
        // happens when the view is created.
        if (preferences.getInt("load_refundRequest", 0) == 1) {
            infoList3.clear();
            new CheckConnectivity().execute();

        } else {
            infoList3.clear();
            new CheckConnectivity().execute();
        }

        return parent;
    }


    /**
     * Shows a progress dialog the user can't cancel. It is closed either here when the check fails
     * or in GetClientInfo.onPostExecute when it succeeds.
     */
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {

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
         * Returns true as soon as a WIFI or MOBILE network reports that it is connected and
         * isOnline's ping succeeds; the ping blocks, which is why it runs here. If no network
         * matches, including an empty array, the result is false.
         */
        protected Boolean doInBackground(String... params) {
            ConnectivityManager cm =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected() && isOnline())
                        return new Boolean(true);
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected() && isOnline())
                        return new Boolean(true);
            }
            return false;
        }

        /**
         * On success it goes on to load the list, with the progress dialog still showing; on
         * failure it closes the dialog and shows the no-connection alert.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == true) {
                connected = 1;
                if (connected == 1) {
                    new GetClientInfo().execute();
                }
            } else {
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }

        /**
         * A single "Cancel" button whose handler does nothing, so pressing it only closes the
         * alert.
         */
        private void connectivityMessage2() {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Error!!!");
            alertDialog.setMessage("No Internet Connection!!");
            alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.show();
        }
    }

    /**
     * Sends username and session_id to the list endpoint and adds one RefundREquestModel per
     * element of the "response" array to infoList3.
     */
    class GetClientInfo extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... args) {
            // The request and the parsing run inside a Runnable passed to runOnUiThread, and
            // doInBackground returns null right after posting it.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        List<NameValuePair> requestInfo = new ArrayList<>();
                        requestInfo.add(new BasicNameValuePair("username", username));
                        requestInfo.add(new BasicNameValuePair("session_id", sessionId));
                        JSONObject jsonObject = jsonParser.makeHttpRequest(url_getClientInfo, "GET", requestInfo);
                        Log.d("Single Record Details", jsonObject.toString());
                        // A JSONException, such as a missing "response" key or a missing
                        // "username" in an element, is caught and printed; entries added before
                        // the failure stay in the list.
                        JSONArray responseArray = jsonObject.getJSONArray("response");
                        int length1 = responseArray.length();
                        for (int j = 0; j < length1; j++) {
                            JSONObject c = responseArray.getJSONObject(j);
                            String username2 = c.getString("username");
                            RefundREquestModel model2 = new RefundREquestModel(username2);
                            infoList3.add(model2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            // Records in preferences that the list was loaded and closes the progress dialog
            // opened by CheckConnectivity.onPreExecute.
            loadFlag = 1;
            editor = preferences.edit();
            editor.putInt("load_refundRequest", loadFlag);
            editor.apply();
            progressDialog.dismiss();
        }

    }

    /**
     * The same network-and-ping check as CheckConnectivity, but without a progress dialog; the
     * animation on requestImage serves as the indicator instead.
     */
    class CheckConnectivityRequest extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(String... params) {
            ConnectivityManager cm =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected() && isOnline())
                        return new Boolean(true);
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected() && isOnline())
                        return new Boolean(true);
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == true) {
                connected = 1;
                if (connected == 1) {
                    new Request().execute();
                }
            } else {
                // Stops the slide-down animation started by the confirm button, because no Request
                // will run to clear it.
                requestImage.clearAnimation();
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Error!!!");
            alertDialog.setMessage("No Internet Connection!!");
            alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.show();
        }
    }

    /**
     * Sends the sender, receiver, amount and session id captured when the user confirmed, then
     * shows any listed error code from the response as a dialog.
     */
    class Request extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... args) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        List<NameValuePair> requestInfo = new ArrayList<>();
                        requestInfo.add(new BasicNameValuePair("request_sender", username));
                        requestInfo.add(new BasicNameValuePair("request_receiver", receiver));
                        requestInfo.add(new BasicNameValuePair("amount", amount));
                        requestInfo.add(new BasicNameValuePair("session_id", sessionId));
                        JSONObject jsonObject = jsonParser.makeHttpRequest(url_Request, "GET", requestInfo);
                        // error_code is read from the nested "response" object. Only code 400 and
                        // codes 1000 to 1009 produce a dialog, and any other code shows nothing.
                        JSONObject responseObject = jsonObject.getJSONObject("response");
                        String error_code = responseObject.getString("error_code");
                        if (error_code.equals("400") || error_code.equals("1000")
                                || error_code.equals("1001") || error_code.equals("1002")
                                || error_code.equals("1003") || error_code.equals("1004")
                                || error_code.equals("1005") || error_code.equals("1006")
                                || error_code.equals("1007") || error_code.equals("1008")
                                || error_code.equals("1009")) {
                            // The codes are distinct strings, so at most one of these branches
                            // runs. Code 400 uses error_msg2 with an OK button, and each of the
                            // others uses error_msg; every branch first stores the server's
                            // error_message in errorMessage for the dialog to show.
                            if (error_code.equals("400")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg2();
                            }
                            if (error_code.equals("1000")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                            if (error_code.equals("1001")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                            if (error_code.equals("1002")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                            if (error_code.equals("1003")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                            if (error_code.equals("1004")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                            if (error_code.equals("1005")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                            if (error_code.equals("1006")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                            if (error_code.equals("1007")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                            if (error_code.equals("1008")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                            if (error_code.equals("1009")) {
                                errorMessage = responseObject.getString("error_message");
                                error_msg();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            // Rebuilds the adapter from infoList3 and attaches it only if the picker has been
            // opened at least once, since listView stays null until then. It then stops the
            // indicator animation and clears the amount, while the receiver text is kept.
            adapter = new ListAdapter(getActivity(), infoList3);
            if (listView != null) listView.setAdapter(adapter);
            requestImage.clearAnimation();
            amountInput.setText("");
        }

    }

    /**
     * Backs the receiver picker. getCount, getItem and getView read the list passed to the
     * constructor directly, which is infoList3 itself.
     */
    private class ListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ViewHolder holder;
        private List<RefundREquestModel> newinfoList2 = null;
        private ArrayList<RefundREquestModel> infoList2;

        public ListAdapter(Context context, List<RefundREquestModel> newinfoList2) {
            this.context = context;
            this.newinfoList2 = newinfoList2;
            inflater = LayoutInflater.from(this.context);
            this.infoList2 = new ArrayList<RefundREquestModel>();
            this.infoList2.addAll(newinfoList2);

        }

        @Override
        public int getCount() {
            return newinfoList2.size();
        }

        @Override
        public Object getItem(int position) {
            return newinfoList2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.single_client, null);
                holder = new ViewHolder();
                holder.username = (TextView) convertView.findViewById(R.id.username);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The username is trimmed only for display; the picker's click handler reads the
            // untrimmed value from infoList3.
            holder.username.setText((newinfoList2.get(position).getUsername().trim()));
            return convertView;

        }

    }

    private class ViewHolder {
        public TextView username;
    }

    /**
     * Shows errorMessage, which Request sets just before it calls this; the "Cancel" button only
     * closes the alert.
     */
    private void error_msg() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Error!!!");
        alertDialog.setMessage(errorMessage);
        alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    /**
     * The same as error_msg but titled "Message!!!" with an "OK" button; it is used only for code
     * 400.
     */
    private void error_msg2() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Message!!!");
        alertDialog.setMessage(errorMessage);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    private boolean checkValidation() {
        boolean amountRequired = Validation.hasText(amountInput);

        return amountRequired;
    }

    /**
     * Runs a single ping to JSONParser.pingHost() and waits for it to finish, returning true only
     * when the exit code is 0. An IOException or InterruptedException is printed and gives false.
     * The call blocks, so it is called only from doInBackground.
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
     * Stores the current time in milliseconds both as a long and as a decimal string; the string
     * is the part of sessionId after the underscore.
     */
    public void updateTimestamp() {
        timeMillis = Calendar.getInstance().getTimeInMillis();
        timestamp = Long.toString(timeMillis);
    }

    /**
     * Reads the device id now if READ_PHONE_STATE is already granted; otherwise it asks for the
     * permission, and the result comes back later through onRequestPermissionsResult.
     */
    public void loadIMEI() {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            requestReadPhoneStatePermission();

        } else {
            doPermissionGrantedStuffs();
        }
    }

    /**
     * Both branches make the same request with the same request code, so no separate rationale is
     * shown.
     */
    private void requestReadPhoneStatePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_PHONE_STATE)) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);


        } else {

            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reads the device id only when exactly one result comes back and it is a grant. A denial
        // leaves IMEINumber as it was, which is the Build.SERIAL fallback if it had been null.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                doPermissionGrantedStuffs();
            }
        }
    }

    /**
     * Overwrites IMEINumber with the TelephonyManager device id; sessionId reflects it only when
     * it is next rebuilt, on confirm or refresh.
     */
    public void doPermissionGrantedStuffs() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Get the IMEI number of the phone
        IMEINumber = tm.getDeviceId();
    }
}
