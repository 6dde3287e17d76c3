/*
 * Exercises what the Admin, Distributor and Retailer dashboards share: the notification bell, the
 * change-password dialog in the menu, logout, the contact and about dialogs, and the double back
 * press. Most tests log in through Login against the backend and then act on the dashboard it
 * opens. The password tests loop over USERS so every dashboard type is covered. Each success is
 * followed by logging in again to see which password the server now accepts.
 */
package com.np.vsoution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DashboardTest extends AppScreens {

    /**
     * Each entry is a username, its password and the short class name of the dashboard that login
     * should open.
     */
    static final String[][] USERS = {
            {"admin", "Admin123", "Admin"},
            {"dist1", "Dist1234", "Distributor"},
            {"retailer1", "Retail123", "Retailer"}};

    static int bell(Activity dashboard) {
        // Tells the lit and unlit bell apart by the drawable resource the notification view's
        // background was created from.
        return shadowOf(dashboard.findViewById(R.id.notification).getBackground()).getCreatedFromResId();
    }

    /** Opens the change-password dialog from the menu, fills it and taps Done. */
    static AlertDialog changePassword(Activity dashboard, String old, String fresh, String confirm) {
        // The dialog's fields live in its window's decor view, so they are typed through it; the
        // idle after the menu click lets the dialog show first.
        shadowOf(dashboard).clickMenuItem(R.id.change_password);
        idle();
        AlertDialog dialog = latestAlert();
        type(dialog.getWindow().getDecorView(), R.id.old_password, old);
        type(dialog.getWindow().getDecorView(), R.id.new_password, fresh);
        type(dialog.getWindow().getDecorView(), R.id.c_new_password, confirm);
        click(dialog, R.id.done);
        return dialog;
    }

    static String firstText(View view) {
        // Searches depth-first and returns the text of the first TextView found, or null when the
        // tree has none.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void bellIsLitAndListsTheUsersNotifications() throws Exception {
        // a refused try first, on the same Login screen: its notifications must not stay
        Admin admin = opened(typeLogin(typeLogin("admin", "Wrong999"), "admin", "Admin123"));
        // admin has one notification, so the bell starts lit.
        assertEquals(R.drawable.bell_on, bell(admin));

        admin.findViewById(R.id.notification).performClick();
        idle();
        ListView list = latestAlert().findViewById(R.id.listview);
        // Shows a single row with id, datetime, username and description as the server sent them.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(row, R.id.id));
        assertEquals("2024-01-10 09:00:00", text(row, R.id.datetime));
        assertEquals("admin", text(row, R.id.username));
        assertEquals("Monthly settlement is complete.", text(row, R.id.description));
        // Opening the list turns the bell off.
        assertEquals(R.drawable.bell, bell(admin));
    }

    @Test
    public void withoutNotificationsTheBellStaysOffAndSaysSo() throws Exception {
        // retailer1, who has notifications, is refused first on the same Login screen
        Retailer retailer = opened(typeLogin(typeLogin("retailer1", "Wrong999"), "retailer2", "Retail456"));
        assertEquals(R.drawable.bell, bell(retailer));

        // Top-up success paths start the Retailer without the "array" extra
        again(retailer).findViewById(R.id.notification).performClick();
        idle();
        // With nothing to list, tapping the bell shows this toast.
        assertEquals("You do not have any notifications", toast());
    }

    @Test
    public void changePasswordFromEachDashboardMenu() throws Exception {
        for (String[] user : USERS) {
            Activity dashboard = dashboard(user[0], user[1]);
            // Every dashboard's menu reaches the same dialog; success shows a toast and starts
            // Login.
            changePassword(dashboard, user[1], "Changed99", "Changed99");
            assertEquals("Password Changed Successfully", toast());
            assertEquals(Login.class.getName(), nextStarted(dashboard).getComponent().getClassName());

            Intent started = nextStarted(typeLogin(user[0], "Changed99"));
            // getShortClassName gives '.Admin' and the like for classes in the app's package, and
            // substring(1) drops the dot.
            assertEquals(user[2], started.getComponent().getShortClassName().substring(1));
            // The old password no longer works: no dashboard starts and an alert says why.
            assertNull(nextStarted(typeLogin(user[0], user[1])));
            assertEquals("Invalid username or password.", alertMessage());
        }
    }

    @Test
    public void onAWifiOnlyDeviceLoginAndChangePasswordGoThrough() throws Exception {
        // Only the network setup differs from the test above; a Wi-Fi-only device must still get
        // through.
        Device.connectWifiOnly(RuntimeEnvironment.getApplication());
        Admin admin = dashboard("admin", "Admin123");
        changePassword(admin, "Admin123", "Changed99", "Changed99");
        assertEquals("Password Changed Successfully", toast());
    }

    @Test
    public void changePasswordChecksAnswerInTheDialogAndTheServerRefusesAWrongOldPassword() throws Exception {
        for (String[] user : USERS) {
            Activity dashboard = dashboard(user[0], user[1]);
            AlertDialog dialog = changePassword(dashboard, user[1], "changed99", "changed99");
            // The dialog checks in this order: an uppercase letter, then a digit, then old equal
            // to new, then the confirmation.
            assertEquals("Must have 1 uppercase", String.valueOf(((TextView) dialog.findViewById(R.id.new_password)).getError()));
            dialog = changePassword(dashboard, user[1], "Changed", "Changed");
            assertEquals("Must contain a number", String.valueOf(((TextView) dialog.findViewById(R.id.new_password)).getError()));
            dialog = changePassword(dashboard, user[1], user[1], user[1]);
            assertEquals("Old Password and New Password cannot be same", text(dialog.getWindow().getDecorView(), R.id.passcpass));
            dialog = changePassword(dashboard, user[1], "Changed99", "Changed98");
            assertEquals("Passwords does not match*", text(dialog.getWindow().getDecorView(), R.id.passcpass));
            // None of these four tries started an activity.
            assertNull(nextStarted(dashboard));

            // A well-formed change with the wrong old password is refused in an 'Error!!!' alert,
            // and no activity starts.
            changePassword(dashboard, "Wrong999", "Changed99", "Changed99");
            assertEquals("Error!!!", shadowOf(latestAlert()).getTitle().toString());
            assertEquals("Old password is incorrect.", alertMessage());
            assertNull(nextStarted(dashboard));
        }
    }

    @Test
    public void logoutReturnsToLoginAndForgetsTheSavedLogin() throws Exception {
        Login login = start(Login.class, null);
        type(login.getWindow().getDecorView(), R.id.username, "dist1");
        type(login.getWindow().getDecorView(), R.id.password, "Dist1234");
        ((CheckBox) login.findViewById(R.id.saveLoginCheckBox)).setChecked(true);
        // With remember-me ticked, this login leaves a saved entry for logout to clear.
        login.findViewById(R.id.login).performClick();
        idle();
        Intent intent = nextStarted(login);
        Distributor distributor = start(Distributor.class, intent);

        shadowOf(distributor).clickMenuItem(R.id.action_logout);
        Intent next = nextStarted(distributor);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        SharedPreferences saved = distributor.getSharedPreferences("loginPrefs", Activity.MODE_PRIVATE);
        // Logout empties loginPrefs entirely, so the Login it starts shows blank fields.
        assertTrue(saved.getAll().isEmpty());
        Login again = start(Login.class, next);
        assertEquals("", text(again.getWindow().getDecorView(), R.id.username));
        assertEquals("", text(again.getWindow().getDecorView(), R.id.password));
    }

    @Test
    public void contactInfoAndAboutUsOpenTheirDialogs() throws Exception {
        Activity retailer = dashboard("retailer1", "Retail123");
        shadowOf(retailer).clickMenuItem(R.id.contact_info);
        idle();
        assertTrue(latestAlert().isShowing());
        // Each dialog is checked by the first text found in its view.
        assertEquals("Contact your distributor for support.", firstText(shadowOf(latestAlert()).getView()));

        shadowOf(retailer).clickMenuItem(R.id.about_us);
        idle();
        assertTrue(latestAlert().isShowing());
        assertEquals("Top-up and fund distribution app.", firstText(shadowOf(latestAlert()).getView()));
    }

    @Test
    public void backKeyOnADashboardNeedsASecondPress() throws Exception {
        Activity admin = dashboard("admin", "Admin123");
        admin.onBackPressed();
        assertEquals("Press Again to Exit", toast());
        // The first press only warns with a toast; the second moves the task to the back.
        assertFalse(shadowOf(admin).isTaskMovedToBack());

        admin.onBackPressed();
        assertTrue(shadowOf(admin).isTaskMovedToBack());
    }
}
