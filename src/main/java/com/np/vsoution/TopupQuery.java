/*
 * Shows the signed-in user's top-up transaction log as a list and lets the user narrow it to a
 * date range. When the view is created, it builds a session id from a device identifier and the
 * current time. CheckConnectivity then looks for a connected Wi-Fi or mobile network that can also
 * ping a host, and only when one is found does GetBalance request the log. GetBalance turns each
 * JSON row into a TopupQueryModel in topupList and binds a fresh ListAdapter. The two date picker
 * dialogs write yyyy-MM-dd text into static EditText fields, which the search button reads and
 * passes to ListAdapter.filter.
 */
package com.np.vsoution;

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

public class TopupQuery extends Fragment {

    /**
     * Request code sent with the phone-state permission request; onRequestPermissionsResult only
     * acts on results that carry this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private static final String url_getTopupLog = "https://topup.example/vs/index.php/top_up_log";

    /**
     * Shared by every GetBalance run to send the log request.
     */
    JSONParser jsonParser = new JSONParser();

    TextView errorView;
    ListAdapter adapter;
    ListView listView;
    /**
     * sessionId is always deviceId + "_" + timestamp, built in onCreateView and rebuilt by the
     * refresh button.
     */
    String username, deviceId, errorMessage, sessionId, timestamp;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ArrayList<TopupQueryModel> topupList = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * loadedFlag turns 1 after the first completed GetBalance and is never reset, so rebuilding
     * this fragment's view afterwards reuses topupList instead of fetching again; connectionState
     * is set to 1 when connectivity succeeds.
     */
    int connectionState = 0, loadedFlag = 0;
    long timeMillis;
    Button refreshButton, searchButton;
    Runnable refreshTask;
    Date fromDate, toDate, rowDate;

    /**
     * Static so the static picker fragments can reach them; they point at the fields of whichever
     * TopupQuery view was created last.
     */
    static EditText fromDateField, toDateField;
    private static int hour, minute;
    /**
     * Scratch strings for the zero-padded month and day, shared by both date pickers.
     */
    private static String month, day;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fund_transaction_query, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // An absent username is sent to the server as an empty string.
        username = prefs.getString("username", "");

        // If the permission is already granted, this fills deviceId synchronously; otherwise it
        // only starts an asynchronous request, so deviceId is still null at the check below and
        // the hardware serial is used instead.
        loadIMEI();

        if (deviceId == null) {
            deviceId = Build.SERIAL;
        }

        updateTimestamp();
        // For example, device id "dev1" and timestamp "12345" give session id "dev1_12345".
        sessionId = deviceId + "_" + timestamp;

        listView = (ListView) v.findViewById(R.id.listview);
        errorView = (TextView) v.findViewById(R.id.message);

