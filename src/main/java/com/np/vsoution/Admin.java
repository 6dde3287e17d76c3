/*
 * Runs the admin home screen: it shows the stored user name, user type, balance and a scrolling
 * message, hosts four management tabs in a ViewPager, and offers menu dialogs for contact info,
 * about, logout and password change. The password change runs as a chain of tasks:
 * CheckConnectivity opens a shared progress dialog and tests the network, then starts
 * FristPasswordChange, which posts the request and dismisses that same dialog.
 * CheckConnectivityNotification and GetNotification form the same kind of chain for the
 * notification log, and GetNotice fetches a single notice message. Fields such as sessionId,
 * errorMessage, noticeMessage and the notifications list carry data between these tasks instead of
 * task return values. Most network work is posted to the UI thread, which the permissive
 * StrictMode policy set in onCreate allows.
 */
package com.np.vsoution;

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
import android.view.MenuInflater;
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

public class Admin extends  MyBaseActivity{
    /**
     * One dialog shared across the task chains: the connectivity tasks create and show it in
     * onPreExecute, and the follow-up task, or the connectivity task's own failure branch,
     * dismisses it.
     */
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    String username, password, balance;
    /**
     * notificationFlag is read from the "notification" preference, where 1 means unread
     * notifications; connectivityOk is set to 1 after a successful network check and is never
     * reset to 0 in this class.
     */
    int notificationFlag, connectivityOk = 0;
    private Toolbar toolbar;
    JSONParser jsonParser = new JSONParser();

    AlertDialog changePasswordDialog, contactInfoDialog, aboutUsDialog;
    EditText usernameEdit, oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    TextView passwordMatchText;
    Button doneButton;


    /**
     * sessionId is built as deviceId + "_" + timestamp when the change-password dialog opens, and
     * is sent with the password-change and notification requests.
     */
    String  sessionId, deviceId, timestamp;
    long timestampMillis;

    /**
     * Copied from the dialog fields after validation passes, so FristPasswordChange reads the
     * values that were present when Done was pressed.
     */
    String typedUsername,oldPassword,newPassword,confirmPassword;
    String userType,fetchUsername;
    private static final String url_ChangePassword = "https://payments.example/vs/index.php/change_password";

    Button notificationButton;

    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private static final String url_getNotice = "https://payments.example/vs/index.php/notice";
    private static final String url_getcommission = "https://payments.example/vs/index.php/commission";

