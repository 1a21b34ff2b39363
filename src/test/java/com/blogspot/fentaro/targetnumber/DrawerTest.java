/*
 * Opens the side drawer of a quietly launched MainActivity and works through its items. It plays a
 * known round, then copies the history, clears it, gives up, and opens help and settings. A second
 * test covers sharing and the store pages. A config server is started before each launch and shut
 * down after each test.
 */
package com.blogspot.fentaro.targetnumber;

import static com.blogspot.fentaro.targetnumber.AppHost.cell;
import static com.blogspot.fentaro.targetnumber.AppHost.op;
import static com.blogspot.fentaro.targetnumber.AppHost.result;
import static com.blogspot.fentaro.targetnumber.AppHost.round;
import static com.blogspot.fentaro.targetnumber.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ads.SettingsFragment;

import com.blogspot.fentaro.targetnumber.model.SaveGame;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

    private MockWebServer server;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        server = ConfigServer.start(RuntimeEnvironment.getApplication());
        activity = AppHost.launchQuiet();
    }

    @After
    public void shutdown() throws Exception {
        server.shutdown();
    }

    /**
     * Taps the button, waits until the new round is drawn, and checks that a different SaveGame
     * object now holds it.
     */
    private void newRound(View button) throws Exception {
        SaveGame old = activity.saveGame;
        tap(button);
        AppHost.waitForRound(activity);
        assertNotSame(old, activity.saveGame);
    }

    @Test
    public void drawerPlaysCopiesClearsGivesUpAndHelps() throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        tap(activity.findViewById(R.id.menu));
        // The drawer animates open, so its state is checked only after settle has run the frames.
        AppHost.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Target 12 with the numbers 6, 3 and 2.
        round(activity, 12, 6, 3, 2);
        // 6 + 3 puts 9 in history row 0; that row's result is then added to 2, giving 11.
        tap(cell(activity, 0), activity.findViewById(R.id.a), cell(activity, 1));
        tap(result(activity, 0), activity.findViewById(R.id.a), cell(activity, 2));
        // button2 starts a new attempt. The copied text shows that attempt after a "-----" line,
        // where 6 × 2 reaches 12 and is marked with a check.
        tap(activity.findViewById(R.id.button2));
        tap(cell(activity, 0), activity.findViewById(R.id.m), cell(activity, 2));
        tap(activity.findViewById(R.id.button2), activity.findViewById(R.id.side_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text lists the numbers and the target, then each history line as "a op b =
        // result", with attempts split by dashes.
        assertEquals(activity.getString(R.string.pref_cat_numbers) + ": 6, 3, 2;   " + activity.getString(R.string.app_name)
                + ": 12\n---------\n" + op(6, 1, 3) + "9\n" + op(9, 1, 2) + "11\n-----\n" + op(6, 3, 2) + "12 \u2713\n",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(activity.findViewById(R.id.side_clear));
        // After clear, one history entry remains, and cells 0 and 2, used in the last attempt, are
        // enabled again.
        assertEquals(1, activity.saveGame.history.size());
        assertTrue(cell(activity, 0).isEnabled() && cell(activity, 2).isEnabled());

        newRound(activity.findViewById(R.id.side_play));
        tap(activity.findViewById(R.id.side_give_up));
        AlertDialog solution = (AlertDialog) AppHost.showing();
        // The give-up dialog shows the stored solution text, and its positive button deals a new
        // round.
        assertEquals(activity.saveGame.give_up, ((TextView) solution.findViewById(android.R.id.message)).getText().toString());
        newRound(solution.getButton(DialogInterface.BUTTON_POSITIVE));

        tap(activity.findViewById(R.id.side_how_to));
        AlertDialog help = (AlertDialog) AppHost.showing();
        // The help dialog's positive button carries the "more" string.
        assertEquals(activity.getString(R.string.more), help.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        tap(activity.findViewById(R.id.side_settings));
        // Settings makes a SettingsFragment the current, added fragment and locks the drawer
        // closed.
        assertTrue(activity.currentFragment instanceof SettingsFragment && activity.currentFragment.isAdded());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void drawerSharesAndOpensStorePages() throws Exception {
        // Share goes through a chooser with a PNG stream under the package's ".file" authority.
        // started waits up to 20 s, because the screen is drawn first.
        tap(activity.findViewById(R.id.side_share));
        Intent chooser = AppHost.started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".file", uri.getAuthority());

        String market = "market://details?id=" + activity.getPackageName();
        // The header opens this app's market page once a VIEW for that page can resolve.
        AppHost.viewable(activity, market);
        tap(activity.findViewById(R.id.side_header));
        assertEquals(market, AppHost.started(activity).getDataString());

        AppHost.viewable(activity, "https://play.google.com/store/apps/developer?id=Jane%20Sample");
        // My apps opens a developer page on the Play Store web site.
        tap(activity.findViewById(R.id.side_my_apps));
        assertTrue(AppHost.started(activity).getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }
}
