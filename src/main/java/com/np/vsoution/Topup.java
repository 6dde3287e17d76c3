/*
 * Runs a retail top-up and bill-payment screen. Each service button opens a dialog, and that
 * dialog's Done, Due or Pay button starts a connectivity task. The connectivity task shows a
 * progress dialog, checks for a connected Wi-Fi or mobile network that answers a ping, and then
 * starts the matching request task. Request tasks send the stored login and a session id through
 * JSONParser and count error_code "400" as success. Success dialogs start GetBalance, which saves
 * the balance and opens Retailer. Lookup tasks fill the fields that later payments send, and every
 * task shares the fragment's dialog, flag and session fields, so each new dialog or task replaces
 * them.
 */
package com.np.vsoution;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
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
 * The inner AsyncTask classes are non-static, so they read and write this fragment's fields
 * directly. They call getActivity() for dialogs and system services, so the fragment has to be
 * attached to its activity while they run, or getActivity() returns null. No field is saved across
 * view recreation: username, password and deviceId are reloaded in onCreateView, and lookup
 * results only live until the fragment goes away.
 */
public class Topup extends Fragment {

    /**
     * Holds the most recently created AlertDialog. Every service handler and every confirmation
     * dialog assigns it, and the payment tasks dismiss whatever it holds after a "400" reply. Once
     * a confirmation dialog has replaced it, the service dialog underneath is no longer reachable
     * through this field.
     */
    AlertDialog alertDialog;
    /**
     * These are the application context's default shared preferences. onCreateView reads the
     * "username" and "password" entries from them, and GetBalance writes the "balance" entry
     * through prefsEditor before opening Retailer.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Both values are copied from preferences once in onCreateView, with "" as the default, and
     * every payment task sends them. GetBalance sends only username. A login stored later is not
     * seen here until the view is created again.
     */
    String username;
    String password;
    /**
     * telecomType is the label chosen in telecomTypeSpinner, and telecomTypeCode is the numeric
     * string that TopupBalance derives from it and sends as "type". A label that matches none of
     * the five known ones leaves the code at its previous value, which is null before the first
     * match.
     */
    String telecomType;
    String telecomTypeCode;
    /**
     * Holds the amount of the last request. The request task copies it from its spinner or text
     * field just before sending, and the success dialogs show it again. The merotvButton,
     * worldlinkButton, subisuButton and neaButton flows keep their amounts in their own fields
     * instead.
     */
    String selectedAmount;
    /**
     * mobileNumber is set by TopupBalance, TopupBalanceNcell and SmartCell at send time from the
     * number field of the dialog that started them, and the matching success dialog shows it.
     */
    String mobileNumber;
    String merotvMobileNumber;
    String dishHomeMobileNumber;
    /**
     * Stays empty until merotvDue reads "customer-name" from a lookup reply. The Done handler of
     * merotvButton's dialog treats "" as no lookup yet and refuses to continue, so this field is
     * what forces a lookup before payment.
     */
    String merotvCustomerName = "";
    /**
     * merotvNote is the "title" of merotvDue's second lookup, the one sent with type "volume". It
     * is only shown in the customer text, never sent.
     */
    String merotvNote;
    /**
     * Holds the amount merotvpayment sends. It starts as the volume lookup's "summ". It is
     * replaced by the typed amount when the top-up box is checked and Done is pressed, and
     * restored from merotvDueSum when the box is unchecked.
     */
    String merotvPayAmount;
    /**
     * Keeps the looked-up due "summ" apart from merotvPayAmount, so that unchecking the top-up box
     * can bring back the due after a typed amount has overwritten the pay amount.
     */
    String merotvDueSum;
    /**
     * merotvPlanId is the plan id that merotvpayment sends. It is set to merotvVolumePlanId by the
     * lookup and by unchecking the box, and to merotvOpenPlanId (the top-up lookup's
     * "open-plan-id") when Done runs with the box checked and an amount typed.
     */
    String merotvPlanId;
    String merotvVolumePlanId;
    String merotvOpenPlanId;
    /**
     * The "type" parameter of merotvpayment. It defaults to "volume" so an unchecked box pays the
     * due, and it becomes "topup" only through Done with the box checked and an amount entered.
     */
    String merotvPayType = "volume";
    String merotvSelectedPlan;
    String merotvBalance;
    String epin;
    String officeCode;
    /**
     * The decimal string of timestampMillis. updateTimestamp refreshes it, and it is appended to
     * deviceId to form sessionId.
     */
    String timestampString;
    /**
     * These start as placeholder values that WLCheckDue overwrites from the reply. worldlinkRate
     * starts as "" because the Done handler of worldlinkButton's dialog reads "" as no successful
     * lookup, and showWorldlinkDue sets it back to "" when the user is not found.
     */
    String clientName = "initialfname";
    String worldlinkTitle = "initialtitle";
    String worldlinkRate = "";
    String worldlinkUserId;
    /**
     * WLCheckDue replaces paymentMode with "Advance Payment" when the first plan's pay_type is
     * "advPay", and with "Payment Due" otherwise. WorldLink adds a pay_type parameter only for
     * "Advance Payment". Every successful lookup resets subscriptionType to "Unlimited", and
     * WorldLink compares it against "Volume based" to decide whether to send option_id.
     */
    String paymentMode = "DUE";
    String subscriptionType = "Unlimited";
    String worldlinkMessage;
    /**
     * doPermissionGrantedStuffs reads this from TelephonyManager. It stays null until
     * READ_PHONE_STATE is granted, and in that case string concatenation puts the text "null" at
     * the front of sessionId.
     */
    String deviceId;
    /**
     * Rebuilt as deviceId + "_" + timestampString; for example, deviceId "abc" and timestamp
     * 1500000000000 give "abc_1500000000000". Tasks started from Done in the nettv, UTL,
     * broadlink, dish, simtv and subisu dialogs get no fresh timestamp, so they send the value
     * computed when their dialog opened.
     */
    String sessionId;
    /**
     * These are the NEA values taken from neadue's reply: total due, scno, the reply's
     * "mobile_number" stored as neaConsumerId, the area label and the service charge.
     * neaduepayment sends these reply values rather than the typed ones.
     */
    String neaDueAmount;
    String neaScno;
    String neaConsumerId;
    String neaArea;
    String neaAreaName;
    /**
     * The text typed into the scno and consumer-id fields, captured on each Due click. The ""
     * defaults let the Pay handler's blank check work before any Due click has happened.
     */
    String neaScnoValue = "";
    String neaConsumerValue = "";
    String neaServiceCharge;
    /**
     * neaCustomerName comes from the lookup's "customer_name". It appears in the confirmation
     * text, the summary and success_neapay.
     */
    String neaCustomerName;
    /**
     * The subisu values captured when Done is clicked and later shown by success_subisu.
     * subisuAmountValue is the raw text that is sent as "amount", not a reformatted number.
     */
    String subisuAccountValue;
    String subisuAmountValue;
    String subisuPhoneValue;
    /**
     * The simtv CAS id that SimTv captures at send time. It is sent in the "mobile_number"
     * parameter.
     */
    String casId;
    /**
     * The "balance" field of the first element of GetBalance's "response" array. It stays at its
     * previous value, null at first, when that reply cannot be parsed.
     */
    String balance;
    /**
     * Placeholders that each WLCheckDue plan and each subtype selection overwrite. planCategoryId
     * is what WorldLink sends as option_id, and the rate is what it sends as amount.
     */
    String planCategoryId = "iniid";
    String initialVolume = "inivol";
    String initialRate = "ini_rate";
    /**
     * The text error_msg shows. It is set from a reply's error_message, or set to replyUnreadable
     * when reading the reply throws JSONException.
     */
    String errorMessage;

    /**
     * These are the root layout's service buttons. doneButton and the check, due and pay buttons
     * below are reassigned each time a dialog is inflated, so they always refer to the latest
     * dialog's widgets.
     */
    Button nepalTelecomButton;
    Button ncellButton;
    Button smartCellButton;
    Button merotvButton;
    Button nettvButton;
    Button worldlinkButton;
    Button dishButton;
    Button utlButton;
    Button simtvButton;
    Button broadlinkButton;
    Button subisuButton;
    Button neaButton;
    Button doneButton;
    Button worldlinkCheckDueButton;
    Button merotvCheckDueButton;
    Button neaDueButton;
    Button neaPayButton;

    /**
     * The checkbox in merotvButton's dialog. It switches between paying the looked-up due
     * (unchecked) and topping up a typed amount (checked).
     */
    private CheckBox topupuCheckBox;

    Spinner telecomTypeSpinner;
    Spinner telecomAmountSpinner;
    EditText mobileNumberField;
    EditText smartCellNumberField;
    EditText ncellAmountField;
    EditText merotvMobileField;
    TextView merotvCustomerText;
    TextView merotvMessageText;
    TextView worldlinkInfoText;
    EditText merotvAmountField;
    /**
     * One progress dialog is shared by every task. Each connectivity task's onPreExecute creates
     * and shows a new one, and the lookup or payment task it starts dismisses it in its finish
     * method. Only the most recently created one can be dismissed through this field.
     */
    ProgressDialog progressDialog;
    Spinner nettvAmountSpinner;
    Spinner smartCellAmountSpinner;
    Spinner dishHomeAmountSpinner;
    Spinner utlAmountSpinner;
    Spinner broadlinkAmountSpinner;
    Spinner worldlinkSubtypeSpinner;
    EditText worldlinkMobileField;
    EditText dishHomePhoneField;
    EditText subisuAccountField;
    EditText subisuAmountField;
    EditText subisuPhoneField;
    EditText simTvAmountField;
    EditText simTvCasField;
    EditText neaScnoField;
    EditText neaConsumerField;
    Spinner neaAreaSpinner;
    TextView neaAmountText;
    TextView neaMessageText;
    TextView worldlinkAmountText;
    TextView neaInfoText1;
    TextView neaInfoText2;
    TextView neaInfoText3;

    /**
     * The last value the TextWatcher parsed from the subisu amount field. When the field is
     * emptied it keeps its previous number, so the range error shown then reflects that number;
     * before any input it is 0.0, which is below 400.
     */
    double subisuAmountNumber;

    /**
     * These flags hold lookup results: found is set by WLCheckDue, neaFound by neadue, and
     * merotvFound by merotvDue's top-up lookup. Each starts true, and each decides which view the
     * matching show method builds.
     */
    boolean found = true;
    boolean neaFound = true;
    boolean merotvFound = true;
    /**
     * Cleared only when Done runs with the top-up box checked and the amount empty, and set again
     * when Done runs with the box checked and an amount typed. With the box unchecked, Done keeps
     * whatever the last such click left.
     */
    boolean validAmount = true;

    /**
     * Set by merotvDue's second lookup, the "volume" one, to record whether that reply named the
     * user.
     */
    boolean merotvVolumeFound = true;

    /**
     * Set to 1 when the last network check passed and 0 otherwise. Each connectivity task writes
     * it in onNetworkChecked and branches on it at once.
     */
    int connectivityFlag = 0;

