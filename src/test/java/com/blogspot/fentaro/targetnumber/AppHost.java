package com.blogspot.fentaro.targetnumber;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as its host would: MainActivity from the manifest's launcher intent, and the main
 * looper driven while background work (the target search, the config server) goes on.
 */
public final class AppHost {

    public static ActivityController<MainActivity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch);
        controller.setup();
        waitForRound(controller.get());
        return controller;
    }

    /** Runs what the main looper has due; background threads may still post to it. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(5);
        }
    }

    /** Until the round is drawn: the target shows and the loading dialog is gone. */
    public static void waitForRound(MainActivity activity) throws InterruptedException {
        TextView target = activity.findViewById(R.id.target);
        waitFor(() -> target.getText().length() > 0 && activity.saveGame.t == Integer.parseInt(target.getText().toString()));
    }

    /** Moves the clock on in steps, giving the network and background threads time. */
    public static void advance(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
