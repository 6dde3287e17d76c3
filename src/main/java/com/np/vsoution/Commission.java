/*
 * Shows the user's own commission rates as a list fetched from the commission endpoint.
 * onCreateView reads the stored username, builds a session id from the IMEI or serial and the
 * current time, and starts CheckConnectivity. The Refresh button renews the session id, empties
 * the list and starts the check again. CheckConnectivity opens a progress dialog and, when a
 * connected Wi-Fi or mobile network also answers a ping, starts GetCommission. GetCommission fills
 * commissionList from the reply or shows the server's message, then rebinds the list and closes
 * the dialog. commissionList, sessionId and progressDialog are shared by all these steps.
 */
package com.np.vsoution;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Commission extends Fragment {

    ProgressDialog progressDialog;
    TextView messageView;
    Button refreshButton;

    String imei;
    String timestamp;
    String sessionId;
    String errorMessage;
    /**
     * One list object is shared by every ListAdapter made here; it is cleared before each fetch so
     * that refreshes do not append duplicate rows.
     */
    ArrayList<commissioneditModel> commissionList = new ArrayList<commissioneditModel>();

    SharedPreferences prefs;

    String username;
    //JSONParser object
    JSONParser jsonParser = new JSONParser();

    private static final String url_getcommission = "https://payments.example/vs/index.php/commission";

    ListView myList;
    ListAdapter adapter;

    public Commission() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View commission = inflater.inflate(R.layout.commission_edit, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        username = prefs.getString("username", "");
        loadIMEI();
        if (imei == null) {
            imei = Build.SERIAL;
        }
        updateTimestamp();
        // For example, IMEI ABC and time 1234 give ABC_1234. The id is recomputed on each refresh,
        // so every fetch sends a new one.
        sessionId = imei + "_" + timestamp;

        messageView = (TextView) commission.findViewById(R.id.message);

        this.myList = (ListView) commission.findViewById(R.id.listview);

        refreshButton = (Button) commission.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                updateTimestamp();
                sessionId = imei + "_" + timestamp;
                // Emptied before the new fetch so the rows from the last fetch are replaced rather
                // than extended.
                commissionList.clear();
                new CheckConnectivity().execute();

            }
        });

        commissionList.clear();
        new CheckConnectivity().execute();

        // The adapter is bound at once over the still-empty list; GetCommission binds a new
        // adapter over the same list when it finishes.
        adapter = new ListAdapter(getActivity(), commissionList);
        myList.setAdapter(adapter);
        return commission;

    }

    /**
     * One ping to JSONParser.pingHost(); exit code 0 gives true, while a launch failure or an
     * interrupted wait gives false.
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
     * Unlike ChangePassword, only the decimal string of the current milliseconds is kept.
     */
    public void updateTimestamp() {
        Calendar calendar = Calendar.getInstance();
        timestamp = Long.toString(calendar.getTimeInMillis());
    }

    /**
     * getDeviceId may itself return null; onCreateView covers that case with the same
     * serial-number fallback.
     */
    @SuppressLint("MissingPermission")
    public void loadIMEI() {
        // Only read the IMEI when READ_PHONE_STATE is already granted; otherwise Build.SERIAL is used.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Get IMEI number of phone
            imei = tManager.getDeviceId();
        }
    }

    /**
     * Typed task that reports whether a usable network was found. A true result chains into
     * GetCommission while the dialog opened here stays up.
     */
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @SuppressLint("MissingPermission")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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

            // Unlike ChangePassword's check, a connected WIFI or MOBILE entry passes only if the
            // ping also succeeds, so a ping runs for each connected candidate until one passes.
            // For example, WIFI connected but not answering the ping, with MOBILE disconnected,
            // gives false.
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
            // Unboxes the Boolean; on true the dialog is left open for GetCommission to close.
            if (connected) {
                new GetCommission().execute();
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
     * Fetches the rows; its onPostExecute rebinds the list and closes the dialog opened by
     * CheckConnectivity.
     */
    class GetCommission extends AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {

            // The GET request, the parsing and the list updates run on the main thread through
            // this Runnable; doInBackground returns null right after posting it.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("session_id", sessionId));


                        // Posting user data to script
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_getcommission, "GET", params);

                        // full json response
                        Log.d("Single Record Details", json.toString());

                        // The branch depends on whether the serialized JSON contains a '['
                        // anywhere. {"response":[{...}]} takes the list branch, while
                        // {"response":{"error_message":"x"}} takes the message branch.
                        if (!json.toString().contains("[")) {


                            // json error element
                            JSONObject response = json.getJSONObject("response");
                            errorMessage = response.getString("error_message");
                            // The list stays empty in this branch, since it was cleared before the
                            // fetch.
                            messageView.setText(errorMessage);
                        } else {
                            // Each element must carry all ten keys. A missing key throws
                            // JSONException, which ends the loop, and rows added before it stay in
                            // the list.
                            JSONArray recordDetail = json.getJSONArray("response");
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

                                // Arguments are passed in the same order as the keys are read
                                // above.
                                commissioneditModel commission = new commissioneditModel(usernamecomm, ntcomm, ncellcomm, wlinkcomm, blinkcomm, simtvcomm, dhomecomm, utlcomm, smartcomm, subisucomm);

                                // adding model to list
                                commissionList.add(commission);
                            }
                        }


                    } catch (JSONException e) {
                        // Parse errors are only printed; the list keeps whatever rows were added
                        // before the failure.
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

            // A new adapter over the same list makes the ListView redraw with the fetched rows.
            adapter = new ListAdapter(getActivity(), commissionList);
            // updating listview
            myList.setAdapter(adapter);
            progressDialog.dismiss();

        }

    }

    /**
     * Adapts a list of commissioneditModel to rows of activity_commissionedit, one row per
     * element. It reads the list it was given, so changes to commissionList appear on the next
     * redraw.
     */
    private class ListAdapter extends BaseAdapter {
        Context context;
        private List<commissioneditModel> newinfoList2 = null;
        LayoutInflater inflater;
        ViewHolder holder;

        public ListAdapter(Context ctx, List<commissioneditModel> infoList2) {
            this.context = ctx;
            this.newinfoList2 = infoList2;
            inflater = LayoutInflater.from(this.context);
        }

        public int getCount() {
            return newinfoList2.size();
        }

        public Object getItem(int position) {
            return newinfoList2.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;

            // A fresh row is inflated and its ten TextViews are cached in a ViewHolder stored as
            // the view's tag. A recycled row reuses that holder, so the lookups run only once per
            // row view.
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

                // Own rates are read-only: no edit action.
                v.findViewById(R.id.editcomm).setVisibility(View.GONE);

                v.setTag(holder);

            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // Each value is trimmed before display, so " 2.5 " shows as "2.5"; a null value from
            // the model would throw here.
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

            return v;

        }


    }

    /**
     * Holds one row's ten TextViews so that a recycled row can be refilled without looking them up
     * again.
     */
    private class ViewHolder {
        public TextView usernamecomm, ntcomm, ncellcomm, wlinkcomm, blinkcomm, simtvcomm, dhomecomm, utlcomm, smartcomm, subisucomm;
    }

}