    /**
     * The list behind telecomAmountSpinner. The load methods append to it, so the type listener
     * clears it first; without the clear, switching from Prepaid (17 entries) to PSTN would show
     * 29.
     */
    ArrayList<String> telecomAmounts = new ArrayList();
    ArrayList<String> telecomAmountsCopy = new ArrayList();
    int pendingRetries = 0;
    /**
     * The request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private static final String url_topup = "https://topup-service.example/vs/index.php/top_up";
    /**
     * url_topupNcell, url_Simtopup, url_topupsmart and url_DishHomeTopup hold the same endpoint,
     * and only the fixed "service" value each task sends tells the requests apart. The list
     * constants share one endpoint, and the epin trigger constants share another.
     */
    private static final String url_topupNcell = "https://topup-service.example/vs/index.php/epay_ncell";
    private static final String url_UTLList = "https://topup-service.example/vs/index.php/epay_check_epin_option";
    private static final String url_UTLtopup = "https://topup-service.example/vs/index.php/epay_check_epin_option_trigger";
    private static final String url_Simtopup = "https://topup-service.example/vs/index.php/epay_ncell";
    private static final String url_topupsmart = "https://topup-service.example/vs/index.php/epay_ncell";
    private static final String url_Wltopup = "https://topup-service.example/vs/index.php/epay_check_worldlink_due_trigger_testing";
    private static final String url_merotvpayment = "https://topup-service.example/vs/index.php/epay_merotv";
    private static final String url_DishHomeTopup = "https://topup-service.example/vs/index.php/epay_ncell";
    private static final String url_DishHomeEpinTopup = "https://topup-service.example/vs/index.php/epay_check_epin_option_trigger";
    private static final String url_DishHomeList = "https://topup-service.example/vs/index.php/epay_check_epin_option";
    private static final String url_Nettvtopup = "https://topup-service.example/vs/index.php/epay_check_epin_option_trigger";
    private static final String url_NettvList = "https://topup-service.example/vs/index.php/epay_check_epin_option";
    private static final String url_BroadlinkList = "https://topup-service.example/vs/index.php/epay_check_epin_option";
    private static final String url_BroadlinkTopup = "https://topup-service.example/vs/index.php/epay_check_epin_option_trigger";
    /**
     * GetBalance queries this one with GET after every success dialog's OK.
     */
    private static final String url_getBalance = "https://topup-service.example/vs/index.php/user_balance";
    private static final String url_SubisuTopup = "https://topup-service.example/vs/index.php/epay_subisu";
    private static final String url_neapayment = "https://topup-service.example/vs/index.php/nea_payment";
    private static final String url_neaduecheck = "https://topup-service.example/vs/index.php/nea_balance_check";
    private static final String url_WLCheckDue = "https://topup-service.example/vs/index.php/epay_check_worldlink_due_testing";
    private static final String url_merotvCheckDue = "https://topup-service.example/vs/index.php/epay_check_merotv_due";
    private static final String url_VianetDue = "https://topup-service.example/vs/index.php/epay_check_vianet_due";
    // shown when a payment's reply can't be read: the payment may or may not have gone through
    private static final String replyUnreadable = "The server's reply could not be read. Please check the top-up history before trying again.";

    /**
     * One parser instance is shared by every task. makeHttpRequest(url, method, params) returns
     * the reply as a JSONObject, and each task reads "response" from it.
     */
    JSONParser jsonParser = new JSONParser();

    /**
     * Every payment task sets this to 0 before sending and to 1 only when the reply's error_code
     * is "400". Each finish method shows its success dialog only when the value is 1.
     */
    int resultFlag = 0;

    /**
     * nettvList, UTLList and DishHomeList fill this denomination list, and WLCheckDue clears it.
     * loadAmountnettv, loadAmountUTL and loadAmountDishHome all build adapters over this one list,
     * so a fetch for one service changes the list the other spinners were bound to.
     */
    ArrayList<String> nettvAmounts = new ArrayList();
    /**
     * Parallel lists filled by WLCheckDue, one entry per plan in reply order. Index i of each list
     * holds the title, plan id and rate of the same plan, and the subtype listener relies on that
     * to map a chosen title to its id and rate.
     */
    ArrayList<String> worldlinkSubtypes = new ArrayList();
    ArrayList<String> worldlinkPlanIds = new ArrayList();
    ArrayList<String> worldlinkRates = new ArrayList();
    /**
     * Epin denominations filled by BroadlinkList and bound to broadlinkAmountSpinner by
     * loadAmountBroadlink.
     */
    ArrayList<String> broadlinkAmounts = new ArrayList();

    /**
     * Milliseconds since the epoch, taken at the last updateTimestamp call.
     */
    long timestampMillis;

