/*
 * Runs the retailer's main screen: a header filled from default shared preferences, a three-tab
 * pager of fragments, a notification bell and an options menu for password change, contact info,
 * about and logout. The password change runs as a chain. The menu builds the dialog and a session
 * id, and Done validates the input. CheckConnectivity then shows a progress dialog and looks for
 * Wi-Fi or mobile plus a ping, and on success FristPasswordChange posts the change and closes that
 * dialog. The tasks pass data through activity fields such as the input strings, sessionId,
 * errorMessage, noticeMessage and progressDialog, not through task parameters. GetNotice fills
 * noticeMessage from the notice endpoint and shows it in a dialog.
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
 * Fields below carry values between the menu handler, the background tasks and the dialogs, and
 * each task reads them when it runs, so they must be set before the task starts.
 */
public class Retailer extends MyBaseActivity {
    EditText usernameField, oldPasswordField, newPasswordField, confirmPasswordField;
    Button doneButton;
    AlertDialog changePasswordDialog, contactInfoDialog, aboutUsDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * usernameInput through confirmPasswordInput are copied from the dialog fields when Done
     * passes validation and are read by FristPasswordChange; sessionId has the form deviceId,
     * underscore, timestamp.
     */
    String username, balance, timestamp, usernameInput, oldPasswordInput, newPasswordInput, userType, deviceId,
            confirmPasswordInput, errorMessage, sessionId;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to pick out the
     * phone-state request.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    TextView passwordMessage;
    /**
     * Set to 1 once CheckConnectivity finds a working network.
     */
    int connected = 0;
    /**
     * Holds 0 or 1; onBackPressed flips it so leaving takes two presses.
     */
    int backPressCount = 0;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    JSONParser jsonParser = new JSONParser();
    String noticeMessage = "";
    long timeMillis;
    /**
     * When noticeFlag is 1, onNoticeFetched sets noticeDisplayed to 1; notification holds the
     * stored flag that turns the bell on.
     */
    int noticeFlag = 0;
    int noticeDisplayed = 0, notification;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    private static final String url_getNotice = "https://api.example/vs/index.php/notice",
            url_ChangePassword = "https://api.example/vs/index.php/change_password",
            url_getNotification = "https://api.example/vs/index.php/notification_log";
    private Toolbar toolbar;
    ProgressDialog progressDialog;
    Button notificationButton;
    ListView listView;
    ListAdapter listAdapter;
    /**
     * Replaced in onCreate by the intent's "array" extra, so it is null when that extra is absent,
     * which the bell handler tests.
     */
    ArrayList<NotificationModel> notifications = new ArrayList<NotificationModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor2);
        // permitAll lifts StrictMode's main-thread checks, and the tasks below depend on that
        // because their HTTP requests are posted back to the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String msg = preferences.getString("message", "");

        // The cast needs the sender to put an ArrayList of NotificationModel under "array".
        notifications = (ArrayList<NotificationModel>) getIntent().getSerializableExtra("array");

        TextView textView = (TextView) findViewById(R.id.message);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setText(msg);
        // A marquee only scrolls while the view is selected, so setSelected(true) is what starts
        // the message moving.
        textView.setSelected(true);
        textView.setSingleLine(true);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.title_bar);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing keys show as empty text, and notification defaults to 0, which leaves the bell
        // off.
        username = preferences.getString("username", "");
        balance = preferences.getString("balance", "");
        userType = preferences.getString("usertype", "");
        notification = preferences.getInt("notification",0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView usernameView = (TextView) findViewById(R.id.username);
        usernameView.setText(username);
        TextView usertypeView = (TextView) findViewById(R.id.usertype);
        usertypeView.setText(userType);
        TextView balanceView = (TextView) findViewById(R.id.balance);
        // The stored balance is shown with a prefix, for example "250" appears as "Rs.250".
        balanceView.setText("Rs." + balance);


        notificationButton = (Button) findViewById(R.id.notification);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means no "array" extra was passed, while an empty list still opens the
                // dialog with no rows.
                if (notifications != null) {// SHOW DIALOG
                    // Stopping the animation and swapping to the plain bell undoes the blinking
                    // state set at the end of onCreate.
                    notificationButton.clearAnimation();
                    notificationButton.setBackgroundResource(R.drawable.bell);

                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v1 = li.inflate(R.layout.all_client, null);
                    final AlertDialog.Builder factory1 = new AlertDialog.Builder(v.getContext());
                    factory1.setView(v1);

                    listView = (ListView) v1.findViewById(R.id.listview);
                    // ListAdapter copies the list in its constructor, which needs a non-null list,
                    // hence this branch.
                    listAdapter = new ListAdapter(Retailer.this, notifications);
                    listView.setAdapter(listAdapter);

                    aboutUsDialog = factory1.create();
                    aboutUsDialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), "You do not have any notifications", Toast.LENGTH_LONG).show();

                }
            }
        });


        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Must run before setupWithViewPager so the tabs take their titles from the adapter's
        // getPageTitle.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        // Only the exact stored value 1 switches to the lit bell and starts the blink.
        if (notification == 1) {
            notificationButton.setBackgroundResource(R.drawable.bell_on);
            Animation blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.notification);
            notificationButton.startAnimation(blinkAnimation);
        }
    }


    /**
     * The order of addFragment calls fixes the tab order: position 0 Topup, 1 Query, 2 Commission.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Topup(), "Topup");
        adapter.addFragment(new QueryRetailer(), "Query");
        adapter.addFragment(new Commission(), "Commission");
        viewPager.setAdapter(adapter);
    }
    /**
     * Keeps fragments and titles in two parallel lists, and addFragment appends to both, so index
     * i in one matches index i in the other.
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

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_action, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.change_password:
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v1 = li.inflate(R.layout.activity_change_password, null);
                final AlertDialog.Builder factory1 = new AlertDialog.Builder(v1.getContext());
                factory1.setView(v1);

                // loadIMEI sets deviceId at once only when the permission is already granted;
                // otherwise it starts a request whose answer arrives later in
                // onRequestPermissionsResult, so deviceId can still be null here.
                loadIMEI();
                if (deviceId == null) {
                    // Falls back to Build.SERIAL so sessionId always has a device part.
                    deviceId = Build.SERIAL;
                }
                updateTimestamp();
                // Built once when the dialog opens, so every Done press in that dialog sends the
                // same id, shaped like deviceId_millis.
                sessionId = deviceId + "_" + timestamp;

                usernameField = (EditText) v1.findViewById(R.id.username);
                usernameField.setText(username);
                // The username is shown but locked, so the request always carries the name read in
                // onCreate.
                usernameField.setEnabled(false);
                oldPasswordField = (EditText) v1.findViewById(R.id.old_password);
                newPasswordField = (EditText) v1.findViewById(R.id.new_password);
                confirmPasswordField = (EditText) v1.findViewById(R.id.c_new_password);
                passwordMessage = (TextView) v1.findViewById(R.id.passcpass);

                doneButton = (Button) v1.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Checks run in order: all four fields filled, an uppercase letter, a
                        // digit, new differs from old, and confirm equals new; only when all pass
                        // does the network check start.
                        if (checkValidation()) {
                            usernameInput = usernameField.getText().toString();
                            oldPasswordInput = oldPasswordField.getText().toString();
                            newPasswordInput = newPasswordField.getText().toString();
                            confirmPasswordInput = confirmPasswordField.getText().toString();

                            // Lowercasing changes a string only if it has an uppercase letter:
                            // "abc1" stays the same and fails, "Abc1" becomes "abc1" and passes.
                            boolean hasUppercase = !newPasswordInput.equals(newPasswordInput.toLowerCase());
                            // Matches a string with at least one digit anywhere, so "Abc1" passes
                            // and "Abcd" fails.
                            String containsNumber = ".*\\d+.*";

                            if (hasUppercase == false) {
                                newPasswordField.setError("Must have 1 uppercase");
                            } else if (!newPasswordInput.matches(containsNumber)) {
                                newPasswordField.setError("Must contain a number");
                            } else {
                                if (oldPasswordInput.equals(newPasswordInput)) {
                                    passwordMessage.setText("Old Password and New Password cannot be same");
                                } else if (newPasswordInput.equals(confirmPasswordInput)) {
                                    // CheckConnectivity reads everything from fields, so it gets
                                    // an empty array; on success it chains into
                                    // FristPasswordChange.
                                    new CheckConnectivity().execute(new String[0]);
                                } else {
                                    passwordMessage.setText("Passwords does not match*");
                                }
                            }
                        }
                    }
                });

                changePasswordDialog = factory1.create();
                changePasswordDialog.show();
                return true;

            case R.id.contact_info:
                LayoutInflater li1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v2 = li1.inflate(R.layout.contact_info, null);
                final AlertDialog.Builder factory2 = new AlertDialog.Builder(v2.getContext());
                factory2.setView(v2);


                contactInfoDialog = factory2.create();
                contactInfoDialog.show();
                return true;
            case R.id.about_us:
                LayoutInflater li2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v3 = li2.inflate(R.layout.about_us, null);
                final AlertDialog.Builder factory3 = new AlertDialog.Builder(v3.getContext());
                factory3.setView(v3);

                aboutUsDialog = factory3.create();
                aboutUsDialog.show();
                return true;

            case R.id.action_logout:
                // Logout removes only the three credential keys from the default preferences,
                // leaving balance, message and notification in place, but clears loginPrefs
                // entirely.
                preferencesEditor = preferences.edit();
                preferencesEditor.remove("username");
                preferencesEditor.remove("password");
                preferencesEditor.remove("usertype");

                loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                loginPrefsEditor = loginPreferences.edit();
                loginPrefsEditor.clear();
                loginPrefsEditor.commit();

                // Both editors use commit, so the removals are written before Login starts.
                preferencesEditor.commit();
                startActivity(new Intent(Retailer.this, Login.class));
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the current time in milliseconds both as a long and as its decimal string, which
     * sessionId is built from.
     */
    public void updateTimestamp() {
        Calendar cal = Calendar.getInstance();
        timeMillis = cal.getTimeInMillis();
        timestamp = Long.toString(timeMillis);

    }

    /**
     * Either fills deviceId at once or leaves a permission request pending, and callers can't tell
     * which, so they test deviceId for null afterwards.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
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

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            // Requested the same way whether or not the user denied it before.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Another request code, a denial or an empty result from a cancelled prompt leaves
        // deviceId as it was.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();
            }
        }
    }

    public void doPermissionGrantedStuffs() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE, and this is reached only after the granted check in
        // loadIMEI or a grant in the callback.
        deviceId = manager.getDeviceId();

    }

    /**
     * Evaluates all four fields without stopping at the first failure and returns false if any one
     * lacks text.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(usernameField)) ret = false;
        if (!Validation.hasText(oldPasswordField)) ret = false;
        if (!Validation.hasText(newPasswordField)) ret = false;
        if (!Validation.hasText(confirmPasswordField)) ret = false;
        return ret;
    }

    /**
     * Raw AsyncTask: execute receives the String[] itself as its varargs array, which is why the
     * cast back to String[] in doInBackground works.
     */
    class FristPasswordChange extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // Returns null at once, because changePassword only posts the request to the UI
            // thread.
            return changePassword((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object s) {
            dismissProgress((String) s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String changePassword(String... args) {
            // The request, the JSON parsing and the result dialogs all run inside runOnUiThread,
            // so Toasts, startActivity and dialogs are called on the main thread; the outer method
            // returns null without waiting.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("username", usernameInput));
                        params.add(new BasicNameValuePair("old_password", oldPasswordInput));
                        params.add(new BasicNameValuePair("new_password", newPasswordInput));
                        params.add(new BasicNameValuePair("session_id", sessionId));


                        // Sends username, old and new password and sessionId as POST parameters,
                        // and expects an object under "response" with a string error_code.
                        JSONObject json = jsonParser.makeHttpRequest(url_ChangePassword, "POST", params);
                        JSONObject c = json.getJSONObject("response");
                        String err = c.getString("error_code");

                        // "400" means success here: a toast, then Login. Codes 1000 to 1003 show
                        // the server's error_message in a dialog, and any other code shows
                        // nothing.
                        if (err.equals("400")) {
                            Toast.makeText(Retailer.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Retailer.this, Login.class);
                            startActivity(intent);
                        } else if (err.equals("1000")) {
                            errorMessage = c.getString("error_message");
                            error_msg();
                        } else if (err.equals("1001")) {
                            errorMessage = c.getString("error_message");
                            error_msg();
                        } else if (err.equals("1002")) {
                            errorMessage = c.getString("error_message");
                            error_msg();
                        } else if (err.equals("1003")) {
                            errorMessage = c.getString("error_message");
                            error_msg();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });
            return null;
        }

        protected void dismissProgress(String result) {
            // The result is ignored; the only job is closing the dialog opened in
            // CheckConnectivity.onPreExecute.
            progressDialog.dismiss();
        }

    }

    /**
     * Fetches a notice and always ends by showing the notice dialog, sharing noticeMessage and
     * errorMessage with the dialog methods below.
     */
    class GetNotice extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchNotice((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object s) {
            onNoticeFetched((String) s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchNotice(String... args) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        // Sends fixed username and session_id values, not the logged-in user's.
                        params.add(new BasicNameValuePair("username", "notice"));
                        params.add(new BasicNameValuePair("session_id", "1234"));

                        JSONObject json = jsonParser.makeHttpRequest(url_getNotice, "GET", params);

                        // check your log for json response
                        Log.d("Single Record Details", json.toString());

                        // Chooses the reply shape from the raw text: with no "[" anywhere,
                        // "response" is read as an error object, otherwise as an array of notices.
                        if (!(json.toString().contains("["))) {
                            JSONObject c = json.getJSONObject("response");
                            String error = c.getString("error_code");
                            // The error text is stored but not shown here, and the notice dialog
                            // still opens with whatever noticeMessage held before, which starts
                            // empty.
                            errorMessage = c.getString("error_message");
                        } else {

                            JSONArray jsonArray = json.getJSONArray("response");
                            // only the first notice is shown
                            JSONObject c = jsonArray.getJSONObject(0);
                            // An empty array makes getJSONObject(0) throw JSONException, which is
                            // caught below, leaving noticeMessage unchanged.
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
            // With noticeFlag at 1, the notice is marked as displayed before the dialog opens.
            if (noticeFlag == 1) {
                noticeDisplayed = 1;
            }
            success_notice();
        }

    }

    /**
     * Shows a blocking progress dialog and checks for a usable network off the main thread. It
     * then either starts FristPasswordChange, which later closes the dialog, or closes it here and
     * shows an error.
     */
    class CheckConnectivity extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return checkConnection((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object b) {
            handleConnectionResult((Boolean) b);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Retailer.this);
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user waits until dismissProgress or the no-connection branch
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        protected Boolean checkConnection(String... args) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networks = connManager.getAllNetworkInfo();
            // Returns true at the first Wi-Fi or mobile network that is connected and answers a
            // ping; other types are skipped, and an empty array gives false.
            for (NetworkInfo network : networks) {
                if (network.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (network != null && network.isConnected()) {
                        if (isOnline()) {
                            return true;
                        }
                    }
                }
                if (network.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (network != null && network.isConnected()) {
                        if (isOnline()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        protected void handleConnectionResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                connected = 1;
                if (connected == 1) {
                    // FristPasswordChange takes over the still-open progress dialog and dismisses
                    // it when it finishes.
                    new FristPasswordChange().execute(new String[0]);
                }
            } else {
                // Connection not available
                progressDialog.dismiss();
                connectivityMessage2();
            }
        }

        /**
         * Cancel only closes the alert; pressing Done again retries the whole chain.
         */
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Retailer.this);
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id1) {
                }
            });
            builder.show();
        }
    }

    /**
     * Pings once the host from JSONParser.pingHost and treats exit code 0 as online. Any other
     * code, an IOException starting the process or an interrupt while waiting gives false. It
     * blocks until ping exits, and its only caller here runs in doInBackground.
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
     * Shows a dialog even when noticeMessage is still empty; OK just closes it.
     */
    private void success_notice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Notice");
        builder.setMessage(noticeMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id1) {

            }
        });
        builder.show();
    }

    /**
     * Shows whatever errorMessage a task set last, so the field must be assigned before this call.
     */
    private void error_msg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!!");
        builder.setMessage(errorMessage);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id1) {
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and sets the counter to 1. The second moves the task to
        // the back without finishing the activity and resets it. There is no time limit between
        // the presses.
        if (backPressCount == 0) {
            Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1) {


            moveTaskToBack(true);
            backPressCount = 0;
        }
    }

    /**
     * Lists NotificationModel rows from the list it was given; notificationCopy is a separate
     * ArrayList holding the same elements.
     */
    private class ListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        private List<NotificationModel> notificationList = null;
        private ArrayList<NotificationModel> notificationCopy;
        ViewHolder holder;

        public ListAdapter(Context context, List<NotificationModel> notifications) {
            this.context = context;
            this.notificationList = notifications;
            inflater = LayoutInflater.from(this.context);
            this.notificationCopy = new ArrayList<NotificationModel>();
            // addAll needs a non-null list; the bell handler builds this adapter only after its
            // null check.
            this.notificationCopy.addAll(notifications);

        }

        @Override
        public int getCount() {
            return notificationList.size();
        }

        @Override
        public Object getItem(int i) {
            return notificationList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, so ids shift if the list changes.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row is inflated and its four TextViews looked up; a recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notification, null);
                holder = new ViewHolder();

                holder.id = (TextView) convertView.findViewById(R.id.id);
                holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.description = (TextView) convertView.findViewById(R.id.description);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is trimmed before display, so leading or trailing spaces from the data
            // never show.
            holder.id.setText(notificationList.get(position).getId().trim());
            holder.datetime.setText(notificationList.get(position).getDatetime().trim());
            holder.username.setText(notificationList.get(position).getUsername().trim());
            holder.description.setText(notificationList.get(position).getDescription().trim());
            return convertView;
        }
    }

    /**
     * Caches a row's TextViews so getView skips repeated findViewById lookups.
     */
    private class ViewHolder {
        public TextView id;
        public TextView datetime;
        public TextView username;
        public TextView description;


    }

}