        // Search Button
        searchButton = (Button) v.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields hold picker-produced yyyy-MM-dd text or nothing; an empty field
                // means that bound is unset.
                String searchFrom = fromDateField.getText().toString().toLowerCase(Locale
                        .getDefault());
                String searchTo = toDateField.getText().toString().toLowerCase(Locale
                        .getDefault());
                // Filters through whichever ListAdapter was bound last, which after a fetch is the
                // one GetBalance created.
                adapter.filter(searchFrom, searchTo);
            }
        });

        // From date Picker
        fromDateField = (EditText) v.findViewById(R.id.from);
        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two picker classes behave identically except for which EditText they fill.
                DialogFragment fromDatePicker = new DatePickerFragment();
                fromDatePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        // To date Picker
        toDateField = (EditText) v.findViewById(R.id.to);
        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment toDatePicker = new DatePickerFragment2();
                toDatePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        // Clears the list and starts a new fetch, then notifies the adapter right away, so the
        // view first shows the emptied list; the fetched rows appear when GetBalance binds its new
        // adapter.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                topupList.clear();
                new CheckConnectivity().execute();

                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();
            }};

        refreshButton = (Button) v.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh timestamp gives each refresh its own session id.
                updateTimestamp();
                sessionId = deviceId + "_" + timestamp;

                // Cleared first because GetBalance only appends rows, so a refresh without this
                // would duplicate the log.
                topupList.clear();
                new CheckConnectivity().execute();

            }
        });



        // An earlier completed fetch on this fragment instance means topupList already holds the
        // rows, so they are rebound without a network call.
        if (loadedFlag == 1) {
                adapter = new ListAdapter(getActivity(), topupList);
                listView.setAdapter(adapter);
        }
        else {
            topupList.clear();
                new CheckConnectivity().execute();
        }

        // Binds an adapter over topupList in both branches; when a fetch was started above,
        // GetBalance later replaces it with one whose filter snapshot includes the fetched rows.
        adapter = new ListAdapter(getActivity(), topupList);
        listView.setAdapter(adapter);

        return v;

    }

    /**
     * Runs a single ping to the host from JSONParser.pingHost and waits for it to exit, so it
     * blocks the caller and is only called from doInBackground. Exit code 0 means a reply arrived;
     * any IO error or interruption returns false.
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

    // Network Connectivity Check
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On success this dialog stays up through GetBalance, which dismisses it; on failure
            // onPostExecute dismisses it here.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Data.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            Boolean response = false;
            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Stops at the first connected Wi-Fi or mobile network whose ping succeeds. A ping
            // runs once for each connected network of those types, so two connected networks that
            // both fail cost two pings before false is returned.
            for (NetworkInfo ni : connMgr.getAllNetworkInfo()) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni != null && ni.isConnected() && isOnline()) {
                    response = true;
                    break;
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni != null && ni.isConnected() && isOnline()) {
                    response = true;
                    break;
                }

            }
            return response;
        }

        @Override
        protected void onPostExecute(Boolean bl) {
            super.onPostExecute(bl);
            // True starts the log fetch, and false shows the no-connection alert.
            if (bl) {
                connectionState = 1;
                if (connectionState == 1) {

                    new GetBalance().execute();
                }
            } else {
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {
            // The single button only closes the alert; it does not retry the fetch.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });
            builder.show();
        }
    }

    /**
     * Milliseconds since the epoch, stored both as a number and as its decimal string for the
     * session id.
     */
    public void updateTimestamp() {
        timeMillis = Calendar.getInstance().getTimeInMillis();
        timestamp = Long.toString(timeMillis);
    }

    /**
     * Fills deviceId only when READ_PHONE_STATE is held; otherwise the answer arrives later in
     * onRequestPermissionsResult.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            doPermissionGrantedStuffs();
        }
    }

    /**
     * Both branches send the same request; no rationale is shown to the user before it.
     */
    private void requestReadPhoneStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                android.Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Reads the device id only when the result has request code 0 and exactly one granted entry; a
     * denial leaves deviceId as the serial fallback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();
            }
        }
    }

    /**
     * Overwrites deviceId, but an already built sessionId keeps the old value until the next
     * refresh rebuilds it.
     */
    public void doPermissionGrantedStuffs() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
    }

    class GetBalance extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {


            // doInBackground only posts this Runnable to the main thread and returns null; the
            // request, the parsing and the filling of topupList all run inside the Runnable.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // Sent as lower_limit and upper_limit, so every request asks for the same
                        // fixed window, 0 and 10.
                        int lowerLimit = 0;
                        int range = 10;

                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("lower_limit", "" + lowerLimit));
                        params.add(new BasicNameValuePair("upper_limit", "" + range));

                        // fetch the top-up log with a GET request
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_getTopupLog, "GET", params);

                        // check your log for json response
                        Log.d("Single Record Details", json.toString());

                        // A reply whose text contains no "[" is read as an error object under
                        // "response". Only error_code "1001" puts its error_message into
                        // errorView; any other code leaves the list empty with no message.
                        if (!json.toString().contains("[")) {
                            JSONObject dataObj = json.getJSONObject("response");

                            String error_code = dataObj.getString("error_code");

                            if (error_code.equals("1001")) {
                                errorMessage = dataObj.getString("error_message");
                                errorView.setText(errorMessage);

                            }

                        } else{

                            // Each element must carry all ten keys read below; getString throws
                            // JSONException on a missing key, which ends the loop while keeping
                            // the rows already added.
                            JSONArray dataArray = json.getJSONArray("response");

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataobject = dataArray.getJSONObject(i);

                                String id = dataobject.getString("id");
                                String datetime = dataobject.getString("datetime");
                                String trans_type = dataobject.getString("trans_type");
                                String to = dataobject.getString("receiver");
                                String transfer_amount = dataobject.getString("amount");
                                String commission_amount = dataobject.getString("commission_amount");
                                String commission_per = dataobject.getString("commission");
                                String old_balance = dataobject.getString("user_balance");
                                String new_balance = dataobject.getString("user_balance_after_transfer");
                                String status = dataobject.getString("status");

                                // Replaces known numeric status codes with display labels; a code
                                // not listed here is shown as received.
                                if(status.equals("60")){ status = "Success";}
                                else if(status.equals("1")){ status = "Failed, balance will be rollback";}
                                else if(status.equals("18")){ status = "Failed, balance has been rollback";}
                                else if(status.equals("19")){ status = "Failed, balance will be rollback";}
                                else if(status.equals("1901")){ status = "Balance has been rollback";}
                                else if(status.equals("101")){ status = "Balance has been rollback";}
                                else if(status.equals("9999")){ status = "Balance has been rollback";}
                                else if(status.equals("4060")){ status = "Success";}
                                else if(status.equals("4001")){ status = "Failed, balance has been rollback";}

                                // Arguments follow the constructor's parameter order, not the
                                // order in which the keys were read above.
                                TopupQueryModel m = new TopupQueryModel(id, trans_type, to, old_balance, transfer_amount, new_balance, datetime, status, commission_amount, commission_per);
                                topupList.add(m);
                            }
                        }


                    } catch (JSONException e) {

                        // Parse errors are only logged; the list keeps the rows added before the
                        // failure.
                        e.printStackTrace();
                    }

                }
            });

            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {

            // A new adapter is needed because ListAdapter copies its rows into allItems once, at
            // construction; an adapter built before the rows arrived would filter over an empty
            // snapshot.
            adapter = new ListAdapter(getActivity(), topupList);
            listView.setAdapter(adapter);

            // Also written to shared preferences under "load_fundTransactionQuery".
            loadedFlag = 1;

            editor = prefs.edit();
            editor.putInt("load_fundTransactionQuery", loadedFlag);
            editor.apply();

            // Closes the dialog that CheckConnectivity opened and left showing on success.
            progressDialog.dismiss();
        }
    }

    /**
     * Caches one row's ten text views so that getView looks them up only when a row view is
     * inflated.
     */
    private class ViewHolder {

        public TextView id;
        public TextView to;
        public TextView trans_type;
        public TextView datetime;
        public TextView amount;
        public TextView commission_amount;
        public TextView Commission_per;
        public TextView old_balance;
        public TextView new_balance;
        public TextView status;

    }

    /**
     * items is the same list object passed in, topupList in every use here, so changes made
     * through it also change the fragment's list. allItems is a private copy used as the source
     * whenever the filter is rebuilt.
     */
    private class ListAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ViewHolder holder;
        private List<TopupQueryModel> items = null;
        private ArrayList<TopupQueryModel> allItems;

        public ListAdapter(Context context, List<TopupQueryModel> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
            // Copy taken once; rows added to items later are not in it and can never come back
            // through filter.
            this.allItems = new ArrayList<TopupQueryModel>();
            this.allItems.addAll(items);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across filtering.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A null view means nothing can be recycled, so the row is inflated and its holder
            // stored as the tag; a recycled view returns its holder through getTag.
            if (view == null) {

                view = inflater.inflate(R.layout.topup_query_row, null);

                holder = new ViewHolder();
                holder.id = (TextView) view.findViewById(R.id.id);
                holder.datetime =(TextView) view.findViewById(R.id.datetime);
                holder.trans_type = (TextView) view.findViewById(R.id.topup_type);
                holder.Commission_per =(TextView) view.findViewById(R.id.commission_per);
                holder.commission_amount =(TextView) view.findViewById(R.id.commission_amount);
                holder.amount =(TextView) view.findViewById(R.id.transfer_amount);
                holder.old_balance =(TextView) view.findViewById(R.id.old_balance);
                holder.new_balance =(TextView) view.findViewById(R.id.new_balance);
                holder.status =(TextView) view.findViewById(R.id.status);
                holder.to = (TextView) view.findViewById(R.id.to);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Every value is trimmed before display; the model's getters must not return null
            // here.
            holder.id.setText(items.get(position).getId().trim());
            holder.datetime.setText(items.get(position).getDatetime().trim());
            holder.trans_type.setText(items.get(position).getTrans_type().trim());
            holder.to.setText(items.get(position).getTo().trim());
            holder.Commission_per.setText(items.get(position).getCommission_per().trim());
            holder.commission_amount.setText(items.get(position).getCommission_amount().trim());
            holder.amount.setText(items.get(position).getAmount().trim());
            holder.old_balance.setText(items.get(position).getUser_balance().trim());
            holder.new_balance.setText(items.get(position).getUser_balance_after_transfer().trim());
            holder.status.setText(items.get(position).getStatus().trim());

            return view;
        }

        // Filter Class
        public void filter(String charFrom, String charTo) {
            // Both bounds are lowercased again, although digit-and-dash dates are unchanged by
            // this.
            charFrom = charFrom.toLowerCase(Locale.getDefault());
            charTo = charTo.toLowerCase(Locale.getDefault());
            // Because items is topupList itself, this also empties the fragment's list; it is
            // rebuilt from allItems, and two empty bounds restore every row.
            items.clear();
            if (charFrom.length() == 0 && charTo.length() == 0) {
                items.addAll(allItems);
            } else {

                for (TopupQueryModel item : allItems) {
                    // Takes the first ten characters as the day, so every datetime must start with
                    // yyyy-MM-dd and be at least ten characters long, or substring throws.
                    String dateToFilter = item.getDatetime().toString().substring(0, 10);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        rowDate = simpleDateFormat.parse(dateToFilter);
                        System.out.println(rowDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Reset for each row so that a bound that fails to parse, such as an empty
                    // field, stays null instead of keeping the previous row's value.
                    fromDate = toDate = null;
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        fromDate = simpleDateFormat2.parse(charFrom);
                        System.out.println(fromDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        toDate = simpleDateFormat3.parse(charTo);
                        System.out.println(toDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A row matches if its day text equals either bound exactly, or if both bounds
                    // parse and the row's day lies strictly between them. For example, with only
                    // the from field filled, toDate is null, so only rows on exactly that day
                    // match. With both fields filled, the two end days match by text and the days
                    // between them match by comparison.
                    if (dateToFilter.equals(charFrom) || dateToFilter.equals(charTo)
                            || (fromDate != null && toDate != null && fromDate.compareTo(rowDate) < 0 && rowDate.compareTo(toDate) < 0)) {
                        items.add(item);
                    }

                }

            }
            // Redraws the list from the rebuilt items.
            notifyDataSetChanged();
        }


    }

    /**
     * Picker for the lower bound; it opens on today's date and writes the chosen day into
     * fromDateField.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);

        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            // Stores the current hour and minute in the shared static fields.
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);

            // DatePicker months run from 0 to 11, so adding one gives the calendar month 1 to 12.
            month = month + 1;

            // zero-pad single-digit month and day
            if(month <= 9 && day > 9){
                // The parameter month shadows the static field, so the padded text is stored
                // through the class name.
                TopupQuery.month = "0" + month;
                fromDateField.setText(year + "-" + TopupQuery.month + "-" + day);
            }else if(day <= 9 && month > 9){
                TopupQuery.day = "0" + day;
                fromDateField.setText(year + "-" + month + "-" + TopupQuery.day);
            }else if(month <= 9 && day <= 9){
                // For example, month index 2 and day 7 become month 3, which lands in this branch
                // and produces year-03-07.
                TopupQuery.month = "0" + month;
                TopupQuery.day = "0" + day;
                fromDateField.setText(year + "-" + TopupQuery.month + "-" + TopupQuery.day);
            }else {
                // Month and day both have two digits, so no padding is needed.
                fromDateField.setText(year + "-" + month + "-" + day);
            }

        }
    }

    /**
     * Picker for the upper bound; it matches DatePickerFragment except that it writes into
     * toDateField.
     */
    public static class DatePickerFragment2 extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);

        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);

            // Converts the zero-based picker month to a calendar month, as in the from-date
            // picker.
            month = month + 1;

            // zero-pad single-digit month and day
            if(month <= 9 && day > 9){
                // Same padding rule as the from-date picker, so both fields hold text in the
                // yyyy-MM-dd form that filter parses and compares.
                TopupQuery.month = "0" + month;
                toDateField.setText(year + "-" + TopupQuery.month + "-" + day);
            }else if(day <= 9 && month > 9){
                TopupQuery.day = "0" + day;
                toDateField.setText(year + "-" + month + "-" + TopupQuery.day);
            }else if(month <= 9 && day <= 9){
                TopupQuery.month = "0" + month;
                TopupQuery.day = "0" + day;
                toDateField.setText(year + "-" + TopupQuery.month + "-" + TopupQuery.day);
            }else {
                toDateField.setText(year + "-" + month + "-" + day);
            }
        }
    }

}
