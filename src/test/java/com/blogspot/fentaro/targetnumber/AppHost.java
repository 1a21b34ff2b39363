package com.blogspot.fentaro.targetnumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as its host would: MainActivity from the manifest's launcher intent, and the main
 * looper driven while background work (the target search, the config server) goes on.
 */
public final class AppHost {

    public static ActivityController<MainActivity> launch() throws Exception {
        // FileProvider keeps its roots in a static map, while every test has its own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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

    /** Launches with the help marked as read, so that no dialog is in the way. */
    public static MainActivity launchQuiet() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("do_not_show", true).commit();
        return launch().get();
    }

    /** Draws a known round: target t and numbers n, with an empty history. */
    public static void round(MainActivity activity, int t, int... n) throws Exception {
        activity.saveGame.t = t;
        activity.saveGame.n = n;
        activity.saveGame.history = new ArrayList<>();
        Method render = MainActivity.class.getDeclaredMethod("renderGame");
        render.setAccessible(true);
        render.invoke(activity);
        idle();
    }

    /** Number cell i, counted over both rows. */
    public static TextView cell(MainActivity activity, int i) {
        TableRow row1 = activity.findViewById(R.id.tr1);
        TableRow row2 = activity.findViewById(R.id.tr2);
        int first = row1.getChildCount();
        return (TextView) (i < first ? row1.getChildAt(i) : row2.getChildAt(i - first));
    }

    public static void tap(View... views) {
        for (View view : views) {
            view.performClick();
            idle();
        }
    }

    /** Row i of the history list. */
    public static View row(MainActivity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.rvHistory);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 2000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A history row's text: "a op b = ". */
    public static String op(int a, int action, int b) {
        return a + AppUtils.getOperatorSymbol(action) + b + " = ";
    }

    public static TextView result(MainActivity activity, int i) {
        return row(activity, i).findViewById(R.id.tvResult);
    }

    public static String sum(MainActivity activity, int i) {
        return ((TextView) row(activity, i).findViewById(R.id.tvSum)).getText().toString();
    }

    /** The last dialog shown that still shows, or null. */
    public static Dialog showing() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The next activity the app starts, waited for up to 20 s (a share draws the screen first). */
    public static Intent started(MainActivity activity) throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the drawer's open or close animation end. */
    public static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Installs an app that opens the VIEW of this URI (Robolectric resolves none by default). */
    public static void viewable(Context context, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }
}
