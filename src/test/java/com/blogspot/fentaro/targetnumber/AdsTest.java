/*
 * Drives MainActivity against the stub config server to check five things: sharing the screen as a
 * PNG, caching house ads for the next start, the update banner and rating prompt for this app's
 * own entry, the in-app update snackbar, and how config links are filtered. Each test starts a
 * fresh server in serveConfig, so config_url points at it before the activity launches, and stops
 * it afterwards.
 */
package com.blogspot.fentaro.targetnumber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.play.core.appupdate.AppUpdateManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Sharing, the config server's house ads, update banner, rating and in-app update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real PNG files and image decoding
public class AdsTest {

    /**
     * The store page of this app; tests register it as a resolvable VIEW target and expect it as
     * the data of the intents the app fires.
     */
    private static final Uri STORE = Uri.parse("market://details?id=com.blogspot.fentaro.targetnumber");

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private MockWebServer server;

    @Before
    public void serveConfig() throws Exception {
        server = ConfigServer.start(context);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void shareSendsTheContentAsPngThroughChooser() throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.advance(1300);   // the ads are set up
        activity.findViewById(R.id.side_share).performClick();
        // While the share is in progress, the network ad view is GONE and its container INVISIBLE;
        // the container is VISIBLE again once the chooser has started.
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertEquals(View.INVISIBLE, activity.adContainer.getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        // The chooser starts after the screen has been drawn to a file, so the test polls, idling
        // the main looper between checks, until a started activity appears.
        AppHost.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider URI under the package's ".file" authority, and the saved
        // image has the content view's width.
        assertEquals("com.blogspot.fentaro.targetnumber.file", uri.getAuthority());
        assertEquals("TargetNumber.png", uri.getLastPathSegment());
        Bitmap png = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "TargetNumber.png").getPath());
        assertEquals(activity.findViewById(R.id.content).getWidth(), png.getWidth());
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
    }

    @Test
    public void configCachesHouseAdsThatTheNextStartShows() throws Exception {
        ActivityController<MainActivity> first = AppHost.launch();
        AppHost.advance(1300);
        File png = new File(context.getFilesDir(), "ad.png");
        File gif = new File(context.getFilesDir(), "ad.gif");
        byte[] served = Files.readAllBytes(Paths.get("stubs/config/ad.png"));
        // Waits until an ad type is chosen and ad.png has reached the size of the served stub, so
        // the file is complete before its bytes are compared.
        AppHost.waitFor(() -> first.get().adType != 0 && png.length() == served.length);
        // The first request the server received is for the config JSON.
        assertEquals("/config.json", server.takeRequest().getPath());
        assertArrayEquals(served, Files.readAllBytes(png.toPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/config/ad.gif")), Files.readAllBytes(gif.toPath()));
        // "ma" keeps the ad paths and their store links alternating, all joined by pipes.
        assertEquals("/ad.png|market://details?id=com.example.house.puzzle|/ad.gif|market://details?id=com.example.house.words",
                prefs.getString("ma", null));
        // "el" keeps a package and a name joined by a pipe.
        assertEquals("com.example.house.puzzle|Puzzle", prefs.getString("el", null));

        // the next start, with no server: the cached ad shows when the network ad fails
        first.pause().stop();
        // Shutting the server down is what makes the network ad fail on the next launch.
        server.shutdown();
        MainActivity next = AppHost.launch().get();
        AppHost.advance(1300);
        // An adType of 1 selects the PNG view; any other value selects the GIF view.
        View ad = next.adType == 1 ? next.adImage : next.adGif;
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.GONE, next.adView.getVisibility());
        ad.performClick();
        Intent open = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The click opens a VIEW intent for the link stored in the ad view's tag.
        assertEquals(ad.getTag(), open.getDataString());

        // a refresh after 60 s shows the other ad, not the last one shown
        String shown = prefs.getString("mau", null);
        // Idling the main looper for 60 s fires the refresh, which records a different ad under
        // "mau".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNotEquals(shown, prefs.getString("mau", null));
        assertEquals(View.VISIBLE, (next.adType == 1 ? next.adImage : next.adGif).getVisibility());
    }

    @Test
    public void configEntryOfThisAppShowsUpdateBannerAndAsksForRating() throws Exception {
        MainActivity activity = AppHost.launch().get();
        // Registers a handler for a VIEW of the store URI, so the store intents fired below can
        // resolve.
        AppHost.viewable(activity, STORE.toString());
        AppHost.advance(1300);
        View banner = activity.findViewById(R.id.stub_update);
        // Polls until the banner shows, for up to 1000 rounds of idling and 5 ms sleeps.
        AppHost.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(activity.showRate);
        // The update button opens the store page; skip then hides the banner again.
        activity.findViewById(R.id.update).performClick();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.skip).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void rateDialogShowsOnceFromTheSeventhWin() throws Exception {
        // Six wins are stored, so the win below is the seventh; do_not_show keeps the help dialog
        // out of the way.
        prefs.edit().putInt("wins", 6).putBoolean("random", true).putBoolean("do_not_show", true).commit();
        MainActivity activity = AppHost.launch().get();
        AppHost.viewable(activity, STORE.toString());
        win(activity);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = rate.findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.rate), message.getText().toString());
        // The rate dialog's positive button opens the store page.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.button1).performClick();   // new game
        win(activity);
        // After the eighth win the rate dialog is still the latest one, so no second prompt was
        // shown, while the win count still advanced.
        assertSame(rate, ShadowDialog.getLatestDialog());
        assertEquals(8, prefs.getInt("wins", 0));
    }

    @Test
    public void updateCheckEndsQuietlyAndSnackbarRestartCompletesUpdate() throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.advance(1300);   // checkForAppUpdate runs: no Play Store here
        AppHost.waitFor(() -> !ShadowLog.getLogsForTag("PlayCore").isEmpty());
        // The update check ends in a PlayCore log line ending in onError(-9), and no activity is
        // started for a result.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").get(0).msg.endsWith("onError(-9)"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        List<String> calls = new ArrayList<>();
        // A dynamic proxy stands in for AppUpdateManager, recording each method name and returning
        // null.
        AppUpdateManager manager = (AppUpdateManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppUpdateManager.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        activity.showUpdateSnackbar(manager);
        AppHost.idle();
        TextView restart = activity.findViewById(R.id.snackbar_action);
        assertEquals(context.getString(R.string.restart), restart.getText().toString());
        restart.performClick();
        // The restart action calls completeUpdate on the manager and nothing else.
        assertEquals(Arrays.asList("completeUpdate"), calls);
    }

    @Test
    public void configLinksSkipInstalledAppsAndExpandRelativeOnes() throws Exception {
        MainActivity activity = AppHost.launch().get();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(activity.getPackageManager()).installPackage(installed);
        List<String> links = new ArrayList<>();
        // Only the b.png pair survives: its image gains "/ads/" and its package gains the market
        // prefix. The pairs naming com.example.installed, either bare or inside a link, are left
        // out, as is the unpaired "odd".
        activity.addConfigLinks(new String[] {"a.png", "com.example.installed", "b.png", "com.example.other",
                server.url("/c.png").toString(), "https://store.test/details?id=com.example.installed", "odd"},
                false, "/ads/", "market://details?id=", new WeakReference<>(activity.getPackageManager()), links);
        assertEquals(Arrays.asList("/ads/b.png", "market://details?id=com.example.other"), links);
    }

    /** Sets a target that the first two numbers reach and plays first + second. */
    private static void win(MainActivity activity) {
        // Sets the target to the sum of the first two numbers, then taps cell 0 of the first row,
        // the a (plus) button and cell 1, which reaches it.
        TableRow row = activity.findViewById(R.id.tr1);
        activity.saveGame.t = activity.saveGame.n[0] + activity.saveGame.n[1];
        row.getChildAt(0).performClick();
        activity.findViewById(R.id.a).performClick();
        row.getChildAt(1).performClick();
    }
}
