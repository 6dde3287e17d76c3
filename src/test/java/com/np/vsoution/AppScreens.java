package com.np.vsoution;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopDevice() {
        server.stop();
        System.clearProperty("vsoution.server");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Types into Login and taps its Login button. */
    static Login typeLogin(String username, String password) {
        Login login = start(Login.class, null);
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        idle();
        return login;
    }

    /** Logs in and opens the dashboard that Login starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T dashboard(String username, String password) throws Exception {
        Intent intent = nextStarted(typeLogin(username, password));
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
}
