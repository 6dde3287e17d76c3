/*
 * Checks the Login screen's jobs beyond a plain login: the remember-me box, the sign-up dialog and
 * its field checks, the forced password change on first login, the new-version alert and the
 * double-press back key. Each test starts fresh Login activities with start and types into their
 * views. It reads the outcome from field errors, toasts, alerts or the next started intent. signUp
 * opens and submits the form in one call and returns the dialog, so a test can inspect its errors
 * and whether it is still showing.
 */
package com.np.vsoution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginJobsTest extends AppScreens {

    static String text(Login login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    static String error(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getError());
    }

    /** Opens the sign-up form, fills it and taps Submit. */
    static Dialog signUp(Login login, String number, String password, String confirm) {
        // idle lets the dialog show before latestAlert looks for it; the form is an AlertDialog,
        // so its fields are reached through its window's decor view.
        login.findViewById(R.id.signup).performClick();
        idle();
        Dialog form = latestAlert();
        type(form.getWindow().getDecorView(), R.id.username, number);
        type(form.getWindow().getDecorView(), R.id.password, password);
        type(form.getWindow().getDecorView(), R.id.c_password, confirm);
        type(form.getWindow().getDecorView(), R.id.full_name, "Sagar Signup");
        click(form, R.id.submit);
        return form;
    }

    @Test
    public void rememberMeKeepsTheLoginOnlyWhenChecked() {
        // The login click saves the checked credentials, and a new Login instance must read them
        // back into the fields and tick the box.
        Login first = start(Login.class, null);
        type(first.getWindow().getDecorView(), R.id.username, "retailer1");
        type(first.getWindow().getDecorView(), R.id.password, "Retail123");
        ((CheckBox) first.findViewById(R.id.saveLoginCheckBox)).setChecked(true);
        first.findViewById(R.id.login).performClick();
        idle();

        Login next = start(Login.class, null);
        assertEquals("retailer1", text(next, R.id.username));
        assertEquals("Retail123", text(next, R.id.password));
        assertTrue(((CheckBox) next.findViewById(R.id.saveLoginCheckBox)).isChecked());

        ((CheckBox) next.findViewById(R.id.saveLoginCheckBox)).setChecked(false);
        next.findViewById(R.id.login).performClick();
        idle();
        Login after = start(Login.class, null);
        assertEquals("", text(after, R.id.username));
        assertEquals("", text(after, R.id.password));
    }

    @Test
    public void signUpAddsAnAccountThatCanLogIn() {
        Dialog form = signUp(start(Login.class, null), "9812345678", "Secret12", "Secret12");
        assertEquals("Success!!!", shadowOf(latestAlert()).getTitle().toString());
        assertEquals("User 9812345678 added successfully.", alertMessage());
        // A successful submit closes the form and shows a separate Success alert.
        assertFalse(form.isShowing());

        // The new number then logs in with its password and lands on the Retailer dashboard.
        Intent dashboard = nextStarted(typeLogin("9812345678", "Secret12"));
        assertEquals(Retailer.class.getName(), dashboard.getComponent().getClassName());
    }

    @Test
    public void signUpChecksAnswerInTheFormAndTheServerRefusesATakenNumber() {
        Login login = start(Login.class, null);
        Dialog form = signUp(login, "9", "Secret12", "Secret12");   // crashed on substring(0, 2) before
        // A one-digit number fails the Nepal check with both a field error on username and a
        // toast.
        assertEquals("Mobile number must belong to Nepal.", error(form, R.id.username));
        assertEquals("Incorrect mobile number.", toast());

        form = signUp(login, "9812345678", "Secret12", "Secret13");
        // A confirm password that differs puts its error on the confirm field.
        assertEquals("Password and Confirm Password does not match", error(form, R.id.c_password));

        form = signUp(login, "9812345678", "secret12", "secret12");
        // An all-lower-case password fails the rule of one capital and one number, and after each
        // of these local refusals the form stays open.
        assertEquals("Password must be minimum 6 character combination of minimum 1 capital and 1 number.",
                error(form, R.id.password));
        assertTrue(form.isShowing());

        // The first submit adds the number, and the second with the same number reaches the
        // server, which refuses it.
        signUp(login, "9812345678", "Secret12", "Secret12");
        signUp(login, "9812345678", "Other123", "Other123");
        assertEquals("Error!!!", shadowOf(latestAlert()).getTitle().toString());
        assertEquals("Username 9812345678 already exists.", alertMessage());
    }

    @Test
    public void firstLoginAsksForANewPasswordThatThenWorksOnAWifiOnlyDevice() {
        // Device.connectWifiOnly runs before the first login, so the whole flow, including the
        // password change, runs under it.
        Device.connectWifiOnly(RuntimeEnvironment.getApplication());
        Intent intent = nextStarted(typeLogin("newuser", "Welcome1"));
        // newuser logs in with its first password and is sent to ChangePassword instead of a
        // dashboard.
        assertEquals(ChangePassword.class.getName(), intent.getComponent().getClassName());

        ChangePassword screen = start(ChangePassword.class, intent);
        assertEquals("newuser", ((TextView) screen.findViewById(R.id.username)).getText().toString());
        type(screen.getWindow().getDecorView(), R.id.old_password, "Welcome1");
        type(screen.getWindow().getDecorView(), R.id.new_password, "Fresh123");
        type(screen.getWindow().getDecorView(), R.id.c_new_password, "Fresh123");
        screen.findViewById(R.id.done).performClick();
        idle();
        assertEquals("Password Changed Successfully", toast());
        // After the change the screen returns to Login, and the new password then opens the
        // Retailer dashboard.
        assertEquals(Login.class.getName(), nextStarted(screen).getComponent().getClassName());

        Intent dashboard = nextStarted(typeLogin("newuser", "Fresh123"));
        assertEquals(Retailer.class.getName(), dashboard.getComponent().getClassName());
    }

    @Test
    public void newVersionAlertOffersTheMarket() {
        Login login = start(Login.class, null);
        // The alert is the support-library AlertDialog, so its title is read from the appcompat
        // alertTitle view.
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) latestDialog();
        assertTrue(alert.isShowing());
        assertEquals("New version alert!",
                ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // Its positive button opens an ACTION_VIEW intent on the store page for this package.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.np.vsoution", market.getDataString());
    }

    @Test
    public void backKeyOnLoginNeedsASecondPress() {
        Login login = start(Login.class, null);
        // The first back press only shows a toast: nothing starts and the task stays in front.
        login.onBackPressed();
        assertEquals("Press again to exit", toast());
        assertNull(nextStarted(login));
        assertFalse(shadowOf(login).isTaskMovedToBack());

        // A second press starts a Login intent and moves the task to the back.
        login.onBackPressed();
        assertEquals(Login.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(shadowOf(login).isTaskMovedToBack());
    }
}
