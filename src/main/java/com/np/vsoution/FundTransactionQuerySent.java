/*
 * Shows the signed-in user's outgoing fund transfers in a list and lets the user narrow them by a
 * from/to date range. On view creation it reads the username from default shared preferences and
 * builds a session id from the device identifier and the current time. It then runs
 * CheckConnectivity, which on success chains into GetBalance to fetch records into the shared
 * transactions list, and ListAdapter renders that list. The two date picker fragments write
 * yyyy-MM-dd text into the static fromInput and toInput fields, which the search button hands to
 * ListAdapter.filter. Refresh rebuilds the session id and repeats the fetch.
 */
package com.np.vsoution;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTransactionQuerySent extends Fragment {
    SharedPreferences prefs;
    /**
     * Scratch values written by ListAdapter.filter for each row it tests; no other shown code
     * reads them.
     */
    Date rowDate, fromDate, toDate;
    /**
     * session_id is imei, an underscore, then the millisecond timestamp, so a timestamp of
     * 1500000000000 gives "<imei>_1500000000000".
     */
    String username, session_id, timestamp;
    TextView errorView;
    String errorMessage;
    long timeMillis;
    Runnable refreshTask;
    Button searchbutton, refreshbutton;
    SharedPreferences.Editor editor;


    ListView listView;
    /**
     * Shared by GetBalance, which appends fetched records, and ListAdapter, which displays this
     * same list object and clears and refills it while filtering.
     */
    ArrayList<FundTranscactionQueryModel> transactions = new ArrayList<FundTranscactionQueryModel>();
    ListAdapter adapter;
    ProgressDialog progressDialog;
    JSONParser jsonParser = new JSONParser();
    private static final String url_getFundTransferLog = "https://api.example/vs/index.php/fund_transfer_log";
    /**
     * connected is set to 1 when a connectivity check succeeds; load becomes 1 after the first
     * fetch completes, so a reused fragment instance skips refetching.
     */
    int connected = 0;
    int load = 0;
    String imei;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fund_transaction_query, container,

                false);

        // load data into the list
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Falls back to an empty username when none has been stored.
        username = prefs.getString("username", "");
        // When the permission is not yet granted, loadIMEI only asks for it and returns with imei
        // still null, because the grant arrives later in onRequestPermissionsResult.
        loadIMEI();
        if (imei == null) {
            // Build.SERIAL is used for this session id whenever the device id is not available
            // yet.
            imei = Build.SERIAL;
        }
        updateTimestamp();
        session_id = imei + "_" + timestamp;

        // Locate the ListView in fund_transaction_query.xml
        listView = (ListView) view.findViewById(R.id.listview);
        errorView = (TextView) view.findViewById(R.id.message);
        searchbutton = (Button) view.findViewById(R.id.search);

        searchbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowercasing leaves digits and hyphens unchanged, so picker text reaches filter
                // as is; adapter is always assigned before onCreateView returns, so it exists by
                // the time a click arrives.
                String from_date = fromInput.getText().toString().toLowerCase(Locale.getDefault());
                String to_date = toInput.getText().toString().toLowerCase(Locale.getDefault());

                adapter.filter(from_date, to_date);
            }
        });

        //.............................FROM
        fromInput = (EditText) view.findViewById(R.id.from);
        fromInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                // Both pickers are shown under the same fragment tag.
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        //------------------------------TO
        toInput = (EditText) view.findViewById(R.id.to);
        toInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment2();
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        refreshTask = new Runnable() {
            @Override
            public void run() {

                transactions.clear();
                new CheckConnectivity().execute();
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();


            }
        };

        refreshbutton = (Button) view.findViewById(R.id.refresh);
        refreshbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh timestamp gives each reload a new session id, and clearing first keeps
                // fetched rows from being appended after the old ones.
                updateTimestamp();
                session_id = imei + "_" + timestamp;
                transactions.clear();
                new CheckConnectivity().execute();


            }
        });

        // load from the server only if it has not been loaded before
        if (load == 1) {
            adapter = new ListAdapter(getActivity(), transactions);
            listView.setAdapter(adapter);


        } else {
            // The fetch is asynchronous, so the list starts empty here; GetBalance.onPostExecute
            // installs a new adapter once records arrive.
            transactions.clear();
            new CheckConnectivity().execute();

        }

        // This runs on both branches, so the adapter set in the load == 1 branch is replaced by an
        // equivalent one over the same list.
        adapter = new ListAdapter(getActivity(), transactions);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Runs the system ping binary once against JSONParser.pingHost() and blocks until it exits;
     * only exit code 0 counts as online, and an IOException or interrupt yields false. Callers
     * invoke it from doInBackground, keeping the wait off the UI thread.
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


    public void updateTimestamp() {

        // Sets both the numeric and string forms together so they always describe the same
        // instant.
        timeMillis = Calendar.getInstance().getTimeInMillis();
        timestamp = Long.toString(timeMillis);
    }

    /**
     * Either requests READ_PHONE_STATE and leaves imei unchanged, or reads the device id at once
     * when the permission is already held.
     */
    public void loadIMEI() {
        // Check if we have read phone state permission
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // If don't have permission so prompt the user.
            requestReadPhoneStatePermission();
        } else {
            doPermissionGrantedStuffs();
        }
    }

    // request code for the phone state permission
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * Both branches issue the same request, so the rationale check does not change what happens.
     */
    private void requestReadPhoneStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    //Handling callback
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Only a single granted result counts; the device id read here does not rebuild
            // session_id, so it takes effect at the next refresh.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();

            }
        }
    }

    /**
     * Requires READ_PHONE_STATE to be granted, since it reads the device id from TelephonyManager.
     */
    @SuppressLint("HardwareIds")
    public void doPermissionGrantedStuffs() {
        //Have an  object of TelephonyManager
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        //Get IMEI Number of Phone
        imei = tm.getDeviceId();
    }

    /**
     * Shows a non-cancelable progress dialog, then tests the network off the UI thread. On success
     * GetBalance takes over and dismisses the dialog later; on failure the dialog is dismissed
     * here and an alert is shown.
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

        protected Boolean doInBackground(final String... args) {
            //Create a ConnectivityManager Instance
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns true at the first WIFI or MOBILE network that is connected and answers the
            // ping; other network types are skipped, and false is returned if none qualifies.
            for (NetworkInfo ni : connManager.getAllNetworkInfo()) {

                if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (ni != null && ni.isConnected() && isOnline()) {
                        return new Boolean(true);
                    }
                } else if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (ni != null && ni.isConnected() && isOnline()) {
                        return new Boolean(true);
                    }
                }
            }
            return false;
        }

        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // display result
            if (result) {
                connected = 1;
                if (connected == 1) {
                    // The progress dialog stays open and is closed by GetBalance.onPostExecute.
                    new GetBalance().execute();
                }
            } else {
                progressDialog.dismiss();
                connectivityMessage2();

            }
        }

        private void connectivityMessage2() {

            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            ab.setTitle("Error!!!");
            ab.setMessage("No Internet Connection!!");

            // The single button has an empty handler, so pressing it just closes the alert.
            ab.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            ab.show();
        }


    }

    /**
     * Requests the user's outgoing transfer log with limits 0 and 10 and appends each returned
     * record to transactions.
     */
    class GetBalance extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(final String... args) {
            // Building the request and parsing the reply run in a Runnable posted to the UI
            // thread, so doInBackground itself returns null right after posting it.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Building parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("session_id", session_id));
                        params.add(new BasicNameValuePair("type", "outgoing"));
                        params.add(new BasicNameValuePair("lower_limit", "0"));
                        params.add(new BasicNameValuePair("upper_limit", "10"));


                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_getFundTransferLog, "GET", params);
                        // check logcat for response
                        Log.d("Single Record Details", json.toString());
                        // Any "[" in the reply text selects the record-array branch; otherwise
                        // "response" is read as an object, and only error code "1001" puts its
                        // error_message into errorView.
                        if (json.toString().contains("[")) {
                            JSONArray array1 = json.getJSONArray("response");
                            for (int b = 0; b < array1.length(); b++) {
                                JSONObject record = array1.getJSONObject(b);
                                String id = record.getString("id");
                                String datetime = record.getString("datetime");
                                String user_balance = record.getString("user_balance");

                                // This local username is the sender from the record and shadows
                                // the fragment's username field.
                                String username = record.getString("username");
                                String receiver = record.getString("receiver");
                                String user_balance_after_transfer = record.getString("user_balance_after_transfer");

                                String amount = record.getString("amount");
                                String status = record.getString("status");
                                // Arguments follow the constructor's order, which differs from the
                                // order the fields are read above.
                                FundTranscactionQueryModel recordresp = new FundTranscactionQueryModel(id, username, user_balance, receiver, amount, user_balance_after_transfer, datetime, status);
                                transactions.add(recordresp);
                            }
                        } else {
                            JSONObject response = json.getJSONObject("response");
                            if (response.getString("error_code").equals("1001")) {
                                errorMessage = response.getString("error_message");
                                errorView.setText(errorMessage);
                            }


                        }


                    } catch (JSONException e) {
                        // A JSONException stops parsing partway, and records added before it stay
                        // in the list.
                        e.printStackTrace();
                    }
                }
            });


            return null;
        }

        protected void onPostExecute(String result) {
            // A new adapter snapshots the list as it is now, which becomes the full set that
            // filtering restores from.
            adapter = new ListAdapter(getActivity(), transactions);
            listView.setAdapter(adapter);

            load = 1;
            // Persists the load flag in the shared preferences.
            editor = prefs.edit();
            // The flag is also written to preferences under load_fundTransactionQuery, while
            // onCreateView checks only the field.
            editor.putInt("load_fundTransactionQuery", load);
            editor.apply();
            progressDialog.dismiss();

        }

    }

    //    listAdapter Class
    private class ListAdapter extends BaseAdapter {
        // Declare Variables
        Context context;
        LayoutInflater inflater;
        /**
         * newinfoList2 is the caller's list object, displayed and rewritten by filter. infoList2
         * is a copy taken at construction, so rows added to the caller's list afterwards never
         * reach the filtered results.
         */
        private List<FundTranscactionQueryModel> newinfoList2 = null;
        private ArrayList<FundTranscactionQueryModel> infoList2;


        public ListAdapter(Context context, List<FundTranscactionQueryModel> newinfoList2) {
            this.context = context;
            this.newinfoList2 = newinfoList2;
            inflater = LayoutInflater.from(this.context);
            this.infoList2 = new ArrayList<FundTranscactionQueryModel>();
            this.infoList2.addAll(newinfoList2);
        }

        /**
         * Caches the row's text views so recycled rows skip repeated findViewById lookups.
         */
        public class ViewHolder {

            public TextView id, datetime, transfer_from, transfer_to, transfer_amount, old_balance, new_balance, status;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflation happens only when there is no recycled view; a reused view gets its holder
            // back from the tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.fund_tran_qry_row, null);
                holder = new ViewHolder();

                holder.id = (TextView) convertView.findViewById(R.id.id);
                holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
                holder.transfer_from = (TextView) convertView.findViewById(R.id.trasnfer_from);
                holder.transfer_to = (TextView) convertView.findViewById(R.id.transfer_to);

                holder.transfer_amount = (TextView) convertView.findViewById(R.id.transfer_amount);
                holder.old_balance = (TextView) convertView.findViewById(R.id.old_balance);
                holder.new_balance = (TextView) convertView.findViewById(R.id.new_balance);
                holder.status = (TextView) convertView.findViewById(R.id.status);

                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every displayed value is trimmed of surrounding whitespace before being set.
            holder.id.setText(newinfoList2.get(position).getId().trim());
            holder.datetime.setText(newinfoList2.get(position).getDatetime().trim());
            holder.transfer_from.setText(newinfoList2.get(position).getUsername().trim());
            holder.transfer_to.setText(newinfoList2.get(position).getReceiver().trim());
            holder.transfer_amount.setText(newinfoList2.get(position).getAmount().trim());
            holder.old_balance.setText(newinfoList2.get(position).getUser_balance().trim());
            holder.new_balance.setText(newinfoList2.get(position).getUser_balance_after_transfer().trim());
            holder.status.setText(newinfoList2.get(position).getStatus().trim());


            return convertView;
        }

        // Filter Class
        public void filter(String fromText, String toText) {
            // Empty from and to restore every row. Otherwise a row is kept when its date text
            // equals either bound exactly, or when both bounds parse and the row date lies
            // strictly between them. With from D1 and to D3, a row on D2 is kept, and rows on D1
            // or D3 pass by the text match. With only from filled, toDate fails to parse, so only
            // rows dated exactly D1 remain.
            String charText2 = fromText.toLowerCase(Locale.getDefault());
            String charText3 = toText.toLowerCase(Locale.getDefault());
            newinfoList2.clear();
            if (charText2.length() == 0 && charText3.length() == 0) {
                newinfoList2.addAll(infoList2);

            } else {
                for (FundTranscactionQueryModel wp2 : infoList2) {

                    // Only the first ten characters, the yyyy-MM-dd part, are compared; a datetime
                    // shorter than ten characters throws StringIndexOutOfBoundsException here.
                    String time1 = wp2.getDatetime().toString().substring(0, 10);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // On a parse failure rowDate keeps the value from the previous row.
                        rowDate = sdf.parse(time1);
                        System.out.println(rowDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Resetting both bounds for each row means a bound that fails to parse stays
                    // null and disables the range test.
                    fromDate = toDate = null;
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        fromDate = sdf2.parse(charText2);
                        System.out.println(fromDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        toDate = sdf3.parse(charText3);
                        System.out.println(toDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The text match needs the exact zero-padded yyyy-MM-dd form, which both date
                    // pickers produce.
                    if (time1.equals(charText2) || time1.equals(charText3) ||

                            (fromDate != null && toDate != null && fromDate.compareTo(rowDate) < 0 && rowDate.compareTo(toDate) < 0)) {
                        newinfoList2.add(wp2);
                    }

                }
            }
            // Redraws the list from the rewritten newinfoList2.
            notifyDataSetChanged();
        }
    }

    //  Date FromDate
    static EditText fromInput, toInput;

    /**
     * _month and _day are scratch strings holding zero-padded month and day text during onDateSet.
     */
    private static String _month, _day;
    private static int hour, minute;

    /**
     * Opens a date picker on today's date and writes the chosen day into fromInput as yyyy-MM-dd.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            // The picker reports months counting from 0, so one is added before formatting.
            month = month + 1;

            // Month and day below 10 get a leading zero, so picker month 2 and day 7 become "03"
            // and "07", matching the yyyy-MM-dd form the filter parses.
            if (month <= 9 && day > 9) {
                _month = "0" + month;
                fromInput.setText(year + "-" + _month + "-" + day);
            } else if (day <= 9 && month > 9) {
                _day = "0" + day;
                fromInput.setText(year + "-" + month + "-" + _day);


            } else if (month <= 9 && day <= 9) {
                _month = "0" + month;
                _day = "0" + day;
                fromInput.setText(year + "-" + _month + "-" + _day);
            } else {
                fromInput.setText(year + "-" + month + "-" + day);
            }
        }
    }


    /**
     * Same as DatePickerFragment, but writes the chosen day into toInput.
     */
    public static class DatePickerFragment2 extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use current date as default date
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            month = month + 1;
            // Pads month and day to two digits exactly as the from picker does.
            if (month <= 9 && day > 9) {
                _month = "0" + month;
                toInput.setText(year + "-" + _month + "-" + day);
            } else if (day <= 9 && month > 9) {
                _day = "0" + day;
                toInput.setText(year + "-" + month + "-" + _day);
            } else if (month <= 9 && day <= 9) {
                _month = "0" + month;
                _day = "0" + day;
                toInput.setText(year + "-" + _month + "-" + _day);
            } else {
                toInput.setText(year + "-" + month + "-" + day);
            }
        }
    }
}
