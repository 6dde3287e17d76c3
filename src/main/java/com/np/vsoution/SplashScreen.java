/*
 * Plays the splash animations, then a background thread waits 3.5 seconds, opens Login and
 * finishes; onDestroy interrupts that thread, so leaving early never reaches Login.
 */
package com.np.vsoution;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SplashScreen extends AppCompatActivity
{
    Thread splashThread;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Sets a 32-bit RGBA format once the window is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        StartAnimations();
    }

    @Override
    protected void onDestroy() {
        // left before the splash ran out: no Login
        splashThread.interrupt();
        super.onDestroy();
    }

    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        LinearLayout l=(LinearLayout) findViewById(R.id.lin_lay);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = (ImageView) findViewById(R.id.splash);
        iv.clearAnimation();
        iv.startAnimation(anim);

        final int welcomeTime = 3500;
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Sleeps in 100 ms steps, so 3500 takes 35 steps, and an interrupt in any step
                    // jumps to the catch and skips Login.
                    while (waited < welcomeTime) {
                        sleep(100);
                        waited += 100;
                    }
                    Intent intent = new Intent(SplashScreen.this,
                            Login.class);
                    // NO_ANIMATION skips the transition into Login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    SplashScreen.this.finish();
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs on both paths, so the splash closes whether the wait completed or was
                    // interrupted.
                    SplashScreen.this.finish();
                }

            }
        };
        splashThread.start();

    }
}
