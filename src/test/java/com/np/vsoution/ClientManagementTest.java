/*
 * Drives the client list tab of the Distributor and Admin dashboards against the backend. It
 * covers listing and search, the add and edit dialogs, enabling and disabling a client, and the
 * admin-only password reset. Each test logs in, opens page 1 with tab, then works the dialogs
 * through the helpers here. After each success it follows the dashboard the app starts, often
 * confirming the change by logging in as the affected client.
 */
package com.np.vsoution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ClientManagementTest extends AppScreens {

    /**
     * Sets the order in which addClient fills the form: company, username, password and its
     * confirmation, address, mobile, phone, full name, then the nine rates. Passing fewer values
     * leaves the remaining fields empty.
     */
    static final int[] ADD_FORM = {R.id.company, R.id.username, R.id.password, R.id.c_password, R.id.address,
            R.id.mobile, R.id.phone, R.id.ful_name, R.id.ntcomm, R.id.ncellcomm, R.id.wlinkcomm, R.id.blinkcomm,
            R.id.simtvcomm, R.id.dhomecomm, R.id.utlcomm, R.id.smartcomm, R.id.subisucomm};

    static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row view on each call.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void type(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    /** Taps the positive button of the latest alert. */
    static void ok() {
        // Closes the success alert through its positive button; in the add and edit flows this tap
        // is what starts the dashboard that next then picks up.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Builds the activity that the app started last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        // Resolves the class named in the next explicit Intent and builds it with that Intent, so
        // the test continues on the fresh dashboard.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Opens Add Client, fills the form in ADD_FORM order and taps add. */
    static Dialog addClient(View clients, String... values) {
        clients.findViewById(R.id.addClient).performClick();
        Dialog form = latestDialog();
        for (int i = 0; i < values.length; i++) {
            type(form, ADD_FORM[i], values[i]);
        }
        click(form, R.id.add);
        return form;
    }

    static String rowText(View row) {
        // Joins the row's visible fields with '|' in display order: company, address, username,
        // phone, mobile, full name, status. Here phone comes before mobile, the reverse of
        // ADD_FORM.
        return text(row, R.id.company) + "|" + text(row, R.id.address) + "|" + text(row, R.id.username) + "|"
                + text(row, R.id.phone) + "|" + text(row, R.id.mobile) + "|" + text(row, R.id.full_name) + "|"
                + text(row, R.id.textstatus);
    }

    static String error(Dialog dialog, int id) {
        CharSequence e = ((TextView) dialog.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void listShowsTheClientsAndSearchNarrowsThem() throws Exception {
        View clients = tab(dashboard("dist1", "Dist1234"), 1, ClientManagement.class);
        ListView list = list(clients);
        // dist1 has four clients; row 0 is retailer1 and row 3 is the inactive one.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Ram Mobile Shop|Pokhara|retailer1|061000004|9800000004|Ram Retailer|Active", rowText(row(list, 0)));
        assertEquals("Closed Shop|Biratnagar|blocked|021000007|9800000007|Bikash Blocked|Inactive", rowText(row(list, 3)));

        ((TextView) clients.findViewById(R.id.search)).setText("BUTWAL");
        // Typing into search filters the adapter at once: 'BUTWAL' leaves only retailer2, and an
        // empty search brings all four rows back.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("retailer2", text(row(list, 0), R.id.username));
        ((TextView) clients.findViewById(R.id.search)).setText("");
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void addFormChecksAnswerBeforeAnythingIsSent() throws Exception {
        View clients = tab(dashboard("dist1", "Dist1234"), 1, ClientManagement.class);
        // With no values typed, one tap on add marks username, password and phone as Required.
        Dialog form = addClient(clients);
        assertEquals("Required", error(form, R.id.username));
        assertEquals("Required", error(form, R.id.password));
        assertEquals("Required", error(form, R.id.phone));

        // Fills seven fields in ADD_FORM order, with a space in the username and a six-character
        // password, so the checks below trip one at a time.
        String[] good = {"Hari Traders", "hari shop", "Short1", "Short1", "Chitwan", "9811000001", "056000001"};
        for (int i = 0; i < good.length; i++) {
            type(form, ADD_FORM[i], good[i]);
        }
        click(form, R.id.add);
        assertEquals("Required", error(form, R.id.password));   // fewer than 8 characters

        type(form, R.id.password, "Hari1234");
        click(form, R.id.add);
        // Once the password is long enough, the space in the username is reported before the
        // still-different confirmation.
        assertEquals("No Spaces Allowed", error(form, R.id.username));

        type(form, R.id.username, "harishop");
        click(form, R.id.add);
        // Mismatch and password-strength messages appear in the passcpass text, not as a field
        // error.
        assertEquals("Password and Confirm Password does not match", text(form, R.id.passcpass));

        type(form, R.id.password, "HariShopPass");
        type(form, R.id.c_password, "HariShopPass");
        click(form, R.id.add);
        // 'HariShopPass' contains no digit, so it is refused even though both fields match.
        assertEquals("Invalid Password", text(form, R.id.passcpass));
        assertTrue(form.isShowing());
        // The dialog stays open and the list still holds four rows, so none of these tries added a
        // client.
        assertEquals(4, list(clients).getAdapter().getCount());
    }

    @Test
    public void addedClientIsListedWithItsRatesAndCanLogIn() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        // Fills all seventeen fields, with 2.5 as the first rate, ntcomm.
        Dialog form = addClient(tab(dist, 1, ClientManagement.class), "Hari Traders", "retailer3", "Hari1234",
                "Hari1234", "Chitwan", "9811000001", "056000001", "Hari Prasad", "2.5", "2", "1", "1", "1", "1",
                "1", "2", "1");
        assertEquals("User retailer3 added successfully.", alertMessage());
        assertFalse(form.isShowing());
        ok();

        // After ok the app starts Distributor again; the new client is the last row of both the
        // client list and the rates list on page 4.
        Activity back = next(dist);
        assertEquals(Distributor.class, back.getClass());
        ListView list = list(tab(back, 1, ClientManagement.class));
        assertEquals("Hari Traders|Chitwan|retailer3|056000001|9811000001|Hari Prasad|Active",
                rowText(row(list, list.getAdapter().getCount() - 1)));
        ListView rates = list(tab(back, 4, Commissionedit.class));
        View rate = row(rates, rates.getAdapter().getCount() - 1);
        assertEquals("retailer3", text(rate, R.id.usercomm));
        assertEquals("2.5", text(rate, R.id.ntcccomm));

        assertEquals(Retailer.class.getName(), nextStarted(typeLogin("retailer3", "Hari1234")).getComponent().getClassName());
    }

    @Test
    public void editedClientDetailsAreStoredAndShown() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        ListView list = list(tab(dist, 1, ClientManagement.class));
        row(list, 0).findViewById(R.id.edit).performClick();
        Dialog edit = latestDialog();
        assertEquals("retailer1", text(edit, R.id.username));
        // The username is shown but disabled in the edit dialog, so only the other fields can
        // change.
        assertFalse(edit.findViewById(R.id.username).isEnabled());
        type(edit, R.id.company, "Ram Telecom");
        type(edit, R.id.address, "Pokhara-8");
        type(edit, R.id.mobile, "9811111111");
        type(edit, R.id.phone, "061555555");
        click(edit, R.id.add);

        assertEquals("Success!!!", String.valueOf(shadowOf(latestAlert()).getTitle()));
        assertFalse(edit.isShowing());
        // The same ListView shows the edit straight away, before ok is tapped.
        assertEquals("Ram Telecom|Pokhara-8|retailer1|061555555|9811111111|Ram Retailer|Active", rowText(row(list, 0)));
        ok();
        assertEquals(Distributor.class.getName(), nextStarted(dist).getComponent().getClassName());
    }

    @Test
    public void statusButtonDisablesAndEnablesClientsAndResetIsForAdminsOnly() throws Exception {
        Activity dist = dashboard("dist1", "Dist1234");
        ListView list = list(tab(dist, 1, ClientManagement.class));
        View retailer1 = row(list, 0);
        View blocked = row(list, 3);

        retailer1.findViewById(R.id.change_password).performClick();
        // A distributor gets a toast instead of the reset dialog.
        assertEquals("Sorry, You do not have this Privilege", toast());

        retailer1.findViewById(R.id.status).performClick();
        // Answering no leaves both statuses as they were.
        click(latestDialog(), R.id.no);
        assertEquals("Active", text(retailer1, R.id.textstatus));
        assertEquals("Inactive", text(blocked, R.id.textstatus));

        retailer1.findViewById(R.id.status).performClick();
        // Disabling an active client takes remarks; tapping yes sends the change, and the app
        // starts Distributor without waiting for ok.
        type(latestDialog(), R.id.remarks, "Unpaid dues");
        click(latestDialog(), R.id.yes);
        assertEquals("User retailer1 added successfully.", alertMessage());
        assertEquals(Distributor.class.getName(), nextStarted(dist).getComponent().getClassName());

        blocked.findViewById(R.id.status).performClick();
        // For the inactive client the remarks field is disabled, so enabling needs no reason.
        assertFalse(latestDialog().findViewById(R.id.remarks).isEnabled());
        click(latestDialog(), R.id.yes);
        assertEquals("User blocked added successfully.", alertMessage());

        // The nextStarted call above took the first restart, so next picks up the one from
        // enabling blocked, where the two statuses are swapped.
        ListView after = list(tab(next(dist), 1, ClientManagement.class));
        assertEquals("Inactive", text(row(after, 0), R.id.textstatus));
        assertEquals("Active", text(row(after, 3), R.id.textstatus));
        typeLogin("retailer1", "Retail123");
        // The disabled account is refused with an alert, while the re-enabled one reaches
        // Retailer.
        assertEquals("Your account has been disabled.", alertMessage());
        assertEquals(Retailer.class.getName(), nextStarted(typeLogin("blocked", "Blocked1")).getComponent().getClassName());
    }

    @Test
    public void adminResetsClientPasswordAndSuperAdminCannotBeDisabled() throws Exception {
        Activity admin = dashboard("admin", "Admin123");
        ListView list = list(tab(admin, 1, ClientManagement.class));
        // In the admin's list, row 2 is superadmin and row 0 is dist1.
        assertEquals("superadmin", text(row(list, 2), R.id.username));
        row(list, 2).findViewById(R.id.status).performClick();
        assertEquals("Super Admin cannot be disabled", toast());

        row(list, 0).findViewById(R.id.change_password).performClick();
        Dialog reset = latestDialog();
        assertEquals("dist1", text(reset, R.id.username));
        type(reset, R.id.new_password, "newpass12");
        type(reset, R.id.c_new_password, "newpass12");
        click(reset, R.id.done);
        // The new password is checked for an uppercase letter, then a digit, then the
        // confirmation, with one error per tap.
        assertEquals("Must have 1 uppercase", error(reset, R.id.new_password));
        type(reset, R.id.new_password, "Newpassword");
        type(reset, R.id.c_new_password, "Newpassword");
        click(reset, R.id.done);
        assertEquals("Must contain a number", error(reset, R.id.new_password));
        type(reset, R.id.new_password, "Newpass12");
        type(reset, R.id.c_new_password, "Newpass13");
        click(reset, R.id.done);
        assertEquals("Passwords does not match*", text(reset, R.id.passcpass));

        type(reset, R.id.c_new_password, "Newpass12");
        click(reset, R.id.done);
        assertEquals("Password Changed Successfully", toast());
        // After the reset the app starts Login from the admin dashboard, and dist1 can then log in
        // with the new password.
        assertEquals(Login.class.getName(), nextStarted(admin).getComponent().getClassName());
        assertEquals(Distributor.class.getName(), nextStarted(typeLogin("dist1", "Newpass12")).getComponent().getClassName());
    }
}