    private static final String url_getNotification = "https://payments.example/vs/index.php/notification_log";
    String noticeMessage;
    ListView notificationList;
    ListAdapter notificationAdapter;
    String errorMessage;
    /**
     * onCreate replaces this list with the intent's "array" extra, so it can end up null if the
     * extra is absent.
     */
    ArrayList<NotificationModel> notifications = new ArrayList<NotificationModel>();
    /**
     * Integer flags used as booleans: hasNotifications becomes 1 once the notification log returns
     * an array, and noticeLoaded follows it in the post-execute handlers.
     */
    int hasNotifications = 0;
    int noticeLoaded = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_main2);
        // permitAll removes the main-thread checks, which is what lets the HTTP requests and the
        // ping that are posted to the UI thread below run without a StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String message = preferences.getString("message", "");
        // A missing extra leaves notifications null; the bell click handler checks for this and
        // shows a toast instead of the list.
        notifications = (ArrayList<NotificationModel>) getIntent().getSerializableExtra("array");
        TextView marqueeText = (TextView) findViewById (R.id.message);
        //adding scroller on text view
        marqueeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marqueeText.setText(message);
        // A marquee only scrolls while the TextView is selected, so this call starts the scrolling
        // of the stored message.
        marqueeText.setSelected (true);
        marqueeText.setSingleLine(true);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled (true);
        mActionBar.setCustomView(R.layout.title_bar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Empty strings are the fallback for every missing key, so a session without stored values
        // shows blank labels and "Rs." with no amount.
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
        balance = preferences.getString("balance", "");
        userType = preferences.getString("usertype","");
        notificationFlag = preferences.getInt("notification", 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        TextView usernameText = (TextView) findViewById(R.id.username);
        usernameText.setText(username);
        TextView usertypeText = (TextView) findViewById(R.id.usertype);
        usertypeText.setText(userType);
        TextView balanceText = (TextView) findViewById(R.id.balance);
        balanceText.setText("Rs."+balance);

        notificationButton = (Button) findViewById(R.id.notification);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Null means no list arrived through the intent; an empty but non-null list still
                // opens the dialog with no rows.
                if (notifications != null) {
                    // Opening the list counts as reading: the shake animation stops and the icon
                    // goes back from bell_on to the plain bell.
                    notificationButton.clearAnimation();
                    notificationButton.setBackgroundResource(R.drawable.bell);
                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.all_client, null);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
                    dialogBuilder.setView(view);
                    notificationList = (ListView) view.findViewById(R.id.listview);
                    // The adapter wraps the activity's own list object, so its rows reflect that
                    // list's contents at the moment the dialog is drawn.
                    notificationAdapter = new ListAdapter(Admin.this, notifications);
                    notificationList.setAdapter(notificationAdapter);
                    // The aboutUsDialog field is reused for the notification dialog, so it holds
                    // whichever of the two dialogs was opened last.
                    aboutUsDialog = dialogBuilder.create();
                    aboutUsDialog.show();
                }
                else
                    Toast.makeText(getApplicationContext(), "You do not have any notifications", Toast.LENGTH_LONG).show();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle, so the titles given in
        // setupViewPager become the tab texts.
        tabLayout.setupWithViewPager(viewPager);

        // Only the exact value 1 turns on the lit bell and starts the shake; any other stored
        // value leaves the default button.
        if(notificationFlag==1)
        {
            notificationButton.setBackgroundResource(R.drawable.bell_on);
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.notification);
            notificationButton.startAnimation(shake);
        }
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab order is the order of the addFragment calls: index 0 is Fund Transfer and index 3 is
     * Commission Management.
     */
    private void setupViewPager(ViewPager viewPager){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FundTransfer(),"Fund Transfer");
        adapter.addFragment(new ClientManagement(),"Client Management");
        adapter.addFragment(new QueryAdmin(), "Query");
        adapter.addFragment(new Commissionedit(), "Commission Management");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that share an index, so position 2 gives
     * both the QueryAdmin fragment and the title "Query".
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public Fragment getItem(int position) {
            // Position must lie in 0..getCount()-1; the pager only asks for positions below the
            // count, which equals the fragment list size.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Both lists are appended together so that their indices stay aligned; the adapter must
         * receive all its fragments before it is attached to the pager.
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

    @Override
    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item opens its dialog or action and returns true to consume the event;
        // unknown items fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.contact_info:
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.contact_info, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
                dialogBuilder.setView(view);
                contactInfoDialog = dialogBuilder.create();
                contactInfoDialog.show();
                return true;
            case R.id.about_us:
                LayoutInflater inflaterUs = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewUs = inflaterUs.inflate(R.layout.about_us, null);
                AlertDialog.Builder dialogBuilderUs = new AlertDialog.Builder(viewUs.getContext());
                dialogBuilderUs.setView(viewUs);
                aboutUsDialog = dialogBuilderUs.create();
                aboutUsDialog.show();
                return true;
            case R.id.action_logout:
                // Logout removes the username, password and usertype keys from the default
                // preferences and empties the whole "loginPrefs" file before opening the Login
                // screen.
                preferencesEditor = preferences.edit();
                preferencesEditor.remove("username");
                preferencesEditor.remove("password");
                preferencesEditor.remove("usertype");

                // also clear the saved login preferences
                loginPreferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                loginPrefsEditor = loginPreferences.edit();

                // clear all data from spf file.
                loginPrefsEditor.clear();
                loginPrefsEditor.commit();
                // Both editors are committed synchronously, so the removals are written before the
                // Login activity starts.
                preferencesEditor.commit();
                Intent intent = new Intent(Admin.this, Login.class);
                startActivity(intent);
                return true;
            case R.id.change_password:
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View changePassword = li.inflate(R.layout.activity_change_password, null);
                AlertDialog.Builder dialogBuilderChange = new AlertDialog.Builder(changePassword.getContext());
                dialogBuilderChange.setView(changePassword);
                // If the permission is missing, the request is asynchronous and deviceId keeps its
                // earlier value, which is null on first use, so the serial-number fallback below
                // supplies the id.
                loadIMEI();
                if (deviceId == null) {
                    // Fall back to the serial number
                    deviceId = Build.SERIAL;
                }
                updateTimestamp();

                // With deviceId "D" and timestamp "1500", for example, the session id becomes
                // "D_1500"; it is rebuilt each time this dialog is opened.
                sessionId = deviceId + "_" + timestamp;
                usernameEdit = (EditText) changePassword.findViewById(R.id.username);
                usernameEdit.setText(username);
                // The user name is filled from preferences and locked, so only the password fields
                // are editable.
                usernameEdit.setEnabled(false);
                oldPasswordEdit = (EditText) changePassword.findViewById(R.id.old_password);
                newPasswordEdit = (EditText) changePassword.findViewById(R.id.new_password);
                confirmPasswordEdit = (EditText) changePassword.findViewById(R.id.c_new_password);
                passwordMatchText = (TextView) changePassword.findViewById(R.id.passcpass);
                doneButton = (Button) changePassword.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All four fields must be non-empty before any password rule is checked;
                        // on failure nothing further happens in this handler.
                        boolean checkValidation = checkValidation();
                        if (checkValidation) {
                            typedUsername = usernameEdit.getText().toString();
                            oldPassword = oldPasswordEdit.getText().toString();
                            newPassword = newPasswordEdit.getText().toString();
                            confirmPassword = confirmPasswordEdit.getText().toString();
                            // Rules are checked in order: at least one uppercase letter, then at
                            // least one digit, then new differs from old, then new equals confirm.
                            // For example "abc1" fails the first rule, "Abcd" fails the digit
                            // rule, and "Abc1" with old "Xyz9" and confirm "Abc1" passes and
                            // starts the network check.
                            if (newPassword.equals(newPassword.toLowerCase())) {
                                //That means no letter is in upper case
                                newPasswordEdit.setError("Must have 1 uppercase");
                            } else if (newPassword.matches(".*\\d+.*")) {
                                // Only the first failing rule is reported; uppercase and digit
                                // errors go on the new-password field, while mismatch errors go to
                                // the passcpass label.
                                if (!oldPassword.equals(newPassword)) {
                                    if (newPassword.equals(confirmPassword)) {
                                        // Starts the chain: the connectivity check runs first, and
                                        // only a positive result launches FristPasswordChange.
                                        new CheckConnectivity().execute(new String[0]);
                                    } else {
                                        passwordMatchText.setText("Passwords does not match*");
                                    }
                                } else {
                                    passwordMatchText.setText("Old Password and New Password cannot be same");
                                }
                            } else {
                                //That means there is no number in the entered password
                                newPasswordEdit.setError("Must contain a number");
                            }
                        }
                    }
                });
                // The dialog is built after the Done listener is attached; its field is
                // overwritten each time the menu item is chosen.
                changePasswordDialog = dialogBuilderChange.create();
                changePasswordDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }
    /**
     * Stores the current epoch time in milliseconds in both numeric and string form; the string is
     * the part used in the session id.
     */
    public void updateTimestamp() {
        Calendar c = Calendar.getInstance();
        timestampMillis = c.getTimeInMillis();
        timestamp = Long.toString(timestampMillis);
    }

    /**
     * If the permission is granted, deviceId is read at once; otherwise it is set later in
     * onRequestPermissionsResult when the user grants it.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            // READ_PHONE_STATE permission is already been granted.
            doPermissionGrantedStuffs();
        }
    }

    /**
     * Requests the READ_PHONE_STATE permission.
     */
    private void requestReadPhoneStatePermission() {
        // Both branches issue the same request with request code 0, so no separate rationale is
        // shown to the user.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // deviceId is only updated for request code 0 with exactly one granted result; a denial
        // leaves it unchanged, so the serial-number fallback stays in use.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted, read phone state details.
                doPermissionGrantedStuffs();
            }
        }
    }

    /**
     * Read phone state details.
     */
    public void doPermissionGrantedStuffs() {
        //Have an object of TelephonyManager
        TelephonyManager tm =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        //Get IMEI number of the phone
        deviceId = tm.getDeviceId();
    }
    /**
     * Every field is checked without stopping at the first empty one, and the result is true only
     * if all four have text.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(usernameEdit)) ret = false;
        if (!Validation.hasText(oldPasswordEdit)) ret = false;
        if (!Validation.hasText(newPasswordEdit)) ret = false;
        if (!Validation.hasText(confirmPasswordEdit)) ret = false;

        return ret;
    }
    /**
     * Shows whatever noticeMessage currently holds; the OK button only closes the dialog.
     */
    private void success_notice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Notice");
        builder.setMessage(noticeMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    /**
     * Fetches the notification log for fetchUsername and sessionId and appends each entry to the
     * notifications list; onPostExecute dismisses the progress dialog opened by
     * CheckConnectivityNotification.
     */
    class GetNotification extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchNotifications((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onNotificationsFetched((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchNotifications(String... args) {
            // The request is posted to the UI thread and the method returns null at once, so
            // results come back through the notifications, errorMessage and hasNotifications
            // fields rather than the task result.
            Admin.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", fetchUsername));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        JSONObject json = jsonParser.makeHttpRequest(url_getNotification, "GET", params);
                        Log.d("Single Record Details", json.toString());
                        // The response shape is told apart by the text: a JSON object under
                        // "response" carries an error code, while an array under "response"
                        // carries notification rows.
                        if (!json.toString().contains("[")){
                            JSONObject response = json.getJSONObject("response");
                            String errorCode = response.getString("error_code");
                            // Only code "1001" records the server's error message; other codes
                            // leave errorMessage as it was.
                            if (errorCode.equals("1001")) {
                                errorMessage = response.getString("error_message");
                            }
                        }
                        else {
                            // The flag is set before the loop, so an empty array still counts as
                            // having notifications.
                            hasNotifications=1;
                            JSONArray jsonArray = json.getJSONArray("response");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                String id = c.getString("id");
                                String username = c.getString("username");
                                String datetime = c.getString("datetime");
                                String description = c.getString("description");
                                NotificationModel notificationModel = new NotificationModel(id, username, datetime, description);
                                // Rows are appended, not replacing earlier ones, so each fetch
                                // adds its entries after any already in the list.
                                notifications.add(notificationModel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            return null;
        }
        protected void onNotificationsFetched(String result) {
            // noticeLoaded only ever moves to 1 here; a fetch without notifications leaves its old
            // value.
            if(hasNotifications==1){
                noticeLoaded = 1;
            }
            progressDialog.dismiss();
        }
    }
    /**
     * Returns true only if one ping to JSONParser.pingHost() exits with status 0; failure to start
     * the process or an interruption while waiting gives false.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {

            // ping -c 1 sends a single echo request; waitFor blocks the calling thread until the
            // process ends.
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + JSONParser.pingHost());
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }

        return false;
    }
    private void error_msg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!!");
        builder.setMessage(errorMessage);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    /**
     * Tracks back presses: 0 means the next press shows the warning, 1 means the next press sends
     * the task to the background.
     */
    int backPressCount = 0;
    @Override
    public void onBackPressed() {
        // For example, the first press shows "Press Again to Exit" and sets the count to 1, and
        // the second press moves the task to the back and resets it to 0, so the activity is not
        // finished.
        if (backPressCount == 0) {
            Toast.makeText(Admin.this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1)
        {
            this.moveTaskToBack(true);
            backPressCount=0;
        }
    }

    /**
     * Posts the password-change request and reacts to the server's error code; onPostExecute
     * dismisses the progress dialog opened by CheckConnectivity.
     */
    class FristPasswordChange extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return doPasswordChange((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPasswordChanged((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doPasswordChange(String... args) {
            // The request and its Toast, dialog and activity start all run on the UI thread, which
            // is why they can touch views directly.
            Admin.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", typedUsername));
                        params.add(new BasicNameValuePair("old_password", oldPassword));
                        params.add(new BasicNameValuePair("new_password", newPassword));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // Sends the typed user name, old and new passwords and the session id as
                        // POST parameters.
                        JSONObject json = jsonParser.makeHttpRequest(url_ChangePassword, "POST", params);
                        JSONObject response = json.getJSONObject("response");
                        String errorCode = response.getString("error_code");
                        // Code "400" is treated as success: a toast is shown and the Login screen
                        // is started.
                        if(errorCode.equals("400")){
                            Toast.makeText(Admin.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                            // Starting Login Activity
                            Intent intent = new Intent(Admin.this, Login.class);
                            startActivity(intent);
                        }
                        else if(errorCode.equals("1000")){
                            // Codes 1000 to 1003 each copy the server's error_message into
                            // errorMessage and show it in the error dialog; any other code shows
                            // nothing.
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }else if(errorCode.equals("1001")){
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }else if(errorCode.equals("1002")){
                            errorMessage = response.getString("error_message");
                            error_msg();
                        }else if(errorCode.equals("1003")){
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

        protected void onPasswordChanged(String result) {
            // The progress dialog is dismissed whatever the server answered, since the response
            // handling happens in the posted runnable.
            progressDialog.dismiss();

        }

    }
    /**
     * Shows a blocking progress dialog, checks for a working network in the background, then
     * either starts GetNotification or dismisses the dialog and reports no connection.
     */
    class CheckConnectivityNotification extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return checkNetwork((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onNetworkChecked((Boolean)result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The new dialog replaces the shared progressDialog field, which the follow-up task
            // later dismisses.
            progressDialog = new ProgressDialog(Admin.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        /**
         * Scans every network the ConnectivityManager reports; a connected WIFI or MOBILE entry
         * leads to a check of the mobile and Wi-Fi states, and if neither reads CONNECTED it falls
         * back to a ping.
         */
        protected Boolean checkNetwork(String... args) {
            ConnectivityManager conMgr = (ConnectivityManager) Admin.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected()) {
                        ConnectivityManager conMan = (ConnectivityManager) Admin.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==


                                NetworkInfo.State.CONNECTED || conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                                NetworkInfo.State.CONNECTED) {

                            // The first network that qualifies ends the scan with true; the loop
                            // only returns false after all entries were examined.
                            return new Boolean(true);
                        } else {
                            if (isOnline()) {
                                return new Boolean(true);
                            }
                        }
                    }
                // The MOBILE branch repeats the same state test as the WIFI branch, reading the
                // mobile state without a null check first.
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected()) {
                        ConnectivityManager conMan2 = (ConnectivityManager) Admin.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (conMan2.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==

                                NetworkInfo.State.CONNECTED || conMan2.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==

                                NetworkInfo.State.CONNECTED) {
                            return new Boolean(true);
                        } else {
                            if (isOnline()) {
                                return new Boolean(true);
                            }
                        }
                    }
            }
            // Reached when no WIFI or MOBILE entry is connected, or when a connected one fails
            // both the state test and the ping.
            return false;
        }

        protected void onNetworkChecked(Boolean b) {
            super.onPostExecute(b);
            // On success the progress dialog stays open for GetNotification to dismiss; on failure
            // it is dismissed here before the error dialog appears.
            if(b==true){
                connectivityOk = 1;

                if(connectivityOk==1) {
                    new GetNotification().execute(new String[0]);
                }



            }else {
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }
        /*Connectivity Error*/
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Admin.this);
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();

        }
    }
    /**
     * Same network check as CheckConnectivityNotification, but a positive result starts the
     * password change instead of the notification fetch.
     */
    class CheckConnectivity extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return checkNetwork((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onNetworkChecked((Boolean)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so it stays up until FristPasswordChange's
            // onPostExecute or the failure branch below dismisses it.
            progressDialog = new ProgressDialog(Admin.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        /**
         * The result is true as soon as one connected WIFI or MOBILE network either reports a
         * connected mobile or Wi-Fi state or answers a ping.
         */
        protected Boolean checkNetwork(String... args) {
            ConnectivityManager conMgr = (ConnectivityManager) Admin.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni != null && ni.isConnected()) {
                        ConnectivityManager conMan = (ConnectivityManager) Admin.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==


                                NetworkInfo.State.CONNECTED || conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                                NetworkInfo.State.CONNECTED) {

                            return new Boolean(true);
                        } else {
                            if (isOnline()) {
                                return new Boolean(true);
                            }
                        }
                    }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni != null && ni.isConnected()) {
                        ConnectivityManager conMan2 = (ConnectivityManager) Admin.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (conMan2.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==

                                NetworkInfo.State.CONNECTED || conMan2.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==

                                NetworkInfo.State.CONNECTED) {
                            return new Boolean(true);
                        } else {
                            if (isOnline()) {
                                return new Boolean(true);
                            }
                        }
                    }
            }
            return false;
        }
        protected void onNetworkChecked(Boolean b) {
            super.onPostExecute(b);
            if(b==true){
                connectivityOk = 1;
                if(connectivityOk==1) {
                    // FristPasswordChange reads typedUsername, oldPassword, newPassword and
                    // sessionId, which the Done handler set before this chain started.
                    new FristPasswordChange().execute(new String[0]);
                }
            }else {
                // Without a network no request is sent; the dialog is closed and the fixed "No
                // Internet Connection!!" message is shown.
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }
        /*Connectivity Error*/
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Admin.this);
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();

        }
    }
    /**
     * Fetches one notice with fixed request parameters and shows it in a dialog after the task
     * completes.
     */
    class GetNotice extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchNotice((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onNoticeFetched((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchNotice(String... args) {
            Admin.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<>();
                        // The username and session id are fixed values here, not the logged-in
                        // user's data.
                        params.add(new BasicNameValuePair("username", "notice"));
                        params.add(new BasicNameValuePair("session_id", "1234"));
                        JSONObject json = jsonParser.makeHttpRequest(url_getNotice, "GET", params);
                        Log.d("Single Record Details", json.toString());


                        // An object response stores the server's error message; an array response
                        // takes the "message" field of its first element as the notice.
                        if (!json.toString().contains("[")) {
                            JSONObject response = json.getJSONObject("response");
                            String errorCode = response.getString("error_code");
                            errorMessage = response.getString("error_message");

                        } else {
                            JSONArray datas = json.getJSONArray("response");
                            // Index 0 requires at least one element; an empty array raises a
                            // JSONException, which is caught and leaves noticeMessage unchanged.
                            JSONObject c = datas.getJSONObject(0);
                            noticeMessage = c.getString("message");


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return null;
        }

        protected void onNoticeFetched(String result) {

            // The notice dialog is shown in every case, so when the fetch failed it displays the
            // previous noticeMessage or an empty message.
            if(hasNotifications==1){
                noticeLoaded = 1;
            }
            success_notice();

        }

    }
    /**
     * Binds NotificationModel entries to rows of the notification layout, one row per entry, with
     * the list position as the row id.
     */
    private class ListAdapter extends BaseAdapter {
        Context context;
        private List<NotificationModel> items = null;
        private ArrayList<NotificationModel> allItems;
        LayoutInflater inflater;

        public ListAdapter(Context context, List<NotificationModel> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
            // allItems is a separate copy taken at construction, while items refers to the
            // caller's list, so later changes to that list show in getCount and getView but not in
            // allItems.
            this.allItems = new ArrayList<NotificationModel>();
            allItems.addAll(items);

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
            // The position doubles as the row id, so ids are not stable when the list changes.
            return position;
        }

        /*private view holder class*/
        private class ViewHolder {
            public TextView id, username, datetime, description;
        }

        /**
         * A single holder field is reused for each call; it always points to the holder of the row
         * being bound at that moment.
         */
        ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated only when no recycled view is offered; recycled rows keep
            // their holder in the tag, which skips the repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notification, null);
                holder = new ViewHolder();
                holder.id = (TextView) convertView
                        .findViewById(R.id.id);
                holder.datetime = (TextView) convertView
                        .findViewById(R.id.datetime);
                holder.username = (TextView) convertView
                        .findViewById(R.id.username);
                holder.description = (TextView) convertView
                        .findViewById(R.id.description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each text is trimmed before display; the getters must not return null, or trim
            // throws.
            holder.id.setText(items.get(position).getId().trim());
            holder.datetime.setText(items.get(position).getDatetime().trim());
            holder.username.setText(items.get(position).getUsername().trim());
            holder.description.setText(items.get(position).getDescription().trim());
            return convertView;
        }
    }
}
