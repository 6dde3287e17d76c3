/*
 * Drives each service dialog of the Retailer dashboard's Topup tab, from the field checks to the
 * success dialog and the balance that follows. The fields retailer and tab hold the logged-in
 * dashboard and its Topup page for one test; tap opens them on first use and later calls reuse
 * them. A typical run is: tap, fill the dialog with type and pick, click Done, confirm where the
 * service asks, then succeeded, which dismisses the result and reads the balance on the restarted
 * Retailer dashboard. Expected balances start from retailer1's Rs.100000.00.
 */
package com.np.vsoution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TopupTest extends AppScreens {

    /**
     * Common start of several success messages; the number and amount follow it.
     */
    static final String SUCCEEDED = "Topup succeeded.\n\nNumber: ";

    /**
     * Set by openTab and used by succeeded, which looks for the next activity started from this
     * dashboard.
     */
    private Retailer retailer;
    private View tab;

    /** Logs retailer1 in and keeps the Retailer dashboard's Topup tab (page 0). */
    private void openTab() throws Exception {
        retailer = dashboard("retailer1", "Retail123");
        tab = tab(retailer, 0, Topup.class);
    }

    /** Taps a service button on the Topup tab; returns the dialog it opens. */
    private Dialog tap(int button) throws Exception {
        // The dashboard is opened only once per test, so repeated taps act on the same tab and the
        // same balance.
        if (tab == null) openTab();
        tab.findViewById(button).performClick();
        idle();
        return latestDialog();
    }

    /** Taps a button of the DishHome chooser ("Online Payment" or "Epin"). */
    private Dialog dishHome(int which) throws Exception {
        AlertDialog chooser = (AlertDialog) tap(R.id.dish);
        // BUTTON_POSITIVE opens the online payment dialog and BUTTON_NEGATIVE the epin one, as the
        // two DishHome tests use them.
        chooser.getButton(which).performClick();
        idle();
        return latestDialog();
    }

    private static Spinner spinner(Dialog dialog, int id) {
        return (Spinner) dialog.findViewById(id);
    }

    private static void pick(Dialog dialog, int id, String item) {
        Spinner s = spinner(dialog, id);
        for (int i = 0; i < s.getCount(); i++) {
            // Selects the matching item, and with no match the selection is left as it was; the
            // loop does not stop at a match, so with duplicates the last one wins.
            if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        }
        // idle lets the selection listener run, since some dialogs rebuild other fields from it,
        // such as the NTC amount list.
        idle();
    }

    private static String items(Dialog dialog, int id) {
        Spinner s = spinner(dialog, id);
        StringBuilder b = new StringBuilder();
        // Joins the spinner items with commas and no spaces, the form the expected strings are
        // written in.
        for (int i = 0; i < s.getCount(); i++) b.append(i == 0 ? "" : ",").append(s.getItemAtPosition(i));
        return b.toString();
    }

    private static void type(Dialog dialog, int id, String text) {
        // Dialog fields live in the dialog's window, so typing goes through its decor view.
        type(dialog.getWindow().getDecorView(), id, text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Object error(Dialog dialog, int id) {
        // Returns the raw error, which is null when none is set; callers wrap it in
        // String.valueOf.
        return ((TextView) dialog.findViewById(id)).getError();
    }

    /** Taps Yes on the confirmation dialog after checking its remarks. */
    private static void confirm(String title, String remarks) {
        Dialog c = latestDialog();
        // title2 and remarks are views of the confirmation dialog, and Yes is clicked only after
        // both match.
        assertEquals(title, text(c, R.id.title2));
        assertEquals(remarks, text(c, R.id.remarks));
        click(c, R.id.yes);
    }

    /** The success dialog shows title and message; its OK refreshes the balance and starts Retailer. */
    private void succeeded(String title, String message, String balance) {
        AlertDialog done = latestAlert();
        assertEquals(title, String.valueOf(shadowOf(done).getTitle()));
        assertEquals(message, alertMessage());
        // OK is expected to start a Retailer dashboard from the kept one, and the balance is read
        // from that new dashboard's header.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Retailer next = start(Retailer.class, nextStarted(retailer));
        assertEquals("Rs." + balance, header(next, R.id.balance));
    }

    @Test
    public void ntcAmountsFollowTheTypeAndEmptyNumberIsRequired() throws Exception {
        Dialog d = tap(R.id.nepal_telecom);
        // The amount list follows the chosen topup type: PSTN drops the amounts below 100 and ADSL
        // Volume those below 500.
        assertEquals("10,20,30,40,50,100,150,200,300,500,1000,1500,2000,2500,3000,4000,5000", items(d, R.id.amount));
        pick(d, R.id.topup, "PSTN");
        assertEquals("100,150,200,300,500,1000,1500,2000,2500,3000,4000,5000", items(d, R.id.amount));
        pick(d, R.id.topup, "ADSL Volume");
        assertEquals("500,1000,1500,2000,2500,3000,4000,5000", items(d, R.id.amount));
        pick(d, R.id.amount, "1000");
        click(d, R.id.done);
        // With no number, Done sets a Required error and the dialog stays open.
        assertEquals("Required", String.valueOf(error(d, R.id.number)));
        assertTrue(d.isShowing());

        type(d, R.id.number, "014400000");
        click(d, R.id.done);
        assertFalse(d.isShowing());
        // 100000 − 1000 + 20 = 99020.00: the balance drops by the amount less 2% of it.
        succeeded("NTC Topup/Payment", "Topup/payment succeeded.\n\nNumber: 014400000\nAmount: Rs. 1000", "99020.00");
    }

    @Test
    public void ncellBelowTenIsRefusedThenTopsUp() throws Exception {
        Dialog d = tap(R.id.ncell);
        type(d, R.id.number, "9801234567");
        click(d, R.id.done);
        assertEquals("Required", String.valueOf(error(d, R.id.amount)));
        assertTrue(d.isShowing());

        type(d, R.id.amount, "5");
        click(d, R.id.done);
        // 5 is below the minimum of 10, so a toast refuses it while the dialog stays open.
        assertEquals("Amount must be greater than or equal to 10 Rs.", toast());
        assertTrue(d.isShowing());

        type(d, R.id.amount, "100");
        click(d, R.id.done);
        // 100000 − 100 + 2 = 99902.00, again 2% of the amount back.
        succeeded("NCELL Topup", SUCCEEDED + "9801234567\nAmount: 100", "99902.00");
    }

    @Test
    public void smartCellTopsUp() throws Exception {
        Dialog d = tap(R.id.smart_cell);
        pick(d, R.id.amount, "200");
        type(d, R.id.number, "9611234567");
        click(d, R.id.done);
        // 100000 − 200 + 4 = 99804.00.
        succeeded("Smartcell Topup", SUCCEEDED + "9611234567\nAmount: 200", "99804.00");
    }

    @Test
    public void dishHomeOnlinePaymentTopsUp() throws Exception {
        Dialog d = dishHome(AlertDialog.BUTTON_POSITIVE);
        pick(d, R.id.amount, "500");
        type(d, R.id.phone_number, "9851234567");
        click(d, R.id.done);
        // 100000 − 500 + 5 = 99505.00, 1% of the amount back.
        succeeded("Dishhome Topup", SUCCEEDED + "9851234567\nAmount: 500", "99505.00");
    }

    @Test
    public void simTvOutsideRangeIsRefusedThenPays() throws Exception {
        Dialog d = tap(R.id.simtv);
        type(d, R.id.cas_id, "7001234");
        click(d, R.id.done);
        assertEquals("Required", String.valueOf(error(d, R.id.amount)));
        assertTrue(d.isShowing());

        type(d, R.id.amount, "99");
        click(d, R.id.done);
        // 99 is under the floor of 100; SIMTV refuses with a toast, while Subisu below marks the
        // field instead.
        assertEquals("Amount must be between 100 to 10000", toast());

        type(d, R.id.amount, "300");
        click(d, R.id.done);
        // 100000 − 300 + 3 = 99703.00.
        succeeded("SIMTV Topup/Payment", "Topup/Payment succeeded.\n\nCAS ID: 7001234\nAmount: 300", "99703.00");
    }

    @Test
    public void subisuOutsideRangeIsMarkedThenPays() throws Exception {
        Dialog d = tap(R.id.subisu);
        type(d, R.id.account, "SUB-1001");
        type(d, R.id.phone_number, "9841234567");
        click(d, R.id.done);
        assertEquals("Required", String.valueOf(error(d, R.id.amount)));

        type(d, R.id.amount, "10001");
        click(d, R.id.done);
        // 10001 is over the ceiling of 10000, so the error goes on the amount field and the dialog
        // stays open.
        assertEquals("Amount must be between 400 to 10000", String.valueOf(error(d, R.id.amount)));
        assertTrue(d.isShowing());

        type(d, R.id.amount, "400");
        click(d, R.id.done);
        // 100000 − 400 + 4 = 99604.00.
        succeeded("Subisu Topup/payment",
                "Topup/payment succeeded.\n\nAccount: SUB-1001\nPhone number: 9841234567\nAmount: 400", "99604.00");
    }

    @Test
    public void netTvSellsAnEpinOfTheListedDenomination() throws Exception {
        Dialog d = tap(R.id.nettv);
        assertEquals("100,500", items(d, R.id.amount));
        pick(d, R.id.amount, "500");
        click(d, R.id.done);
        // This epin sale takes the full 500 off, 100000 − 500 = 99500.00, and the pin appears in
        // the success message.
        succeeded("Success!!!", "Your epin is: NT5001-0001 Please note down it before you close.", "99500.00");
    }

    @Test
    public void dishHomeEpinSellsAnEpin() throws Exception {
        Dialog d = dishHome(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("500,1000", items(d, R.id.amount));
        pick(d, R.id.amount, "1000");
        click(d, R.id.done);
        // 100000 − 1000 + 10 = 99010.00.
        succeeded("Success!!!", "Please use this pin number to recharge : DH1K01-0001 Note: Please Copy the pin number"
                + " first and then close the dialog box.Thank you!", "99010.00");
    }

    @Test
    public void utlSellsAnEpin() throws Exception {
        Dialog d = tap(R.id.utl);
        assertEquals("100,250", items(d, R.id.amount));
        pick(d, R.id.amount, "250");
        click(d, R.id.done);
        // 100000 − 250 + 2.50 = 99752.50.
        succeeded("Success!!!", "Your epin is: UT2501-0001 Please note down it before you close.", "99752.50");
    }

    @Test
    public void broadlinkShowsTheEpinHandedOut() throws Exception {
        Dialog d = tap(R.id.broadlink);
        assertEquals("1000,2000", items(d, R.id.amount));
        pick(d, R.id.amount, "2000");
        click(d, R.id.done);
        // 100000 − 2000 + 20 = 98020.00.
        succeeded("Success!!!", "Please use this pin number to recharge : BL2K01-0001 Note: Please Copy the pin number"
                + " first and then close the dialog box.Thank you!", "98020.00");
    }

    @Test
    public void meroTvCheckShowsCustomerOrNotFoundAndPaysTheDue() throws Exception {
        Dialog d = tap(R.id.merotv);
        type(d, R.id.mobile_number, "8000000000");
        click(d, R.id.check_due);
        // An unknown ID puts the not-found text into customer_name instead of the details.
        assertEquals("The entered MeroTV CAS ID is not found. Please enter again.", text(d, R.id.customer_name));

        type(d, R.id.mobile_number, "8001234567");
        click(d, R.id.check_due);
        assertEquals("Customer Name & ID:\nHari Bahadur (8001234567)\n\nCustomer balance (NRs.): 150.00\n\nNote:\n"
                + "Volume plan: 30 days, 100 channels\n\nPay (NRs.): 550", text(d, R.id.customer_name));
        // A found customer makes the top-up checkbox visible; left unchecked, Done pays the Pay
        // amount from the details, 550.
        assertEquals(View.VISIBLE, d.findViewById(R.id.topupCheckBox).getVisibility());
        click(d, R.id.done);
        confirm("MeroTV Payment", "You are about to pay Rs. 550 for customer:Hari Bahadur (8001234567)."
                + " Please confirm once again to carry out this operation.");
        // MeroTV takes the full amount: 100000 − 550 = 99450.00.
        succeeded("MeroTV Payment/Topup", "Payment/Topup succeeded.\n\nCustomer name: Hari Bahadur (8001234567)"
                + "\nAmount: 550", "99450.00");
    }

    @Test
    public void meroTvTopsUpTheAmountTypedWithTheBoxChecked() throws Exception {
        Dialog d = tap(R.id.merotv);
        type(d, R.id.mobile_number, "8001234567");
        click(d, R.id.check_due);
        ((CheckBox) d.findViewById(R.id.topupCheckBox)).setChecked(true);
        click(d, R.id.done);
        // With the box checked, Done requires topup_amount: the empty field gets an error and a
        // toast is shown as well.
        assertEquals("Required", String.valueOf(error(d, R.id.topup_amount)));
        assertEquals("Please query the details first.", toast());

        type(d, R.id.topup_amount, "200");
        click(d, R.id.done);
        // The typed 200, not the 550 due, is confirmed and paid, leaving 100000 − 200 = 99800.00.
        confirm("MeroTV Payment", "You are about to pay Rs. 200 for customer:Hari Bahadur (8001234567)."
                + " Please confirm once again to carry out this operation.");
        succeeded("MeroTV Payment/Topup", "Payment/Topup succeeded.\n\nCustomer name: Hari Bahadur (8001234567)"
                + "\nAmount: 200", "99800.00");
    }

    @Test
    public void worldLinkCheckShowsPackagesOrNotFoundAndPaysTheChosenOne() throws Exception {
        Dialog d = tap(R.id.worldlink);
        type(d, R.id.mobile_number, "wl_nobody");
        click(d, R.id.check_due);
        assertEquals("The worldlink username you entered is not found. Please enter again.", text(d, R.id.amount));
        click(d, R.id.done);
        // Done after a failed check is refused by a toast, since there are no details to pay.
        assertEquals("Please query the details first.", toast());

        type(d, R.id.mobile_number, "wl_hari");
        click(d, R.id.check_due);
        assertEquals("Your package expires on 2024-02-15.\n\nClient:\nHari Shrestha\n\nSubscription Type:\nUnlimited"
                + "\n\nPayment Mode:\nAdvance Payment\n\nAvailable Packages:", text(d, R.id.amount));
        assertEquals("Unlimited 50 Mbps - 1 month,Unlimited 50 Mbps - 3 months", items(d, R.id.subtype));
        // Picking a package fills amount1 with its price, here 3400 for the 3 months package.
        pick(d, R.id.subtype, "Unlimited 50 Mbps - 3 months");
        assertEquals("Amount (NPR): \n3400", text(d, R.id.amount1));
        click(d, R.id.done);
        confirm("Worldlink Payment", "You are about to pay Rs. 3400 for userid:wl_hari."
                + " Please confirm once again to carry out this operation.");
        // 100000 − 3400 + 34 = 96634.00, 1% back.
        succeeded("Worldlink Payment", "Payment succeeded.\n\nAccount: wl_hari\nAmount: 3400", "96634.00");
    }

    @Test
    public void neaCheckShowsTheDueAndPayPaysIt() throws Exception {
        Dialog d = tap(R.id.nea);
        type(d, R.id.scno, "012.01.001");
        type(d, R.id.consumerid, "1234567");
        pick(d, R.id.area, "AANBU KHAIRENI DC");
        click(d, R.id.nea_due);
        assertEquals("Customer Name: Krishna Adhikari\nSC No.: 012.01.001\nConsumer ID: 1234567\n"
                + "Counter/Area: AANBU KHAIRENI DC\nService Charge (NPR): 20.00\n\nTotal Due (NPR): 1250.00\n",
                text(d, R.id.neaamount));
        click(d, R.id.pay);
        // The confirmation names the due and the service charge apart, and the balance falls by
        // both: 100000 − 1250 − 20 = 98730.00.
        confirm("NEA Payment", "You are about to pay Due Rs. 1250.00 and service charge Rs. 20.00  for customer:"
                + " Krishna Adhikari. Please confirm once again to carry out this operation.");
        succeeded("NEA Payment", "Payment succeeded.\n\nCustomer Name: Krishna Adhikari\nSC NO: 012.01.001\n"
                + "Consumer ID: 1234567\nAmount: 1250.00\nService Charge: 20.00", "98730.00");
    }

    @Test
    public void neaNotFoundOrNoDueIsAnsweredByTheToast() throws Exception {
        Dialog d = tap(R.id.nea);
        type(d, R.id.scno, "045.02.010");
        type(d, R.id.consumerid, "7654321");
        click(d, R.id.nea_due);
        // Without a chosen area the check finds nothing, and the reason goes into neamessage.
        assertEquals("No details found. Please check the selected counter/area is correct for the provided scno and"
                + " consumerid or reconfim the scno and consumerid.", text(d, R.id.neamessage));
        click(d, R.id.pay);
        assertEquals("No due amount for the payment.", toast());

        // With BALAJU DC neaamount becomes visible, yet Pay still finds no due; the count of two
        // means each Pay showed one toast and nothing else showed any.
        pick(d, R.id.area, "BALAJU DC");
        click(d, R.id.nea_due);
        assertEquals(View.VISIBLE, d.findViewById(R.id.neaamount).getVisibility());
        click(d, R.id.pay);
        assertEquals("No due amount for the payment.", toast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(d.isShowing());
    }

    @Test
    public void noAnswerOrARefusalAfterASuccessShowsTheErrorAndNoSuccess() throws Exception {
        Dialog d = tap(R.id.ncell);
        type(d, R.id.number, "9801234567");
        type(d, R.id.amount, "100");
        click(d, R.id.done);
        // A first NCELL top-up succeeds, and its alert is dismissed so the later latestAlert calls
        // see only the new ones.
        latestAlert().dismiss();

        System.setProperty("vsoution.server", "http://127.0.0.1:1");   // nothing answers there
        d = tap(R.id.ncell);
        type(d, R.id.number, "9801234567");
        type(d, R.id.amount, "100");
        click(d, R.id.done);
        // The request that gets no reply ends in an error alert and no success dialog.
        assertEquals("Error!!!", String.valueOf(shadowOf(latestAlert()).getTitle()));
        assertEquals("The server's reply could not be read. Please check the top-up history before trying again.",
                alertMessage());
        // The error keeps the service dialog open for another try.
        assertTrue(d.isShowing());
        // Restores the address of the test server before the next tap.
        System.setProperty("vsoution.server", "http://127.0.0.1:" + server.port());

        d = tap(R.id.ncell);
        type(d, R.id.number, "9801234567");
        // 200000 is twice the starting balance, so the server refuses it and the dialog stays
        // open.
        type(d, R.id.amount, "200000");
        click(d, R.id.done);
        assertEquals("Error!!!", String.valueOf(shadowOf(latestAlert()).getTitle()));
        assertEquals("Insufficient balance.", alertMessage());
        assertTrue(d.isShowing());
    }
}