    /**
     * Inflates the top-up layout, loads the stored login, starts the device-id lookup and attaches
     * one click listener per service button. Nothing is sent until a dialog's Done, Due or Pay
     * button is pressed, except the denomination lists that the nettv, UTL, broadlink and dish
     * epin dialogs request as soon as they open.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_topup, container, false);
        // Uses the application context, so the same default preferences file is read that other
        // screens write the login into.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        prefsEditor = prefs.edit();
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");

        // Reads the device id at once if READ_PHONE_STATE is already granted. Otherwise it asks
        // for the permission, and deviceId stays null until doPermissionGrantedStuffs runs.
        loadIMEI();

        nepalTelecomButton = (Button) rootView.findViewById(R.id.nepal_telecom);
        nepalTelecomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each button handler inflates a fresh dialog layout, so the view fields assigned
                // below point at the newest dialog's widgets.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.topup_nepal_telecom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(dialogView);
                telecomTypeSpinner = (Spinner) dialogView.findViewById(R.id.topup);
                telecomTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Prepaid and Postpaid share loadNtcPrepaid, PSTN uses loadNtcPstn, and
                        // any other label uses loadNtcAdsl. Each branch clears telecomAmounts
                        // first because the loaders only append. The spinner also reports its
                        // initial selection, which fills the amount list when the dialog first
                        // appears.
                        if(telecomTypeSpinner.getSelectedItem().toString().equals("Prepaid") || telecomTypeSpinner.getSelectedItem().toString().equals("Postpaid"))
                        {
                            telecomAmounts.clear();
                            loadNtcPrepaid();
                        }
                       else if(telecomTypeSpinner.getSelectedItem().toString().equals("PSTN"))
                        {
                            telecomAmounts.clear();
                            loadNtcPstn();
                        }
                        else
                        {
                            telecomAmounts.clear();
                            loadNtcAdsl();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                telecomAmountSpinner = (Spinner) dialogView.findViewById(R.id.amount);
                // The number widget is an AutoCompleteTextView held in the EditText field that
                // checkValidation and TopupBalance read.
                mobileNumberField = (AutoCompleteTextView) dialogView.findViewById(R.id.number);
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the number is checked here, because amount and type come from
                        // spinners. The timestamp is refreshed before the session id is built, so
                        // each attempt gets its own id.
                        if (checkValidation()) {
                            updateTimestamp();
                            sessionId = deviceId + "_" + timestampString;
                            new CheckConnectivity().execute();
                        }
                    }
                });
                // The dialog is stored in alertDialog so that TopupBalance can dismiss it after a
                // "400" reply.
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        ncellButton = (Button) rootView.findViewById(R.id.ncell);
        ncellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.topup_ncell, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(dialogView);
                // This dialog takes a free amount, so a text field replaces the NTC amount
                // spinner. mobileNumberField is reassigned here, so checkValidation and
                // TopupBalanceNcell read this dialog's number.
                ncellAmountField = (EditText) dialogView.findViewById(R.id.amount);
                mobileNumberField = (EditText) dialogView.findViewById(R.id.number);
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the number and the amount need text before the amount is parsed as
                        // a double. The amount must then be at least 10: "9.5" shows the toast,
                        // while "10" starts CheckConnectivityNcell.
                        if (checkValidation() && Validation.hasText(ncellAmountField)) {
                            updateTimestamp();
                            sessionId = deviceId + "_" + timestampString;
                            double amount = Double.parseDouble(ncellAmountField.getText().toString());
                            if(amount >=10)
                            {
                                new CheckConnectivityNcell().execute();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), "Amount must be greater than or equal to 10 Rs.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        smartCellButton = (Button) rootView.findViewById(R.id.smart_cell);
        smartCellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.smart_cell, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(dialogView);
                smartCellAmountSpinner = (Spinner) dialogView.findViewById(R.id.amount);
                smartCellNumberField = (EditText) dialogView.findViewById(R.id.number);
                // A session id is computed when the dialog opens and again on Done, so SmartCell
                // sends the Done-time value.
                updateTimestamp();
                sessionId = deviceId + "_" + timestampString;
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checkValidationsmart checks only smartCellNumberField, because the
                        // amount always comes from the spinner.
                        if (checkValidationsmart()) {
                            updateTimestamp();
                            sessionId = deviceId + "_" + timestampString;
                            new CheckConnectivitySmartCell().execute();
                        }
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        merotvButton = (Button) rootView.findViewById(R.id.merotv);
        merotvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.mero_tv, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Mero TV");
                builder.setView(dialogView);
                merotvCustomerText = (TextView) dialogView.findViewById(R.id.customer_name);
                merotvMobileField = (EditText) dialogView.findViewById(R.id.mobile_number);
                merotvMessageText = (TextView) dialogView.findViewById(R.id.topup_message);
                topupuCheckBox = (CheckBox) dialogView.findViewById(R.id.topupCheckBox);
                merotvAmountField = (EditText) dialogView.findViewById(R.id.topup_amount);
                // Checked: show the balance and the amount field for a free top-up. Unchecked:
                // hide the field and restore the due sum, the volume plan id and the type "volume"
                // that merotvDue left, so that Done pays the looked-up due again.
                topupuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (compoundButton.isChecked()) {
                            merotvCustomerText.setText("");
                            // The checked view leaves out the note and due lines, because a top-up
                            // uses the typed amount instead of the due.
                            merotvCustomerText.setText("Customer Name & ID:\n" + merotvCustomerName + "\n\nCustomer balance (NRs.): " + merotvBalance);
                            merotvMessageText.setVisibility(View.VISIBLE);
                            merotvAmountField.setVisibility(View.VISIBLE);

                        } else {
                            merotvCustomerText.setText("");
                            merotvCustomerText.setText("Customer Name & ID:\n" + merotvCustomerName + "\n\nCustomer balance (NRs.): " + merotvBalance + "\n\nNote:\n" + merotvNote + "\n\nPay (NRs.): " + merotvDueSum);
                            merotvMessageText.setVisibility(View.GONE);
                            merotvAmountField.setVisibility(View.GONE);
                            // Clearing merotvSelectedPlan and restoring the volume values undoes
                            // any top-up choice made by an earlier Done with the box checked.
                            merotvSelectedPlan = "";
                            merotvPayAmount = merotvDueSum;
                            merotvPlanId = merotvVolumePlanId;
                            merotvPayType = "volume";
                        }
                    }
                });
                merotvCheckDueButton = (Button) dialogView.findViewById(R.id.check_due);
                merotvCheckDueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The CAS id typed here is kept in merotvMobileNumber and sent by both
                        // merotvDue lookups and by merotvpayment.
                        merotvMobileNumber = merotvMobileField.getText().toString();
                        if (merotvMobileNumber.equals("")) {
                            merotvMobileField.setError("Required");
                        } else {
                            new CheckConnectivitymerotvDue().execute();
                        }
                    }
                });

                // The lookup's session id is fixed when the dialog opens; the payment gets a fresh
                // one when the confirmation's Yes is pressed.
                updateTimestamp();
                sessionId = deviceId + "_" + timestampString;
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the box checked and no amount, payment is blocked. With the box
                        // checked and an amount, the payment switches to a top-up of that amount
                        // on the open plan; for example, typing "500" sends amount "500", plan
                        // merotvOpenPlanId and type "topup".
                        if (topupuCheckBox.isChecked() && merotvAmountField.getText().toString().equals("")) {
                            merotvAmountField.setError("Required");
                            Toast.makeText(getActivity(), "Please input topup amount.", Toast.LENGTH_SHORT).show();
                            validAmount = false;
                        } else if (topupuCheckBox.isChecked() && !merotvAmountField.getText().toString().equals("")) {
                            merotvPayAmount = merotvAmountField.getText().toString();
                            validAmount = true;
                            merotvPlanId = merotvOpenPlanId;
                            merotvPayType = "topup";
                        }
                        // Payment needs both a usable amount and an earlier successful lookup, and
                        // that lookup is the only place merotvCustomerName becomes non-empty.
                        if (!validAmount || merotvCustomerName.equals("")) {
                            Toast.makeText(getActivity(), "Please query the details first.", Toast.LENGTH_SHORT).show();
                        } else {
                            // The confirmation dialog is stored in alertDialog, replacing the
                            // reference to merotvButton's dialog. Its Yes and No buttons dismiss
                            // only the confirmation, so the service dialog underneath stays open.
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.transfer_conformation, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setView(dialogView);
                            TextView titleText = (TextView) dialogView.findViewById(R.id.title2);
                            titleText.setText("MeroTV Payment");
                            TextView remarksText = (TextView) dialogView.findViewById(R.id.remarks);
                            remarksText.setText("You are about to pay Rs. " + merotvPayAmount + " for customer:" + merotvCustomerName + ". Please confirm once again to carry out this operation.");
                            Button yesButton = (Button) dialogView.findViewById(R.id.yes);
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    // A fresh timestamp gives the payment a session id different
                                    // from the one used by the lookup.
                                    updateTimestamp();
                                    sessionId = deviceId + "_" + timestampString;
                                    new CheckConnectivitymerotvpayment().execute();
                                }
                            });
                            Button NoButton = (Button) dialogView.findViewById(R.id.no);
                            NoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                });


                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        nettvButton = (Button) rootView.findViewById(R.id.nettv);
        nettvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.net_tv, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Net TV Mobile APP");
                builder.setView(dialogView);
                nettvAmountSpinner = (Spinner) dialogView.findViewById(R.id.amount);
                updateTimestamp();
                sessionId = deviceId + "_" + timestampString;
                // The denomination list is requested as soon as the dialog opens. Done then sends
                // whatever amount the spinner shows, with no further check.
                new CheckConnectivitynettvList().execute();
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new CheckConnectivitynettv().execute();

                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        worldlinkButton = (Button) rootView.findViewById(R.id.worldlink);
        worldlinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.worldlink, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("World Link");
                builder.setView(dialogView);
                worldlinkInfoText = (TextView) dialogView.findViewById(R.id.amount);
                worldlinkAmountText = (TextView)dialogView.findViewById(R.id.amount1);
                worldlinkMobileField = (EditText)dialogView.findViewById(R.id.mobile_number);
                worldlinkSubtypeSpinner = (Spinner)dialogView.findViewById(R.id.subtype);
                worldlinkSubtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Finds the selected title in worldlinkSubtypes and copies the plan id and
                        // rate stored at the same index. The amount text is set on every loop
                        // step, so it shows the matched rate once the loop has passed the match;
                        // if two titles are equal, the last one wins.
                        Object[] subtypeLoop = worldlinkSubtypes.toArray();
                        Object[] planIdLoop = worldlinkPlanIds.toArray();
                        Object[] ratesLoop = worldlinkRates.toArray();
                        for(int i = 0; i<subtypeLoop.length;i++)
                        {
                            if(worldlinkSubtypeSpinner.getSelectedItem().toString().equals((String)subtypeLoop[i]))
                            {
                                planCategoryId = (String)planIdLoop[i];
                                worldlinkRate = (String)ratesLoop[i];
                            }
                            worldlinkAmountText.setText("Amount (NPR): \n"+worldlinkRate);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                worldlinkCheckDueButton = (Button)dialogView.findViewById(R.id.check_due);
                worldlinkCheckDueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed id is stored for WLCheckDue, for WorldLink's "mobile_number"
                        // and for success_wlink.
                        worldlinkUserId = worldlinkMobileField.getText().toString();
                        if(worldlinkUserId.equals(""))
                        {
                            worldlinkMobileField.setError("Required");
                        }
                        else {
                            new CheckConnectivityWLDue().execute();
                        }
                    }
                });

                updateTimestamp();
                sessionId = deviceId + "_" + timestampString;
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // worldlinkRate is "" before any lookup and after a not-found reply, so
                        // payment needs a successful WLCheckDue first.
                        if(worldlinkRate.equals(""))
                        {
                            Toast.makeText(getActivity(), "Please query the details first.", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.transfer_conformation, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setView(dialogView);
                            TextView titleText = (TextView) dialogView.findViewById(R.id.title2);
                            titleText.setText("Worldlink Payment");
                            TextView remarksText = (TextView) dialogView.findViewById(R.id.remarks);
                            // The confirmation quotes the rate and user id exactly as WorldLink
                            // will send them, including a rate picked from the plan spinner.
                            remarksText.setText("You are about to pay Rs. " + worldlinkRate + " for userid:" + worldlinkUserId + ". Please confirm once again to carry out this operation.");
                            Button yesButton = (Button) dialogView.findViewById(R.id.yes);
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    updateTimestamp();
                                    sessionId = deviceId + "_" + timestampString;
                                    new CheckConnectivityWorldLink().execute();
                                }
                            });
                            Button NoButton = (Button) dialogView.findViewById(R.id.no);
                            NoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        dishButton = (Button) rootView.findViewById(R.id.dish);
        dishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A chooser with two buttons. The positive one opens the online payment dialog,
                // which DishHome2 serves with a phone number and amount. The negative one opens
                // the epin dialog, which DishHome serves, and that dialog fetches its
                // denominations as soon as it opens.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(
                        "Online Payment",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogView = inflater.inflate(R.layout.dishhome, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                builder.setTitle("Dish Home");
                                builder.setView(dialogView);
                                // Both dish dialogs use dishHomeAmountSpinner, so the field holds
                                // whichever dialog was opened last.
                                dishHomeAmountSpinner = (Spinner) dialogView.findViewById(R.id.amount);
                                dishHomePhoneField = (EditText) dialogView.findViewById(R.id.phone_number);
                                updateTimestamp();
                                sessionId = deviceId + "_" + timestampString;
                                doneButton = (Button) dialogView.findViewById(R.id.done);
                                doneButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                            new CheckConnectivityDishHome2().execute();

                                    }
                                });
                                alertDialog = builder.create();
                                alertDialog.show();
                            }
                        });
                builder.setNegativeButton(
                        "Epin",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogView = inflater.inflate(R.layout.dishhome_epin, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                builder.setTitle("Dish Home");
                                builder.setView(dialogView);
                                dishHomeAmountSpinner = (Spinner) dialogView.findViewById(R.id.amount);
                                updateTimestamp();
                                sessionId = deviceId + "_" + timestampString;
                                // The epin denominations arrive in the shared nettvAmounts list
                                // through DishHomeList.
                                new CheckConnectivityDishHomeList().execute();
                                doneButton = (Button) dialogView.findViewById(R.id.done);
                                doneButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        new CheckConnectivityDishHome().execute();

                                    }
                                });
                                alertDialog = builder.create();
                                alertDialog.show();
                            }
                        });
                builder.show();
            }
        });

        utlButton = (Button) rootView.findViewById(R.id.utl);
        utlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.utl, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(dialogView);
                // UTL denominations come from UTLList into the shared nettvAmounts list before
                // loadAmountUTL binds them here.
                utlAmountSpinner = (Spinner) dialogView.findViewById(R.id.amount);
                updateTimestamp();
                sessionId = deviceId + "_" + timestampString;
                new CheckConnectivityUTLList().execute();
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CheckConnectivityUTL().execute();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        simtvButton = (Button) rootView.findViewById(R.id.simtv);
        simtvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.simtv, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Sim TV");
                builder.setView(dialogView);
                simTvAmountField = (EditText) dialogView.findViewById(R.id.amount);
                simTvCasField = (EditText) dialogView.findViewById(R.id.cas_id);
                updateTimestamp();
                sessionId = deviceId + "_" + timestampString;
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty amount field returns without a message. Otherwise the amount
                        // must lie between 100 and 10000 inclusive: 99 shows the toast, and 100
                        // starts CheckConnectivitySimTv.
                        if (!Validation.hasText(simTvAmountField)) return;
                        double amount = Double.parseDouble(simTvAmountField.getText().toString());
                        if(amount <100 || amount>10000)
                        {
                            Toast.makeText(getActivity(), "Amount must be between 100 to 10000", Toast.LENGTH_LONG).show();
                        }
                        else {
                            new CheckConnectivitySimTv().execute();
                        }
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });


        broadlinkButton = (Button) rootView.findViewById(R.id.broadlink);
        broadlinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.broadlink, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(dialogView);
                broadlinkAmountSpinner = (Spinner) dialogView.findViewById(R.id.amount);
                updateTimestamp();
                sessionId = deviceId + "_" + timestampString;
                // The denominations are fetched on open; Done sends the spinner's current value
                // with no further check.
                new CheckConnectivityBroadlinkList().execute();
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CheckConnectivityBroadlink().execute();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });


        subisuButton = (Button) rootView.findViewById(R.id.subisu);
        subisuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.subisu, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Subisu");
                builder.setView(dialogView);
                subisuAccountField = (EditText) dialogView.findViewById(R.id.account);
                subisuAmountField = (EditText) dialogView.findViewById(R.id.amount);
                // Gives live range feedback on the amount field. The Done handler repeats the
                // check, and that repeated check is what actually blocks the request.
                subisuAmountField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // An empty field skips the parse, so the check below uses the previous
                        // number.
                        if(!subisuAmountField.getText().toString().equals("")) {
                            subisuAmountNumber = Double.parseDouble(subisuAmountField.getText().toString());
                        }
                        if (subisuAmountNumber < 400 || subisuAmountNumber > 10000) {
                            subisuAmountField.setError("Amount must be between 400 to 10000");
                        }
                    }
                });
                subisuPhoneField = (EditText) dialogView.findViewById(R.id.phone_number);
                updateTimestamp();
                sessionId = deviceId + "_" + timestampString;
                doneButton = (Button) dialogView.findViewById(R.id.done);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Account, amount and phone are captured before the range check, so
                        // success_subisu later shows exactly what was sent. The accepted range is
                        // 400 to 10000 inclusive; 399.99 is refused.
                        if (!Validation.hasText(subisuAmountField)) return;
                        subisuAccountValue = subisuAccountField.getText().toString();
                        subisuAmountValue = subisuAmountField.getText().toString();
                        double amount = Double.parseDouble(subisuAmountValue);
                        subisuPhoneValue = subisuPhoneField.getText().toString();
                        if (amount < 400 || amount >10000) {
                            subisuAmountField.setError("Amount must be between 400 to 10000");
                        } else {
                            new CheckConnectivitySubisu().execute();
                        }
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        neaButton = (Button) rootView.findViewById(R.id.nea);
        neaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.nea, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(dialogView);
                neaScnoField = (EditText) dialogView.findViewById(R.id.scno);
                neaConsumerField = (EditText) dialogView.findViewById(R.id.consumerid);
                neaAreaSpinner = (Spinner) dialogView.findViewById(R.id.area);
                neaAmountText = (TextView) dialogView.findViewById(R.id.neaamount);
                neaInfoText1 = (TextView) dialogView.findViewById(R.id.neatextview1);
                neaInfoText2 = (TextView) dialogView.findViewById(R.id.neatextview2);
                neaInfoText3 = (TextView) dialogView.findViewById(R.id.neatextview3);
                neaMessageText = (TextView) dialogView.findViewById(R.id.neamessage);
                neaDueButton = (Button)dialogView.findViewById(R.id.nea_due);
                neaDueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A lookup needs both numbers. The typed values are kept so that the Pay
                        // handler can tell whether a Due click with input has happened.
                        neaScnoValue = neaScnoField.getText().toString();
                        neaConsumerValue = neaConsumerField.getText().toString();
                        if(neaScnoValue.equals(""))
                        {
                            neaScnoField.setError("Required");
                        }
                        else if(neaConsumerValue.equals("")) {
                            neaConsumerField.setError("Required");
                        }
                        else
                        {
                            new CheckConnectivityneadue().execute();
                        }
                    }
                });


                updateTimestamp();
                sessionId = deviceId + "_" + timestampString;
                neaPayButton = (Button) dialogView.findViewById(R.id.pay);
                neaPayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Pay is refused when both stored typed values are blank, or when no due
                        // has been loaded (neaDueAmount null or "0.00"). The values sent come from
                        // the last lookup reply, not from the fields.
                        if (neaScnoValue.equals("") && neaConsumerValue.equals("")) {
                            Toast.makeText(getActivity(), "SC no. or consumerid is blank.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (neaDueAmount == null || neaDueAmount.equals("0.00")) {
                                Toast.makeText(getActivity(), "No due amount for the payment.", Toast.LENGTH_SHORT).show();
                            } else {
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogView = inflater.inflate(R.layout.transfer_conformation, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                builder.setView(dialogView);
                                TextView titleText = (TextView) dialogView.findViewById(R.id.title2);
                                titleText.setText("NEA Payment");
                                TextView remarksText = (TextView) dialogView.findViewById(R.id.remarks);
                                // The due and the service charge are quoted separately because
                                // neaduepayment sends them as separate parameters.
                                remarksText.setText("You are about to pay Due Rs. " + neaDueAmount + " and service charge Rs. " + neaServiceCharge + "  for customer: " + neaCustomerName + ". Please confirm once again to carry out this operation.");
                                Button yesButton = (Button) dialogView.findViewById(R.id.yes);
                                yesButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        updateTimestamp();
                                        sessionId = deviceId + "_" + timestampString;
                                        new checkconnectivityneaduepayment().execute();
                                    }
                                });
                                Button NoButton = (Button) dialogView.findViewById(R.id.no);
                                NoButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        return rootView;
    }

    /**
     * Appends the 17 prepaid and postpaid denominations, 10 through 5000, and binds a new adapter
     * to telecomAmountSpinner. The caller clears the list first, because appending to a filled
     * list would repeat entries.
     */
    private void loadNtcPrepaid() {
        telecomAmounts.add("10");
        telecomAmounts.add("20");
        telecomAmounts.add("30");
        telecomAmounts.add("40");
        telecomAmounts.add("50");
        telecomAmounts.add("100");
        telecomAmounts.add("150");
        telecomAmounts.add("200");
        telecomAmounts.add("300");
        telecomAmounts.add("500");
        telecomAmounts.add("1000");
        telecomAmounts.add("1500");
        telecomAmounts.add("2000");
        telecomAmounts.add("2500");
        telecomAmounts.add("3000");
        telecomAmounts.add("4000");
        telecomAmounts.add("5000");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, telecomAmounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        telecomAmountSpinner.setAdapter(adapter);
    }

