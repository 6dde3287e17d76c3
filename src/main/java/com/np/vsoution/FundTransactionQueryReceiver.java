/*
 * Loads a list of incoming fund transfers for the stored username and lets the user narrow it to a
 * date range. When the view is created it reads the username, gets a device identifier (falling
 * back to the build serial) and builds a session id from that identifier and a millisecond
 * timestamp. It then either rebinds rows already loaded or runs CheckConnectivity, which on
 * success runs GetBalance to fill the shared transactions list and bind a new ListAdapter. The
 * search button passes the two text fields to ListAdapter.filter, and the two date picker dialogs
 * write yyyy-MM-dd text into those fields through static references.
 */
package com.np.vsoution;

import android.Manifest;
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
import android.view.View.OnClickListener;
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

public class FundTransactionQueryReceiver extends Fragment {


    //Variables
    ArrayList<FundTransactionQueryReceiverModel> transactions = new ArrayList<FundTransactionQueryReceiverModel>();
    /**
     * Default shared preferences, read in onCreateView and written again by showTransactions.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Set to 1 by CheckConnectivity.onPostExecute once a network check succeeds.
     */
    int connected=0;
    /**
     * Set to 1 by showTransactions after a load; onCreateView checks it so that a view recreated
     * on the same fragment instance rebinds the existing rows instead of fetching them again.
     */
    int loadState = 0;
    String username;
    /**
     * Static so the static date picker fragments can write it; hour and minute are set in
     * onDateSet but not read by the code here.
     */
    private static int hour;
    private static int minute;
    /**
     * Zero-padded day and month text built by the date pickers when the value is below 10.
     */
    private static String dayText;
    private static String monthText;
    /**
     * Scratch values for ListAdapter.filter: the parsed date of the current row and the parsed
     * from and to bounds.
     */
    Date rowDate;
    Date fromDate;
    Date toDate;

    /**
     * Static so the static nested date picker fragments can write into them; onCreateView
     * reassigns both each time the view is built.
     */
    static EditText fromInput;
    static EditText toInput;
    Button searchButton;

    //Refresh Button
    Runnable refreshRunnable;
    Button refreshButton;

    // Progress Dialog
    ProgressDialog progressDialog;

    ListView listView;
    ListAdapter adapter;

    //DeviceID
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * Stays null when READ_PHONE_STATE has not been granted by the time onCreateView checks it,
     * and Build.SERIAL is used instead.
     */
    String deviceId;


    //Session ID
    String sessionId;

    //Timestamp
    String timestamp;
    /**
     * Millisecond time from the last updateTimestamp call; timestamp holds the same value as text.
     */
    long timeMillis;

    //text views
    TextView statusText;
    /**
     * Last error_message from the server, shown in statusText for error code 1001.
     */
    String errorMessage;

    // url to fetch the fund transfer log
    private static final String url_getFundTransferLog= "https://payments.example/vs/index.php/fund_transfer_log";


    // Creating JSON Parsers
    JSONParser jsonParser = new JSONParser();


