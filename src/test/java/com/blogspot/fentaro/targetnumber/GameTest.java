/*
 * Drives MainActivity under Robolectric through whole rounds: the first-start help, rounds built
 * from settings, moves between cells and history rows, the win and fail dialogs, back handling,
 * and saving and restoring across a pause. Each test launches the activity through AppHost and
 * sets up a known round with AppHost.round, target first and then the cell values. It plays the
 * round with AppHost.tap on cells, operator buttons and earlier results, then reads views and the
 * default SharedPreferences. The results traced below fix the operator codes seen in op(...): 2
 * subtracts, 3 multiplies and 4 divides.
 */
package com.blogspot.fentaro.targetnumber;

import static com.blogspot.fentaro.targetnumber.AppHost.cell;
import static com.blogspot.fentaro.targetnumber.AppHost.op;
import static com.blogspot.fentaro.targetnumber.AppHost.result;
import static com.blogspot.fentaro.targetnumber.AppHost.round;
import static com.blogspot.fentaro.targetnumber.AppHost.sum;
import static com.blogspot.fentaro.targetnumber.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import app.util.AppUtils;

import com.blogspot.fentaro.targetnumber.model.SaveGame;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import nl.dionsegijn.konfetti.xml.KonfettiView;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * This is the same default preference store the activity reads, so values written here before
     * a launch or a tap shape the next round. Flags the activity writes, such as do_not_show,
     * wins, is_mute and saved, can be read back from it.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MockWebServer server;

    /**
     * A fresh MockWebServer from ConfigServer is started before every test and shut down in
     * shutdown, so no server outlives its test.
     */
    @Before
    public void serve() throws Exception {
        server = ConfigServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void shutdown() throws Exception {
        server.shutdown();
    }

    /**
     * Reads the shown text of a TextView by id; the tests use it for the target number and the
     * dialog texts.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsHelpAndDrawsRound() throws Exception {
        // This is a plain launch, so on first start the help dialog showing info_top is up. Its
        // positive button replaces it with a second dialog carrying the info text.
        MainActivity activity = AppHost.launch().get();
        AlertDialog help = (AlertDialog) AppHost.showing();
        TextView message = help.findViewById(android.R.id.message);
        assertEquals(AppUtils.fromHtml(activity.getString(R.string.info_top)).toString(), message.getText().toString());
        tap(help.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog more = (AlertDialog) AppHost.showing();
        assertNotSame(help, more);
        message = more.findViewById(android.R.id.message);
        assertEquals(AppUtils.fromHtml(activity.getString(R.string.info)).toString(), message.getText().toString());
        // The negative button of the second dialog stores do_not_show as true, and that flag keeps
        // the help from returning on the relaunch at the end.
        tap(more.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(prefs.getBoolean("do_not_show", false));
        // Once the help is gone, the drawn round is on screen: the target view and the six cells
        // match saveGame.t and saveGame.n.
        assertEquals(String.valueOf(activity.saveGame.t), text(activity, R.id.target));
        for (int i = 0; i < 6; i++) {
            assertEquals(String.valueOf(activity.saveGame.n[i]), cell(activity, i).getText());
        }
        // The second launch reads the same preferences, so with do_not_show set no dialog is
        // showing.
        AppHost.launch();
        assertNull(AppHost.showing());
    }

    @Test
    public void newRoundFollowsSettings() throws Exception {
        // numbers is written as a float and the target bounds as strings, before launch, so the
        // first round already follows them.
        prefs.edit().putFloat("numbers", 5f).putString("target_min", "100").putString("target_max", "200").commit();
        MainActivity activity = AppHost.launchQuiet();
        SaveGame game = activity.saveGame;
        assertEquals(5, game.n.length);
        // The bounds are checked strictly, so a target of exactly 100 or 200 would fail here.
        assertTrue(game.t > 100 && game.t < 200);
        // give_up must hold a solution text of at least nine characters.
        assertTrue(game.give_up.length() >= 9);
        List<Integer> big = Arrays.asList(25, 50, 75, 100);
        // With these settings the first two cells come from the four big values and the other
        // three lie in 1 to 10.
        for (int i = 0; i < 5; i++) {
            assertTrue(i < 2 ? big.contains(game.n[i]) : game.n[i] >= 1 && game.n[i] <= 10);
        }

        // This sets random on, use_original_rules off and three big numbers. The first three cells
        // can then be anything from 10 to 100 instead of the fixed big set, while the last four
        // stay in 1 to 10.
        prefs.edit().putBoolean("random", true).putBoolean("use_original_rules", false).putFloat("numbers", 7f)
                .putFloat("big_numbers_count", 3f).putString("target_min", "10").putString("target_max", "20").commit();
        // side_play deals a new round from the current preferences without relaunching the
        // activity.
        tap(activity.findViewById(R.id.side_play));
        game = activity.saveGame;
        assertEquals(7, game.n.length);
        assertTrue(game.t >= 10 && game.t <= 20);
        for (int i = 0; i < 7; i++) {
            assertTrue(i < 3 ? game.n[i] >= 10 && game.n[i] <= 100 : game.n[i] >= 1 && game.n[i] <= 10);
        }
        // In this mode the give-up entry in the side menu is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.side_give_up).getVisibility());
    }

    @Test
    public void moveShowsInHistoryAndUsesCells() throws Exception {
        MainActivity activity = AppHost.launchQuiet();
        // Target 999 cannot be reached, so no dialog interrupts the moves; the cells hold 12, 9, 7
        // and 3.
        round(activity, 999, 12, 9, 7, 3);
        // Cell 3, minus, cell 1 is recorded as 9 2 3 with result 6, so subtraction puts the larger
        // operand first. Both used cells are then disabled.
        tap(cell(activity, 3), activity.findViewById(R.id.s), cell(activity, 1));
        assertEquals(op(9, 2, 3), sum(activity, 0));
        assertEquals("6", result(activity, 0).getText());
        assertFalse(cell(activity, 1).isEnabled() || cell(activity, 3).isEnabled());

        // A lone tap toggles selection on a cell, and a second tap on the same cell clears it.
        tap(cell(activity, 0));
        assertTrue(cell(activity, 0).isSelected());
        tap(cell(activity, 0));
        assertFalse(cell(activity, 0).isSelected());

        // A history result can be an operand. Result 6, divide, then cell 2 (7) leaves cell 2
        // enabled and unselected, since 7 / 6 is not whole. The row then holds only 6 and the
        // operator symbol.
        tap(result(activity, 0), activity.findViewById(R.id.d), cell(activity, 2));
        assertTrue(cell(activity, 2).isEnabled() && !cell(activity, 2).isSelected());
        assertEquals("6" + AppUtils.getOperatorSymbol(4), sum(activity, 1));
        // Choosing 12 completes the row as 12 / 6 = 2 and disables both cell 0 and row 0's result.
        tap(cell(activity, 0));
        assertEquals(op(12, 4, 6), sum(activity, 1));
        assertEquals("2", result(activity, 1).getText());
        assertFalse(cell(activity, 0).isEnabled() || result(activity, 0).isEnabled());
    }

    @Test
    public void winShowsVictoryWithConfettiAndSound() throws Exception {
        // Every media source reports a 100 ms duration, so the first win sound can finish within
        // the later 200 ms advance.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity activity = AppHost.launchQuiet();
        // The test waits until activity.player is set, because the state checks below read that
        // player.
        AppHost.waitFor(() -> activity.player != null);
        KonfettiView konfetti = activity.findViewById(R.id.vKonfetti);
        // 50 + 25 reaches target 75 in one move. That win shows the dialog, starts two confetti
        // systems and the sound, and counts one win.
        round(activity, 75, 50, 25, 10, 4);
        tap(cell(activity, 0), activity.findViewById(R.id.a), cell(activity, 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogWrap).getVisibility());
        assertEquals(activity.getString(R.string.i_check), text(activity, R.id.icDialog));
        assertEquals(activity.getString(R.string.new_game), text(activity, R.id.button1));
        assertEquals(activity.getString(R.string.share), text(activity, R.id.button3));
        assertEquals(2, konfetti.getActiveSystems().size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());
        assertEquals(1, prefs.getInt("wins", 0));

        // Muting from the dialog is stored as is_mute; button2 then hides the dialog and clears
        // the confetti.
        tap(activity.findViewById(R.id.swDialogMute));
        assertTrue(prefs.getBoolean("is_mute", false));
        tap(activity.findViewById(R.id.button2));
        assertEquals(View.GONE, activity.findViewById(R.id.dialogWrap).getVisibility());
        assertTrue(konfetti.getActiveSystems().isEmpty());

        // After 200 ms the first 100 ms playback has completed. With mute on, the second win
        // leaves the player in that completed state, while wins still rises to 2.
        AppHost.advance(200);
        round(activity, 75, 50, 25, 10, 4);
        tap(cell(activity, 0), activity.findViewById(R.id.a), cell(activity, 1));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(activity.player).getState());
        assertEquals(2, prefs.getInt("wins", 0));
        // On the win dialog, button3 shares by starting a chooser intent.
        tap(activity.findViewById(R.id.button3));
        assertEquals(Intent.ACTION_CHOOSER, AppHost.started(activity).getAction());
    }

    @Test
    public void failOffersCloseResetAndNewGame() throws Exception {
        MainActivity activity = AppHost.launchQuiet();
        View wrap = activity.findViewById(R.id.dialogWrap);
        // Target 50 with cells 6, 3 and 2: after 6 + 3 = 9 one cell is still free, so no dialog
        // shows yet.
        round(activity, 50, 6, 3, 2);
        tap(cell(activity, 0), activity.findViewById(R.id.a), cell(activity, 1));
        assertEquals(View.GONE, wrap.getVisibility());
        // 9 + 2 = 11 uses the last number without reaching 50, so the fail dialog reports 11
        // against 50.
        tap(result(activity, 0), activity.findViewById(R.id.a), cell(activity, 2));
        assertEquals(View.VISIBLE, wrap.getVisibility());
        assertEquals(activity.getString(R.string.try_again, 11, 50), text(activity, R.id.tvDialogMsg));

        // button2 closes the dialog and frees all three cells, but the earlier rows stay. The next
        // move therefore lands in row 2: 6 x 3 = 18, then 18 x 2 = 36 fails again.
        tap(activity.findViewById(R.id.button2));
        assertEquals(View.GONE, wrap.getVisibility());
        for (int i = 0; i < 3; i++) {
            assertTrue(cell(activity, i).isEnabled());
        }
        tap(cell(activity, 0), activity.findViewById(R.id.m), cell(activity, 1));
        tap(result(activity, 2), activity.findViewById(R.id.m), cell(activity, 2));
        assertEquals(activity.getString(R.string.try_again, 36, 50), text(activity, R.id.tvDialogMsg));
        // On the fail dialog, button3 resets the round: one history row remains and the first two
        // cells are free again.
        tap(activity.findViewById(R.id.button3));
        assertEquals(1, activity.saveGame.history.size());
        assertTrue(cell(activity, 0).isEnabled() && cell(activity, 1).isEnabled());

        SaveGame old = activity.saveGame;
        // button1 deals a new round; waitForRound waits for it, and the fresh SaveGame has six
        // numbers.
        tap(activity.findViewById(R.id.button1));
        AppHost.waitForRound(activity);
        assertNotSame(old, activity.saveGame);
        assertEquals(6, activity.saveGame.n.length);
    }

    @Test
    public void backStepsOutOfEachState() throws Exception {
        MainActivity activity = AppHost.launchQuiet();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Back first clears a selected cell without touching the round.
        round(activity, 30, 20, 10, 5);
        tap(cell(activity, 0));
        activity.onBackPressed();
        assertFalse(cell(activity, 0).isSelected());

        // Once a move is made, back undoes it and gives both cells back.
        tap(cell(activity, 1), activity.findViewById(R.id.a), cell(activity, 2));
        activity.onBackPressed();
        assertTrue(cell(activity, 1).isEnabled() && cell(activity, 2).isEnabled());
        assertEquals(1, activity.saveGame.history.size());

        // The menu key opens the start drawer and back closes it; settle lets the drawer movement
        // finish before each check.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AppHost.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        AppHost.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // From settings, back pops the fragment, leaving an empty back stack and the drawer
        // unlocked again.
        tap(activity.findViewById(R.id.side_settings));
        activity.onBackPressed();
        AppHost.idle();
        assertEquals(0, activity.getBackStackCount());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        // 20 + 10 = 30 wins the round. The first back only hides the result dialog, and a second
        // back finishes the activity.
        tap(cell(activity, 0), activity.findViewById(R.id.a), cell(activity, 1));
        View wrap = activity.findViewById(R.id.dialogWrap);
        assertEquals(View.VISIBLE, wrap.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, wrap.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseSavesAndResumeRestores() throws Exception {
        prefs.edit().putBoolean("do_not_show", true).commit();
        // do_not_show is set so this plain launch shows no help; the controller is kept to drive
        // pause and stop.
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        round(activity, 99, 8, 6, 4, 2);
        tap(cell(activity, 1), activity.findViewById(R.id.m), cell(activity, 3));
        // Pausing and stopping writes a save file under the files dir and stores saveGame's text
        // under the saved key.
        controller.pause().stop();
        assertTrue(new File(activity.getFilesDir(), "save").exists());
        assertEquals(activity.saveGame.toString(), prefs.getString("saved", null));

        // A new launch restores the target, the row 6 x 2 = 12 and the cells. Only cells 1 and 3
        // (6 and 2) stay disabled.
        MainActivity next = AppHost.launch().get();
        assertEquals("99", text(next, R.id.target));
        assertEquals(op(6, 3, 2), sum(next, 0));
        assertEquals("12", result(next, 0).getText());
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(new int[] {8, 6, 4, 2}[i]), cell(next, i).getText());
            assertEquals(i % 2 == 0, cell(next, i).isEnabled());
        }
    }
}
