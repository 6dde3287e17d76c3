/*
 * A Fragment that lists clients fetched from a backend and lets the logged-in user add a client,
 * edit one, enable or disable one, and, when the stored user type is admin, reset a client's
 * password. Each server action runs as a pair of AsyncTasks. A CheckConnectivity* task shows a
 * progress dialog, checks the network and pings a host, then starts the matching request task.
 * That request task posts its work back to the UI thread, and the reply decides between success
 * feedback and an error dialog. The dialogs store their EditTexts in fields of the fragment that
 * the request tasks read later, so a dialog must be shown before its task starts. The list lives
 * in a static field that ListAdapter both displays and filters in place by the search text.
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
import android.graphics.Color;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientManagement extends Fragment
{
    Button addClientButton;
    Button yesButton;
    Button noButton;
    Button doneButton;
    ListView clientListView;
    /**
     * Adapter currently bound to clientListView; GetClientInfo.onPostExecute replaces it with a
     * new one after every fetch, so other code must read this field at use time rather than keep
     * its own reference.
     */
    ListAdapter clientAdapter;
    /**
     * Default preferences of the application; they hold the stored login ("username", "usertype",
     * "password") and the "load_client" flag.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Progress dialog shown by CheckConnectivity and dismissed by GetClientInfo.onPostExecute, or
     * by CheckConnectivity itself when offline.
     */
    ProgressDialog loadingDialog;
    /**
     * One progress dialog shared by the add, enable and disable flows; each CheckConnectivity*
     * task for those flows creates a new one here, replacing the previous reference.
     */
    ProgressDialog saveDialog;
    /**
     * Progress dialog for the password reset; it stays open across both tasks and
     * FristPasswordChange.onPostExecute closes it.
     */
    ProgressDialog passwordDialog;
    /**
     * Progress dialog for the edit flow; EditClientInfo dismisses it both on a "400" reply and in
     * onPostExecute.
     */
    ProgressDialog editDialog;
    /**
     * Add-client dialog; only a "400" reply in SaveClientInfo closes it, so on an error reply the
     * form stays open for another try.
     */
    AlertDialog addClientDialog;
    /**
     * Holds whichever row dialog (edit, status change or password) was shown last; Enable, Disable
     * and EditClientInfo dismiss it on success, and the status dialog's No button dismisses it
     * too.
     */
    AlertDialog actionDialog;
    /**
     * The add and edit dialogs both assign companyField, usernameField, addressField, mobileField
     * and phoneField, so these always point at the most recently opened dialog.
     */
    EditText companyField;
    EditText usernameField;
    EditText passwordField;
    EditText confirmPasswordField;
    EditText addressField;
    EditText mobileField;
    EditText phoneField;
    EditText fullNameField;
    EditText remarksField;
    /**
     * Search box in the fragment layout; every text change feeds ListAdapter.filter.
     */
    EditText searchField;
    /**
     * Fields of the password dialog; checkValidationChangePassword and the Done handler read them.
     */
    EditText oldUsernameField;
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmNewPasswordField;
    /**
     * Nine *comm inputs of the add dialog; SaveClientInfo copies each into its matching *CommValue
     * field and sends it under the same key name.
     */
    EditText ntCommField;
    EditText ncellCommField;
    EditText wlinkCommField;
    EditText blinkCommField;
    EditText simtvCommField;
    EditText dhomeCommField;
    EditText utlCommField;
    EditText smartCommField;
    EditText subisuCommField;
    /**
     * Message line of whichever of the add and password dialogs was opened last; both assign it.
     */
    TextView passwordMessageView;
    Button submitButton;
    /**
     * Text for error_msg; callers set it from the server's error_message just before showing the
     * dialog.
     */
    String errorMessage;
    /**
     * changedUsername and newPasswordValue are filled by the password dialog's Done button and
     * read by FristPasswordChange.
     */
    String companyValue,changedUsername, confirmNewPasswordValue, newPasswordValue;
    /**
     * Filled by SaveClientInfo from the add dialog; success2 shows it in the success message.
     */
    String usernameValue;
    String passwordValue;
    String addressValue;
    String mobileValue;
    String phoneValue;
    String fullNameValue;
    /**
     * Username shown by success(); EditClientInfo and the status dialog's Yes button set it before
     * their requests.
     */
    String addedUsername;
    /**
     * Status string of the row whose status dialog is open; "2" chooses the enable path, any other
     * value the disable path.
     */
    String selectedStatus;
    /**
     * Target username for enable, disable and password reset, copied from the clicked row.
     */
    String selectedUsername;
    /**
     * User type of the row being edited; EditClientInfo sends it unchanged as "usertype".
     */
    String selectedUserType;
    /**
     * Username from the stored login; sent as the requester on list, add, enable and disable
     * requests.
     */
    String loggedInUsername;
    String remarksValue;
    /**
     * Decimal string of timeMillis, set by updateTimestamp and used to build sessionId.
     */
    String timestamp;
    /**
     * Stored user type; picks the dashboard through MyBaseActivity.dashboardOf and gates the
     * password reset, which needs exactly "admin".
     */
    String userType;
    /**
     * Stored login password, read from preferences and sent as "creatorpassword" with each add
     * request.
     */
    String creatorPassword;
    /**
     * Device id from TelephonyManager, or Build.SERIAL when none was read before the session id
     * was first built.
     */
    String deviceId;
    /**
     * deviceId + "_" + timestamp; rebuilt before add, edit, enable and disable, so each of those
     * requests carries the time it was started.
     */
    String sessionId;
    String ntCommValue, ncellCommValue,wlinkCommValue,blinkCommValue,simtvCommValue,dhomeCommValue,utlCommValue,smartCommValue,subisuCommValue;
    /**
     * Clears clientList and starts a new fetch; onCreateView builds it and each of SaveClientInfo,
     * Enable and Disable rebuilds an equal one in onPostExecute, while the edit submit handler
     * runs it.
     */
    Runnable refreshRunnable;
    /**
     * Backend endpoints; list, enable, disable and edit requests use GET, while add and password
     * reset use POST.
     */
    private static final String url_DisableStatus = "https://backend.example/vs/index.php/disable_client";
    private static final String url_EnableStatus = "https://backend.example/vs/index.php/enable_client";
    private static final String url_AddClient = "https://backend.example/vs/index.php/addclient";
    private static final String url_EditClient = "https://backend.example/vs/index.php/modify_client";
    private static final String url_getClientInfo = "https://backend.example/vs/index.php/distribution_channel";
    private static final String url_ChangePassword = "https://backend.example/vs/index.php/reset_password";
    private List<ClientInfoModel> infoList = new ArrayList<>();
    /**
     * Static, so the list outlives this fragment instance and is shared by any other instance;
     * each fetch path clears it first and GetClientInfo appends to it.
     */
    private static List<ClientInfoModel> clientList = new ArrayList<>();
    private static List<ClientInfoModel_comm> clientCommList = new ArrayList<>();
    /**
     * One parser instance serves every request task in this fragment.
     */
    JSONParser jsonParser = new JSONParser();
    int connectionState=0;
    /**
     * Written to preferences under "load_client" after each completed fetch.
     */
    int loadState=0;
    long timeMillis;
    /**
     * Request code for READ_PHONE_STATE, compared in onRequestPermissionsResult to pick out this
     * request's result.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * Reads the stored login, builds the first session id, starts the first list fetch, binds the
     * adapter and wires search and add-client actions; the view is returned before the fetch
     * completes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_client_management, container, false);
        // Keeps the soft keyboard hidden when the screen opens, even though the search box is a
        // focusable EditText.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Empty strings are the defaults when no login has been stored, so later comparisons such
        // as userType.equals("admin") still run without a null check.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        loggedInUsername = sharedPrefs.getString("username", "");
        userType = sharedPrefs.getString("usertype","");
        creatorPassword = sharedPrefs.getString("password","");
        // If the permission is already granted deviceId is set right here; otherwise only the
        // request is made and deviceId is still null on the next line.
        loadIMEI();
        if(deviceId==null){
            // Fallback so the session id never starts with "null"; a later grant can overwrite
            // deviceId, but sessionId is only rebuilt at the next action.
            deviceId = Build.SERIAL;
        }
        updateTimestamp();
        // The device id and time are joined by "_" to form the session id sent with the first list
        // fetch and any later password reset until an action rebuilds it.
        sessionId = deviceId +"_"+timestamp;
        clientListView = (ListView)rootView.findViewById(R.id.listview);
        searchField = (EditText)rootView.findViewById(R.id.search);
        // Filtering runs on every keystroke, so the list narrows as the user types.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Read from the field rather than from s, and passed to whichever adapter
                // clientAdapter refers to now, since GetClientInfo swaps adapters after each
                // fetch.
                String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                clientAdapter.filter(text);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The list is emptied on screen at once by notifyDataSetChanged, then refilled when the
        // new fetch ends and GetClientInfo binds a fresh adapter.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                clientList.clear();
                new CheckConnectivity().execute();
                clientAdapter.notifyDataSetChanged();
                clientListView.invalidateViews();
                clientListView.refreshDrawableState();
            }
        };
        // Check whether the client list has been loaded before
        int load = sharedPrefs.getInt("load_client",0);
        if(load==1)
        {
            // Already loaded once: fetch the list again
            clientList.clear();
            // The task runs asynchronously, so the adapter below is first built over the
            // still-empty list.
            new CheckConnectivity().execute();
        }
        else
        {
            // Not loaded yet: fetch the list
            clientList.clear();
            new CheckConnectivity().execute();
        }
        // Pass results to ListViewAdapter Class
        clientAdapter = new ListAdapter(getActivity(), clientList);

        // Binds the Adapter to the ListView
        clientListView.setAdapter(clientAdapter);
        // Each click inflates a new add-client form; nothing from a previous form is reused.
        addClientButton = (Button)rootView.findViewById(R.id.addClient);
        addClientButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater
                        = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View promptView = layoutInflater.inflate(R.layout.add_client, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                alertDialogBuilder.setView(promptView);
                // All form views are stored in fragment fields, replacing any from an earlier
                // dialog, because SaveClientInfo reads them later on the UI thread.
                companyField = (EditText)promptView.findViewById(R.id.company);
                usernameField = (EditText)promptView.findViewById(R.id.username);
                passwordField = (EditText)promptView.findViewById(R.id.password);
                confirmPasswordField = (EditText)promptView.findViewById(R.id.c_password);
                addressField = (EditText)promptView.findViewById(R.id.address);
                mobileField = (EditText)promptView.findViewById(R.id.mobile);
                phoneField = (EditText)promptView.findViewById(R.id.phone);
                fullNameField = (EditText)promptView.findViewById(R.id.ful_name);
                passwordMessageView = (TextView)promptView.findViewById(R.id.passcpass);

                // Nine *comm inputs; they are not validated here and are sent exactly as typed,
                // empty or not.
                ntCommField = (EditText)promptView.findViewById(R.id.ntcomm);
                ncellCommField = (EditText)promptView.findViewById(R.id.ncellcomm);
                wlinkCommField = (EditText)promptView.findViewById(R.id.wlinkcomm);
                blinkCommField = (EditText)promptView.findViewById(R.id.blinkcomm);
                simtvCommField = (EditText)promptView.findViewById(R.id.simtvcomm);
                dhomeCommField = (EditText)promptView.findViewById(R.id.dhomecomm);
                utlCommField = (EditText)promptView.findViewById(R.id.utlcomm);
                smartCommField = (EditText)promptView.findViewById(R.id.smartcomm);
                subisuCommField = (EditText)promptView.findViewById(R.id.subisucomm);

                submitButton = (Button)promptView.findViewById(R.id.add);
                // Checks run in order: required fields, no space in the username, matching
                // passwords, at least one digit; the first failure stops the chain.
                submitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // True only when every field check in checkValidation passes; otherwise
                        // nothing else happens here.
                        boolean validation = checkValidation();
                        if(validation==true)
                        {
                            String username = usernameField.getText().toString();
                            // A username such as "ab c" marks the username field with an error and
                            // sends nothing.
                            if(!username.contains(" "))
                            {
                                String pass = passwordField.getText().toString();
                                String cpass = confirmPasswordField.getText().toString();
                                // Exact, case-sensitive comparison: "Pass1" and "pass1" do not
                                // match.
                                if(pass.equals(cpass))
                                {
                                    boolean securePassword = false;
                                    // The pattern matches when the password holds at least one
                                    // digit anywhere: "secret7" passes, "secret" fails.
                                    securePassword = pass.matches(".*\\d+.*");
                                    // On success, the fresh session id built in this branch is
                                    // what SaveClientInfo sends with the new client.
                                    if(securePassword==true)
                                    {
                                        // Update the stamp
                                        updateTimestamp();
                                        // Modify the session id
                                        sessionId = deviceId +"_"+timestamp;
                                        // Send the request for add client
                                        new CheckConnectivityAddClient().execute();
                                    }
                                    else
                                    {
                                        passwordMessageView.setText("Invalid Password");
                                    }
                                }
                                else
                                {
                                    passwordMessageView.setText("Password and Confirm Password does not match");
                                }
                            }
                            else
                            {
                                usernameField.setError("No Spaces Allowed");
                            }
                        }
                    }
                });
                // The dialog has no buttons of its own; it closes only on a "400" reply in
                // SaveClientInfo or when the user dismisses it.
                addClientDialog = alertDialogBuilder.create();
                addClientDialog.show();
            }
        });
        return rootView;
    }
    // Method to display error message
    private void error_msg()
    {
        // Shows errorMessage, which the caller must set first; the single button only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Error!!!");
        builder.setMessage(errorMessage);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        AlertDialog dialog = builder.show();
    }
    // Method For Validation
    private boolean checkValidationChangePassword(){
        // All three checks run even after one fails, so ret is true only when every field passes
        // Validation.hasText.
        boolean ret = true;

        if (!Validation.hasText(oldUsernameField)) ret = false;
        if (!Validation.hasText(newPasswordField)) ret = false;
        if (!Validation.hasText(confirmNewPasswordField)) ret = false;
        return ret;
    }
    // Method For Validation
    private boolean checkValidation(){
        // Each of the six checks runs regardless of earlier results; the password field uses
        // Validation.hasTextPassword, the others hasText.
        boolean ret = true;

        if (!Validation.hasText(usernameField)) ret = false;
        if (!Validation.hasTextPassword(passwordField)) ret = false;
        if (!Validation.hasText(companyField)) ret = false;
        if (!Validation.hasText(addressField)) ret = false;
        if (!Validation.hasText(mobileField)) ret = false;
        if (!Validation.hasText(phoneField)) ret = false;

        return ret;
    }
    // Method to check if device is online or not
    public boolean isOnline() {
        // Runs the system ping binary once against JSONParser.pingHost() and blocks until it
        // exits, which is why it is called only from doInBackground.
        Runtime runtime = Runtime.getRuntime();
        try {
            // "-c 1" sends one echo request, so the result reflects a single round trip to the
            // host.
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + JSONParser.pingHost());
            int     exitValue = ipProcess.waitFor();
            // Exit value 0 means the reply came back; any other value counts as offline.
            return (exitValue == 0);
        } catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }

        // Failing to start the process or being interrupted while waiting also counts as offline.
        return false;
    }
    // Method to display success message
    private void success()
    {
        // Used by the enable, disable and edit flows; the message names addedUsername, so callers
        // set that field before the request.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Success!!!");
        builder.setMessage("User "+ addedUsername +" added successfully.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Go back to the user's dashboard
                Intent intent = new Intent(getActivity(), MyBaseActivity.dashboardOf(userType));
                startActivity(intent);
            }
        });
        AlertDialog dialog = builder.show();
    }
    // Method to display success message
    private void success2()
    {
        // Used by the add flow; the message names usernameValue, which SaveClientInfo reads from
        // the add form just before sending.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Success!!!");
        builder.setMessage("User "+ usernameValue +" added successfully.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Go back to the user's dashboard
                Intent intent = new Intent(getActivity(), MyBaseActivity.dashboardOf(userType));
                startActivity(intent);
            }
        });
        AlertDialog dialog = builder.show();
    }
    // Method to display fail message
    private void fail()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Error!!!");
        builder.setMessage("Data Not Saved");
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        AlertDialog dialog = builder.show();
    }
    // Method to display fail message
    private void failAlready()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Error!!!");
        builder.setMessage("Username Already Exists.");
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        AlertDialog dialog = builder.show();
    }
    // Stores the current time in milliseconds as the timestamp
    public void updateTimestamp()
    {
        // Calendar.getInstance() gives the current moment, and its epoch milliseconds become
        // timeMillis.
        timeMillis = Calendar.getInstance().getTimeInMillis();
        // The decimal form of the millisecond count is what the session id carries.
        timestamp = Long.toString(timeMillis);
    }
    /**
     * When the permission is already granted, deviceId is read at once; otherwise only the request
     * goes out and deviceId stays unchanged until the result arrives.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)
        {

            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {

            doPermissionGrantedStuffs();
        }
    }

    /**
     * Both branches send the same request, so whether a rationale would be shown makes no
     * difference to what is asked.
     */
    private void requestReadPhoneStatePermission() {
        // The request goes through the activity with MY_PERMISSIONS_REQUEST_READ_PHONE_STATE as
        // its code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_PHONE_STATE))
        {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE
                    }, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE
                    }, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Reads the device id only for this request code and only when exactly one result came back
     * granted; a denial leaves deviceId as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Received permission result for READ_PHONE_STATE permission.

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // READ_PHONE_STATE permission has been granted, continue as usual.
                doPermissionGrantedStuffs();
            }

        }
    }

    /**
     * Needs READ_PHONE_STATE already granted; callers reach it only after the permission check or
     * a granted result.
     */
    public void doPermissionGrantedStuffs()
    {
        //Have an  object of TelephonyManager
        TelephonyManager tm =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        //Get IMEI Number of Phone

        deviceId = tm.getDeviceId();

    }

    /**
     * Fetches the clients for loggedInUsername and appends one ClientInfoModel per array entry to
     * clientList, then binds a new adapter over the filled list.
     */
    class GetClientInfo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        /**
         * Fetches the client list on the UI thread
         * */
        protected String doInBackground(String... args) {
            // Called from the worker thread, runOnUiThread queues the runnable on the main thread
            // before doInBackground returns, so it runs ahead of onPostExecute and the list is
            // filled before the new adapter is built.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try
                    {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // The list is requested for the logged-in username with the current
                        // session id.
                        params.add(new BasicNameValuePair("username", loggedInUsername));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // Sending in the request to fetch the client information
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_getClientInfo, "GET", params);
                        Log.d("Single Record Details", json.toString());
                        // The reply must hold a "response" array; a missing key throws
                        // JSONException, which is caught, leaving clientList empty.
                        JSONArray response = json.getJSONArray("response");

                        // looping through all clients
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject c = response.getJSONObject(i);
                            // Storing each json item in variable

                            String company = c.getString("company");
                            String username = c.getString("username");
                            String address = c.getString("address");
                            String mobile = c.getString("mobile");
                            String phone = c.getString("phone");
                            String fullname = c.getString("fname");
                            String usertype = c.getString("usertype");
                            String status = c.getString("status");
                            // creating new record class object
                            ClientInfoModel newData = new ClientInfoModel(fullname, company, username, address, mobile,phone,usertype,status);
                            // Appends to the static list, which callers clear before starting a
                            // fetch so entries are not duplicated.
                            clientList.add(newData);

                        }

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // The result is unused; onPostExecute reads clientList directly.
            return null;
        }
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url)
        {
            // Pass results to ListViewAdapter Class
            clientAdapter = new ListAdapter(getActivity(), clientList);
            // Binds the Adapter to the ListView
            clientListView.setAdapter(clientAdapter);
            // Remember that the page has been loaded
            loadState = 1;
            // Saves 1 under "load_client" so onCreateView can see that a fetch has completed
            // before.
            prefsEditor = sharedPrefs.edit();
            prefsEditor.putInt("load_client", loadState).apply();
            // dismiss the dialog once done
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the loading dialog, checks for a live connection off the UI thread, then either starts
     * GetClientInfo or closes the dialog and reports no internet.
     */
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute because it runs on the UI thread before doInBackground;
            // cancelable false keeps the user on the screen until the fetch path closes it.
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("Loading Data.....");
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();

        }
        /**
         * Checks the network connection in background thread
         * */
        protected Boolean doInBackground(String... args) {

            // getAllNetworkInfo lists every known network, connected or not; the loop below picks
            // out the usable ones.
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
            // The first WIFI or MOBILE network that reports connected and also passes the ping
            // returns true; other types are skipped, and one ping runs for each connected match
            // tried.
            for (NetworkInfo net : netInfo) {
                if (net.getTypeName().equalsIgnoreCase("WIFI"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
                if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
            }
            // Reached when no WIFI or MOBILE network is connected or every ping failed.
            return false;
        }
        /**
         * After completing background task
         * Start loading or dismiss the progress dialog
         * **/
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // Now The Connection Resutls will be observed Here
            if (bool) {
                // connectionState is set to 1 just before the check, so the inner branch always
                // runs when bool is true.
                connectionState = 1;
                // then we will load the client list
                if (connectionState == 1) {
                    // loadingDialog stays open here; GetClientInfo.onPostExecute closes it after
                    // binding the list.
                    new GetClientInfo().execute();

                }
            } else {
                // Offline path: no fetch will run, so the dialog must be closed here before the
                // message.
                loadingDialog.dismiss();
                connectivityMessage2();
            }
        }

        /**
         * Same message as the other connectivity tasks, kept as its own copy inside this task.
         */
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            AlertDialog dialog = builder.show();
        }
    }
    /**
     * Reads the add form on the UI thread, posts the new client with the nine *comm values and the
     * creator's stored credentials, and shows success2 or the server's error.
     */
    class SaveClientInfo extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        /**
         * Sends the new client on the UI thread
         * */
        protected String doInBackground(String... args) {
            // The runnable is queued before doInBackground returns, so the form is read and the
            // request made before onPostExecute runs.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try
                    {
                        // Getting each values from edit text
                        companyValue = companyField.getText().toString();
                        usernameValue = usernameField.getText().toString();
                        passwordValue = passwordField.getText().toString();
                        addressValue = addressField.getText().toString();
                        mobileValue = mobileField.getText().toString();
                        phoneValue = phoneField.getText().toString();
                        fullNameValue = fullNameField.getText().toString();

                        ntCommValue = ntCommField.getText().toString();
                        ncellCommValue = ncellCommField.getText().toString();
                        wlinkCommValue = wlinkCommField.getText().toString();
                        blinkCommValue = blinkCommField.getText().toString();
                        simtvCommValue = simtvCommField.getText().toString();
                        dhomeCommValue = dhomeCommField.getText().toString();
                        utlCommValue = utlCommField.getText().toString();
                        smartCommValue = smartCommField.getText().toString();
                        subisuCommValue = subisuCommField.getText().toString();

                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", usernameValue));
                        params.add(new BasicNameValuePair("password", passwordValue));
                        params.add(new BasicNameValuePair("company", companyValue));
                        params.add(new BasicNameValuePair("address", addressValue));
                        params.add(new BasicNameValuePair("mobile", mobileValue));
                        params.add(new BasicNameValuePair("phone", phoneValue));
                        params.add(new BasicNameValuePair("fullname", fullNameValue));
                        // The creator is the logged-in user, and the session id is the one built
                        // when Submit was pressed.
                        params.add(new BasicNameValuePair("creator", loggedInUsername));
                        params.add(new BasicNameValuePair("session_id", sessionId));

                        params.add(new BasicNameValuePair("ntcomm", ntCommValue));
                        params.add(new BasicNameValuePair("ncellcomm", ncellCommValue));
                        params.add(new BasicNameValuePair("wlinkcomm", wlinkCommValue));
                        params.add(new BasicNameValuePair("blinkcomm", blinkCommValue));
                        params.add(new BasicNameValuePair("simtvcomm", simtvCommValue));
                        params.add(new BasicNameValuePair("dhomecomm", dhomeCommValue));
                        params.add(new BasicNameValuePair("utlcomm", utlCommValue));
                        params.add(new BasicNameValuePair("smartcomm", smartCommValue));
                        params.add(new BasicNameValuePair("subisucomm", subisuCommValue));

                        // Taken from the stored login password read in onCreateView.
                        params.add(new BasicNameValuePair("creatorpassword", creatorPassword));

                        // Firing Client Add Requests
                        // Sending in the request to add a client
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_AddClient, "POST", params);
                        // The reply must hold a "response" object with "error_code"; otherwise
                        // JSONException is caught and no dialog is shown.
                        JSONObject response = json.getJSONObject("response");
                        String error_code = response.getString("error_code");
                        // "400" is the only code treated as success; any other code shows the
                        // server's error_message.
                        if (error_code.equals("400")) {
                            // success2's OK button opens the dashboard; the add form is closed
                            // right after the success dialog appears.
                            success2();

                            addClientDialog.dismiss();
                        } else {
                            String error_status = response.getString("error_code");
                            // Any non-"400" code reaches this branch, so every failure shows the
                            // server's own message.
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
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // Only replaces refreshRunnable with a runnable that does the same refresh; nothing
            // here runs it.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    clientList.clear();
                    new CheckConnectivity().execute();
                    clientAdapter.notifyDataSetChanged();
                    clientListView.invalidateViews();
                    clientListView.refreshDrawableState();
                }
            };
            // dismiss the dialog once done
            saveDialog.dismiss();
        }
    }
    /**
     * Shows "Saving Data", checks for a live connection, then either starts SaveClientInfo or
     * reports no internet.
     */
    class CheckConnectivityAddClient extends AsyncTask<String, String, Boolean> {
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Written into the shared saveDialog field, replacing any earlier dialog from the
            // enable or disable flows.
            saveDialog = new ProgressDialog(getActivity());
            saveDialog.setMessage("Saving Data.....");
            saveDialog.setIndeterminate(false);
            saveDialog.setCancelable(false);
            saveDialog.show();

        }
        /**
         * Checks the network connection in background thread
         * */
        protected Boolean doInBackground(String... args) {

            // The same WIFI/MOBILE scan and ping as CheckConnectivity.doInBackground, so the same
            // rules apply.
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
            for (NetworkInfo net : netInfo) {
                if (net.getTypeName().equalsIgnoreCase("WIFI"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
                if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
            }
            return false;
        }
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // Now The Connection Resutls will be observed Here
            if (bool) {
                // The saving dialog closes before SaveClientInfo starts, and SaveClientInfo does
                // not show one of its own.
                saveDialog.dismiss();
                connectionState = 1;
                // then we will save the client
                if (connectionState == 1) {
                    // Runs the add request with the session id built when Submit was pressed.
                    new SaveClientInfo().execute();
                }
            } else {
                saveDialog.dismiss();
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            AlertDialog dialog = builder.show();
        }
    }
    /**
     * Sends the enable request for selectedUsername, marked as done by the logged-in user, and
     * shows a success dialog or the server's error.
     */
    class Enable extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        /**
         * Sends the enable request on the UI thread
         * */
        protected String doInBackground(String... args) {
            // Queued on the main thread before doInBackground returns, so the request completes
            // before onPostExecute.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // selectedUsername was copied from the clicked row when Yes was pressed.
                        params.add(new BasicNameValuePair("username", selectedUsername));
                        params.add(new BasicNameValuePair("enableby", loggedInUsername));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // Sending in the request to enable the client
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_EnableStatus, "GET", params);
                        Log.d("Single Record Details", json.toString());
                        JSONObject response = json.getJSONObject("response");
                        String error_code = response.getString("error_code");
                        // On "400" the success dialog appears, the status dialog closes and the
                        // dashboard starts at once; the success dialog's OK would start the
                        // dashboard again.
                        if (error_code.equals("400")) {
                            success();

                            actionDialog.dismiss();
                            Intent intent = new Intent(getActivity(), MyBaseActivity.dashboardOf(userType));
                            startActivity(intent);
                        } else if (error_code.equals("1000")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }else if (error_code.equals("1001")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }
                        else if (error_code.equals("1002")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }
                        else if (error_code.equals("1003")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }
                        else if (error_code.equals("1004")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }
                        else if (error_code.equals("1005")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }
                        else if (error_code.equals("1006")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }
                        else if (error_code.equals("1007")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }
                        else if (error_code.equals("1008")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }
                        else if (error_code.equals("1009")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        } else if (error_code.equals("1010")) {
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Nothing is returned; success and errors are handled inside the runnable.
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String file_url) {
            // Rebuilds refreshRunnable to the same refresh without running it.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    clientList.clear();
                    new CheckConnectivity().execute();
                    clientAdapter.notifyDataSetChanged();
                    clientListView.invalidateViews();
                    clientListView.refreshDrawableState();
                }
            };
            // dismiss the dialog once done
            saveDialog.dismiss();
        }
    }

    /**
     * Shows "Enabling User", checks for a live connection, then either starts Enable or reports no
     * internet.
     */
    class CheckConnectivityEnable extends AsyncTask<String, String, Boolean> {
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the shared saveDialog field; only the message differs from the add flow.
            saveDialog = new ProgressDialog(getActivity());
            saveDialog.setMessage("Enabling User.....");
            saveDialog.setIndeterminate(false);
            saveDialog.setCancelable(false);
            saveDialog.show();

        }
        /**
         * Checks the network connection in background thread
         * */
        protected Boolean doInBackground(String... args) {

            // Same WIFI/MOBILE scan and ping as the other connectivity tasks.
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
            for (NetworkInfo net : netInfo) {
                if (net.getTypeName().equalsIgnoreCase("WIFI"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
                if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
            }
            return false;
        }
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // Now The Connection Resutls will be observed Here
            if (bool) {
                // Closed before Enable starts, so the request itself runs without a progress
                // dialog.
                saveDialog.dismiss();
                connectionState = 1;
                // then we will enable the client
                if (connectionState == 1) {
                    new Enable().execute();
                }
            } else {
                saveDialog.dismiss();
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            AlertDialog dialog = builder.show();
        }
    }
    /**
     * Sends the disable request for selectedUsername together with the remarks typed in the status
     * dialog, and shows a success dialog or the server's error.
     */
    class Disable extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        /**
         * Sends the disable request on the UI thread
         * */
        protected String doInBackground(String... args) {
            // Queued on the main thread ahead of onPostExecute, like the other request tasks.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", selectedUsername));
                        params.add(new BasicNameValuePair("disableby", loggedInUsername));
                        // remarksValue is read from the status dialog when Yes is pressed; an
                        // empty box sends an empty string.
                        params.add(new BasicNameValuePair("remarks", remarksValue));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // Sending in the request to disable the client
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_DisableStatus, "GET", params);
                        Log.d("Single Record Details", json.toString());
                        JSONObject response = json.getJSONObject("response");
                        String error_code = response.getString("error_code");
                        // Success closes the status dialog and starts the dashboard at once,
                        // besides showing the success dialog.
                        if (error_code.equals("400")) {
                            success();
                            actionDialog.dismiss();
                            Intent intent = new Intent(getActivity(), MyBaseActivity.dashboardOf(userType));
                            startActivity(intent);
                        }
                       else if (error_code.equals("1000")) {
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
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // Rebuilds refreshRunnable to the same refresh; nothing here runs it.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    clientList.clear();
                    new CheckConnectivity().execute();
                    clientAdapter.notifyDataSetChanged();
                    clientListView.invalidateViews();
                    clientListView.refreshDrawableState();
                }
            };
            // dismiss the dialog once done
            saveDialog.dismiss();
        }
    }
    /**
     * Shows "Disabling User", checks for a live connection, then either starts Disable or reports
     * no internet.
     */
    class CheckConnectivityDisable extends AsyncTask<String, String, Boolean> {
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the shared saveDialog field with its own message.
            saveDialog = new ProgressDialog(getActivity());
            saveDialog.setMessage("Disabling User.....");
            saveDialog.setIndeterminate(false);
            saveDialog.setCancelable(false);
            saveDialog.show();

        }
        /**
         * Checks the network connection in background thread
         * */
        protected Boolean doInBackground(String... args) {

            // Same WIFI/MOBILE scan and ping as the other connectivity tasks.
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
            for (NetworkInfo net : netInfo) {
                if (net.getTypeName().equalsIgnoreCase("WIFI"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
                if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
            }
            return false;
        }
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // Now The Connection Resutls will be observed Here
            if (bool) {
                // Closed before Disable starts, so the request itself runs without a progress
                // dialog.
                saveDialog.dismiss();
                connectionState = 1;
                // then we will disable the client
                if (connectionState == 1) {
                    new Disable().execute();
                }
            } else {
                saveDialog.dismiss();
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            AlertDialog dialog = builder.show();
        }
    }
    /**
     * Posts changedUsername and newPasswordValue with the current session id; on success it shows
     * a toast and opens the Login screen.
     */
    class FristPasswordChange extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        /**
         * Sends the password change request on the UI thread
         * */
        protected String doInBackground(String... args) {
            // Queued on the main thread ahead of onPostExecute, so passwordDialog closes only
            // after the reply is handled.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try
                    {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", changedUsername));
                        params.add(new BasicNameValuePair("new_password", newPasswordValue));
                        // The session id is not rebuilt in this flow, so it is whichever one the
                        // last action or onCreateView left.
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // Sending in the request to change the password
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_ChangePassword, "POST", params);
                        JSONObject response = json.getJSONObject("response");
                        String error_code = response.getString("error_code");
                        // Success opens Login directly; the password dialog is not dismissed here.
                        if (error_code.equals("400"))
                        {
                            Toast.makeText(getActivity(), "Password Changed Successfully", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(),Login.class);
                            startActivity(intent);
                        }
                        else
                        {
                            // Only codes "1000" to "1003" show the server's error_message; any
                            // other code shows nothing.
                            if(error_code.equals("1000"))
                            {
                                errorMessage = response.getString("error_message");
                                error_msg();
                            }
                            else if(error_code.equals("1001"))
                            {
                                errorMessage = response.getString("error_message");
                                error_msg();
                            }
                            else if(error_code.equals("1002"))
                            {
                                errorMessage = response.getString("error_message");
                                error_msg();
                            }
                            else if(error_code.equals("1003"))
                            {
                                errorMessage = response.getString("error_message");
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

        /**
         * After completing background task
         * Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            passwordDialog.dismiss();
        }
    }
    /**
     * Shows a progress dialog without a message, checks for a live connection, then either starts
     * FristPasswordChange or reports no internet.
     */
    class CheckConnectivityChangePassword extends AsyncTask<String, String, Boolean>
    {
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No message is set, so the dialog shows only its spinner.
            passwordDialog = new ProgressDialog(getActivity());
            passwordDialog.setIndeterminate(false);
            passwordDialog.setCancelable(false);
            passwordDialog.show();

        }
        /**
         * Checks the network connection in background thread
         * */
        protected Boolean doInBackground(String... args) {

            // Same WIFI/MOBILE scan and ping as the other connectivity tasks.
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
            for (NetworkInfo net : netInfo) {
                if (net.getTypeName().equalsIgnoreCase("WIFI"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
                if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
            }
            return false;
        }
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(Boolean bool)
        {
            super.onPostExecute(bool);
            // Now See the ouput of the connection
            if (bool) {
                // Unlike the add, enable and disable flows, passwordDialog stays open until
                // FristPasswordChange.onPostExecute closes it.
                connectionState = 1;
                // then we will change the password
                if (connectionState == 1) {
                    new FristPasswordChange().execute();
                }
            } else {
                passwordDialog.dismiss();
                connectivityMessage2();
            }
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            AlertDialog dialog = builder.show();
        }
    }
    /**
     * Reads the edit form, sends the changed company, address, mobile and phone for the fixed
     * username with the row's user type, and shows success or the server's error.
     */
    class EditClientInfo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        /**
         * Sends the edited client on the UI thread
         * */
        protected String doInBackground(String... args) {
            // Queued on the main thread ahead of onPostExecute, like the other request tasks.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Getting each values from edit text
                        String company = companyField.getText().toString();
                        String address = addressField.getText().toString();
                        // Stored in addedUsername so success() names the edited client.
                        addedUsername = usernameField.getText().toString();
                        String mobile = mobileField.getText().toString();
                        String phone = phoneField.getText().toString();

                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", addedUsername));
                        params.add(new BasicNameValuePair("company", company));
                        params.add(new BasicNameValuePair("address", address));
                        params.add(new BasicNameValuePair("mobile", mobile));
                        params.add(new BasicNameValuePair("phone", phone));
                        // selectedUserType comes from the row whose edit button opened the form;
                        // it is sent unchanged.
                        params.add(new BasicNameValuePair("usertype", selectedUserType));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // Sending in the request to modify the client
                        JSONObject json = jsonParser.makeHttpRequest(
                                url_EditClient, "GET", params);
                        Log.d("Single Record Details", json.toString());
                        JSONObject response = json.getJSONObject("response");
                        String error_code = response.getString("error_code");
                        // "400" shows the success dialog and closes both the edit form and the
                        // progress dialog.
                        if (error_code.equals("400"))
                        {
                            success();
                            actionDialog.dismiss();
                            editDialog.dismiss();
                        } else {
                            // Only codes "1000" and "1001" show the server's error_message; any
                            // other code shows nothing.
                            if (error_code.equals("1000")) {
                                errorMessage = response.getString("error_message");
                                error_msg();
                            } else if (error_code.equals("1001")) {
                                errorMessage = response.getString("error_message");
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

        /**
         * After completing background task
         * Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            editDialog.dismiss();
        }
    }
    /**
     * Shows "Saving Data" in editDialog, checks for a live connection, then either starts
     * EditClientInfo or reports no internet.
     */
    class CheckConnectivityEditClient extends AsyncTask<String, String, Boolean> {
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // editDialog belongs only to the edit flow, so it does not replace saveDialog.
            editDialog = new ProgressDialog(getActivity());
            editDialog.setMessage("Saving Data.....");
            editDialog.setIndeterminate(false);
            editDialog.setCancelable(false);
            editDialog.show();

        }
        /**
         * Checks the network connection in background thread
         * */
        protected Boolean doInBackground(String... args) {

            // Same WIFI/MOBILE scan and ping as the other connectivity tasks.
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
            for (NetworkInfo net : netInfo) {
                if (net.getTypeName().equalsIgnoreCase("WIFI"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
                if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (net != null && net.isConnected() && isOnline()) {
                        return true;
                    }
            }
            return false;
        }
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // Now The Connection Resutls will be observed Here
            if (bool) {
                // editDialog stays open across the request and EditClientInfo closes it.
                connectionState = 1;
                // then we will send the edited client
                if (connectionState == 1) {
                    new EditClientInfo().execute();
                }
            } else {
                editDialog.dismiss();
                connectivityMessage2();
            }
        }
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            AlertDialog dialog = builder.show();
        }
    }

    /**
     * Caches a row's views in the row's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        public TextView company;
        public TextView address;
        public TextView username;
        public TextView phone;
        public TextView mobile;
        public TextView fullname;
        public TextView textstatus;
        public Button status;
        public TextView ntcomm;
        public TextView ncellcomm;
        public TextView wlinkcomm;
        public TextView blinkcomm;
        public TextView simtvcomm;
        public TextView dhomecomm;
        public TextView utlcomm;
        public TextView smartcomm;
        public TextView subisucomm;
        public Button  edit;
        public TextView _passcpass;
    }
    /**
     * Backs the ListView with the list it is given, which is the static clientList, and keeps a
     * copy of its contents taken at construction for filtering.
     */
    private class ListAdapter extends BaseAdapter {
        // Declare Variables
        Context context;
        LayoutInflater inflater;
        /**
         * The same list object as clientList, not a copy, so filter() empties and refills
         * clientList itself.
         */
        private List<ClientInfoModel> newinfoList2 = null;
        /**
         * Snapshot taken in the constructor; filtering always starts from this copy, so rows
         * fetched after construction appear only in a newer adapter.
         */
        private ArrayList<ClientInfoModel> originalList;
        /**
         * Shared across getView calls; each call copies it into a final local before wiring click
         * listeners.
         */
        ViewHolder holder;

        public ListAdapter(Context context, List<ClientInfoModel> clientInfoList) {
            this.context = context;
            // Keeps a reference to the caller's list, while originalList gets the copy.
            this.newinfoList2 = clientInfoList;
            inflater = LayoutInflater.from(this.context);
            this.originalList = new ArrayList<ClientInfoModel>();
            // addAll copies the current entries, so an empty list here yields an empty snapshot.
            this.originalList.addAll(clientInfoList);
        }

        @Override
        public int getCount() {
            // Size of the possibly filtered list, so the ListView shows only matching rows.
            return newinfoList2.size();
        }

        @Override
        public Object getItem(int position) {
            return newinfoList2.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever filtering reorders rows.
            return position;
        }

        /**
         * Binds one row's text and status look, then sets fresh edit, status and password click
         * handlers that capture this position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // A null view means no recycled row is available, so a new one is inflated and its
            // views are looked up once and stored in the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.info_list_row, null);
                holder = new ViewHolder();
                holder.company = (TextView) view.findViewById(R.id.company);
                holder.address = (TextView) view.findViewById(R.id.address);
                holder.phone = (TextView) view.findViewById(R.id.phone);
                holder.username = (TextView) view.findViewById(R.id.username);
                holder.mobile = (TextView) view.findViewById(R.id.mobile);

                holder.status = (Button) view.findViewById(R.id.status);

                holder.textstatus = (TextView) view.findViewById(R.id.textstatus);
                holder.fullname = (TextView) view.findViewById(R.id.full_name);

                holder.ntcomm= (TextView) view.findViewById(R.id.ntcomm);
                holder.ncellcomm= (TextView) view.findViewById(R.id.ncellcomm);
                holder.wlinkcomm= (TextView) view.findViewById(R.id.wlinkcomm);
                holder.blinkcomm= (TextView) view.findViewById(R.id.blinkcomm);
                holder.simtvcomm= (TextView) view.findViewById(R.id.simtvcomm);
                holder.dhomecomm= (TextView) view.findViewById(R.id.dhomecomm);
                holder.utlcomm= (TextView) view.findViewById(R.id.utlcomm);
                holder.smartcomm= (TextView) view.findViewById(R.id.smartcomm);
                holder.subisucomm= (TextView) view.findViewById(R.id.subisucomm);

                view.setTag(holder);
            } else
            {
                // A recycled row brings its holder back from the tag, avoiding new lookups.
                holder = (ViewHolder) view.getTag();
            }
            // The listeners below run later, after the holder field may point at another row, so
            // they use this final copy.
            final ViewHolder rowHolder = holder;
            // Set the results into TextViews
            holder.company.setText(newinfoList2.get(position).getCompany().trim());
            holder.address.setText(newinfoList2.get(position).getAddress().trim());
            holder.username.setText(newinfoList2.get(position).getUsername().trim());
            holder.phone.setText(newinfoList2.get(position).getPhone().trim());
            holder.mobile.setText(newinfoList2.get(position).getMobile().trim());
            holder.fullname.setText(newinfoList2.get(position).getFullname().trim());
            // The untrimmed status decides the look: exactly "1" shows active, any other value,
            // including "2", shows inactive.
            String status = newinfoList2.get(position).getStatus();
            // Captured as final for the status listener, which blocks user type "0".
            final String user_type = newinfoList2.get(position).getUser_type();

            if(status.equals("1"))
            {
                holder.status.setBackgroundResource(R.drawable.active);
                holder.textstatus.setText("Active");
                holder.textstatus.setTextColor(Color.BLUE);
            }
            else
            {
                holder.status.setBackgroundResource(R.drawable.inactive);
                holder.textstatus.setText("Inactive");
                holder.textstatus.setTextColor(Color.RED);
            }

            // A new listener replaces the old one on every bind, so a recycled row always acts on
            // its current position.
            view.findViewById(R.id.edit).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // To edit the records
                    LayoutInflater layoutInflater
                            = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating edit_client reassigns the shared form fields, so EditClientInfo
                    // reads this form's values.
                    View promptView = layoutInflater.inflate(R.layout.edit_client, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                    alertDialogBuilder.setView(promptView);
                    companyField = (EditText)promptView.findViewById(R.id.company);
                    usernameField = (EditText)promptView.findViewById(R.id.username);
                    // Username Cannot be Edited
                    usernameField.setEnabled(false);
                    addressField = (EditText)promptView.findViewById(R.id.address);
                    mobileField = (EditText)promptView.findViewById(R.id.mobile);
                    phoneField = (EditText)promptView.findViewById(R.id.phone);
                    submitButton = (Button)promptView.findViewById(R.id.add);
                    // Assign the onclick listener to the submit button
                    submitButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Send the Job to Edit the Info of the User
                            updateTimestamp();
                            sessionId = deviceId +"_"+timestamp;
                            new CheckConnectivityEditClient().execute();
                            getActivity().runOnUiThread(refreshRunnable);
                        }
                    });
                    // Fill the fields with the selected client
                    String company = newinfoList2.get(position).getCompany();
                    String username = newinfoList2.get(position).getUsername();
                    String address = newinfoList2.get(position).getAddress();
                    String mobile = newinfoList2.get(position).getMobile();
                    String phone = newinfoList2.get(position).getPhone();
                    selectedUserType = newinfoList2.get(position).getUser_type();

                    companyField.setText(company);
                    usernameField.setText(username);
                    addressField.setText(address);
                    mobileField.setText(mobile);
                    phoneField.setText(phone);

                    // Stored in actionDialog so EditClientInfo can close it on success.
                    actionDialog = alertDialogBuilder.create();
                    actionDialog.show();
                }
            });

            // Opens the status dialog for any user type except "0"; for "0" only a toast appears.
            view.findViewById(R.id.status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alert Dialog to confirm changing the status
                    if(!user_type.equals("0"))
                    {
                        LayoutInflater layoutInflater
                                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View promptView = layoutInflater.inflate(R.layout.change_status, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                        alertDialogBuilder.setView(promptView);
                        // The remarks box is sent only by the disable request.
                        remarksField = (EditText) promptView.findViewById(R.id.remarks);
                        // No remarks when enabling a user
                        selectedStatus = newinfoList2.get(position).getStatus();
                        // Status "2" means the Yes button will enable, which sends no remarks, so
                        // the box is locked.
                        if(selectedStatus.equals("2"))
                        {
                            remarksField.setEnabled(false);
                        }
                        // Yes Button to change the status
                        yesButton = (Button) promptView.findViewById(R.id.yes);
                        // The row's username and status are read again at click time, then the
                        // status picks enable or disable.
                        yesButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedUsername = newinfoList2.get(position).getUsername();
                                // Set so success() names the user whose status changed.
                                addedUsername = selectedUsername;
                                selectedStatus = newinfoList2.get(position).getStatus();
                                remarksValue = remarksField.getText().toString();


                                // Disable and Enable Must be clearly separated
                                if(selectedStatus.equals("2"))
                                {
                                    // These are for enable the User
                                    updateTimestamp();
                                    sessionId = deviceId +"_"+timestamp;
                                    new CheckConnectivityEnable().execute();
                                }
                                else
                                {
                                    updateTimestamp();
                                    sessionId = deviceId +"_"+timestamp;
                                    new CheckConnectivityDisable().execute();
                                }
                            }
                        });
                        // No request is sent; the row is redrawn to match its stored status and
                        // the dialog closes.
                        noButton = (Button) promptView.findViewById(R.id.no);
                        noButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Simply Change to the previous status
                                selectedStatus = newinfoList2.get(position).getStatus();
                                // Same rule as the bind above: exactly "1" is active, anything
                                // else inactive.
                                if(selectedStatus.equals("1"))
                                {
                                    rowHolder.status.setBackgroundResource(R.drawable.active);
                                    rowHolder.textstatus.setText("Active");
                                    rowHolder.textstatus.setTextColor(Color.BLUE);
                                    actionDialog.dismiss();
                                }
                                else
                                {
                                    rowHolder.status.setBackgroundResource(R.drawable.inactive);
                                    rowHolder.textstatus.setText("Inactive");
                                    rowHolder.textstatus.setTextColor(Color.RED);
                                    actionDialog.dismiss();
                                }
                            }
                        });
                        // Stored in actionDialog so Enable, Disable and the No button can close
                        // it.
                        actionDialog = alertDialogBuilder.create();
                        actionDialog.show();
                    }
                    else
                    {
                        // We will show a toast that this is a super admin so user cannot be disabled.
                        Toast.makeText(getActivity(), "Super Admin cannot be disabled", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Only a stored user type of exactly "admin" opens the reset dialog; others get a
            // toast.
            view.findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only admins may change a client's password
                    if(userType.equals("admin"))
                    {
                        LayoutInflater layoutInflater
                                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View promptView = layoutInflater.inflate(R.layout.change_passoword, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                        alertDialogBuilder.setView(promptView);
                        // Filled with the row's username and locked, so the reset targets the
                        // clicked client.
                        oldUsernameField = (EditText) promptView.findViewById(R.id.username);
                        // Put the text automatically
                        selectedUsername = newinfoList2.get(position).getUsername();
                        oldUsernameField.setText(selectedUsername);
                        oldUsernameField.setEnabled(false);
                        newPasswordField = (EditText) promptView.findViewById(R.id.new_password);
                        confirmNewPasswordField = (EditText) promptView.findViewById(R.id.c_new_password);

                        passwordMessageView = (TextView) promptView.findViewById(R.id.passcpass);
                        // Done Button to send the new password
                        doneButton = (Button) promptView.findViewById(R.id.done);
                        doneButton.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                // Requires the username, new password and confirm fields to be
                                // filled; otherwise nothing else happens.
                                boolean validation = checkValidationChangePassword();
                                if (validation == true) {
                                    changedUsername = oldUsernameField.getText().toString();
                                    newPasswordValue = newPasswordField.getText().toString();
                                    confirmNewPasswordValue = confirmNewPasswordField.getText().toString();
                                    // Atleast 1 Capital Letter
                                    Boolean _letter = !newPasswordValue.equals(newPasswordValue.toLowerCase());
                                    if (!_letter) {
                                        newPasswordField.setError("Must have 1 uppercase");
                                    } else {
                                        boolean securePassword = false;
                                        // Example: "Abc1" holds a digit and passes; "Abcd" fails
                                        // and the field shows an error.
                                        securePassword = newPasswordValue.matches(".*\\d+.*");
                                        if (securePassword == true) {
                                            // Only after the uppercase and digit checks pass are
                                            // the two passwords compared, exactly and
                                            // case-sensitively.
                                            if (newPasswordValue.equals(confirmNewPasswordValue)) {
                                                // We will send the request to change the password
                                                new CheckConnectivityChangePassword().execute();

                                            } else {
                                                // The mismatch is shown in the dialog's message
                                                // line, which this dialog assigned to
                                                // passwordMessageView.
                                                passwordMessageView.setText("Passwords does not match*");
                                            }
                                        } else {
                                            // Does not has digits
                                            newPasswordField.setError("Must contain a number");
                                        }
                                    }
                                }
                            }
                        });
                        // Stored in actionDialog, replacing any earlier row dialog reference.
                        actionDialog = alertDialogBuilder.create();
                        actionDialog.show();
                    }
                    else
                    {
                        // Shown to every user type other than "admin".
                        Toast.makeText(getActivity(), "Sorry, You do not have this Privilege", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return view;
        }

        // Filters the list by the search text
        public void filter(String charText) {
            // Lowercased again so direct callers get case-insensitive matching too.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clears clientList itself, since newinfoList2 is that list, before refilling it from
            // the snapshot.
            newinfoList2.clear();
            // Empty text restores every row from the snapshot.
            if (charText.length() == 0) {
                newinfoList2.addAll(originalList);
            } else {
                for (ClientInfoModel wp : originalList) {
                    // Keeps a row when the text occurs in its company, username, address, mobile
                    // or phone, ignoring case; for example "rth" keeps a row with username
                    // "North1".
                    if (wp.getCompany().toLowerCase(Locale.getDefault())
                            .contains(charText)||wp.getUsername().toLowerCase(Locale.getDefault())
                            .contains(charText) ||wp.getCompany().toLowerCase(Locale.getDefault())
                            .contains(charText) ||wp.getAddress().toLowerCase(Locale.getDefault())
                            .contains(charText) ||wp.getMobile().toLowerCase(Locale.getDefault())
                            .contains(charText) ||wp.getPhone().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        newinfoList2.add(wp);
                    }
                }
            }
            // Tells the ListView to redraw from the refilled list.
            notifyDataSetChanged();
        }
    }

}