    /**
     * Builds the view, derives the session id, wires the buttons and date fields, and either
     * reuses or fetches the transaction rows.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fund_transaction_query, container, false);

        //Get the username from SharedPreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Falls back to an empty username when none has been stored.
        username = prefs.getString("username", "");

        //Get Device ID
        loadIMEI();

        if (deviceId == null){
            deviceId = Build.SERIAL;
        }

        //Build SessionID from device ID and timestamp
        updateTimestamp();
        // The session id joins the device id and the timestamp text with an underscore, so device
        // id "abc" and timestamp 12345 give "abc_12345".
        sessionId = deviceId + "_" + timestamp;

        // Get ListView object from xml
        listView = (ListView) rootView.findViewById(R.id.listview);
        statusText = (TextView) rootView.findViewById(R.id.message);


        //Search Button
        searchButton = (Button)rootView.findViewById(R.id.search);
        // The search reads whatever text the pickers wrote into the two fields; empty fields make
        // filter restore every row.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String from_text = fromInput.getText().toString().toLowerCase(Locale.getDefault());
                String to_text = toInput.getText().toString().toLowerCase(Locale.getDefault());
                // Uses the adapter current at click time; showTransactions replaces it after each
                // load, so filtering works on the rows of the latest fetch.
                adapter.filter(from_text, to_text);
            }
        });

        //From date Input
        fromInput = (EditText)rootView.findViewById(R.id.from);
        fromInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a picker whose chosen date goes into the from field.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        //To Date Input
        toInput = (EditText)rootView.findViewById(R.id.to);
        toInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a second picker class whose chosen date goes into the to field.
                DialogFragment newFragment = new DatePickerFragment2();
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        //Refresh Button
        refreshRunnable = new Runnable() {
            public void run()
            {
                // Clear transactions array to update the data
                transactions.clear();
                new CheckConnectivity().execute();
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();
            }
        };

        //Refresh Button
        refreshButton = (Button) rootView.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each refresh gets a new timestamp, so the request carries a new session id.
                updateTimestamp();
                sessionId = deviceId + "_" + timestamp;
                // Clear transactions array to update the data
                transactions.clear();
                new CheckConnectivity().execute();
            }
        });

        //Load transactions from the server unless they were already loaded
        if(loadState == 1){
            adapter = new ListAdapter(getActivity(), transactions);
            // Assign adapter to ListView
            listView.setAdapter(adapter);
        }
        else {
            // First load: start from an empty list and begin the check-then-fetch chain.
            transactions.clear();
            new CheckConnectivity().execute();
        }
        // Binds an adapter on both paths; on the fetch path it shows the empty list until
        // showTransactions binds a new adapter.
        adapter = new ListAdapter(getActivity(), transactions);
        // Assign adapter to ListView
        listView.setAdapter(adapter);


        return rootView;
    }

    //Check connectivity
    public boolean isOnline() {
        // Sends one ping to the host returned by JSONParser.pingHost and waits for it, so it
        // blocks and is only called from doInBackground; exit code 0 means a reply came back.
        Runtime runtime = Runtime.getRuntime();
        try
        {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + JSONParser.pingHost());
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        }
        catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }

        // An IOException or interruption counts as offline.
        return false;
    }

    //Update Timestamp
    public void updateTimestamp() {
        // Current time in milliseconds, used as the second half of the session id.
        timeMillis = Calendar.getInstance().getTimeInMillis();
        timestamp = Long.toString(timeMillis);
    }

    //Get DeviceID
    public void loadIMEI() {
        // Reads the device id right away if READ_PHONE_STATE is already granted; otherwise asks
        // for it and leaves deviceId unset until onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            requestReadPhoneStatePermission();

        } else {
            doPermissionGrantedStuffs();
        }
    }

    //Ask for permission
    private void requestReadPhoneStatePermission() {
        // Both branches send the same permission request; the rationale check only picks the
        // branch.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);


        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only on this fragment's request code and only when exactly one result came back as
        // granted; deviceId is then set, but the session id built earlier keeps the serial until
        // the next refresh rebuilds it.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();
            }
        }
    }

    /**
     * Getting DeviceID
     */
    public void doPermissionGrantedStuffs() {
        // Asks TelephonyManager for the device id and stores it; callers run this only after the
        // permission check has passed.
        TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));

        deviceId = telephonyManager.getDeviceId();
    }

    /**
     * First step of each load: shows a non-cancelable progress dialog, checks the network off the
     * main thread, then starts GetBalance or shows an error.
     */
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed either here on failure or by showTransactions after
            // GetBalance finishes, so the user cannot dismiss it meanwhile.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Data.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean doInBackground(final String... args) {

            // Walks every network the system reports and returns true at the first connected WIFI
            // or MOBILE network where isOnline also gets a ping reply; if none qualify the result
            // is false.
            ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected())
                        if (isOnline())
                            return new Boolean(true);
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected())
                        if (isOnline())
                            return new Boolean(true);

            }
            return false;
        }

        /**
         * On success the progress dialog stays open and GetBalance takes over; on failure it is
         * closed and an alert is shown.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result == true) {
                connected = 1;
                if(connected==1){
                    new GetBalance().execute();
                }
            }
            else{
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }

        /**
         * Alert with one button, labelled Cancel, whose handler does nothing beyond closing the
         * dialog.
         */
        private void connectivityMessage2(){
            //Display the error message
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Second step of each load: requests the incoming transfer log and turns each returned entry
     * into a row model.
     */
    class GetBalance extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //Make API Call
        protected String doInBackground(String... args)  {

            // The request and list updates are posted to the main thread with runOnUiThread, so
            // statusText and transactions are changed from that thread; doInBackground itself only
            // posts the work and returns null.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // Request parameters: the stored username, the current session id, type
                        // "incoming", and fixed lower_limit 0 and upper_limit 10.
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("type", "incoming"));
                        params.add(new BasicNameValuePair("lower_limit", "0"));
                        params.add(new BasicNameValuePair("upper_limit", "10"));

                        // getting Transaction log JSON string from URL
                        JSONObject jsonResponse = jsonParser.makeHttpRequest(url_getFundTransferLog, "GET", params);

                        // Check your log cat for JSON response
                        Log.d("Single Record Details", jsonResponse.toString());

                        // Tells the two response shapes apart by whether the serialized JSON has a
                        // '['; a response object such as {"error_code":"1001",...} has none and
                        // goes to the error branch, while a "response" array goes to the row
                        // branch.
                        if(!jsonResponse.toString().contains("[") ){
                            JSONObject jsonObject = jsonResponse.getJSONObject("response");
                            String errorCode = jsonObject.getString("error_code");

                            // Only error code 1001 changes the status text; other codes leave the
                            // screen as it was.
                            if(errorCode.equals("1001")){
                                errorMessage = jsonObject.getString("error_message");
                                statusText.setText(errorMessage);
                            }
                        }
                        else {
                            // Fetching array of transfers from response JSON
                            JSONArray myArray = jsonResponse.getJSONArray("response");
                            // A JSONException from any missing field stops the loop, and rows
                            // already added stay in the list.
                            for(int i =0; i<myArray.length(); i++) {
                                JSONObject c = myArray.getJSONObject(i);

                                //Get Values
                                String id = c.getString("id");
                                String date_time = c.getString("datetime");
                                // This local username holds the sender of the row and hides the
                                // field of the same name inside the loop.
                                String username = c.getString("username");
                                String username_balance = c.getString("user_balance");
                                String receiver_username = c.getString("receiver");
                                String receiver_balance = c.getString("receiver_balance");
                                String amount = c.getString("amount");
                                String status = c.getString("status");
                                String new_balance = c.getString("user_balance_after_transfer");
                                String transfered_balance = c.getString("receiver_balance_after_transfer");

                                // Add the transaction to the list
                                FundTransactionQueryReceiverModel model= new FundTransactionQueryReceiverModel(id, username, username_balance, receiver_username, amount, new_balance, date_time, receiver_balance, transfered_balance, status);
                                transactions.add(model);
                            }
                        }

                    } catch (JSONException e) {
                    e.printStackTrace();}
                }
            });
            return null;
        }

        /**
         * Receives the null that doInBackground returns and passes it on; showTransactions does
         * not use it.
         */
        protected void onPostExecute(String result) {
            showTransactions(result);
        }

        //Display the transactions in ListView
        protected void showTransactions(String args) {
            // Binds a new adapter, which copies the current rows as the filter's full set, records
            // the loaded state in the field and in preferences under "load_fundTransactionQuery",
            // and closes the progress dialog.
            adapter = new ListAdapter(getActivity(), transactions);
            // Assign adapter to ListView
            listView.setAdapter(adapter);
            loadState=1;
            editor = prefs.edit();
            editor.putInt("load_fundTransactionQuery", loadState);
            editor.apply();
            //Dismiss progress dialog box
            progressDialog.dismiss();
        }
    }

    /**
     * Caches the eight TextViews of a row so getView can skip findViewById when a row view is
     * reused.
     */
    private class ViewHolder {
        public TextView id, datetime, transfer_from, transfer_to, transfer_amount, old_balance, new_balance ,status;
    }

    /*****
     * Adapter class extends BaseAdapter
     ******/
    private class ListAdapter extends BaseAdapter
    {

        /**
         * The same list object the adapter was built with, here the fragment's transactions list,
         * so filter clears and refills that list in place.
         */
        private List<FundTransactionQueryReceiverModel> displayList = null;
        /**
         * Copy of the rows taken when the adapter is built; filter always chooses from this set,
         * so rows added to transactions afterwards are not in it.
         */
        private ArrayList<FundTransactionQueryReceiverModel> allItems;

        Context context;
        LayoutInflater inflater;
        ViewHolder holder;

        /**
         * Keeps the given list for display and copies its current contents into allItems.
         */
        public ListAdapter(Context context, List<FundTransactionQueryReceiverModel> displayList) {
            this.context = context;
            this.displayList = displayList;
            inflater = LayoutInflater.from(this.context);
            this.allItems = new ArrayList<FundTransactionQueryReceiverModel>();
            this.allItems.addAll(displayList);
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // Inflates and caches views only for new rows; the holder field is reassigned on every
            // call, so it holds the last row's views.
            if (view == null) {

                view = inflater.inflate(R.layout.fund_tran_qry_row, null);

                //Locate the TextViews in the row layout
                holder = new ViewHolder();
                holder.id = (TextView) view.findViewById(R.id.id);
                holder.datetime = (TextView) view.findViewById(R.id.datetime);
                holder.transfer_from = (TextView) view.findViewById(R.id.trasnfer_from);
                holder.transfer_to = (TextView) view.findViewById(R.id.transfer_to);
                holder.transfer_amount = (TextView) view.findViewById(R.id.transfer_amount);
                holder.old_balance = (TextView)view.findViewById(R.id.old_balance);
                holder.new_balance = (TextView)view.findViewById(R.id.new_balance);
                holder.status = (TextView) view.findViewById(R.id.status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the results into TextViews
            holder.id.setText(displayList.get(position).getId().trim());
            holder.datetime.setText(displayList.get(position).getDatetime().trim());
            holder.transfer_from.setText(displayList.get(position).getUsername().trim());
            holder.transfer_to.setText(displayList.get(position).getReceiver().trim());
            holder.transfer_amount.setText(displayList.get(position).getAmount().trim());
            holder.old_balance.setText(displayList.get(position).getOld_balance().trim());
            holder.new_balance.setText(displayList.get(position).getNew_balance().trim());
            holder.status.setText(displayList.get(position).getStatus().trim());

            return view;
        }


        // Filter Class
        public void filter(String date1, String date2) {
            // Both bounds are yyyy-MM-dd text from the pickers; the lowercasing has no effect on
            // that digit-and-dash text.
            String charText = date1;
            String charText2 = date2;
            charText = charText.toLowerCase(Locale.getDefault());
            charText2 = charText2.toLowerCase(Locale.getDefault());
            // Clearing here also clears the fragment's transactions list, since displayList is
            // that same object.
            displayList.clear();
            // With both fields empty every row from allItems comes back.
            if (charText.length() == 0 && charText2.length() == 0) {
                displayList.addAll(allItems);
            } else {

                for (FundTransactionQueryReceiverModel item : allItems) {

                    // Takes the first ten characters of the row's datetime as its yyyy-MM-dd date,
                    // so the datetime must start with a date in that form and be at least ten
                    // characters long.
                    String rowDate1 = item.getDatetime().toString();
                    String rowDate2 = rowDate1.substring(0,10);
                    SimpleDateFormat ft =
                            new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        rowDate = ft.parse(rowDate2);
                        System.out.println(rowDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Reset for each row so a bound that fails to parse stays null instead of
                    // keeping an older value.
                    fromDate = toDate = null;
                    SimpleDateFormat ft2 =
                            new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        // An empty or malformed bound throws ParseException, which is printed, and
                        // the bound stays null.
                        fromDate = ft2.parse(charText);
                        System.out.println(fromDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat ft3 =
                            new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        toDate = ft3.parse(charText2);
                        System.out.println(toDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Keep rows on either bound or strictly between them
                    if (rowDate2.equals(charText)
                            || rowDate2.equals(charText2)
                            || (fromDate != null && toDate != null && fromDate.compareTo(rowDate) < 0
                            && rowDate.compareTo(toDate) < 0)) {
                        displayList.add(item);
                    }
                }
            }
            // Tells the ListView that displayList changed so it redraws with the filtered rows.
            notifyDataSetChanged();
        }
    }

    /**
     * Date dialog for the from field, opening at today's date.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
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

        /**
         * DatePickerDialog gives a zero-based month, so it is increased by one; the four branches
         * zero-pad the month, the day, both or neither to keep yyyy-MM-dd, so month index 2 and
         * day 7 become "03" and "07".
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Write the chosen date as yyyy-MM-dd into the "from" field

            final Calendar c = Calendar.getInstance();
            // The current hour and minute go into shared static fields that nothing here reads.
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            month = month+1;

            if(month<=9 && day>9){
                monthText= "0" + month;
                fromInput.setText(year + "-" + monthText + "-" + day);
            }
            else if(day<=9 && month>9){
                dayText = "0" + day;
                fromInput.setText(year + "-" + month + "-" + dayText);
            }
            else if(month<=9 && day<=9){
                monthText= "0" + month;
                dayText = "0" + day;
                fromInput.setText(year + "-" + monthText + "-" + dayText);
            }
            else{
                fromInput.setText(year + "-" + month + "-" + day);
            }

        }
    }


    /**
     * Same as DatePickerFragment except that the chosen date goes into the to field.
     */
    public static class DatePickerFragment2 extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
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

        /**
         * Same padding as the from picker: the month is made one-based, and a month or day below
         * 10 gets a leading zero so the text matches the row date prefix compared in filter.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Write the chosen date as yyyy-MM-dd into the "to" field

            final Calendar c = Calendar.getInstance();
            // Writes the same shared static fields as the from picker, so the last picker used
            // decides their values.
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            month = month+1;

            if(month<=9 && day>9){
                monthText= "0" + month;
                toInput.setText(year + "-" + monthText + "-" + day);
            }
            else if(day<=9 && month>9){
                dayText = "0" + day;
                toInput.setText(year + "-" + month + "-" + dayText);
            }
            else if(month<=9 && day<=9){
                monthText= "0" + month;
                dayText = "0" + day;
                toInput.setText(year + "-" + monthText + "-" + dayText);
            }
            else{
                toInput.setText(year + "-" + month + "-" + day);
            }

        }
    }
}
