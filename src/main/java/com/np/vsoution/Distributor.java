/*
 * Runs the main screen for a distributor account: it shows the stored username, user type, balance
 * and a scrolling message, hosts five tabbed fragments, and offers a notification bell and an
 * options menu. Changing the password is a chain of steps: the dialog's input checks pass,
 * CheckConnectivity shows a progress dialog and tests the network, and only on success does
 * FristPasswordChange POST the request and interpret the returned error_code. The activity's
 * fields carry state between these steps: the password values, sessionId and progressDialog are
 * set by one step and read by the next. GetNotice, CheckConnectivityNotification and
 * GetNotification follow the same pattern to fetch a notice and a notification log.
 */
package com.np.vsoution;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps dialog, input and flag state in fields so that the nested AsyncTask classes can read and
 * write it across the steps of each request chain.
 */
public class Distributor extends MyBaseActivity
{
    private Toolbar toolbar;
    /**
     * Holds the bell's notification dialog, and is also reused for the About Us dialog.
     */
    AlertDialog notificationDialog;
    AlertDialog contactInfoDialog;
    ListView notificationListView;

    TextView passwordMessage;
    EditText usernameInput;
    EditText oldPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    ListAdapter listAdapter;
    ProgressDialog progressDialog;
    AlertDialog changePasswordDialog;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Filled in onCreate from the "array" intent extra; while it is null, the bell shows a toast
     * instead of a list.
     */
    ArrayList<NotificationModel> notifications = new ArrayList<NotificationModel>();
    /**
     * Static, so it is shared by every Distributor instance; GetNotification appends one entry per
     * fetched record.
     */
    private static List<NotificationModel> infoList4 = new ArrayList<NotificationModel>();
    Button notificationButton;

    String username;
    String balance;
    String userType;
    /**
     * Read from the "notification" preference; only the value 1 makes the bell start its
     * animation.
     */
    int notificationState;
    String deviceId;
    String timestamp;
    long timeMillis;
    /**
     * Built as deviceId + "_" + timestamp when the change-password dialog opens, and sent with the
     * password and notification requests.
     */
    String sessionId;
    String errorMessage;
    String noticeMessage;
    /**
     * Set to 1 by a connectivity task just before it starts the follow-up request task; it is not
     * reset anywhere in this class.
     */
    int connectivityChecked = 0;
    /**
     * Toggles between 0 and 1 in onBackPressed to require a second back press before leaving.
     */
    int backPressCount = 0;
    /**
     * Set to 1 when the notification response holds an array; notificationsLoaded copies it to 1
     * once a task finishes.
     */
    int hasNotifications = 0;
    int notificationsLoaded = 0;