    /**
     * Appends the 12 PSTN denominations, 100 through 5000, and rebinds the spinner.
     */
    private void loadNtcPstn() {
        telecomAmounts.add("100");
        telecomAmounts.add("150");
        telecomAmounts.add("200");
        telecomAmounts.add("300");
        telecomAmounts.add("500");
        telecomAmounts.add("1000");
        telecomAmounts.add("1500");
        telecomAmounts.add("2000");
        telecomAmounts.add("2500");
        telecomAmounts.add("3000");
        telecomAmounts.add("4000");
        telecomAmounts.add("5000");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, telecomAmounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        telecomAmountSpinner.setAdapter(adapter);
    }
    /**
     * Appends the 8 ADSL denominations, 500 through 5000, and rebinds the spinner.
     */
    private void loadNtcAdsl() {
        telecomAmounts.add("500");
        telecomAmounts.add("1000");
        telecomAmounts.add("1500");
        telecomAmounts.add("2000");
        telecomAmounts.add("2500");
        telecomAmounts.add("3000");
        telecomAmounts.add("4000");
        telecomAmounts.add("5000");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, telecomAmounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        telecomAmountSpinner.setAdapter(adapter);
    }


    /**
     * Runs the system ping once against JSONParser.pingHost() and waits for it to exit; only exit
     * code 0 counts as online. An IOException or an interruption returns false. waitFor blocks
     * until ping finishes, and every caller reaches this from doInBackground.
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
     * Binds nettvAmounts to the nettv spinner after nettvList has filled the list.
     */
    private void loadAmountnettv() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, nettvAmounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nettvAmountSpinner.setAdapter(adapter);
    }

    /**
     * With at least one plan, the info text shows the reply's message, client, subscription type
     * and payment mode above the plan spinner and the current rate. With no plans, the spinner and
     * amount line are hidden and the details, rate included, go into the info text.
     */
    private void loadsubtypewlink() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, worldlinkSubtypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        worldlinkSubtypeSpinner.setAdapter(adapter);
        if(!worldlinkSubtypes.isEmpty())
        {
            worldlinkInfoText.setVisibility(View.VISIBLE);
            worldlinkInfoText.setText(worldlinkMessage+"\n\nClient:\n"+clientName+"\n\nSubscription Type:\n"+subscriptionType+"\n\nPayment Mode:\n"+paymentMode+"\n\nAvailable Packages:");
            worldlinkSubtypeSpinner.setVisibility(View.VISIBLE);
            worldlinkAmountText.setVisibility(View.VISIBLE);
            worldlinkAmountText.setText("Amount (NPR): \n"+worldlinkRate);
        }
        else
        {
            worldlinkInfoText.setVisibility(View.VISIBLE);
            worldlinkAmountText.setVisibility(View.GONE);
            worldlinkSubtypeSpinner.setVisibility(View.GONE);
            worldlinkInfoText.setText("Client:\n"+clientName+"\n\nSubscription Type:\n"+subscriptionType+"\n\nPayment Mode:\n"+paymentMode+"\n\nAmount (NPR): \n"+worldlinkRate);
        }
    }


    /**
     * Swaps the input fields and hint texts for a summary of the lookup, so the user sees the
     * customer, area and amounts that Pay will send.
     */
    private void loadneadata() {
        neaAmountText.setVisibility(View.VISIBLE);
        neaScnoField.setVisibility(View.GONE);
        neaConsumerField.setVisibility(View.GONE);
        neaAreaSpinner.setVisibility(View.GONE);
        neaMessageText.setVisibility(View.GONE);
        neaInfoText1.setVisibility(View.GONE);
        neaInfoText2.setVisibility(View.GONE);
        neaInfoText3.setVisibility(View.GONE);
        neaAmountText.setText("Customer Name: "+neaCustomerName +"\nSC No.: "+neaScno+"\nConsumer ID: "+neaConsumerId+"\nCounter/Area: "+neaArea+"\nService Charge (NPR): "+neaServiceCharge+"\n\nTotal Due (NPR): "+neaDueAmount+"\n");
    }


    /**
     * Binds broadlinkAmounts to the broadlink spinner once BroadlinkList has filled it.
     */
    private void loadAmountBroadlink() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, broadlinkAmounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        broadlinkAmountSpinner.setAdapter(adapter);
    }

    /**
     * The dish epin denominations live in nettvAmounts, which DishHomeList fills.
     */
    private void loadAmountDishHome() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, nettvAmounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dishHomeAmountSpinner.setAdapter(adapter);
    }

    /**
     * Binds the shared nettvAmounts list, filled by UTLList, to the UTL spinner.
     */
    private void loadAmountUTL() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, nettvAmounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        utlAmountSpinner.setAdapter(adapter);
    }


    /**
     * Returns true only when Validation.hasText accepts mobileNumberField. That field belongs to
     * whichever of the NTC or Ncell dialogs was opened last.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(mobileNumberField))
            ret = false;
        return ret;
    }

    /**
     * Like checkValidation, but for the smart cell number field only.
     */
    private boolean checkValidationsmart() {
        boolean ret = true;
        if (!Validation.hasText(smartCellNumberField))
            ret = false;
        return ret;
    }

    /**
     * Takes the current time in milliseconds and keeps its decimal string for session ids. Two
     * calls within the same millisecond produce the same value.
     */
    public void updateTimestamp() {
        timestampMillis = Calendar.getInstance().getTimeInMillis();
        timestampString = Long.toString(timestampMillis);
    }

    /**
     * Obtains deviceId either at once or, after a permission request, through
     * onRequestPermissionsResult. Every session id depends on this having succeeded.
     */
    public void loadIMEI() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_PHONE_STATE permission has not been granted.
            requestReadPhoneStatePermission();
        } else {
            // READ_PHONE_STATE permission has already been granted.
            doPermissionGrantedStuffs();
        }
    }

    /**
     * Both branches make the same request; shouldShowRequestPermissionRationale only decides which
     * branch runs.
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
     * Acts only for request code 0 with exactly one granted result. A denial leaves deviceId null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Received permission result for READ_PHONE_STATE permission.
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // READ_PHONE_STATE permission has been granted, proceed with reading the device ID
                doPermissionGrantedStuffs();
            }
        }
    }

    /**
     * Stores the TelephonyManager device id that prefixes every session id. It is reached only
     * after the permission check or grant.
     */
    public void doPermissionGrantedStuffs() {
        // The device ID is used to build the session id
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();

    }


    /**
     * Each success dialog shows what was sent and starts GetBalance on OK, which refreshes the
     * stored balance and opens Retailer. Closing the dialog any other way, for example with Back,
     * skips that refresh.
     */
    private void success_ncell() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("NCELL Topup");
        builder.setMessage("Topup succeeded.\n\nNumber: " + mobileNumber + "\nAmount: " + selectedAmount);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * Uses the same fields as success_ncell, because SmartCell writes mobileNumber and
     * selectedAmount too.
     */
    private void success_smart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Smartcell Topup");
        builder.setMessage("Topup succeeded.\n\nNumber: " + mobileNumber + "\nAmount: " + selectedAmount);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * Shows dishHomeMobileNumber, which only DishHome2 sets, so it belongs to the online dish
     * payment.
     */
    private void success_dhome() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Dishhome Topup");
        builder.setMessage("Topup succeeded.\n\nNumber: " + dishHomeMobileNumber + "\nAmount: " + selectedAmount);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * Shown after TopupBalance succeeds, covering prepaid, postpaid, PSTN and ADSL alike.
     */
    private void success_ntc() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("NTC Topup/Payment");
        builder.setMessage("Topup/payment succeeded.\n\nNumber: " + mobileNumber + "\nAmount: Rs. " + selectedAmount);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * Shows the three subisu values captured on Done, not values read back from the reply.
     */
    private void success_subisu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Subisu Topup/payment");
        builder.setMessage("Topup/payment succeeded.\n\nAccount: " + subisuAccountValue + "\nPhone number: " + subisuPhoneValue + "\nAmount: " + subisuAmountValue);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * Shows casId and selectedAmount as SimTv captured them at send time.
     */
    private void success_sim() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("SIMTV Topup/Payment");
        builder.setMessage("Topup/Payment succeeded.\n\nCAS ID: " + casId + "\nAmount: " + selectedAmount);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * Shows the user id and the rate WorldLink sent.
     */
    private void success_wlink() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Worldlink Payment");
        builder.setMessage("Payment succeeded.\n\nAccount: " + worldlinkUserId + "\nAmount: " + worldlinkRate);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * Shows merotvPayAmount, which is the due sum or the typed top-up amount, depending on the
     * checkbox at Done.
     */
    private void success_merotv() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("MeroTV Payment/Topup");
        builder.setMessage("Payment/Topup succeeded.\n\nCustomer name: " + merotvCustomerName + "\nAmount: " + merotvPayAmount);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * The epin dialog shown after UTL and nettvpay succeed. epin is read from the reply before
     * error_code is checked.
     */
    private void success() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Success!!!");
        builder.setMessage("Your epin is: " + epin + " Please note down it before you close.");
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * The epin dialog used by Broadlink and by the dish epin purchase (DishHome). The text differs
     * from success(), but the flow to GetBalance is the same.
     */
    private void success2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Success!!!");
        builder.setMessage("Please use this pin number to recharge : " + epin + " Note: Please Copy the pin number first and then close the dialog box.Thank you!");
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }

    /**
     * Shows errorMessage. Its button opens Retailer rather than returning to the service dialog,
     * so another attempt starts from a fresh form.
     */
    private void error_msg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Error!!!");
        builder.setMessage(errorMessage);
        builder.setPositiveButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent ts = new Intent(getActivity(), Retailer.class);
                        startActivity(ts);
                    }
                });
        builder.show();
    }

    /**
     * Shows the reply values that neaduepayment sent: customer, scno, consumer id, due and service
     * charge.
     */
    private void success_neapay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("NEA Payment");
        builder.setMessage("Payment succeeded.\n\nCustomer Name: " + neaCustomerName + "\nSC NO: " + neaScno + "\nConsumer ID: " + neaConsumerId + "\nAmount: " + neaDueAmount + "\nService Charge: " + neaServiceCharge);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new GetBalance().execute();
                    }
                });
        builder.show();
    }


    /**
     * Sends the NEA payment using the values and office code that the last neadue lookup stored,
     * and reports success or the server's error.
     */
    class neaduepayment extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The whole request is built and sent inside a Runnable handed to runOnUiThread, so
         * doInBackground only posts it and returns null. That is why the widgets and alertDialog
         * can be used inside it. The null return is passed on and not read.
         */
        protected String runNeaPayment(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("scno", neaScno));
                        params.add(new BasicNameValuePair("mobile_number", neaConsumerId));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("amount", neaDueAmount));
                        params.add(new BasicNameValuePair("service_charge", neaServiceCharge));
                        // officeCode is the value neadue mapped from the area chosen at lookup
                        // time; changing the area spinner afterwards does not change what is sent
                        // here.
                        params.add(new BasicNameValuePair("office_code", officeCode));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_neapayment, "POST",
                                params);
                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");

                        // error_code "400" is the only value treated as success. Any other code
                        // copies error_message into errorMessage, shows error_msg and leaves
                        // resultFlag at 0.
                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }

        /**
         * Shows success_neapay only when resultFlag is 1, then dismisses the progress dialog that
         * checkconnectivityneaduepayment created.
         */
        protected void finishNeaPayment(String result) {
            if (resultFlag == 1) {
                success_neapay();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return runNeaPayment(args);
        }

        protected void onPostExecute(final String success) {
            finishNeaPayment(success);
        }
    }

    /**
     * Guards neaduepayment. It shows a "Payment in progress" progress dialog, checks the network
     * off the UI thread and only then starts the payment task.
     */
    class checkconnectivityneaduepayment extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Payment in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Walks every NetworkInfo from getAllNetworkInfo and returns true at the first WIFI or
         * MOBILE entry that is connected and whose ping succeeds. If none qualifies, it returns
         * false.
         */
        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Maps the result to connectivityFlag and acts on it. On 0 it dismisses the progress
         * dialog and shows the no-connection message. On 1 it starts neaduepayment and leaves the
         * progress dialog up for that task to dismiss. super.onPostExecute is the empty AsyncTask
         * default.
         */
        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new neaduepayment().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        /**
         * The message's button only closes it; the NEA dialogs stay open, so Pay can be tried
         * again.
         */
        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Looks up the NEA due for the typed scno and consumer id in the chosen area, storing the
     * reply values that loadneadata shows and neaduepayment sends.
     */
    class neadue extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchNeaDue(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Maps the selected area label to the office code sent with the lookup
                        // and, later, with the payment. The match is exact and case-sensitive. A
                        // label not listed leaves officeCode at its previous value, which is null
                        // on the first lookup.
                        neaAreaName = neaAreaSpinner.getSelectedItem().toString();
                        if(neaAreaName.equals("AANBU KHAIRENI DC"))
                        {
                            officeCode = "243";
                        }
                        else if(neaAreaName.equals("AMUWA SDC"))
                        {
                            officeCode = "273";
                        }
                        else if(neaAreaName.equals("ANARMANI DC"))
                        {
                            officeCode = "268";
                        }
                        else if(neaAreaName.equals("ARGHAKHACHI DC"))
                        {
                            officeCode = "248";
                        }
                        else if(neaAreaName.equals("ATTARIYA SDC"))
                        {
                            officeCode = "345";
                        }
                        else if(neaAreaName.equals("BADEGAUN SDC"))
                        {
                            officeCode = "237";
                        }
                        else if(neaAreaName.equals("BAGLUNG DC"))
                        {
                            officeCode = "299";
                        }
                        else if(neaAreaName.equals("BALAJU DC"))
                        {
                            officeCode = "215";
                        }
                        else if(neaAreaName.equals("BANESHWOR DC"))
                        {
                            officeCode = "219";
                        }
                        else if(neaAreaName.equals("BANSGADHI SDC"))
                        {
                            officeCode = "373";
                        }
                        else if(neaAreaName.equals("BARDAGHAT SDC"))
                        {
                            officeCode = "267";
                        }
                        else if(neaAreaName.equals("BELBARI DC"))
                        {
                            officeCode = "317";
                        }
                        else if(neaAreaName.equals("BELTAR DC"))
                        {
                            officeCode = "339";
                        }
                        else if(neaAreaName.equals("BHADRAPUR DC"))
                        {
                            officeCode = "265";
                        }
                        else if(neaAreaName.equals("BHAIRAHAWA DC"))
                        {
                            officeCode = "272";
                        }
                        else if(neaAreaName.equals("BHAKTAPUR DC"))
                        {
                            officeCode = "245";
                        }
                        else if(neaAreaName.equals("BHARATPUR DC"))
                        {
                            officeCode = "211";
                        }
                        else if(neaAreaName.equals("BHIMAN DC"))
                        {
                            officeCode = "270";
                        }
                        else if(neaAreaName.equals("BHOJPUR DC"))
                        {
                            officeCode = "316";
                        }
                        else if(neaAreaName.equals("BIRATNAGAR DC"))
                        {
                            officeCode = "285";
                        }
                        else if(neaAreaName.equals("BIRGUNJ DC"))
                        {
                            officeCode = "286";
                        }
                        else if(neaAreaName.equals("BUDHABARE SDC"))
                        {
                            officeCode = "333";
                        }
                        else if(neaAreaName.equals("BUDHANILKANTHA SDC"))
                        {
                            officeCode = "223";
                        }
                        else if(neaAreaName.equals("BUTWAL DC"))
                        {
                            officeCode = "229";
                        }
                        else if(neaAreaName.equals("CHABAHIL SDC"))
                        {
                            officeCode = "220";
                        }
                        else if(neaAreaName.equals("CHAINPUR DC"))
                        {
                            officeCode = "315";
                        }
                        else if(neaAreaName.equals("CHANDRANIGAPUR DC"))
                        {
                            officeCode = "356";
                        }
                        else if(neaAreaName.equals("CHAPAGAUN SDC"))
                        {
                            officeCode = "217";
                        }
                        else if(neaAreaName.equals("DAMAK DC"))
                        {
                            officeCode = "280";
                        }
                        else if(neaAreaName.equals("DAMAULI DC"))
                        {
                            officeCode = "241";
                        }
                        else if(neaAreaName.equals("DHADING DC"))
                        {
                            officeCode = "224";
                        }
                        else if(neaAreaName.equals("DHANGADI DC"))
                        {
                            officeCode = "344";
                        }
                        else if(neaAreaName.equals("DHANKUTA DC"))
                        {
                            officeCode = "284";
                        }
                        else if(neaAreaName.equals("DHARAN DC"))
                        {
                            officeCode = "212";
                        }
                        else if(neaAreaName.equals("DHARKE SDC"))
                        {
                            officeCode = "269";
                        }
                        else if(neaAreaName.equals("DHULABARI SDC"))
                        {
                            officeCode = "320";
                        }
                        else if(neaAreaName.equals("DUHABI DC"))
                        {
                            officeCode = "271";
                        }
                        else if(neaAreaName.equals("FIKKAL DC"))
                        {
                            officeCode = "308";
                        }
                        else if(neaAreaName.equals("GAIDAKOT SDC"))
                        {
                            officeCode = "235";
                        }
                        else if(neaAreaName.equals("GAIGHAT DC"))
                        {
                            officeCode = "297";
                        }
                        else if(neaAreaName.equals("GAJURI DC"))
                        {
                            officeCode = "225";
                        }
                        else if(neaAreaName.equals("GAUR DC"))
                        {
                            officeCode = "323";
                        }
                        else if(neaAreaName.equals("GAURADAHA SDC"))
                        {
                            officeCode = "287";
                        }
                        else if(neaAreaName.equals("GAUSALA DC"))
                        {
                            officeCode = "359";
                        }
                        else if(neaAreaName.equals("GHORAHI DC"))
                        {
                            officeCode = "250";
                        }
                        else if(neaAreaName.equals("GORKHA DC"))
                        {
                            officeCode = "238";
                        }
                        else if(neaAreaName.equals("GULARIYA DC"))
                        {
                            officeCode = "242";
                        }
                        else if(neaAreaName.equals("GULMI DC"))
                        {
                            officeCode = "290";
                        }
                        else if(neaAreaName.equals("HANUMAN NAGAR SDC"))
                        {
                            officeCode = "330";
                        }
                        else if(neaAreaName.equals("HETAUDA DC"))
                        {
                            officeCode = "231";
                        }
                        else if(neaAreaName.equals("IILAM DC"))
                        {
                            officeCode = "292";
                        }
                        else if(neaAreaName.equals("INARUWA DC"))
                        {
                            officeCode = "281";
                        }
                        else if(neaAreaName.equals("ITAHARI DC"))
                        {
                            officeCode = "264";
                        }
                        else if(neaAreaName.equals("JALESHOR DC"))
                        {
                            officeCode = "331";
                        }
                        else if(neaAreaName.equals("JANAKPUR DC"))
                        {
                            officeCode = "261";
                        }
                        else if(neaAreaName.equals("JORPATI DC"))
                        {
                            officeCode = "221";
                        }
                        else if(neaAreaName.equals("KALAIYA DC"))
                        {
                            officeCode = "318";
                        }
                        else if(neaAreaName.equals("KANCHANPUR SDC"))
                        {
                            officeCode = "351";
                        }
                        else if(neaAreaName.equals("KATARI SDC"))
                        {
                            officeCode = "338";
                        }
                        else if(neaAreaName.equals("KAVRE DC"))
                        {
                            officeCode = "247";
                        }
                        else if(neaAreaName.equals("KAWASOTI DC"))
                        {
                            officeCode = "234";
                        }
                        else if(neaAreaName.equals("KHAJURA SDC"))
                        {
                            officeCode = "325";
                        }
                        else if(neaAreaName.equals("KHANDBARI DC"))
                        {
                            officeCode = "306";
                        }
                        else if(neaAreaName.equals("KIRTIPUR DC"))
                        {
                            officeCode = "246";
                        }
                        else if(neaAreaName.equals("KOHALPUR DC"))
                        {
                            officeCode = "324";
                        }
                        else if(neaAreaName.equals("KRISHNANAGAR DC"))
                        {
                            officeCode = "309";
                        }
                        else if(neaAreaName.equals("KULESHOR DC"))
                        {
                            officeCode = "205";
                        }
                        else if(neaAreaName.equals("LAGANKHEL DC"))
                        {
                            officeCode = "216";
                        }
                        else if(neaAreaName.equals("LAHAN DC"))
                        {
                            officeCode = "293";
                        }
                        else if(neaAreaName.equals("LAMAHI SDC"))
                        {
                            officeCode = "251";
                        }
                        else if(neaAreaName.equals("LAMJUNG DC"))
                        {
                            officeCode = "332";
                        }
                        else if(neaAreaName.equals("LEKHNATH DC"))
                        {
                            officeCode = "228";
                        }
                        else if(neaAreaName.equals("LUBHU SDC"))
                        {
                            officeCode = "218";
                        }
                        else if(neaAreaName.equals("LUMBINI DC"))
                        {
                            officeCode = "307";
                        }
                        else if(neaAreaName.equals("MAHARAJGUNJ DC"))
                        {
                            officeCode = "222";
                        }
                        else if(neaAreaName.equals("MAHENDRANAGAR DC"))
                        {
                            officeCode = "347";
                        }
                        else if(neaAreaName.equals("MAJUWA SDC"))
                        {
                            officeCode = "239";
                        }
                        else if(neaAreaName.equals("MALANGWA DC"))
                        {
                            officeCode = "305";
                        }
                        else if(neaAreaName.equals("MANTHALI DC"))
                        {
                            officeCode = "296";
                        }
                        else if(neaAreaName.equals("MIRCHAIYA DC"))
                        {
                            officeCode = "334";
                        }
                        else if(neaAreaName.equals("MUDHE DC"))
                        {
                            officeCode = "362";
                        }
                        else if(neaAreaName.equals("MYAGDI DC"))
                        {
                            officeCode = "319";
                        }
                        else if(neaAreaName.equals("NAXAL SDC"))
                        {
                            officeCode = "214";
                        }
                        else if(neaAreaName.equals("NAYAMILL DC"))
                        {
                            officeCode = "313";
                        }
                        else if(neaAreaName.equals("NEPALGUNJ DC"))
                        {
                            officeCode = "256";
                        }
                        else if(neaAreaName.equals("NIJGADH DC"))
                        {
                            officeCode = "279";
                        }
                        else if(neaAreaName.equals("NUWAKOT DC"))
                        {
                            officeCode = "232";
                        }
                        else if(neaAreaName.equals("OKHALDHUNGA DC"))
                        {
                            officeCode = "355";
                        }
                        else if(neaAreaName.equals("PALPA DC"))
                        {
                            officeCode = "263";
                        }
                        else if(neaAreaName.equals("PALUNG DC"))
                        {
                            officeCode = "262";
                        }
                        else if(neaAreaName.equals("PANAUTI SDC"))
                        {
                            officeCode = "335";
                        }
                        else if(neaAreaName.equals("PARASI DC"))
                        {
                            officeCode = "321";
                        }
                        else if(neaAreaName.equals("PARBAT DC"))
                        {
                            officeCode = "240";
                        }
                        else if(neaAreaName.equals("PASHUPATINAGAR DC"))
                        {
                            officeCode = "314";
                        }
                        else if(neaAreaName.equals("POKHARA DCS"))
                        {
                            officeCode = "226";
                        }
                        else if(neaAreaName.equals("POKHARA GRAMIN SDC"))
                        {
                            officeCode = "227";
                        }
                        else if(neaAreaName.equals("POKHARIYA DC"))
                        {
                            officeCode = "360";
                        }
                        else if(neaAreaName.equals("PULCHOWK DC"))
                        {
                            officeCode = "207";
                        }
                        else if(neaAreaName.equals("PYUTHAN DC"))
                        {
                            officeCode = "357";
                        }
                        else if(neaAreaName.equals("RAJAPUR SDC"))
                        {
                            officeCode = "371";
                        }
                        else if(neaAreaName.equals("RAJBIRAJ DC"))
                        {
                            officeCode = "329";
                        }
                        else if(neaAreaName.equals("RAMECHHAP SDC"))
                        {
                            officeCode = "336";
                        }
                        else if(neaAreaName.equals("RANGELI DC"))
                        {
                            officeCode = "291";
                        }
                        else if(neaAreaName.equals("RANI SDC"))
                        {
                            officeCode = "288";
                        }
                        else if(neaAreaName.equals("RATNAPARK DC"))
                        {
                            officeCode = "201";
                        }
                        else if(neaAreaName.equals("RIDI SDC"))
                        {
                            officeCode = "311";
                        }
                        else if(neaAreaName.equals("RUKUM DC"))
                        {
                            officeCode = "346";
                        }
                        else if(neaAreaName.equals("SAKHUWA DC"))
                        {
                            officeCode = "374";
                        }
                        else if(neaAreaName.equals("SANISCHARE SDC"))
                        {
                            officeCode = "352";
                        }
                        else if(neaAreaName.equals("SANKHU SDC"))
                        {
                            officeCode = "322";
                        }
                        else if(neaAreaName.equals("SIMARA DC"))
                        {
                            officeCode = "230";
                        }
                        else if(neaAreaName.equals("SINDHULI DC"))
                        {
                            officeCode = "233";
                        }
                        else if(neaAreaName.equals("SIRAHA DC"))
                        {
                            officeCode = "312";
                        }
                        else if(neaAreaName.equals("SURKHET DC"))
                        {
                            officeCode = "353";
                        }
                        else if(neaAreaName.equals("TANDI DC"))
                        {
                            officeCode = "236";
                        }
                        else if(neaAreaName.equals("TAULIHAWA DC"))
                        {
                            officeCode = "283";
                        }
                        else if(neaAreaName.equals("TEHRATHUM DC"))
                        {
                            officeCode = "341";
                        }
                        else if(neaAreaName.equals("THIMI DC"))
                        {
                            officeCode = "244";
                        }
                        else if(neaAreaName.equals("TIKAPUR DC"))
                        {
                            officeCode = "342";
                        }
                        else if(neaAreaName.equals("TRIVENI DC"))
                        {
                            officeCode = "328";
                        }
                        else if(neaAreaName.equals("TULSIPUR DC"))
                        {
                            officeCode = "252";
                        }
                        else if(neaAreaName.equals("TUMLINGTAR DC"))
                        {
                            officeCode = "363";
                        }
                        else if(neaAreaName.equals("URLABARI DC"))
                        {
                            officeCode = "295";
                        }
                        else if(neaAreaName.equals("VURIGAUN DC"))
                        {
                            officeCode = "372";
                        }

                        // The typed values go out here, while the payment later sends the values
                        // read back from this reply.
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("mobile_number", neaConsumerValue));
                        params.add(new BasicNameValuePair("scno", neaScnoValue));
                        params.add(new BasicNameValuePair("office_code", officeCode));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_neaduecheck, "POST",
                                params);
                        // Not-found is detected by searching the reply's whole text for "details
                        // not found" before any key is read.
                        if(json.toString().contains("details not found"))
                        {
                            neaFound = false;
                        }
                        else {
                            // neaFound is set before parsing. If a key is missing, the catch
                            // leaves it true, and showNeaDue displays whatever the fields held
                            // from an earlier lookup.
                            neaFound = true;
                            JSONObject json2 = json.getJSONObject("response");
                            neaCustomerName = json2.getString("customer_name");
                            neaScno = json2.getString("scno");
                            neaConsumerId = json2.getString("mobile_number");
                            neaArea = neaAreaName;
                            neaDueAmount = json2.getString("total_due_amount");
                            // For example, a total of "0.00" sets the service charge to "0.00"
                            // without reading it, and the Pay handler then refuses with "No due
                            // amount".
                            if (neaDueAmount.equals("0.00")) {
                                neaServiceCharge = "0.00";
                            } else {
                                neaServiceCharge = json2.getString("service_charge");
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
         * Not found: hide the summary and show the hint about area, scno and consumer id. Found:
         * loadneadata replaces the form with the summary. Either way the progress dialog from
         * CheckConnectivityneadue is dismissed.
         */
        protected void showNeaDue(String result) {
            if (!neaFound) {
                neaAmountText.setVisibility(View.GONE);
                neaMessageText.setVisibility(View.VISIBLE);
                neaMessageText.setText("No details found. Please check the selected counter/area is correct for the provided scno and consumerid or reconfim the scno and consumerid.");
            } else {
                loadneadata();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return fetchNeaDue(args);
        }

        protected void onPostExecute(final String success) {
            showNeaDue(success);
        }
    }

    /**
     * Guards neadue with a "Fetching data" progress dialog and the same Wi-Fi or mobile ping check
     * as the other gates.
     */
    class CheckConnectivityneadue extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Fetching data.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * On a passed check it starts neadue, which dismisses the progress dialog; otherwise it
         * dismisses the dialog itself and shows the no-connection message.
         */
        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new neadue().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Refreshes the retailer balance after a success dialog's OK, then always navigates to
     * Retailer, whether or not the balance request worked.
     */
    class GetBalance extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchBalance(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Building Parameters
                        List<NameValuePair> params = new ArrayList<>();
                        // Only the username and session id are sent, with GET; no password is
                        // included in this request.
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // getting JSON string from URL
                        JSONObject json = jsonParser.makeHttpRequest(url_getBalance, "GET",
                                params);
                        // check your log for json response
                        Log.d("Single Record Details", json.toString());
                        // The reply's "response" is read as an array, and only the first element's
                        // "balance" is used; an empty array throws JSONException and leaves
                        // balance as it was.
                        JSONArray product = json.getJSONArray("response");
                        JSONObject product2 = product.getJSONObject(0);
                        balance = product2.getString("balance");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            return null;
        }

        /**
         * Runs even when parsing failed. putString with a null balance removes the key, as
         * SharedPreferences.Editor specifies. apply updates the in-memory preferences at once, so
         * Retailer sees the value when it starts.
         */
        protected void saveBalance(String result) {
            prefsEditor.putString("balance", balance);
            prefsEditor.apply();
            Intent ts = new Intent(getActivity(), Retailer.class);
            startActivity(ts);
        }

        protected String doInBackground(String... args) {
            return fetchBalance(args);
        }

        protected void onPostExecute(final String success) {
            saveBalance(success);
        }
    }

    /**
     * Pays a subisu account: it sends the account, phone number and amount with a fixed service
     * value and reports through success_subisu or error_msg.
     */
    class Subisu extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendSubisuTopup(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("mobile_number", subisuPhoneValue));
                        params.add(new BasicNameValuePair("account", subisuAccountValue));
                        // The fixed service value shares the endpoint scheme used by the other
                        // epay requests; changing it changes which service the request is billed
                        // to.
                        params.add(new BasicNameValuePair("service", "248"));
                        params.add(new BasicNameValuePair("amount", subisuAmountValue));

                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_SubisuTopup, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");

                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }


        /**
         * Shows success_subisu only after a "400" reply, then dismisses the progress dialog
         * created by CheckConnectivitySubisu.
         */
        protected void finishSubisuTopup(String result) {
            if (resultFlag == 1) {
                success_subisu();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendSubisuTopup(args);
        }

        protected void onPostExecute(final String success) {
            finishSubisuTopup(success);
        }
    }

    /**
     * Guards the subisu payment with a "Topup in progress" progress dialog and a network check,
     * started from Done once the amount is within 400 to 10000.
     */
    class CheckConnectivitySubisu extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new Subisu().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Buys a broadlink epin for the selected amount; no customer number is sent, and the epin is
     * shown by success2.
     */
    class Broadlink extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendBroadlinkTopup(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        // The amount is read from the spinner at send time, so changing the
                        // spinner after Done but before this runs changes what is bought.
                        selectedAmount = broadlinkAmountSpinner.getSelectedItem().toString();
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", selectedAmount));
                        params.add(new BasicNameValuePair("service", "205"));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_BroadlinkTopup, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        // epin is read before error_code is checked, so a reply without an "epin"
                        // key goes to the catch block and shows replyUnreadable even if it carries
                        // an error_message.
                        epin = json2.getString("epin");

                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }


        /**
         * Shows the epin through success2 only when resultFlag is 1, then dismisses the progress
         * dialog.
         */
        protected void finishBroadlinkTopup(String result) {
            if (resultFlag == 1) {
                success2();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendBroadlinkTopup(args);
        }

        protected void onPostExecute(final String success) {
            finishBroadlinkTopup(success);
        }
    }

    /**
     * Fetches the broadlink epin denominations and stores each element's string form in
     * broadlinkAmounts, clearing the list first so that a second opening does not duplicate
     * entries.
     */
    class BroadlinkList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchBroadlinkAmounts(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("service", "205"));
                        // getting JSON string from URL
                        JSONObject json = jsonParser.makeHttpRequest(url_BroadlinkList, "GET",
                                params);
                        // The reply's "response" is expected to be an array of denominations. If
                        // it is not one, the list keeps its previous entries.
                        JSONArray products = json.getJSONArray("response");
                        broadlinkAmounts.clear();
                        for (int i = 0; i <= products.length(); i++) {
                            String broadlinkAmount = products.get(i).toString();
                            broadlinkAmounts.add(broadlinkAmount);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        /**
         * Binds the adapter whether or not the fetch worked, so a failed fetch leaves the spinner
         * showing the old list or an empty one.
         */
        protected void loadBroadlinkAmounts(String result) {
            loadAmountBroadlink();
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return fetchBroadlinkAmounts(args);
        }

        protected void onPostExecute(final String success) {
            loadBroadlinkAmounts(success);
        }
    }

    /**
     * Guards BroadlinkList with a "Getting value" progress dialog; it is started when
     * broadlinkButton's dialog opens.
     */
    class CheckConnectivityBroadlinkList extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Getting value.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }


        /**
         * Unlike the other gates, this one dismisses the progress dialog as soon as the check
         * passes, so the list fetch runs without a visible dialog. loadBroadlinkAmounts later
         * calls dismiss on the already-closed dialog.
         */
        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                progressDialog.dismiss();
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new BroadlinkList().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Guards the broadlink epin purchase, which is started from Done without any amount check.
     */
    class CheckConnectivityBroadlink extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new Broadlink().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }


    /**
     * Looks up a worldlink user id and loads its plans, client name and payment mode. WorldLink
     * and the confirmation dialog then use those values.
     */
    class WLCheckDue extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchWorldlinkDue(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("mobile_number", worldlinkUserId));
                        params.add(new BasicNameValuePair("service", "277"));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_WLCheckDue, "GET",
                                params);
                        // The plan lists and info text are cleared before the reply is examined,
                        // so a not-found or failed lookup shows no plans left over from an earlier
                        // user.
                        worldlinkSubtypes.clear();
                        worldlinkPlanIds.clear();
                        worldlinkRates.clear();
                        worldlinkInfoText.setText("");
                        // A reply whose text contains "[" anywhere is taken as a plan array under
                        // "response"; anything else counts as not found.
                        if (json.toString().contains("[")) {
                            JSONArray json2 = json.getJSONArray("response");
                            found = true;
                            // This also clears the shared denomination list used by the nettv, UTL
                            // and dish epin spinners.
                            nettvAmounts.clear();
                            JSONObject products = json2.getJSONObject(0);
                            clientName = products.getString("fullclientname");
                            // Payment mode comes from the first plan only: "advPay" becomes
                            // "Advance Payment", and any other value becomes "Payment Due".
                            String payType = products.getString("pay_type");
                            if(payType.equals("advPay"))
                            {
                                paymentMode = "Advance Payment";
                            }
                            else
                            {
                                paymentMode = "Payment Due";
                            }
                            subscriptionType = "Unlimited";
                            // Adds one entry per plan. For example, plans A at rate 500 and B at
                            // rate 1000 give the lists [A, B] and [500, 1000], and after the loop
                            // worldlinkRate is "1000", the last plan's rate, until the spinner
                            // picks another.
                            for (int i = 0; i < json2.length(); i++) {
                                JSONObject products1 = json2.getJSONObject(i);
                                clientName = products1.getString("fullclientname");
                                worldlinkTitle = products1.getString("title");
                                planCategoryId = products1.getString("plan-category-id");
                                worldlinkRate = products1.getString("rate");
                                worldlinkMessage = products1.getString("message");
                                worldlinkSubtypes.add(worldlinkTitle);
                                worldlinkPlanIds.add(planCategoryId);
                                worldlinkRates.add(worldlinkRate);
                            }
                        } else {
                            found = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        /**
         * Not found: show the retry text and reset worldlinkRate to "", which blocks Done. Found:
         * loadsubtypewlink shows the details and the plan spinner.
         */
        protected void showWorldlinkDue(String result) {
            if (!found) {
                worldlinkInfoText.setVisibility(View.VISIBLE);
                worldlinkInfoText.setText("The worldlink username you entered is not found. Please enter again.");
                worldlinkRate = "";
            } else {
                loadsubtypewlink();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return fetchWorldlinkDue(args);
        }

        protected void onPostExecute(final String success) {
            showWorldlinkDue(success);
        }
    }

    /**
     * Guards WLCheckDue with a "Getting value" progress dialog, started by the check-due button
     * once a user id is typed.
     */
    class CheckConnectivityWLDue extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Getting value.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }


        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new WLCheckDue().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Looks up a merotv CAS id twice, once with type "topup" and once with type "volume", to get
     * the customer details and the due payable.
     */
    class merotvDue extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchMeroTvDue(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("mobile_number", merotvMobileNumber));
                        params.add(new BasicNameValuePair("service", "332"));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // The first request asks for "topup" details: customer name, balance and
                        // the open plan id used for free top-ups.
                        params.add(new BasicNameValuePair("type", "topup"));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_merotvCheckDue, "GET",
                                params);
                        // Not-found is detected by searching the reply's text for "User not
                        // found."; otherwise the keys are read and a missing one throws.
                        if (json.toString().contains("User not found.")) {
                            merotvFound = false;
                        } else {
                            merotvFound = true;
                            JSONObject json2 = json.getJSONObject("response");
                            merotvCustomerName = json2.getString("customer-name");
                            merotvBalance = json2.getString("balance");
                            merotvOpenPlanId = json2.getString("open-plan-id");
                        }
                        // The second lookup runs even when the first found nothing, and it asks
                        // for "volume" details: the note, the due sum and the volume plan id.
                        List<NameValuePair> params2 = new ArrayList<>();
                        params2.add(new BasicNameValuePair("mobile_number", merotvMobileNumber));
                        params2.add(new BasicNameValuePair("service", "332"));
                        params2.add(new BasicNameValuePair("session_id", sessionId));
                        params2.add(new BasicNameValuePair("type", "volume"));
                        // getting JSON Object
                        JSONObject json3 = jsonParser.makeHttpRequest(url_merotvCheckDue, "GET",
                                params2);
                        if (json3.toString().contains("User not found.")) {
                            merotvVolumeFound = false;
                        } else {
                            merotvVolumeFound = true;
                            JSONObject json4 = json3.getJSONObject("response");
                            merotvNote = json4.getString("title");
                            // The pay amount and plan start as the due sum and the volume plan, so
                            // Done with the box unchecked pays the due.
                            merotvPayAmount = json4.getString("summ");
                            merotvDueSum = json4.getString("summ");
                            merotvVolumePlanId = json4.getString("plan-id");
                            merotvPlanId = merotvVolumePlanId;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        /**
         * Only merotvFound, from the top-up lookup, decides which text is shown. Not found clears
         * merotvMobileNumber. Found shows the details and reveals the top-up checkbox.
         */
        protected void showMeroTvDue(String result) {
            if (!merotvFound && !merotvFound) {
                merotvCustomerText.setVisibility(View.VISIBLE);
                merotvCustomerText.setText("The entered MeroTV CAS ID is not found. Please enter again.");
                merotvMobileNumber = "";
            } else {
                merotvCustomerText.setVisibility(View.VISIBLE);
                merotvCustomerText.setText("Customer Name & ID:\n" + merotvCustomerName + "\n\nCustomer balance (NRs.): " + merotvBalance + "\n\nNote:\n" + merotvNote + "\n\nPay (NRs.): " + merotvPayAmount);
                topupuCheckBox.setVisibility(View.VISIBLE);
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return fetchMeroTvDue(args);
        }

        protected void onPostExecute(final String success) {
            showMeroTvDue(success);
        }
    }

    /**
     * Guards merotvDue with a "Getting information" progress dialog, started by the check-due
     * button once a CAS id is typed.
     */
    class CheckConnectivitymerotvDue extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Getting information.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }


        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new merotvDue().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Pays a simtv account: it sends the CAS id as "mobile_number" with the typed amount, and
     * reports through success_sim.
     */
    class SimTv extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendSimTvTopup(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        // Both values are read from the dialog fields at send time, after Done's
                        // range check on the amount.
                        selectedAmount = simTvAmountField.getText().toString();
                        casId = simTvCasField.getText().toString();
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", selectedAmount));
                        params.add(new BasicNameValuePair("mobile_number", casId));
                        params.add(new BasicNameValuePair("service", "243"));
                        params.add(new BasicNameValuePair("session_id", sessionId));

                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_Simtopup, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        // As in the epin tasks, epin is read before error_code, so a reply without
                        // an "epin" key ends in the catch block and shows replyUnreadable.
                        epin = json2.getString("epin");

                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }


        /**
         * Shows success_sim only after a "400" reply, then dismisses the progress dialog.
         */
        protected void finishSimTvTopup(String result) {
            if (resultFlag == 1) {
                success_sim();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendSimTvTopup(args);
        }

        protected void onPostExecute(final String success) {
            finishSimTvTopup(success);
        }
    }

    /**
     * Guards SimTv with a "Topup in progress" progress dialog, started only after the 100 to 10000
     * amount check passes.
     */
    class CheckConnectivitySimTv extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new SimTv().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Buys a UTL epin for the amount chosen from the shared denomination list, and shows it
     * through success().
     */
    class UTL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendUtlTopup(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        selectedAmount = utlAmountSpinner.getSelectedItem().toString();
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", selectedAmount));
                        params.add(new BasicNameValuePair("service", "249"));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_UTLtopup, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        epin = json2.getString("epin");

                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }


        /**
         * Shows success() with the epin only when resultFlag is 1, then dismisses the progress
         * dialog.
         */
        protected void finishUtlTopup(String result) {
            if (resultFlag == 1) {
                success();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendUtlTopup(args);
        }

        protected void onPostExecute(final String success) {
            finishUtlTopup(success);
        }
    }

    /**
     * Fetches the UTL denominations into the shared nettvAmounts list, clearing it first;
     * loadAmountUTL then binds the list to the UTL spinner.
     */
    class UTLList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchUtlAmounts(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("service", "249"));
                        // getting JSON string from URL
                        JSONObject json = jsonParser.makeHttpRequest(url_UTLList, "GET",
                                params);

                        JSONArray products = json.getJSONArray("response");
                        nettvAmounts.clear();
                        for (int i = 0; i <= products.length(); i++) {
                            String nettvAmount = products.get(i).toString();
                            nettvAmounts.add(nettvAmount);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        protected void loadUtlAmounts(String result) {
            loadAmountUTL();
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return fetchUtlAmounts(args);
        }

        protected void onPostExecute(final String success) {
            loadUtlAmounts(success);
        }
    }

    /**
     * Guards UTLList with a "Getting value" progress dialog; it is started as soon as utlButton's
     * dialog opens.
     */
    class CheckConnectivityUTLList extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Getting value.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }


        /**
         * On a passed check it starts UTLList, which dismisses the progress dialog after binding
         * the spinner.
         */
        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new UTLList().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Guards the UTL epin purchase, started from Done with no amount check.
     */
    class CheckConnectivityUTL extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new UTL().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }


    /**
     * Pays a dish account online using the phone number and the selected amount. No epin is read,
     * and success is reported through success_dhome.
     */
    class DishHome2 extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendDishHomeTopup(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        selectedAmount = dishHomeAmountSpinner.getSelectedItem().toString();
                        // The phone number is read at send time and kept for success_dhome; no
                        // check that it is non-empty happens before this runs.
                        dishHomeMobileNumber = dishHomePhoneField.getText().toString();
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", selectedAmount));
                        params.add(new BasicNameValuePair("service", "274"));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("mobile_number", dishHomeMobileNumber));
                        // getting JSON Object
                        JSONObject json2 = jsonParser.makeHttpRequest(url_DishHomeTopup, "POST",
                                params);

                        // Here json2 is the full reply and json is its "response" object, the
                        // reverse of the naming in the other tasks.
                        JSONObject json = json2.getJSONObject("response");

                        String error_code = json.getString("error_code");
                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json.getString("error_code");
                            errorMessage = json.getString("error_message");
                            error_msg();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }


        /**
         * Shows success_dhome only after a "400" reply, then dismisses the progress dialog.
         */
        protected void finishDishHomeTopup(String result) {
            if (resultFlag == 1) {
                success_dhome();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendDishHomeTopup(args);
        }

        protected void onPostExecute(final String success) {
            finishDishHomeTopup(success);
        }
    }


    /**
     * Buys a dish epin for the selected denomination and shows it through success2.
     */
    class DishHome extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendDishHomeEpin(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        selectedAmount = dishHomeAmountSpinner.getSelectedItem().toString();
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", selectedAmount));
                        params.add(new BasicNameValuePair("service", "194"));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_DishHomeEpinTopup, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        // epin is read before error_code, so an error reply without an "epin" key
                        // shows replyUnreadable instead of its error_message.
                        epin = json2.getString("epin");

                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }


        /**
         * Shows success2 with the epin only when resultFlag is 1, then dismisses the progress
         * dialog.
         */
        protected void finishDishHomeEpin(String result) {
            if (resultFlag == 1) {
                success2();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendDishHomeEpin(args);
        }

        protected void onPostExecute(final String success) {
            finishDishHomeEpin(success);
        }
    }

    /**
     * Fetches the dish epin denominations into the shared nettvAmounts list; loadAmountDishHome
     * binds them to dishHomeAmountSpinner.
     */
    class DishHomeList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchDishHomeAmounts(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("service", "194"));
                        // getting JSON string from URL
                        JSONObject json = jsonParser.makeHttpRequest(url_DishHomeList, "GET",
                                params);

                        JSONArray products = json.getJSONArray("response");
                        nettvAmounts.clear();
                        for (int i = 0; i <= products.length(); i++) {
                            String nettvAmount = products.get(i).toString();
                            nettvAmounts.add(nettvAmount);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        protected void loadDishHomeAmounts(String result) {
            loadAmountDishHome();
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return fetchDishHomeAmounts(args);
        }

        protected void onPostExecute(final String success) {
            loadDishHomeAmounts(success);
        }
    }

    /**
     * Guards DishHomeList with a "Getting value" progress dialog; it is started as soon as the
     * epin dialog opens.
     */
    class CheckConnectivityDishHomeList extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Getting value.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }


        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new DishHomeList().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Guards the online dish payment (DishHome2), started from that dialog's Done.
     */
    class CheckConnectivityDishHome2 extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new DishHome2().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }


    /**
     * Guards the dish epin purchase (DishHome), started from the epin dialog's Done.
     */
    class CheckConnectivityDishHome extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new DishHome().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Sends the merotv payment or top-up, using whatever amount, plan id and type the lookup, the
     * checkbox and the Done handler left in the shared fields.
     */
    class merotvpayment extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendMeroTvPayment(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", merotvPayAmount));
                        params.add(new BasicNameValuePair("service", "332"));
                        params.add(new BasicNameValuePair("mobile_number", merotvMobileNumber));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // Unchecked box: amount is the due "summ", plan is the volume plan id,
                        // type is "volume". Checked with "500": amount "500", plan is the open
                        // plan id, type "topup".
                        params.add(new BasicNameValuePair("plan_id", merotvPlanId));
                        params.add(new BasicNameValuePair("type", merotvPayType));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_merotvpayment, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }

        /**
         * Shows success_merotv only after a "400" reply, then dismisses the progress dialog.
         */
        protected void finishMeroTvPayment(String result) {
            if (resultFlag == 1) {
                success_merotv();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendMeroTvPayment(args);
        }

        protected void onPostExecute(final String success) {
            finishMeroTvPayment(success);
        }
    }

    /**
     * Guards merotvpayment with a "Payment/Topup in progress" progress dialog, started from the
     * confirmation's Yes.
     */
    class CheckConnectivitymerotvpayment extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Payment/Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new merotvpayment().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Pays a worldlink account the rate of the chosen plan, adding extra parameters that depend on
     * the payment mode and subscription type WLCheckDue stored.
     */
    class WorldLink extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendWorldLinkPayment(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", worldlinkRate));
                        params.add(new BasicNameValuePair("service", "277"));
                        params.add(new BasicNameValuePair("mobile_number", worldlinkUserId));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // pay_type is added only for "Advance Payment", and option_id only when
                        // subscriptionType is "Volume based"; otherwise the request carries just
                        // amount, service, user id and session id besides the login.
                        if(paymentMode.equals("Advance Payment")) {
                            params.add(new BasicNameValuePair("pay_type", paymentMode));
                        }
                        if(subscriptionType.equals("Volume based"))
                        {
                            params.add(new BasicNameValuePair("option_id", planCategoryId));
                        }
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_Wltopup, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }

        /**
         * Shows success_wlink only after a "400" reply, then dismisses the progress dialog.
         */
        protected void finishWorldLinkPayment(String result) {
            if (resultFlag == 1) {
                success_wlink();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendWorldLinkPayment(args);
        }

        protected void onPostExecute(final String success) {
            finishWorldLinkPayment(success);
        }
    }

    /**
     * Guards WorldLink with a "Payment in progress" progress dialog, started from the
     * confirmation's Yes.
     */
    class CheckConnectivityWorldLink extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Payment in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new WorldLink().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Tops up a smart cell number with the spinner's amount and reports through success_smart.
     */
    class SmartCell extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendSmartCellTopup(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        // The amount and number are read at send time and written into the shared
                        // fields that success_smart shows.
                        selectedAmount = smartCellAmountSpinner.getSelectedItem().toString();
                        mobileNumber = smartCellNumberField.getText().toString();
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", selectedAmount));
                        params.add(new BasicNameValuePair("mobile_number", mobileNumber));
                        params.add(new BasicNameValuePair("service", "303"));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_topupsmart, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }
                }
            });
            return null;
        }

        /**
         * Shows success_smart only after a "400" reply, then dismisses the progress dialog.
         */
        protected void finishSmartCellTopup(String result) {
            if (resultFlag == 1) {
                success_smart();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendSmartCellTopup(args);
        }

        protected void onPostExecute(final String success) {
            finishSmartCellTopup(success);
        }
    }

    /**
     * Buys a nettv epin for the selected denomination and shows it through success().
     */
    class nettvpay extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendNettvEpin(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        selectedAmount = nettvAmountSpinner.getSelectedItem().toString();
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", selectedAmount));
                        params.add(new BasicNameValuePair("service", "308"));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_Nettvtopup, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        // epin is read before error_code is checked, so a failure reply without
                        // that key shows replyUnreadable.
                        epin = json2.getString("epin");

                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }


        /**
         * Shows success() only when resultFlag is 1, then dismisses the "Generating epin" progress
         * dialog.
         */
        protected void finishNettvEpin(String result) {
            if (resultFlag == 1) {
                success();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendNettvEpin(args);
        }

        protected void onPostExecute(final String success) {
            finishNettvEpin(success);
        }
    }

    /**
     * Fetches the nettv denominations into the shared nettvAmounts list, clearing it first, and
     * binds them to the nettv spinner through loadAmountnettv.
     */
    class nettvList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchNettvAmounts(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        params.add(new BasicNameValuePair("service", "308"));
                        // getting JSON string from URL
                        JSONObject json = jsonParser.makeHttpRequest(url_NettvList, "GET",
                                params);

                        JSONArray products = json.getJSONArray("response");
                        nettvAmounts.clear();
                        for (int i = 0; i <= products.length(); i++) {
                            String nettvAmount = products.get(i).toString();
                            nettvAmounts.add(nettvAmount);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        protected void loadNettvAmounts(String result) {
            loadAmountnettv();
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return fetchNettvAmounts(args);
        }

        protected void onPostExecute(final String success) {
            loadNettvAmounts(success);
        }
    }

    /**
     * Guards nettvpay with a "Generating epin" progress dialog, started from Done in nettvButton's
     * dialog.
     */
    class CheckConnectivitynettv extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Generating epin.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }


        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new nettvpay().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Guards nettvList with a "Getting denominations" progress dialog, started when nettvButton's
     * dialog opens.
     */
    class CheckConnectivitynettvList extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Getting denominations.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }


        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new nettvList().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }


    /**
     * Guards SmartCell with a "Topup in progress" progress dialog, started after
     * checkValidationsmart accepts the number.
     */
    class CheckConnectivitySmartCell extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new SmartCell().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Tops up an ncell number with the typed amount and reports through success_ncell.
     */
    class TopupBalanceNcell extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendNcellTopup(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        // The amount is sent as typed, for example "10.50", after Done has checked
                        // that it parses to at least 10.
                        selectedAmount = ncellAmountField.getText().toString();
                        mobileNumber = mobileNumberField.getText().toString();


                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", selectedAmount));
                        params.add(new BasicNameValuePair("mobile_number", mobileNumber));
                        params.add(new BasicNameValuePair("service", "222"));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_topupNcell, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }

        /**
         * Shows success_ncell only after a "400" reply, then dismisses the progress dialog.
         */
        protected void finishNcellTopup(String result) {
            if (resultFlag == 1) {
                success_ncell();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendNcellTopup(args);
        }

        protected void onPostExecute(final String success) {
            finishNcellTopup(success);
        }
    }

    /**
     * Guards TopupBalanceNcell with a "Topup in progress" progress dialog, started only after both
     * fields have text and the amount is at least 10.
     */
    class CheckConnectivityNcell extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new TopupBalanceNcell().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Sends the NTC top-up or bill payment for the spinner's amount and type and the typed number,
     * reporting through success_ntc.
     */
    class TopupBalance extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String sendTopup(String... args) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    resultFlag = 0;
                    try {
                        selectedAmount = telecomAmountSpinner.getSelectedItem().toString();
                        telecomType = telecomTypeSpinner.getSelectedItem().toString();
                        // Maps the type label to the "type" parameter: Prepaid "1", Postpaid "10",
                        // PSTN "11", ADSL Unlimited "12", ADSL Volume "13"; for example, choosing
                        // "ADSL Volume" sends "13".
                        if (telecomType.equals("Prepaid")) {
                            telecomTypeCode = "1";
                        }
                        else if(telecomType.equals("Postpaid")) {
                            telecomTypeCode = "10";
                        }
                        else if(telecomType.equals("PSTN")) {
                            telecomTypeCode = "11";
                        }
                        else if(telecomType.equals("ADSL Unlimited")) {
                            telecomTypeCode = "12";
                        }
                        else if(telecomType.equals("ADSL Volume")) {
                            telecomTypeCode = "13";
                        }

                        mobileNumber = mobileNumberField.getText().toString();
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("username", username));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("amount", selectedAmount));
                        params.add(new BasicNameValuePair("mobile_number", mobileNumber));
                        params.add(new BasicNameValuePair("type", telecomTypeCode));
                        params.add(new BasicNameValuePair("session_id", sessionId));
                        // getting JSON Object
                        JSONObject json = jsonParser.makeHttpRequest(url_topup, "POST",
                                params);

                        JSONObject json2 = json.getJSONObject("response");

                        String error_code = json2.getString("error_code");
                        if (error_code.equals("400")) {
                            resultFlag = 1;
                            alertDialog.dismiss();
                        } else {
                            error_code = json2.getString("error_code");
                            errorMessage = json2.getString("error_message");
                            error_msg();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = replyUnreadable;
                        error_msg();
                    }

                }
            });
            return null;
        }

        /**
         * Shows success_ntc only after a "400" reply, then dismisses the progress dialog.
         */
        protected void finishTopup(String result) {
            if (resultFlag == 1) {
                success_ntc();
            }
            progressDialog.dismiss();
        }

        protected String doInBackground(String... args) {
            return sendTopup(args);
        }

        protected void onPostExecute(final String success) {
            finishTopup(success);
        }
    }

    /**
     * Guards TopupBalance with a "Topup in progress" progress dialog, started from Done in
     * nepalTelecomButton's dialog once checkValidation passes.
     */
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Topup in progress.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean checkNetwork(String... args) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }

                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo != null && networkInfo.isConnected() && isOnline()) {
                        return true;
                    }
                }
            }
            return false;
        }

        protected void onNetworkChecked(final Boolean networkStatus) {
            super.onPostExecute(networkStatus);
            if (networkStatus) {
                connectivityFlag = 1;
            } else {
                connectivityFlag = 0;
            }
            if (connectivityFlag == 0) {
                progressDialog.dismiss();
                connectivityMessage2();
            } else {
                if (connectivityFlag == 1) {
                    new TopupBalance().execute();
                }
            }
        }

        protected Boolean doInBackground(String... args) {
            return checkNetwork(args);
        }

        protected void onPostExecute(final Boolean success) {
            onNetworkChecked(success);
        }

        private void connectivityMessage2() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Error!!!");
            builder.setMessage("No Internet Connection!!");
            builder.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            builder.show();
        }
    }

}
