/*
 * Checks game rules below the board: the private applyOperation reached through reflection, how
 * undoing a move restores cells and the count toward the fail dialog, and SaveGame's JSON round
 * trip with its version check. Rounds are set up and played through AppHost as in GameTest.
 */
package com.blogspot.fentaro.targetnumber;

import static com.blogspot.fentaro.targetnumber.AppHost.cell;
import static com.blogspot.fentaro.targetnumber.AppHost.result;
import static com.blogspot.fentaro.targetnumber.AppHost.round;
import static com.blogspot.fentaro.targetnumber.AppHost.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.preference.PreferenceManager;

import com.blogspot.fentaro.targetnumber.model.History;
import com.blogspot.fentaro.targetnumber.model.SaveGame;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Test
    public void applyOperationKeepsResultsWholeAndPositive() throws Exception {
        // The activity is only constructed, not created, which is enough because applyOperation is
        // invoked directly.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Method apply = MainActivity.class.getDeclaredMethod("applyOperation", int.class, int.class, int.class);
        apply.setAccessible(true);
        // Division (4) and subtraction (2) give the same result in either order, taking the larger
        // operand first. A quotient that is not whole, or a zero operand, gives null instead.
        assertEquals(3, apply.invoke(activity, 12, 4, 4));
        assertEquals(3, apply.invoke(activity, 4, 12, 4));
        assertNull(apply.invoke(activity, 12, 5, 4));
        assertNull(apply.invoke(activity, 5, 0, 4));
        assertNull(apply.invoke(activity, 0, 5, 4));
        assertEquals(9, apply.invoke(activity, 3, 12, 2));
        assertEquals(9, apply.invoke(activity, 12, 3, 2));
    }

    @Test
    public void undoneMoveGivesBackItsCellsRowAndCount() throws Exception {
        // No MockWebServer runs in this class, so config_url is pointed at a local address before
        // launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("config_url", "http://127.0.0.1:1/").commit();
        MainActivity activity = AppHost.launchQuiet();
        View wrap = activity.findViewById(R.id.dialogWrap);
        // The moves are 6 + 3 = 9, then 9 x 2 = 18, and back removes that second row and frees its
        // operands. Redone as 9 + 2 = 11, cell 3 (1) is still unused, so no dialog shows. 11 + 1 =
        // 12 misses 99 with every number used, and the fail dialog appears.
        round(activity, 99, 6, 3, 2, 1);
        tap(cell(activity, 0), activity.findViewById(R.id.a), cell(activity, 1));
        tap(result(activity, 0), activity.findViewById(R.id.m), cell(activity, 2));
        activity.onBackPressed();
        assertTrue(result(activity, 0).isEnabled() && cell(activity, 2).isEnabled());
        tap(result(activity, 0), activity.findViewById(R.id.a), cell(activity, 2));
        assertEquals(View.GONE, wrap.getVisibility());
        tap(result(activity, 1), activity.findViewById(R.id.a), cell(activity, 3));
        assertEquals(View.VISIBLE, wrap.getVisibility());
    }

    @Test
    public void saveGameJsonRoundTripsOnlyItsOwnVersion() {
        // The text form round-trips with give_up set and also with give_up null. A text whose v is
        // not 3 is rejected: n stays null and toString gives an empty string.
        SaveGame game = new SaveGame();
        game.t = 99;
        game.n = new int[] {8, 6, 4, 2};
        game.give_up = "6 x 2 = 12\n";
        History move = new History();
        move.n1 = 6;
        move.action = 3;
        move.n2 = 2;
        move.result = 12;
        game.history.add(move);
        game.history.add(new History());
        SaveGame back = new SaveGame(game.toString());
        assertArrayEquals(game.n, back.n);
        assertEquals(game.toString(), back.toString());
        game.give_up = null;
        assertArrayEquals(game.n, new SaveGame(game.toString()).n);

        SaveGame other = new SaveGame(game.toString().replace("\"v\":3", "\"v\":2"));
        assertNull(other.n);
        assertEquals("", other.toString());
    }
}
