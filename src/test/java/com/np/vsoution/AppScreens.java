/*
 * Base for the Robolectric screen tests. Before each test it starts the backend through Device,
 * connects the network, grants READ_PHONE_STATE and makes AsyncTasks run inline; after each test
 * it stops the server and checks every recorded request URL for a password. Static helpers drive
 * the screens: start builds an activity and drains the main looper, typeLogin and opened walk from
 * Login to the dashboard it launched, and the rest read alerts, toasts, dialogs, tabs and views.
 * Every helper that clicks calls idle afterwards, so posted work finishes before the test asserts.
 */
package com.np.vsoution;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Runs the app's screens on a device with a network, the stand-in backend and
 * READ_PHONE_STATE granted; AsyncTasks run on the thread that executes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreens {

    protected StandInServer server;

    @Before
    public void startDevice() throws Exception {
        server = Device.startBackend();
        Device.connectNetwork(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the executor replaced by a direct call, background work runs inside execute on the
        // test thread, so one idle after a click is enough to deliver the result to the screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopDevice() {
        server.stop();
        // JSONParser reads this property on every request, so clearing it keeps one test's server
        // address out of the next test.
        System.clearProperty("vsoution.server");
    }

    @After
    public void passwordsStayOutOfTheUrls() {
        // JSONParser puts POST parameters in the form body, so only a GET query string carrying a
        // password can fail this check.
        for (String url : server.requests()) {
            assertFalse("password in the URL " + url, url.contains("password="));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** A new instance of the dashboard, as the app's success paths start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T again(T dashboard) {
        // No extras are carried over, so the new instance sees only what a plain explicit Intent
        // holds.
        return start((Class<T>) dashboard.getClass(), new Intent(dashboard, dashboard.getClass()));
    }

    static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Skips started intents that have no component, such as implicit ones, and returns the
        // first explicit one, or null once the queue is empty.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Types into Login and taps its Login button. */
    static Login typeLogin(String username, String password) {
        return typeLogin(start(Login.class, null), username, password);
    }

    /** Types into this Login screen and taps its Login button. */
    static Login typeLogin(Login login, String username, String password) {
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        idle();
        return login;
    }

    /** Logs in and opens the dashboard that Login starts. */
    static <T extends Activity> T dashboard(String username, String password) throws Exception {
        return opened(typeLogin(username, password));
    }

    /** Opens the dashboard that this Login started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T opened(Login login) throws Exception {
        Intent intent = nextStarted(login);
        // Builds whatever activity class the Intent names and passes that Intent on, so the
        // dashboard gets Login's extras.
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertMessage() {
        return String.valueOf(shadowOf(latestAlert()).getMessage());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Selects the dashboard's page and gives the view of its fragment of that type. */
    static View tab(Activity dashboard, int page, Class<? extends Fragment> type) {
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        // Lets the pager create and attach the page's fragment before the manager is searched.
        // Only top-level support fragments are checked, and the first match wins.
        idle();
        for (Fragment f : ((FragmentActivity) dashboard).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static ListView list(View root) {
        return (ListView) root.findViewById(R.id.listview);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String header(Activity dashboard, int id) {
        // Reads the TextView from the action bar's custom view, not from the activity layout.
        View bar = ((AppCompatActivity) dashboard).getSupportActionBar().getCustomView();
        return ((TextView) bar.findViewById(id)).getText().toString();
    }
}
