/*
 * Runs the app once under Robolectric and prints what the Login screen shows. main runs this class
 * as a JUnit test with non-preinstrumented jars and sets the process exit code from the result.
 * run first starts the local backend through Device.startBackend and gives the device a connected
 * mobile network. It then launches SplashScreen with the launcher intent, waits for the splash
 * thread, builds Login from the intent the splash started, and walks Login's view tree. The
 * backend is stopped in a finally block however the run ends.
 */
package com.np.vsoution;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the app in its host, Robolectric, as a phone starts it: the launcher
 * intent opens SplashScreen, the splash runs out, the intent it starts opens
 * Login, and what the Login screen shows is printed. The stand-in backend
 * serves while the app runs. Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Set before the test class runs so the Robolectric runner uses non-preinstrumented
        // Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs this class's single test in-process. Each failure's stack trace goes to stderr, and
        // the exit code is 0 only if the test passed.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = Device.startBackend();
        try {
            // Gives a connected, named MOBILE network and a disconnected, named WIFI network, so
            // connectivity checks that read type names find a usable mobile link.
            Device.connectNetwork(RuntimeEnvironment.getApplication());
            // Uses the same action, category and component a launcher sends, so SplashScreen
            // receives the intent it would get on a phone.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
            System.out.println("SplashScreen shown; waiting out the splash");
            // Waits for the splash's thread to end, then drains the main looper so work it posted
            // there has run before the next started intent is read.
            splash.splashThread.join();
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the first activity the splash asked to start; Login is built from that exact
            // intent, extras included.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(Login.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Login screen (" + next.getComponent().getShortClassName() + "):");
            print(login.getWindow().getDecorView(), login);
        } finally {
            // Runs even when a step above throws, so the backend never outlives the run.
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first, and a view that is not VISIBLE is skipped along with its whole
     * subtree. Every TextView subclass is printed, EditText and Button included. The id name is
     * blank for views without an id, and the hint is shown only when it is non-null. For example:
     * EditText username: "" (hint "Name").
     */
    private static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": \"" + text.getText() + "\""
                    + (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