    private static final String url_ChangePassword = "https://vendor.example/vs/index.php/change_password";
    private static final String url_getNotice = "https://vendor.example/vs/index.php/notice";
    private static final String url_getNotification = "https://vendor.example/vs/index.php/notification_log";
    /**
     * These four values are copied from the dialog inputs when Done is pressed;
     * FristPasswordChange reads them later, so they hold the values from the most recent press.
     */
    String oldPasswordValue;
    String newPasswordValue;
    String confirmPasswordValue;
    String dialogUsername;
    Button doneButton;
    JSONParser jsonParser = new JSONParser();
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor2);
        // permitAll turns off the thread-policy checks, so the network calls made through
        // JSONParser and the ping in isOnline do not raise StrictMode violations when they run on
        // the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing "message" key gives an empty string, so the marquee then shows nothing.
        String message = preferences.getString("message", "");
        // Yields null when the launching intent has no "array" extra; the bell's click handler
        // checks for that.
        notifications = (ArrayList<NotificationModel>) getIntent().getSerializableExtra("array");
        TextView marqueeText = (TextView) findViewById(R.id.message);
        // A marquee only scrolls while the TextView is single-line and selected, which is why the
        // next lines set both.
        marqueeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marqueeText.setText(message);
        marqueeText.setSelected(true);
        marqueeText.setSingleLine(true);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.title_bar);

        // Fetches the same default preferences again before reading the account fields; every
        // missing key reads as an empty string.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        username = preferences.getString("username", "");
        balance = preferences.getString("balance", "");
        userType = preferences.getString("usertype","");
        notificationState = preferences.getInt("notification", 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView usernameDisplay = (TextView)findViewById(R.id.username);
        usernameDisplay.setText(username);
        TextView usertypeDisplay = (TextView)findViewById(R.id.usertype);
        usertypeDisplay.setText(userType);
        TextView balanceDisplay = (TextView)findViewById(R.id.balance);
        // The balance is shown exactly as stored, with "Rs." in front, for example "250" becomes
        // "Rs.250".
        balanceDisplay.setText("Rs." + balance);

        notificationButton = (Button) findViewById(R.id.notification);
        notificationButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty, non-null list still opens the dialog, which then has no rows.
                        if (notifications != null) {
                            // Opening the list stops the ringing animation started in onCreate and
                            // switches the icon back to the plain bell.
                            notificationButton.clearAnimation();
                            notificationButton.setBackgroundResource(R.drawable.bell);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View notification = inflater.inflate(R.layout.all_client, null);

                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                            builder.setView(notification);
                            notificationListView = (ListView) notification.findViewById(R.id.listview);
                            listAdapter = new ListAdapter(Distributor.this, notifications);
                            notificationListView.setAdapter(listAdapter);
                            notificationDialog = builder.create();
                            notificationDialog.show();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "You do not have any notifications", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

        // Tabs get their titles from ViewPagerAdapter.getPageTitle once setupWithViewPager links
        // them to the pager.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        // Only a stored value of exactly 1 swaps in the bell_on icon and starts the animation; 0,
        // the default, leaves the plain bell.
        if (notificationState == 1)
        {
            notificationButton.setBackgroundResource(R.drawable.bell_on);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.notification);
            notificationButton.startAnimation(animation);
        }

    }



    /**
     * Tabs appear in the order the fragments are added, so position 0 is "Fund Transfer" and
     * position 4 is "Commission Management".
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FundTransfer(), "Fund Transfer");
        adapter.addFragment(new ClientManagement(), "Client Management");
        adapter.addFragment(new QueryOther(), "Query");
        adapter.addFragment(new Commission(), "Commission");
        adapter.addFragment(new Commissionedit(), "Commission Management");
        viewPager.setAdapter(adapter);
    }

    @Override
    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item returns true to mark the selection as consumed; any other id goes to
        // the superclass.
        switch(item.getItemId())
        {
            case R.id.change_password:
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View changePassword = inflater.inflate(R.layout.activity_change_password, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(changePassword.getContext());

                builder.setView(changePassword);

                // When the permission is already held, this sets deviceId immediately. Otherwise
                // it only opens the permission request, deviceId keeps its earlier value, and the
                // null check below can apply.
                loadIMEI();

                if (deviceId == null)
                {
                    // Falls back to the hardware serial so that sessionId always has a device
                    // part, for example "ABC" + "_" + "12345" gives "ABC_12345".
                    deviceId = Build.SERIAL;
                }

                // The timestamp is refreshed each time the dialog opens, so every opening builds a
                // new sessionId.
                updateTimestamp();
                sessionId = deviceId + "_" + timestamp;
                usernameInput = (EditText) changePassword.findViewById(R.id.username);
                usernameInput.setText(username);
                // The username field shows the stored username and cannot be edited, so the
                // request always uses the logged-in name.
                usernameInput.setEnabled(false);
                oldPasswordInput = (EditText) changePassword.findViewById(R.id.old_password);
                newPasswordInput = (EditText) changePassword.findViewById(R.id.new_password);
                confirmPasswordInput = (EditText) changePassword.findViewById(R.id.c_new_password);
                passwordMessage = (TextView) changePassword.findViewById(R.id.passcpass);
                doneButton = (Button) changePassword.findViewById(R.id.done);

                doneButton.setOnClickListener(
                        new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // Nothing happens unless all four fields pass checkValidation.
                                // After that, the rules are checked in a fixed order and only the
                                // first one that fails is reported.
                                if (checkValidation())
                                {
                                    dialogUsername = usernameInput.getText().toString();
                                    oldPasswordValue = oldPasswordInput.getText().toString();
                                    newPasswordValue = newPasswordInput.getText().toString();
                                    confirmPasswordValue = confirmPasswordInput.getText().toString();
                                    // A password counts as having an uppercase letter when
                                    // lower-casing changes it: "abc1" is unchanged and fails,
                                    // while "Abc1" changes and passes.
                                    boolean hasUppercase = !newPasswordValue.equals(newPasswordValue.toLowerCase());
                                    if (hasUppercase)
                                    {
                                        // The regex needs at least one digit anywhere in the
                                        // string, so "Abcd" fails and "Abc1" passes.
                                        if (newPasswordValue.matches(".*\\d+.*"))
                                        {
                                            // The new password must differ from the old one before
                                            // the confirmation is compared.
                                            if (oldPasswordValue.equals(newPasswordValue))
                                            {
                                                passwordMessage.setText("Old Password and New Password cannot be same");
                                            }
                                            else
                                            {
                                                if(newPasswordValue.equals(confirmPasswordValue))
                                                {
                                                    // Only starts the connectivity check; that task
                                                    // starts FristPasswordChange if a network is
                                                    // reachable.
                                                    new CheckConnectivity().execute(new String[0]);
                                                }
                                                else
                                                {
                                                    passwordMessage.setText("Passwords does not match*");
                                                }
                                            }
                                        }
                                        else
                                        {
                                            newPasswordInput.setError("Must contain a number");
                                        }
                                    }
                                    else
                                    {
                                        newPasswordInput.setError("Must have 1 uppercase");
                                    }

                                }
                            }

                        });
                // The listener above is attached before the dialog is created, so Done already
                // works when the dialog first appears.
                changePasswordDialog = builder.create();
                changePasswordDialog.show();
                return true;
            }
            case R.id.contact_info:
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View contactInfo = inflater.inflate(R.layout.contact_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(contactInfo.getContext());

                builder.setView(contactInfo);
                contactInfoDialog = builder.create();
                contactInfoDialog.show();
                return true;
            }
            case R.id.about_us:

            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View aboutUsView = inflater.inflate(R.layout.about_us, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(aboutUsView.getContext());

                builder.setView(aboutUsView);
                // Reuses the notificationDialog field, replacing any earlier bell dialog held
                // there.
                notificationDialog = builder.create();
                notificationDialog.show();
                return true;
            }
            case R.id.action_logout:
            {
                // Removes only username, password and usertype from the default preferences;
                // balance, message and notification stay there. The whole loginPrefs file is
                // cleared.
                preferencesEditor = preferences.edit();
                preferencesEditor.remove("username");
                preferencesEditor.remove("password");
                preferencesEditor.remove("usertype");
                loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                loginPrefsEditor = loginPreferences.edit();
                loginPrefsEditor.clear();
                loginPrefsEditor.commit();
                preferencesEditor.commit();
                // Login is started on top of this screen; this activity is not finished here.
                Intent intent=new Intent(Distributor.this,Login.class);
                startActivity(intent);
                return true;
            }
            default:
            return super.onOptionsItemSelected(item);


        }

    }

    /**
     * Stores the current epoch milliseconds both as a long and as its decimal string, which
     * sessionId is built from.
     */
    public void updateTimestamp()
    {
        timeMillis = Calendar.getInstance().getTimeInMillis();
        timestamp = Long.toString(timeMillis);
    }

    /**
     * deviceId is only set on the granted branch or later in the permission callback, never by the
     * request itself.
     */
    public void loadIMEI() {

        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            // READ_PHONE_STATE permission has already been granted.
            doPermissionGrantedStuffs();
        }

    }


    /**
     * Requests the READ_PHONE_STATE permission.
     */
    private void requestReadPhoneStatePermission() {

        // Both branches send the same permission request; no rationale UI is shown in either case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {

            // READ_PHONE_STATE permission has been denied previously.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }

    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // deviceId is read only when exactly one result comes back and it is PERMISSION_GRANTED; a
        // denial leaves deviceId unchanged.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Received permission result for the phone state permission.
            // Check if the only required permission has been granted
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // performing action once permission is granted
                doPermissionGrantedStuffs();
            }
        }

    }


    /**
     * Function will perform action once permission is granted.
     */
    public void doPermissionGrantedStuffs()
    {
        // getDeviceId can return null, which is why the change-password handler falls back to
        // Build.SERIAL.
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
    }

    /**
     * Every check runs even after one fails, so the result is false if any of the four fields
     * lacks text.
     */
    private boolean checkValidation() {


        boolean ret = true;

        if (!Validation.hasText(usernameInput)) ret = false;
        if (!Validation.hasText(oldPasswordInput)) ret = false;
        if (!Validation.hasText(newPasswordInput)) ret = false;
        if ((!Validation.hasText(confirmPasswordInput))) ret = false;
        return ret;
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by tab position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together so that a title always sits at the same index as its
         * fragment.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    //Change Password in background

    class FristPasswordChange extends AsyncTask {

        /**
         * Changes the password on the server and reacts to the result; the progress dialog it
         * closes was created by CheckConnectivity.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The request is posted to the UI thread so that it can show a toast or start an activity
         * directly; the method returns null without waiting for that work.
         */
        protected String changePassword(String... args)
        {

            runOnUiThread(new Runnable() {
                public void run() {


                    try
                    {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username",dialogUsername));
                        params.add(new BasicNameValuePair("old_password", oldPasswordValue));
                        params.add(new BasicNameValuePair("new_password", newPasswordValue));
                        params.add(new BasicNameValuePair("session_id",sessionId));
                        // Sends the username, the old and new passwords and sessionId as POST
                        // parameters, and expects a "response" object with an "error_code" string.
                        JSONObject json = jsonParser.makeHttpRequest(url_ChangePassword,
                                "POST", params);

                        JSONObject responseJSON = json.getJSONObject("response");
                        String errorCode = responseJSON.getString("error_code");

                        // In this protocol "400" means the password was changed: a toast confirms
                        // it and the Login screen is opened.
                        if (errorCode.equals("400")) {
                            Toast.makeText(Distributor.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Distributor.this, Login.class);
                            startActivity(intent);
                        } else if (errorCode.equals("1000")) {
                            errorMessage = responseJSON.getString("error_message");
                            error_msg();
                        } else if (errorCode.equals("1001")) {
                            errorMessage = responseJSON.getString("error_message");
                            error_msg();
                        } else if (errorCode.equals("1002")) {
                            errorMessage = responseJSON.getString("error_message");
                            error_msg();
                        } else if (errorCode.equals("1003")) {
                            errorMessage = responseJSON.getString("error_message");
                            error_msg();
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            });
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void dismissProgress(String file_url) {
            // dismiss the dialog once done
            progressDialog.dismiss();
        }

        /**
         * execute(new String[0]) hands over that String[] itself as the varargs array, so the cast
         * to String[] succeeds.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return changePassword((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Closes the progress dialog created in CheckConnectivity.onPreExecute.
            dismissProgress((String) result);
        }
    }

    /**
     * Runs before FristPasswordChange: it shows the progress dialog, checks the network, and then
     * either starts the password task or reports no connection.
     */
    class CheckConnectivity extends AsyncTask
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog cannot be cancelled. It is closed either in onConnectivityChecked on
            // failure or by FristPasswordChange.onPostExecute.
            progressDialog = new ProgressDialog(Distributor.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        /**
         * Returns true at the first WIFI or MOBILE network that is connected and for which
         * isOnline's ping succeeds; other network types are skipped, and false is returned when
         * none qualify.
         */
        protected Boolean checkConnectivity(String... args)
        {
            Boolean connected = false;
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] allNetworkInfo = connMgr.getAllNetworkInfo();
            for (NetworkInfo networkInfo : allNetworkInfo) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        connected = true;
                        return connected;
                    }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        connected = true;
                        return connected;
                    }
            }
            return connected;
        }

        /**
         * Called from onPostExecute. On true it records connectivityChecked and starts the
         * password request; on false it closes the progress dialog and explains why.
         */
        protected void onConnectivityChecked(Boolean result)
        {
            super.onPostExecute(result);
            if (result)
            {
                connectivityChecked = 1;

                if (connectivityChecked == 1)
                {
                    new FristPasswordChange().execute(new String[0]);
                }
            }
            else
            {
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }
        /**
         * The Cancel button has an empty handler; the dialog simply closes when it is tapped.
         */
        private void connectivityMessage2()
        {

            AlertDialog.Builder ConnectDialog = new AlertDialog.Builder(Distributor.this);
            ConnectDialog.setTitle("Error!!!");
            ConnectDialog.setMessage("No Internet Connection!!");
            ConnectDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }

            });

            ConnectDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return checkConnectivity((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onConnectivityChecked((Boolean) result);
        }
    }

    /**
     * Fetches a single notice message and then shows it in the "Notice" dialog through
     * success_notice; it reads and writes state through the activity field.
     */
    class GetNotice extends AsyncTask
    {
        Distributor activity;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Sends the fixed parameters "notice" and "1234" rather than the logged-in user's values.
         */
        protected String fetchNotice(String... args)
        {

            activity.runOnUiThread(new Runnable() {
                public void run()
                {


                    try
                    {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username","notice"));
                        params.add(new BasicNameValuePair("session_id","1234"));
                        JSONObject json = activity.jsonParser.makeHttpRequest(url_getNotice,
                                "GET", params);
                        Log.d("Single Record Details", json.toString());

                        // A response whose JSON text has no '[' is treated as an error object and
                        // its error_message is stored. Otherwise "response" is read as an array
                        // and only element 0's "message" is kept, for example [{"message":"Hi"}]
                        // gives "Hi".
                        if(!json.toString().contains("["))
                        {
                            JSONObject responseJSON = json.getJSONObject("response");
                            responseJSON.getString("error_code");
                            activity.errorMessage = responseJSON.getString("error_message");
                        }
                        else
                        {
                            JSONArray jArray = json.getJSONArray("response");
                            JSONObject event1 = jArray.getJSONObject(0);
                            activity.noticeMessage = event1.getString("message");
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            });
            return null;
        }

        /**
         * notificationsLoaded becomes 1 only if a notification fetch has already set
         * hasNotifications; the notice dialog is shown either way, using whatever noticeMessage
         * holds at that moment.
         */
        protected void onNoticeFetched(String result)
        {
            if (activity.hasNotifications == 1)
            {
                activity.notificationsLoaded = 1;
            }
            activity.success_notice();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return fetchNotice((String []) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onNoticeFetched((String) result);
        }
    }

    /**
     * Works like CheckConnectivity, but on success it starts GetNotification, and it reaches the
     * activity's fields through the activity field.
     */
    class CheckConnectivityNotification extends AsyncTask
    {
        Distributor activity;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setIndeterminate(false);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();

        }

        protected Boolean checkConnectivity(String... args)
        {
            Boolean connectedNotification = false;
            ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] allNetworkInfo = connMgr.getAllNetworkInfo();
            for (NetworkInfo networkInfo : allNetworkInfo) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (networkInfo != null && networkInfo.isConnected() && activity.isOnline()) {
                        connectedNotification = true;
                        return connectedNotification;
                    }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (networkInfo != null && networkInfo.isConnected() && activity.isOnline()) {
                        connectedNotification = true;
                        return connectedNotification;
                    }
            }
            return connectedNotification;
        }

        protected void onConnectivityChecked(Boolean result)
        {
            super.onPostExecute(result);
            if (result)
            {
                activity.connectivityChecked = 1;

                if (activity.connectivityChecked == 1)
                {
                    // Uses the activity as the outer instance, because GetNotification is an inner
                    // class of Distributor.
                    activity.new GetNotification().execute(new String[0]);
                }
            }
            else
            {
                activity.progressDialog.dismiss();
                connectivityMessage2();
            }
        }
        /**
         * Same no-connection dialog as in CheckConnectivity, but built on the activity field's
         * context.
         */
        private void connectivityMessage2()
        {

            AlertDialog.Builder ConnectDialog = new AlertDialog.Builder(activity);
            ConnectDialog.setTitle("Error!!!");
            ConnectDialog.setMessage("No Internet Connection!!");
            ConnectDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }

            });

            ConnectDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return checkConnectivity((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onConnectivityChecked((Boolean) result);
        }
    }

    //Get Notification in background
    class GetNotification extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Requests the notification log for the logged-in username and the current sessionId; it
         * is posted to the UI thread and returns null at once.
         */
        protected String fetchNotifications(String... args)
            {

                runOnUiThread(new Runnable() {
                    public void run() {


                        try {
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("username", username));
                            params.add(new BasicNameValuePair("session_id", sessionId));
                            JSONObject json = jsonParser.makeHttpRequest(url_getNotification,
                                    "GET", params);

                            Log.d("Single Record Details", json.toString());

                            // Uses the same bracket test as GetNotice. An object response only
                            // records error_message when error_code is "1001"; any other code is
                            // ignored.
                            if(!json.toString().contains("["))
                            {
                                JSONObject responseJSON = json.getJSONObject("response");
                                String errorCode = responseJSON.getString("error_code");
                                if (errorCode.equals("1001")) {
                                    errorMessage = responseJSON.getString("error_message");

                                }
                            }
                            else {
                                    // The flag is set as soon as an array arrives, even when that
                                    // array is empty.
                                    hasNotifications = 1;
                                    JSONArray jArray = json.getJSONArray("response");
                                // Each array element becomes a NotificationModel with its id,
                                // username, datetime and description, all read as strings; a
                                // missing key throws JSONException and the remaining elements are
                                // skipped.
                                for(int i=0; i<jArray.length(); i++){
                                    JSONObject event1 = jArray.getJSONObject(i);
                                    String id = event1.getString("id");
                                    // This local username shadows the activity's field within the
                                    // loop only.
                                    String username = event1.getString("username");
                                    String dateTime = event1.getString("datetime");
                                    String description = event1.getString("description");
                                    NotificationModel notification = new NotificationModel(id,username,dateTime,description);
                                    infoList4.add(notification);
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
             * Puts a new ListAdapter over the static infoList4 into notificationListView, updates
             * notificationsLoaded from hasNotifications, and closes the progress dialog shown by
             * CheckConnectivityNotification.
             */
            protected void showNotifications(String file_url)
            {
                listAdapter = new ListAdapter(Distributor.this, infoList4);
                notificationListView.setAdapter(listAdapter);
                if (hasNotifications == 1)
                {
                    notificationsLoaded = 1;
                }
                progressDialog.dismiss();

            }


        @Override
        protected Object doInBackground(Object[] params) {
            return fetchNotifications((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showNotifications((String) result);
        }
    }

    //********** check Internet Connection by pinging a public DNS server ***********//
    public boolean isOnline()
    {
        // waitFor blocks until the single ping finishes; exit code 0 means a reply came back. An
        // IOException or InterruptedException is printed and gives false.
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + JSONParser.pingHost());
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Shows noticeMessage as it is at call time; the OK handler is empty, so tapping OK only
     * closes the dialog.
     */
    private void success_notice()
    {
        AlertDialog.Builder successDialog = new AlertDialog.Builder(Distributor.this);

        successDialog.setTitle("Notice");

        successDialog.setMessage(noticeMessage);

        successDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        successDialog.show();
    }


    /**
     * Shows errorMessage, which the request tasks set just before calling this method.
     */
    private void error_msg()
    {

        AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(Distributor.this);
        ErrorDialog.setTitle("Error!!!");
        ErrorDialog.setMessage(errorMessage);
        ErrorDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });

        ErrorDialog.show();

    }

    @Override
    public void onBackPressed()
    {
        // The first press only shows a toast. The second press sends the task to the background
        // without finishing the activity and resets the count, so the sequence is toast, then
        // leave, then toast again.
        if(backPressCount==0)
        {
            Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        }
        else if (backPressCount == 1)
        {
            moveTaskToBack(true);
            backPressCount = 0;
        }

    }

    /**
     * Rows are drawn from newinfoList4, which is the list passed to the constructor itself;
     * infoList4 holds a snapshot taken at construction time.
     */
    private class ListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        private ArrayList<NotificationModel> infoList4 =null;             // copy of the given list
        private  List<NotificationModel> newinfoList4 =null;    // list shown in the view
        ViewHolder holder;

        public ListAdapter(Context context, List<NotificationModel> infoList4)
        {
            this.context = context;
            this.newinfoList4 = infoList4;
            inflater = LayoutInflater.from(this.context);
            this.infoList4 = new ArrayList<NotificationModel>();
            this.infoList4.addAll(infoList4);                                               // make copy of list

        }

        public int getCount() {
            return newinfoList4.size();

        }

        public Object getItem(int position) {
            return newinfoList4.get(position);
        }

        /**
         * The row position doubles as the item id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views: a new row is inflated and its four TextViews are cached in a
         * ViewHolder tag, while a reused row gets its holder back from the tag.
         */
        public View getView(final int position, View view, ViewGroup parent) {

            if (view == null) {

                view = inflater.inflate(R.layout.notification, null);

                holder = new ViewHolder();
                holder.id = (TextView) view.findViewById(R.id.id);
                holder.datetime = (TextView) view.findViewById(R.id.datetime);
                holder.username = (TextView) view.findViewById(R.id.username);
                holder.description = (TextView) view.findViewById(R.id.description);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Each field is trimmed before display, so each getter must return a non-null string.
            holder.id.setText((newinfoList4.get(position).getId()).trim());
            holder.datetime.setText((newinfoList4.get(position).getDatetime()).trim());
            holder.username.setText((newinfoList4.get(position).getUsername()).trim());
            holder.description.setText((newinfoList4.get(position).getDescription()).trim());

            return view;
        }
    }

    /**
     * Caches the four TextViews of a notification row so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView id;
        public TextView datetime;
        public TextView username;
        public TextView description;
    }
}
