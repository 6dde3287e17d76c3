/*
 * Shows the signed-in user's fund-transfer log in a list, fetched from a remote endpoint and
 * narrowed by a date range. When the view is created, it reads the username from default shared
 * preferences and builds a session id from a device identifier and the current millisecond time.
 * Unless a load has already finished, it then starts CheckConnectivity, which requires a connected
 * Wi-Fi or mobile network and a successful ping before it runs GetBalance. GetBalance appends the
 * parsed rows to the shared transactions list and installs a fresh ListAdapter over it. The date
 * pickers write text into static fields, and the search button hands that text to the adapter's
 * filter.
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

public class FundTransactionQueryAdmin extends Fragment {

	JSONParser jsonParser = new JSONParser();

	String username;
	String deviceImei;
	/**
	 * Holds the server's error_message, set only when the response carries error_code "1001", and
	 * shown in errorView.
	 */
	String errorMessage;
	TextView errorView;
	/**
	 * Built as the device identifier, an underscore and the decimal millisecond time, and rebuilt
	 * on each refresh so every refresh sends a new value.
	 */
	String sessionId;
	String timestamp;
	long timestampMillis;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ProgressDialog progressDialog;

	int connected = 0;
	/**
	 * Becomes 1 once GetBalance has finished; onCreateView checks it so that rebuilding the view
	 * on the same fragment reuses the rows instead of fetching again.
	 */
	int loadedFlag = 0;

	/**
	 * These fields are static so the static picker fragments can write to them; they point at the
	 * fields of the most recently created view.
	 */
	static EditText fromDateField, toDateField;

	/**
	 * Scratch values that filter overwrites for every row it checks.
	 */
	Date fromDate, toDate, rowDate;
	private static String _month, _day;
	private static int hour, minute;

	/**
	 * Request code sent with the permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

	Button searchButton, refreshButton;
	ListAdapter adapter;
	ListView listView;
	Runnable refreshTask;
	/**
	 * Both the fetch and the adapter use this one list; filter clears and refills it in place, so
	 * it holds only the rows currently shown.
	 */
	ArrayList<FundTranscactionQueryModel> transactions = new ArrayList<FundTranscactionQueryModel>();

	private static final String url_getFundTransferLog = "https://api.example/vs/index.php/fund_transfer_log";

	/**
	 * Turns a value into at least two digits, e.g. 7 becomes "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fund_transaction_query, container, false);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// Falls back to an empty string when no username is stored, and that empty value is still
		// sent with the request.
		username = prefs.getString("username", "");

		// If the permission is missing, the request is asynchronous, so deviceImei is still null
		// here and Build.SERIAL is used; a later grant updates deviceImei, but the session id
		// keeps the serial until the next refresh.
		loadIMEI();

		if(deviceImei == null) {
			deviceImei = Build.SERIAL;
		}
		updateTimestamp();
		sessionId = deviceImei + "_" + timestamp;

		listView = (ListView) view.findViewById(R.id.listview);
		errorView = (TextView) view.findViewById(R.id.message);

		searchButton = (Button) view.findViewById(R.id.search);
		// fromDateField and toDateField are assigned further down, but this handler only reads
		// them on a click, after onCreateView has returned.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fromText = fromDateField.getText().toString().toLowerCase(Locale.getDefault());
				String toText = toDateField.getText().toString().toLowerCase(Locale.getDefault());
				// The text is lowercased here and again inside filter; both date strings keep
				// their yyyy-MM-dd form.
				adapter.filter(fromText, toText);
			}
		});

		fromDateField = (EditText) view.findViewById(R.id.from);
		fromDateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pickers are shown with the same "datePicker" tag.
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		});

		toDateField = (EditText) view.findViewById(R.id.to);
		toDateField.setOnClickListener(new View.OnClickListener() {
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
				// This redraw runs right after execute, before the asynchronous fetch finishes, so
				// it shows the cleared list.
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
				listView.refreshDrawableState();
			}
		};
		refreshButton = (Button) view.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateTimestamp();
				sessionId = deviceImei + "_" + timestamp;
				transactions.clear();
				new CheckConnectivity().execute();
			}
		});

		// After a finished load, the rows kept in the list are reused; otherwise the list is
		// cleared and a new fetch starts.
		if (loadedFlag == 1) {
			adapter = new ListAdapter(getActivity(), transactions);
			listView.setAdapter(adapter);
		} else {
			transactions.clear();
			new CheckConnectivity().execute();
		}

		// A new adapter is built on both paths, and on the fetch path GetBalance.onPostExecute
		// replaces it again once the rows arrive.
		adapter = new ListAdapter(getActivity(), transactions);
		listView.setAdapter(adapter);

		return view;
	}

	/**
	 * Runs one ping to JSONParser.pingHost() and blocks until it exits, so it is called from
	 * doInBackground; an exit code of 0 gives true, while any other code, an IOException or an
	 * interrupt gives false.
	 */
	public boolean isOnline() {
		boolean returnVal = false;
		Runtime runtime = Runtime.getRuntime();
		try {
			Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + JSONParser.pingHost());
			int exitValue = ipProcess.waitFor();
			if (exitValue == 0) {
				returnVal = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return returnVal;
	}

	/**
	 * Stores the same instant both as a long and as its decimal string, and the string is used in
	 * sessionId.
	 */
	public void updateTimestamp() {
		timestampMillis = Calendar.getInstance().getTimeInMillis();
		timestamp = Long.toString(timestampMillis);
	}

	/**
	 * Reads the device id at once if READ_PHONE_STATE is already granted; otherwise it asks for
	 * the permission, and the id is read later in onRequestPermissionsResult.
	 */
	public void loadIMEI() {
		// Check if the READ_PHONE_STATE permission has been granted
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			// READ_PHONE_STATE permission is not granted
			requestReadPhoneStatePermission();
		} else {
			// READ_PHONE_STATE permission is already been granted
			doPermissionGrantedStuffs();
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {

		// The device id is read only for this request code, with exactly one result that is a
		// grant; a denial leaves the Build.SERIAL fallback in place.
		if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults.length == 1
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			doPermissionGrantedStuffs();
		}
	}

	/**
	 * Both branches send the same request with the same code, so the rationale check does not
	 * change what happens.
	 */
	private void requestReadPhoneStatePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
				Manifest.permission.READ_PHONE_STATE)) {

			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.READ_PHONE_STATE},
					MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
		} else {
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.READ_PHONE_STATE},
					MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
		}
	}

	/**
	 * Calls TelephonyManager.getDeviceId, which needs READ_PHONE_STATE to have been granted, as
	 * both callers check.
	 */
	public void doPermissionGrantedStuffs() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceImei = TelephonyMgr.getDeviceId();
	}

	/**
	 * Picks the upper bound of the range and writes it into toDateField; the dialog opens on
	 * today's date.
	 */
	public static class DatePickerFragment2 extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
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

			// DatePicker months start at zero, so 1 is added. The four branches put a zero in
			// front of any single-digit part so the text matches yyyy-MM-dd, e.g. month index 2
			// with day 5 gives Y-03-05, and month index 10 with day 7 gives Y-11-07.
			month = month+1;
			if (month <= 9 && day > 9) {
				_month = "0" + month;
				toDateField.setText(year + "-" + _month + "-" + day);
			} else if (day <= 9 && month > 9) {
				_day = "0" + day;
				toDateField.setText(year + "-" + month + "-" + _day);
			} else if(month <= 9 && day <= 9){
				_month = "0"+month;
				_day = "0"+day;
				toDateField.setText(year + "-" + _month + "-" + _day);
			} else {
				toDateField.setText(year + "-" + month + "-" + day);
			}
		}
	}

	/**
	 * Picks the lower bound and writes it into fromDateField, using the same padding rules as
	 * DatePickerFragment2.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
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

			month = month+1;
			if (month <= 9 && day > 9) {
				_month = "0" + month;
				fromDateField.setText(year + "-" + _month + "-" + day);
			} else if (day <= 9 && month > 9) {
				_day = "0" + day;
				fromDateField.setText(year + "-" + month + "-" + _day);
			} else if(month <= 9 && day <= 9){
				_month = "0"+month;
				_day = "0"+day;
				fromDateField.setText(year + "-" + _month + "-" + _day);
			} else {
				fromDateField.setText(year + "-" + month + "-" + day);
			}
		}
	}

	/**
	 * First stage of the load: it shows a blocking progress dialog, checks the network off the UI
	 * thread, and then either starts GetBalance or shows an error.
	 */
	class CheckConnectivity extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Showing progress dialog before sending http request
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading Data.....");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected Boolean doInBackground(String... args) {

			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Returns true at the first connected WIFI or MOBILE network whose ping succeeds;
			// other network types are skipped, and a failed ping moves on to the next network.
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni != null && ni.isConnected())
						if (isOnline()) {
							return new Boolean(true);
						}
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni != null && ni.isConnected())
						if (isOnline()) {
							return new Boolean(true);
						}
			}
			return (false);
		}

		@Override
		protected void onPostExecute(Boolean connection) {

			super.onPostExecute(connection);
			// On success the progress dialog stays open and GetBalance takes over from here.
			if (connection) {
				connected = 1;

				if (connected == 1) {
					new GetBalance().execute();
				}

			} else {
				// Dismiss the progress dialog
				progressDialog.dismiss();
				connectivityMessage2();
			}

		}

		/**
		 * The alert's only button closes it without trying again; the user has to press refresh.
		 */
		private void connectivityMessage2() {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle("Error!!!");
			b.setMessage("No Internet Connection!!");
			b.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			b.show();

		}

	}

	/**
	 * Second stage of the load: it requests the transfer log and turns each entry into a
	 * FundTranscactionQueryModel in the shared list.
	 */
	class GetBalance extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected String doInBackground(String... args) {

			// The request and the parsing are posted to the UI thread, and doInBackground returns
			// null as soon as they are posted; the rows appear in the list once the posted
			// runnable has run.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						final List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("username", username));
						params.add(new BasicNameValuePair("session_id", sessionId));
						params.add(new BasicNameValuePair("type", "outgoing"));
						// The limit values "0" and "10" are fixed and sent on every request; this
						// code asks for no further ranges.
						params.add(new BasicNameValuePair("lower_limit", "0"));
						params.add(new BasicNameValuePair("upper_limit", "10"));

						//getting JSON Object
						JSONObject json = jsonParser.makeHttpRequest(url_getFundTransferLog, "GET", params);
						Log.d("Single Record Details", json.toString());
						// The reply is told apart by its text: if it contains "[", "response" is
						// read as an array of rows; otherwise it is read as an object whose
						// error_code is checked.
						if(json.toString().contains("[")) {
							JSONArray dataArray = json.getJSONArray("response");
							// looping through response payment array
							for (int j = 0; j < dataArray.length(); j++) {

								// Storing each json item in variable
								JSONObject c = dataArray.getJSONObject(j);

								String id = c.getString("id");
								String datetime = c.getString("datetime");
								String user_balance = c.getString("user_balance");
								String transfer_from = c.getString("username");
								String transfer_to = c.getString("receiver");
								String receiver_balance = c.getString("receiver_balance");
								String transfer_amount = c.getString("amount");
								String commission = c.getString("commission");
								String user_balance_after_transfer = c.getString("user_balance_after_transfer");
								String status = c.getString("status");

								// The model takes eight values in this order: id, sender, balance
								// before, receiver, amount, balance after, datetime, status.
								FundTranscactionQueryModel model = new FundTranscactionQueryModel(
										id, transfer_from, user_balance,
										transfer_to, transfer_amount, user_balance_after_transfer, datetime, status);

								transactions.add(model);
							}

						} else {
							JSONObject c = json.getJSONObject("response");
							String error_code = c.getString("error_code");
							if(error_code.equals("1001")){
								errorMessage = c.getString("error_message");
								errorView.setText(errorMessage);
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
		protected void onPostExecute(String result) {

			// A new adapter is needed because ListAdapter copies its filter source when it is
			// built; this copy now includes the fetched rows.
			adapter = new ListAdapter(getActivity(), transactions);

			listView.setAdapter(adapter);

			loadedFlag = 1;
			// Saves the flag under "load_fundTransactionQuery" in the default preferences and
			// applies the change asynchronously.
			prefsEditor = prefs.edit();
			prefsEditor.putInt("load_fundTransactionQuery", loadedFlag);
			prefsEditor.apply();
			progressDialog.dismiss();
		}
	}

	/**
	 * Caches a row's eight TextViews in the row view's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		public TextView id;
		public TextView datetime;
		public TextView transfer_from;
		public TextView transfer_to;
		public TextView transfer_amount;
		public TextView old_balance;
		public TextView new_balance;
		public TextView status;
	}

	/**
	 * newinfoList2 is the list passed in, the fragment's transactions, which is shown and filtered
	 * in place; infoList2 is a copy taken at construction that filter uses as its full source.
	 */
	private class ListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		private List<FundTranscactionQueryModel> newinfoList2 = null;
		private ArrayList<FundTranscactionQueryModel> infoList2;
		ViewHolder holder;

		public ListAdapter(Context ctx, List<FundTranscactionQueryModel> inputinfoList2) {
			context = ctx;
			newinfoList2 = inputinfoList2;
			inflater = LayoutInflater.from(context);

			infoList2 = new ArrayList<FundTranscactionQueryModel>();
			infoList2.addAll(newinfoList2);
		}

		@Override
		public int getCount() {
			// The count follows the shown list, so it changes after each filter.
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

			if (convertView == null) {
				// A new row is inflated and its holder stored only when there is no view to
				// recycle; recycled rows get their holder back from the tag.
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

			// Each field is trimmed before it is shown; the old balance and new balance columns
			// come from user_balance and user_balance_after_transfer.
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

		/**
		 * Rebuilds the shown list from the copy. If both bounds are empty, every row is restored.
		 * Otherwise a row is kept if its date text equals either bound exactly, or if both bounds
		 * parse and the row's date lies strictly between them. If a bound is left empty and fails
		 * to parse, only rows dated exactly on the other bound remain.
		 */
		public void filter(String strSearch, String strSearch2) {
			String charText = strSearch.toLowerCase(Locale.getDefault());
			String charText2 = strSearch2.toLowerCase(Locale.getDefault());

			newinfoList2.clear();

			if (charText.length() == 0 && charText2.length() == 0) {

				newinfoList2.addAll(infoList2);

			} else {

				for (FundTranscactionQueryModel wp : infoList2) {
					// Takes the first ten characters of datetime as its yyyy-MM-dd date, so
					// datetime must have at least ten characters.
					String timestring = wp.getDatetime().toString().substring(0, 10);
					String pattern = "yyyy-MM-dd";
					SimpleDateFormat sdf = new SimpleDateFormat(pattern);
					try {
						rowDate = sdf.parse(timestring);
						System.out.println(rowDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The bounds are reset for each row so that a bound that fails to parse stays
					// null and cannot carry over an earlier value.
					fromDate = toDate = null;
					SimpleDateFormat sdf2 = new SimpleDateFormat(pattern);
					try {
						fromDate = sdf2.parse(charText);
						System.out.println(fromDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					SimpleDateFormat sdf3 = new SimpleDateFormat(pattern);
					try {
						toDate = sdf3.parse(charText2);
						System.out.println(toDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Keep rows on either boundary date or strictly between them
					if (timestring.equals(charText) || timestring.equals(charText2)
							|| (fromDate != null && toDate != null && fromDate.compareTo(rowDate) < 0 && rowDate.compareTo(toDate) < 0) ) {
						newinfoList2.add(wp);
					}
				}
			}
			// Tells the ListView that the contents of the shown list have changed.
			notifyDataSetChanged();
		}

	}
}
