/*
 * Checks login for each user type and the two ways a login fails: a wrong password refused by the
 * server and an empty password refused by the form.
 */
package com.np.vsoution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AppScreens {

    /**
     * The message that every dashboard is expected to show in its message view.
     */
    static final String MESSAGES = "Welcome to the V-Solution stand-in. Fund transfers are processed instantly."
            + " Contact support for any issue.";

    @Test
    public void eachUserTypeReachesItsDashboardWithItsHeader() throws Exception {
        // Columns are username, password, usertype header, dashboard class name and balance;
        // subdist1 lands on the Distributor class although its usertype reads subdistributor.
        String[][] users = {
                {"admin", "Admin123", "admin", "Admin", "1000000.00"},
                {"dist1", "Dist1234", "distributor", "Distributor", "100000.00"},
                {"subdist1", "Sub12345", "subdistributor", "Distributor", "50000.00"},
                {"retailer1", "Retail123", "retailer", "Retailer", "100000.00"}};
        for (String[] user : users) {
            Activity dashboard = dashboard(user[0], user[1]);
            assertEquals(user[3], dashboard.getClass().getSimpleName());
            assertEquals(user[0], header(dashboard, R.id.username));
            assertEquals(user[2], header(dashboard, R.id.usertype));
            assertEquals("Rs." + user[4], header(dashboard, R.id.balance));
            assertEquals(MESSAGES, ((TextView) dashboard.findViewById(R.id.message)).getText().toString());
        }
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldIsRequired() {
        Login login = typeLogin("admin", "wrong");
        assertNull(nextStarted(login));
        assertEquals("Error!!!", shadowOf(latestAlert()).getTitle().toString());
        assertEquals("Invalid username or password.", alertMessage());

        // An empty password fails locally with a Required error and starts nothing.
        Login empty = typeLogin("admin", "");
        assertEquals("Required", ((TextView) empty.findViewById(R.id.password)).getError().toString());
        assertNull(nextStarted(empty));
    }
}
