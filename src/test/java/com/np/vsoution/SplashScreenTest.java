/*
 * Checks that the splash screen hands over to Login when its thread ends, and starts nothing when
 * back is pressed first.
 */
package com.np.vsoution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashScreenTest extends AppScreens {

    @Test
    public void splashStartsLoginAndFinishes() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Joining splashThread waits for the splash to run out, and idle then runs what it posted
        // to the main looper, so the Login start becomes visible.
        splash.splashThread.join();
        idle();

        Intent next = nextStarted(splash);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backBeforeTheSplashRanOutStartsNoLogin() throws Exception {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        controller.get().onBackPressed();
        // The activity is paused, stopped and destroyed before the thread is joined, so any late
        // start would still be caught.
        controller.pause().stop().destroy();
        controller.get().splashThread.join();
        idle();

        assertNull(nextStarted(controller.get()));
    }
}
