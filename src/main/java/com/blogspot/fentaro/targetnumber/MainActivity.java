/*
 * Runs a game in which the player combines a row of random numbers with add, subtract, multiply
 * and divide to reach a target value, one pair of operands per move. Settings read from shared
 * preferences drive startRound. It fills saveGame with numbers and, unless random mode is on,
 * searches operation chains on a worker thread to choose a reachable target and a written solution
 * before rendering. Taps flow through selectNumber and selectAction into the History entry being
 * built, each finished move stays in saveGame.history, and renderGame replays that list to restore
 * cell states. Number cells are addressed by negative indexes and earlier results by their
 * non-negative position in the history list. The game is written to a file and to preferences on
 * pause and read back on resume.
 */
package com.blogspot.fentaro.targetnumber;

import android.animation.AnimatorInflater;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.GameActivity;
import app.ads.HistoryAdapter;
import app.ads.SettingsFragment;
import app.util.AppUtils;

import com.blogspot.fentaro.targetnumber.model.History;
import com.blogspot.fentaro.targetnumber.model.Ntag;
import com.blogspot.fentaro.targetnumber.model.Operation;
import com.blogspot.fentaro.targetnumber.model.SaveGame;
import com.blogspot.fentaro.targetnumber.model.WrapOps;

import androidx.appcompat.app.ActionBarDrawerToggle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Uses muted, adContainer and the share, fragment, confetti, ad and store helpers without
 * declaring them, so they come from the GameActivity superclass chain.
 */
public class MainActivity extends GameActivity {

    /**
     * Big numbers are drawn from these values only under the original rules; otherwise a big
     * number is any value from 10 to 100.
     */
    private static final int[] bigNumberChoices = {25, 50, 75, 100};

    private Random random;

    private View menuButton;

    private View contentView;

    private View giveUpButton;

    private TextView targetView;

    private View areaView;

    private TextView[] numberViews;

    private View[] actionViews;

    private View actionsView;

    /**
     * Moves completed in the current attempt; selectNumber compares it with pageSize - 1, so with
     * six numbers the fifth move that misses the target fails the attempt.
     */
    private int moveCount = 0;

    private AlertDialog loadingDialog;

    /**
     * Prefs.
     */
    private int maxResult;

    /**
     * When false, generateNumbers draws only small values and bigNumbersCount is ignored.
     */
    private boolean bigNumbers;

    /**
     * How many of the first generated numbers are big; generateNumbers counts down a local copy so
     * this setting is kept between rounds.
     */
    private int bigNumbersCount;

    /**
     * When set, the target is drawn uniformly from the range and findSolution is skipped, so no
     * solution chain is searched.
     */
    boolean randomMode;

    /**
     * Target bounds: random mode uses them inclusively, while findSolution accepts only chain
     * results strictly between them.
     */
    private int targetMin;
    private int targetMax;
    private boolean useOriginalRules;

    /**
     * Number of rounds won.
     */
    private int wins;


    /**
     * The current application preferences.
     */
    private SharedPreferences prefs2;

    private LinearLayoutManager layoutManager;

    private RecyclerView historyList;

    private HistoryAdapter historyAdapter;

    /**
     * Current game data.
     */

    protected SaveGame saveGame;

    /**
     * Entry the player is filling in; normally the last element of saveGame.history, and replaced
     * by a fresh entry after each move that does not win.
     */
    private History currentHistory;

    private ColorStateList textColors;

    private Resources resources;

    private TableRow row1;

    private TableRow row2;

    private TextView dialogIcon;
    private TextView dialogTitle;
    private TextView dialogMessage;
    private SwitchCompat muteSwitch;
    private TextView positiveButton;
    private TextView closeButton;
    private TextView actionButton;
    private View dialogWrap;

    private boolean doNotShowHelp;

    /**
     * Dialog instance.
     */
    private AlertDialog currentDialog;

    /**
     * Listeners.
     */

    private static final ArrayList operationCodes = new ArrayList<>(4);

    /**
     * Shared by the number cells and the history adapter, so a result from an earlier move can be
     * tapped as an operand just like a starting number.
     */
    private View.OnClickListener numberClickListener;

    private DrawerLayout drawerLayout;

    /**
     * Filled by searchOperations: maps each final result reachable using all numbers to how many
     * chains reached it and the last chain recorded for it.
     */
    private HashMap<Integer, WrapOps> solutionsByResult;

    /**
     * Locks the drawer closed; the settings item does the same, and onBackPressed unlocks it when
     * there is a back stack to pop.
     */
    @Override
    public void lockDrawer() {
        if (drawerLayout == null) return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Lifecycle Methods.
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Preferences, the win count and the mute flag are read before super.onCreate, so they are
        // already set while the superclass runs its own setup.
        prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
        resources = getResources();
        wins = prefs2.getInt("wins", 0);
        muted = prefs2.getBoolean("is_mute", false);
        textColors = resources.getColorStateList(R.color.text);
        super.onCreate(savedInstanceState);

        // Operation codes: 1 add, 2 subtract, 3 multiply, 4 divide.
        operationCodes.clear();
        // The list is static and shared by every instance, so it is cleared first to avoid
        // duplicate codes when the activity is recreated; the insertion order has no lasting
        // effect because searchOperations shuffles it.
        operationCodes.add(4);
        operationCodes.add(2);
        operationCodes.add(3);
        operationCodes.add(1);

        setContentView(R.layout.activity_main);

        AppUtils.loadDisplayMetrics(this);

        random = new Random();
        // The four operator views are stored as add, subtract, multiply, divide, so array index i
        // corresponds to operation code i + 1 in applyOperation.
        actionViews = new View[4];
        row1 = findViewById(R.id.tr1);
        row2 = findViewById(R.id.tr2);
        actionViews[0] = findViewById(R.id.a);
        actionViews[1] = findViewById(R.id.s);
        actionViews[2] = findViewById(R.id.m);
        actionViews[3] = findViewById(R.id.d);
        menuButton = findViewById(R.id.menu);
        actionsView = findViewById(R.id.actions);
        targetView = findViewById(R.id.target);
        areaView = findViewById(R.id.area);
        contentView = findViewById(R.id.content);

        dialogWrap = findViewById(R.id.dialogWrap);
        dialogIcon = findViewById(R.id.icDialog);
        dialogTitle = findViewById(R.id.tvDialogTitle);
        dialogMessage = findViewById(R.id.tvDialogMsg);
        muteSwitch = findViewById(R.id.swDialogMute);
        positiveButton = findViewById(R.id.button1);
        closeButton = findViewById(R.id.button2);
        actionButton = findViewById(R.id.button3);

        // Tapping the overlay behind the in-layout result dialog closes it; onBackPressed checks
        // the same view's visibility.
        dialogWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        // The mute choice is written to preferences as soon as it changes, so the next win reads
        // the same value back in showResultDialog.
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                muted = isChecked;
                prefs2.edit().putBoolean("is_mute", muted).apply();
            }
        });
        // The new game button closes the overlay and loadSettings starts a fresh round with the
        // current preferences.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
                loadSettings();
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        // Opening the drawer also hides the soft keyboard.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                AppUtils.hideKeyboard(MainActivity.this);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOverflowRequested();
            }
        });

        findViewById(R.id.side_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                openAppStore();
                closeDrawer();
            }
        });
        findViewById(R.id.side_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                loadSettings();
                closeDrawer();
            }
        });
        findViewById(R.id.side_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                copyHistoryToClipboard();
                closeDrawer();
            }
        });
        findViewById(R.id.side_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                startNewHistory();
                closeDrawer();
            }
        });
        findViewById(R.id.side_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                closeDrawer();
                shareView(contentView, null, adContainer);
            }
        });
        giveUpButton = findViewById(R.id.side_give_up);
        giveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                closeDrawer();
                showSolutionDialog();
            }
        });
        // The drawer is locked while the settings fragment is shown; onBackPressed unlocks it when
        // the back stack is not empty.
        findViewById(R.id.side_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                showFragment(new SettingsFragment());
                closeDrawer();
            }
        });
        findViewById(R.id.side_how_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                showHelpDialog();
                closeDrawer();
            }
        });
        findViewById(R.id.side_my_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                openDeveloperPage();
                closeDrawer();
            }
        });

        numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNumber(v);
            }
        };
        final View.OnClickListener actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction(v);
            }
        };

        for (int i = 0; i < 4; i++) {
            actionViews[i].setOnClickListener(actionClickListener);
        }

        historyList = findViewById(R.id.rvHistory);

        layoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(layoutManager);

        // The adapter gets the number listener, so history rows carry Ntag tags with non-negative
        // indexes that selectNumber resolves through getHistoryAt.
        historyAdapter = new HistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setClickListener(numberClickListener);

        initViews();

        startAdsDelayed();
    }

    @Override
    public void onPause() {
        // The game is saved before anything else; open dialogs are dismissed so none stays
        // attached while the activity is paused.
        saveGame();
        stopConfetti();
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A game is loaded only when none is in memory. Until help is marked as seen, the help
        // dialog opens and loadSettings starts a new round on every resume; afterwards a stored
        // game is rendered, or a new round starts if there is none.
        if (saveGame == null || saveGame.toString().length() < 1) {
            loadSaveGame();
        }

        doNotShowHelp = prefs2.getBoolean("do_not_show", false);
        if (!doNotShowHelp) {
            showHelpDialog();
        } else if (saveGame != null && saveGame.toString().length() >= 1) {

            this.renderGame();
            return;
        }

        loadSettings();
    }

    @Override
    public void onBackPressed() {

        // Back first closes the result overlay, then the drawer, and only then acts on the game.
        if (dialogWrap != null && dialogWrap.getVisibility() != View.GONE) {
            hideDialog();
            return;
        }
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
            return;
        }
        if (getBackStackCount() == 0) {

            // Partial input (a first operand or an operator) is cleared first: the last entry is
            // reset in place unless it already reached the target, and the press is consumed.
            if (currentHistory != null && saveGame != null && (currentHistory.n1 != null ||
                    currentHistory.action != null)) {
                boolean currentAdded = false;

                if (saveGame.history.size() > 0) {

                    final History history = saveGame.history.get(saveGame.history.size() - 1);

                    currentAdded = history != null && history.done;

                    if (!currentAdded) {
                        currentHistory.reset();
                        saveGame.history.set(saveGame.history.size() - 1, currentHistory);
                    }
                }
                if (!currentAdded) {
                    clearSelection(false);
                    updateHistoryView();
                    return;
                }
            }

            boolean currentAdded = false;

            // With only the blank current entry there is nothing to undo, so more than one entry
            // is required.
            if (saveGame != null && saveGame.history != null && saveGame.history.size() > 1) {

                final History cHistory = saveGame.history.get(saveGame.history.size() - 1);

                currentAdded = cHistory != null && (cHistory.done || cHistory.fail);

                // Undo: the blank trailing entry is dropped, and if the move before it neither won
                // nor failed, its operands are re-enabled, moveCount drops by one and the move is
                // removed.
                if (!currentAdded) {
                    saveGame.history.remove(saveGame.history.size() - 1);

                    if (saveGame.history.size() > 0) {

                        final History history = saveGame.history.get(saveGame.history.size() - 1);

                        currentAdded = history != null && (history.done || history.fail);

                        if (!currentAdded) {
                            moveCount--;
                            restoreCells(history);
                            saveGame.history.remove(history);
                        }
                    }

                    // A blank entry is appended either way; only when a move was undone is the
                    // press consumed, so after a won or failed attempt back falls through to the
                    // default handling.
                    currentHistory = new History();
                    saveGame.history.add(currentHistory);
                    updateHistoryView();
                    if (!currentAdded) return;
                }
            }
        } else if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        super.onBackPressed();
    }

    /**
     * Listeners.
     */

    @Override
    public void onOverflowRequested() {
        if (isFinishing()) return;
        // The drawer opens only when it is not locked closed and not already open.
        if (drawerLayout != null
                && drawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Toggles the tapped operator: tapping the selected one again clears it, and any other tap
     * selects it and deselects the other three. Tapping the multiply view stores action 3.
     */
    private void selectAction(final View v) {
        if (v == null) return;

        if (currentHistory == null) {
            currentHistory = new History();
        }

        for (int i = 0; i < 4; i++) {
            if (actionViews[i].getId() == v.getId()) {
                if (currentHistory.action != null && currentHistory.action == (i + 1)
                        || actionViews[i].isSelected()) {
                    actionViews[i].setSelected(false);
                    currentHistory.action = null;
                } else {
                    actionViews[i].setSelected(true);
                    currentHistory.action = i + 1;
                }
            } else {
                actionViews[i].setSelected(false);
            }
        }
        updateHistoryView();
    }

    private void selectNumber(final View v) {
        // Ignores disabled views and views without an Ntag; an index below -99 or a negative value
        // is rejected as well.
        if (v == null || (!v.isEnabled() || v.getTag() == null)) {
            return;
        }
        Ntag ntag;
        if (v.getTag() instanceof Ntag) {
            ntag = (Ntag) v.getTag();
        } else {
            ntag = null;
        }
        if (ntag == null || ntag.i < -99 || ntag.val < 0) {
            return;
        }

        if (currentHistory == null) {
            currentHistory = new History();
        }
        // Tapping the chosen first operand again deselects it, whether it is recognised by its
        // selected state or by its stored index.
        if (currentHistory.n1 != null && currentHistory.n1.intValue() == ntag.val
                && (v.isSelected() || currentHistory.i1.intValue() == ntag.i)) {
            currentHistory.n1 = null;
            v.setSelected(false);
            History cell = getHistoryAt(ntag.i);
            if (cell != null) {
                cell.rselected = false;
            }
            updateHistoryView();
            return;
        } else if (currentHistory.action == null && currentHistory.n1 != null) {

            // Without an operator, a new tap replaces the first operand instead of completing a
            // move.
            currentHistory.n1 = null;
            clearNumberSelection();
        }

        // A non-negative index means a result row in the history list, so that row's flag is set;
        // a negative index means a number cell, so the view itself is selected.
        History cell = getHistoryAt(ntag.i);
        if (cell == null) {
            v.setSelected(true);
        } else {
            cell.rselected = true;
        }

        // The first operand is recorded and the move waits for an operator and a second operand.
        if (currentHistory.n1 == null) {
            currentHistory.n1 = ntag.val;
            currentHistory.i1 = ntag.i;
            if (cell != null) {
                cell.renable = true;
            }
            updateHistoryView();
            return;
        }

        // Reaching here requires an operator, because the branch above clears n1 whenever action
        // is null.
        currentHistory.n2 = ntag.val;

        currentHistory.result = applyOperation(currentHistory.n1, currentHistory.n2,
                currentHistory.action);

        // Null means an inexact division, such as 7 and 2; only the second tap is undone, so the
        // first operand and operator stay chosen.
        if (currentHistory.result == null) {
            v.setSelected(false);
            cell = getHistoryAt(ntag.i);
            if (cell != null) {
                cell.rselected = false;
            }
            currentHistory.n2 = null;
            updateHistoryView();
            return;
        } else if ((currentHistory.action == 2
                || currentHistory.action == 4)
                && currentHistory.n1 < currentHistory.n2) {

            // Subtraction and division keep the larger number first.
            final Integer first = currentHistory.n1;
            // Choosing 3 from cell -4 and then 12 from cell -1 with subtract is stored as 12 - 3
            // with i1 = -1 and i2 = -4, matching the absolute difference applyOperation returned.
            final Integer second = currentHistory.n2;
            final Integer index1 = currentHistory.i1;
            currentHistory.n1 = second;
            currentHistory.n2 = first;
            currentHistory.i2 = index1;
            currentHistory.i1 = ntag.i;
        } else {
            currentHistory.i2 = ntag.i;
        }

        // Both operands become unusable: the tapped view, the number cells behind i1 and i2, and
        // any history rows through renable.
        v.setEnabled(false);

        View numberView = getNumberViewAt(currentHistory.i1);
        if (numberView != null) {
            numberView.setEnabled(false);
        }
        numberView = getNumberViewAt(currentHistory.i2);
        if (numberView != null) {
            numberView.setEnabled(false);
        }

        moveCount++;

        History p1 = getHistoryAt(currentHistory.i1);
        History p2 = getHistoryAt(currentHistory.i2);
        if (p1 != null) {
            p1.renable = false;
        }
        if (p2 != null) {
            p2.renable = false;
        }
        clearSelection(false);

        // A move wins when its result equals the target. It fails when it is the last possible
        // move and misses; with six numbers that is the fifth move.
        currentHistory.done = currentHistory.result == saveGame.t;
        currentHistory.fail = AppUtils.pageSize - 1 == moveCount && !currentHistory.done;

        // A winning entry stays current, so no blank row follows it; otherwise a new blank entry
        // holds the next move.
        if (currentHistory.done) {
            showResultDialog(true, 0, 0);
        } else {
            if (currentHistory.fail) {
                showResultDialog(false, currentHistory.result, saveGame.t);
            }
            currentHistory = new History();
            saveGame.history.add(currentHistory);
        }
        updateHistoryView();
    }

    /**
     * In random mode the target is uniform over the inclusive range: with 10 and 999 it is
     * nextInt(990) + 10, giving 10 to 999.
     */
    private void startRound() {
        if (randomMode) {
            generateNumbers();
            saveGame.t = random.nextInt(targetMax + 1 - targetMin) + targetMin;
            renderGame();
        } else {
            showLoadingDialog();

            // The search runs on a worker through App.execute, and the handler posts rendering
            // back to the main thread where views can be touched; the loading dialog covers the
            // wait.
            final Handler handler = new Handler(Looper.getMainLooper());
            App.execute(new Runnable() {
                @Override
                public void run() {
                    generateNumbers();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            renderGame();
                        }
                    });
                }
            });
        }
    }

    /**
     * Chooses the target and the give-up text for the numbers in their generation order. Numbers
     * beyond six are first folded into random results, then searchOperations enumerates chains
     * over the remaining six, and the chosen chain's final result becomes saveGame.t.
     */
    private void findSolution(final ArrayList initialNumbers) {
        long start = System.currentTimeMillis();

        solutionsByResult = new HashMap<>();

        ArrayList numbers = new ArrayList<>(initialNumbers);

        // With eight numbers the excess is 2: indexes 7 and 6 are combined, then 5 and 4,
        // lastIndex ends at 4, and indexes 0 to 3 plus the two results give six. With seven, 6 and
        // 5 are combined and indexes 0 to 4 are kept.
        int excessNumbersCount = numbers.size() - 6;
        ArrayList<Operation> ops = new ArrayList<>();
        if (excessNumbersCount > 0) {
            Collections.shuffle(numbers);
            final Random random = new Random();
            final ArrayList<Integer> results = new ArrayList<>(excessNumbersCount);
            int oper = -1;
            int lastIndex = 0;
            // Combine surplus numbers pairwise from the end until six numbers remain.
            for (int i = numbers.size() - 1; i > 0 && excessNumbersCount >= 1; excessNumbersCount--, i -= 2) {
                int firstNumber = (int) numbers.get(i);
                lastIndex = i - 1;
                int secondNumber = (int) numbers.get(lastIndex);

                Integer result = null;
                // Random operators are retried until one gives a non-null result from 0 to
                // maxResult, so inexact divisions and oversized products are rejected.
                while (
                        result == null || result < 0 || result > maxResult) {
                    oper = random.nextInt(4) + 1;
                    result = applyOperation(firstNumber, secondNumber, oper);
                }

                // These folding steps seed the chain passed to searchOperations, so they come
                // first in the written solution.
                ops.add(new Operation(firstNumber, secondNumber, oper, result));

                results.add(result);
            }

            final ArrayList<Integer> initNumbers = new ArrayList<>();
            for (int i = 0; i < lastIndex; i++) {
                initNumbers.add((int) numbers.get(i));
            }
            initNumbers.addAll(results);


            numbers = initNumbers;
        }
        searchOperations(numbers, ops);


        Operation lastOps = null;
        int weight = 0;
        // Prefer the result within the target range that is reachable in the fewest ways.
        for (Map.Entry<Integer, WrapOps> entry : solutionsByResult.entrySet()) {
            if (entry != null && entry.getValue() != null) {

                if (entry.getValue().operations != null &&
                        entry.getValue().operations.size() >= 1) {
                    lastOps = entry.getValue().operations.get(entry.getValue().operations.size() - 1);
                } else {
                    lastOps = null;
                }

                // The first qualifying entry is taken because weight starts at 0; later ones
                // replace it only with a strictly smaller count. The result must lie strictly
                // inside the range, so with 10 to 999 a chain ending at 10 or 999 is skipped.
                if ((weight < 1 || entry.getValue().count < weight)
                        && lastOps != null && lastOps.r < targetMax && lastOps.r > targetMin) {
                    weight = entry.getValue().count;
                    ops = entry.getValue().operations;
                }
            }
        }

        // The solution text joins each operation's toString. If no entry qualified, ops still
        // holds only the folding steps.
        final StringBuilder solution = new StringBuilder();
        for (int i = 0; i < ops.size(); i++) {
            lastOps = ops.get(i);
            solution.append(lastOps.toString());
        }

        if (lastOps != null) {
            saveGame.t = lastOps.r;
        }

        saveGame.give_up = solution.toString();
    }

    /**
     * Codes follow the list in onCreate: 1 add, 2 subtract, 3 multiply, 4 divide. A null result
     * marks a move that is not allowed.
     */
    private Integer applyOperation(final int a, final int b,
                                   final int operation) {
        Integer r;
        switch (operation) {
            case 1:
                r = a + b;
                break;

            case 2:

                // Subtraction returns the absolute difference, so it is never negative: (3, 12)
                // gives 9.
                if (a > b) {
                    r = a - b;
                } else {
                    r = b - a;
                }
                break;

            case 3:
                r = a * b;
                break;

            case 4:

                // Division puts the larger value over the smaller and returns null unless the
                // divisor is non-zero and the division is exact: (12, 3) gives 4 and (12, 5) gives
                // null. Equal values take the else branch, so (4, 4) gives 1 and (0, 0) gives
                // null.
                if (a > b) {
                    if (b != 0 && a % b == 0) {
                        r = a / b;
                    } else {
                        r = null;
                    }

                } else {

                    if (a != 0 && b % a == 0) {
                        r = b / a;
                    } else {
                        r = null;
                    }
                }
                break;
            // Unknown codes fall back to addition.
            default:
                r = a + b;
        }
        return r;
    }

    /**
     * Recursively combines the last two numbers with every operation and records the
     * reachable final results.
     */
    private void searchOperations(final ArrayList usedNumbers,
                                  ArrayList<Operation> operations) {
        // Shuffling and then taking the last two values combines a random pair at each level.
        // Every operation whose result is non-null and within 0 to maxResult is tried, so six
        // numbers give up to 4^5 = 1024 chains, each using all numbers.
        Collections.shuffle(usedNumbers);
        Collections.shuffle(operationCodes);

        int a = (int) usedNumbers.get(usedNumbers.size() - 1);

        int b = (int) usedNumbers.get(usedNumbers.size() - 2);

        final int pSize = usedNumbers.size();

        Integer currentResult;
        for (Object oper : operationCodes) {
            int op = (int) oper;
            currentResult = applyOperation(a, b, op);

            if (currentResult == null || currentResult < 0 || currentResult > maxResult) {
                continue;
            }

            // Each branch copies the chain, so sibling branches never share appended steps.
            ArrayList<Operation> updatedOperations = new ArrayList<>(operations);
            updatedOperations.add(new Operation(a, b, op, currentResult));

            // At two numbers the chain is complete: the count for its result grows and the stored
            // chain is replaced by this one.
            if (pSize == 2) {

                WrapOps existing = solutionsByResult.get(currentResult);
                if (existing != null) {
                    existing.count++;
                } else {
                    existing = new WrapOps();
                    existing.count = 1;
                }
                existing.operations = updatedOperations;
                solutionsByResult.put(currentResult, existing);

                continue;
            }

            // The next level keeps the first pSize - 2 values and appends the result, so the list
            // shrinks by one per level until two remain.
            final ArrayList<Integer> newUsedNumbers = new ArrayList<>(pSize);
            for (int j = 0; j < pSize - 2; j++) {
                newUsedNumbers.add((int) usedNumbers.get(j));
            }
            newUsedNumbers.add(currentResult);
            searchOperations(newUsedNumbers, updatedOperations);
        }
    }

    /**
     * Discards all moves, leaves one blank entry, re-enables every cell and resets moveCount; the
     * numbers and the target are kept.
     */
    private void startNewHistory() {
        if (isFinishing() || saveGame == null) {
            return;
        }
        currentHistory = new History();
        saveGame.history = new ArrayList<>(AppUtils.pageSize);
        saveGame.history.add(currentHistory);
        clearSelection(true);
        updateHistoryView();
        moveCount = 0;
    }

    /**
     * The text starts with the numbers and the target, then one line per entry with operand,
     * operator symbol, operand and result. A win gets a check mark, a failed attempt is followed
     * by a dashed separator, and entries without a result add no line break.
     */
    private void copyHistoryToClipboard() {

        if (isFinishing() || saveGame == null || saveGame.history == null) return;

        final StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.pref_cat_numbers)).append(": ");
        for (int i = 0; i < saveGame.n.length; i++) {
            sb.append(saveGame.n[i]);
            if (i != saveGame.n.length - 1) sb.append(", ");
        }
        sb.append(";   ").append(getString(R.string.app_name)).append(": ").append(saveGame.t).append("\n---------\n");

        int count = saveGame.history.size();
        History history;
        for (int i = 0; i < count; i++) {
            history = saveGame.history.get(i);

            if (history.n1 != null) {
                sb.append(history.n1);
            }
            if (history.action != null) {
                sb.append(AppUtils.getOperatorSymbol(history.action));
            }
            if (history.n2 != null) {
                sb.append(history.n2).append(" = ");
            }

            if (history.result != null) {
                sb.append(history.result);
                if (history.done) {
                    sb.append(" ").append("\u2713");
                }
                sb.append(history.fail ? "\n-----\n" : "\n");
            }
        }

        AppUtils.copyToClipboard(this, sb.toString());
    }

    private void closeDrawer() {
        if (drawerLayout == null) return;
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Non-negative indexes address result rows by list position; null, negative or out-of-range
     * indexes return null.
     */
    private History getHistoryAt(final Integer index) {
        if (index == null || index < 0 || saveGame == null || saveGame.history == null
                || index >= saveGame.history.size()) {
            return null;
        }
        return saveGame.history.get(index);
    }

    /**
     * Number cells use negative indexes: -1 is the first cell, -2 the second and so on.
     */
    private View getNumberViewAt(final Integer index) {
        // Maps -1 to numberViews[0] and -6 to numberViews[5]; zero, positive indexes and ones past
        // the array, such as -7 with six cells, give null.
        if (index == null || index > -1 || numberViews == null || -index > numberViews.length) {
            return null;
        }
        return numberViews[-index - 1];
    }

    private void renderGame() {
        if (isFinishing() || saveGame == null || targetView == null) {
            return;
        }
        // pageSize follows the stored numbers, so a restored game keeps its own count even if the
        // settings now ask for another.
        AppUtils.pageSize = saveGame.n.length;
        stopConfetti();

        if (numberViews == null || numberViews.length != AppUtils.pageSize) {
            rebuildNumberViews();
        }

        refreshNumberViews();

        targetView.setText(String.valueOf(saveGame.t));

        if (saveGame.history != null && numberViews != null) {

            // Replay only the moves made after the last failed attempt.
            int startAt = 0;
            // A backward scan finds the last failed entry; moves before it belong to an abandoned
            // attempt and leave the cells as refreshNumberViews set them. Null entries met on the
            // way become blank ones.
            for (int i = saveGame.history.size() - 1; i >= 0; i--) {
                currentHistory = saveGame.history.get(i);

                if (currentHistory == null) {
                    currentHistory = new History();
                    saveGame.history.set(i, currentHistory);
                } else if (currentHistory.fail) {

                    startAt = i + 1;
                    break;
                }
            }

            moveCount = 0;
            for (int i = startAt; i < saveGame.history.size(); i++) {
                currentHistory = saveGame.history.get(i);

                if (currentHistory == null) {
                    currentHistory = new History();
                    saveGame.history.set(i, currentHistory);
                } else {
                    // -(i1 + 1) turns a cell index back into an array slot, so -3 becomes 2. A
                    // first operand without a result is a pending selection; otherwise that cell
                    // was used by a finished move.
                    if (currentHistory.i1 != null && currentHistory.i1 < 0) {
                        final int index = -(currentHistory.i1 + 1);
                        if (currentHistory.result == null) {
                            numberViews[index].setSelected(true);
                        } else {
                            numberViews[index].setEnabled(false);
                        }
                    }
                    if (currentHistory.i2 != null && currentHistory.i2 < 0) {

                        final int index = -(currentHistory.i2 + 1);
                        numberViews[index].setEnabled(false);
                    }

                    // moveCount is rebuilt from finished moves in the current attempt, so the fail
                    // test in selectNumber keeps working after a restore.
                    if (currentHistory.result != null) moveCount++;

                    // Only the last entry may carry a pending operator to highlight.
                    if (i == saveGame.history.size() - 1) {
                        if (currentHistory.action != null && !currentHistory.done) {
                            actionViews[currentHistory.action - 1].setSelected(true);
                        }
                    }
                }
            }
        }

        // Guarantees a current entry. If the last one is a finished move that did not win, a blank
        // entry is appended so input continues after it.
        if (saveGame.history == null || saveGame.history.size() < 1) {
            currentHistory = new History();
            if (saveGame.history == null) saveGame.history = new ArrayList<>();
            saveGame.history.add(currentHistory);
        }

        if (currentHistory.result != null && !currentHistory.done) {
            currentHistory = new History();
            saveGame.history.add(currentHistory);
        }
        updateHistoryView();
        // The give-up item is shown only when give_up holds at least nine characters, the same
        // test showSolutionDialog applies.
        giveUpButton.setVisibility(saveGame.give_up != null && saveGame.give_up.length() >= 9 ?
                View.VISIBLE : View.GONE);

        reloadAd();
    }

    /**
     * Resets every cell to its value, enabled and unselected, with the tag Ntag(-1 - i, value)
     * that getNumberViewAt reverses, and sets moveCount to 0. Nothing happens with fewer than two
     * numbers or when the view count and number count differ.
     */
    private void refreshNumberViews() {
        if (numberViews == null || numberViews.length < 2 || saveGame.n.length < 2
                || numberViews.length != saveGame.n.length) {
            return;
        }
        moveCount = 0;
        for (int i = 0; i < numberViews.length; i++) {
            if (numberViews[i] == null) {
                continue;
            }
            numberViews[i].setText(String.valueOf(saveGame.n[i]));
            numberViews[i].setTag(new Ntag(-1 - i, saveGame.n[i]));
            numberViews[i].setOnClickListener(numberClickListener);
            numberViews[i].setSelected(false);
            numberViews[i].setEnabled(true);
            numberViews[i].setTextColor(textColors);
        }
    }

    /**
     * Two-step help: the first dialog either closes or opens a longer text. Closing either one
     * records that help was seen, which onResume checks.
     */
    private void showHelpDialog() {
        if (isFinishing()) return;
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.help)
                .setMessage(AppUtils.fromHtml(getString(R.string.info_top)))
                .setCancelable(false)
                .setNegativeButton(R.string.close, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        markDoNotShow();
                    }
                })
                .setPositiveButton(R.string.more, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        currentDialog = new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.help)
                                .setMessage(AppUtils.fromHtml(getString(R.string.info)))
                                .setCancelable(false)
                                .setNegativeButton(R.string.close, new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        markDoNotShow();
                                    }
                                })
                                .create();
                        currentDialog.show();
                    }
                })
                .create();
        currentDialog.show();
    }

    private void markDoNotShow() {
        // The preference is written only on the first close, since later calls find the flag
        // already set.
        if (!doNotShowHelp) {
            doNotShowHelp = true;
            prefs2.edit().putBoolean("do_not_show", doNotShowHelp).apply();
        }
    }

    /**
     * Fills the overlay inside the layout rather than building an AlertDialog. On a loss,
     * errorResult and tier fill the try_again text with the reached result and the target.
     */
    private void showResultDialog(final boolean won, final int errorResult,
                                  final int tier) {
        if (isFinishing()) return;
        if (won) {
            muted = prefs2.getBoolean("is_mute", false);
            dialogIcon.setText(R.string.i_check);
            dialogIcon.setTextColor(Color.GREEN);
            dialogTitle.setText(R.string.victory);
            dialogMessage.setText(R.string.well_done);
            muteSwitch.setChecked(muted);
            muteSwitch.setVisibility(View.VISIBLE);
        } else {
            dialogIcon.setText(R.string.i_multiply);
            dialogIcon.setTextColor(Color.RED);
            dialogTitle.setText(R.string.bad_luck);
            dialogMessage.setText(getString(R.string.try_again, errorResult, tier));
            muteSwitch.setVisibility(View.GONE);
        }

        positiveButton.setText(R.string.new_game);
        closeButton.setText(R.string.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideDialog();
                if (!won) {
                    // Closing after a loss re-enables all cells and zeroes moveCount; the failed
                    // entry stays in the list and marks where renderGame's replay starts.
                    refreshNumberViews();
                }
            }
        });
        actionButton.setText(won ? R.string.share : R.string.reset);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideDialog();
                if (won) {
                    shareView(contentView, null, adContainer);
                } else {
                    // Reset re-renders and then clears the history, so the same numbers and target
                    // are played again from a blank list.
                    renderGame();
                    startNewHistory();
                }
            }
        });

        dialogWrap.setVisibility(View.VISIBLE);
        if (won) {
            startConfetti();
            // The win count is persisted on every win, and each win from the seventh on calls
            // showRateDialog.
            wins++;
            if (wins > 6) {
                showRateDialog();
            }
            prefs2.edit().putInt("wins", wins).apply();
        }
    }

    private void showSolutionDialog() {
        // Does nothing unless a solution text of at least nine characters exists, matching when
        // the give-up item is visible.
        if (isFinishing() || saveGame == null || saveGame.give_up == null || saveGame.give_up.length() < 9) {
            return;
        }
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.solution_is)
                .setMessage(saveGame.give_up)
                .setCancelable(false)
                .setNegativeButton(R.string.close, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideDialog();
                    }
                })
                .setPositiveButton(R.string.new_game, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideDialog();
                        loadSettings();
                    }
                })
                .create();
        currentDialog.show();
    }

    private void hideDialog() {
        if (isFinishing() || dialogWrap == null) return;
        dialogWrap.setVisibility(View.GONE);
        stopConfetti();
    }

    private void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        // The loading dialog is built once and reused; a second call while it is showing does
        // nothing.
        if (loadingDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.loading, null, false);

            dialogBuilder.setView(dialogView);
            loadingDialog = dialogBuilder.create();
        }

        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog == null || isFinishing()) return;
        loadingDialog.dismiss();
    }

    private void updateHistoryView() {
        if (historyAdapter == null) return;
        // The adapter receives the live history list, then the list scrolls to the last entry,
        // which is normally the one being filled in.
        historyAdapter.setItems(saveGame.history);
        if (layoutManager != null && historyAdapter.getItemCount() > 0) {
            layoutManager.smoothScrollToPosition(historyList, null, historyAdapter.getItemCount() - 1);
        }
    }

    private void rebuildNumberViews() {
        row1.removeAllViews();
        row2.removeAllViews();
        numberViews = new TextView[AppUtils.pageSize];
        // One layout params object is shared, so every cell gets equal weight and the same
        // margins.
        final TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.weight = 1.0f;
        params.setMargins(AppUtils.marginXSmall, AppUtils.marginXSmall,
                AppUtils.marginXSmall, (int) (6 * AppUtils.density));

        // Five or more numbers are split over two rows.
        final int firstRowCount = AppUtils.pageSize >= 5 ? AppUtils.pageSize / 2 : AppUtils.pageSize;
        // Six numbers give three cells per row, five give two and three, and four or fewer all go
        // in the first row.
        for (int i = 0; i < numberViews.length; i++) {
            numberViews[i] = new TextView(this, null, 0, R.style.number);
            numberViews[i].setTextSize(35.0f);
            numberViews[i].setTypeface(null, Typeface.BOLD);
            numberViews[i].setGravity(Gravity.CENTER);
            numberViews[i].setSingleLine();
            numberViews[i].setMaxLines(1);
            numberViews[i].setLayoutParams(params);
            // The state animator and elevation need API 21 or later; older devices get only the
            // background drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                numberViews[i].setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.animator.btn));
                numberViews[i].setTranslationZ(AppUtils.marginSmall);
            }
            numberViews[i].setBackgroundResource(R.drawable.btn);
            if (i < firstRowCount) {
                row1.addView(numberViews[i]);
            } else {
                row2.addView(numberViews[i]);
            }
        }
    }

    /**
     * Clears selection on cells, result rows and operators; with clearEnabled true it also
     * re-enables every cell, as startNewHistory needs.
     */
    private void clearSelection(final boolean clearEnabled) {
        if (numberViews == null) return;

        for (int i = 0; i < numberViews.length; i++) {
            numberViews[i].setSelected(false);
            if (clearEnabled) {
                numberViews[i].setEnabled(true);
            }
        }

        if (saveGame != null && saveGame.history != null) {
            for (int i = 0; i < saveGame.history.size(); i++) {
                saveGame.history.get(i).rselected = false;
            }
        }

        if (actionViews == null) return;

        for (int i = 0; i < actionViews.length; i++) {
            actionViews[i].setSelected(false);
        }
        if (actionsView == null) return;

        actionsView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void clearNumberSelection() {
        // Loops to AppUtils.pageSize, so numberViews must hold at least that many cells. Enabled
        // states and the chosen operator are left as they are.
        for (int i = 0; i < AppUtils.pageSize; i++) {
            numberViews[i].setSelected(false);
        }

        if (saveGame != null && saveGame.history != null) {
            for (int i = 0; i < saveGame.history.size(); i++) {
                saveGame.history.get(i).rselected = false;
            }
        }
    }

    /**
     * Re-enables the operands of an undone move: a negative index re-enables its number cell, and
     * a non-negative one makes that result row usable and unselected again.
     */
    private void restoreCells(History p) {
        if (p == null) return;
        if (p.i1 != null) {
            if (p.i1 < 0) {
                View cell = getNumberViewAt(p.i1);
                if (cell != null) {
                    cell.setEnabled(true);
                }
            } else {
                History history = getHistoryAt(p.i1);
                if (history != null) {
                    history.renable = true;
                    history.rselected = false;
                }
            }
        }
        if (p.i2 != null) {
            final int index = p.i2;
            if (index < 0) {
                View cell = getNumberViewAt(p.i2);
                if (cell != null) {
                    cell.setEnabled(true);
                }
            } else {
                History history = getHistoryAt(p.i2);
                if (history != null) {
                    history.renable = true;
                    history.rselected = false;
                }
            }
        }
    }

    /**
     * Fills saveGame.n, sorts it in descending order and, outside random mode, searches a
     * solution, which also sets the target. Every path returns true.
     */
    private boolean generateNumbers() {
        if (saveGame == null) {
            return true;
        }

        // A local copy is counted down so the configured count is not used up across rounds.
        int bigNumbersCount = this.bigNumbersCount;

        boolean isBig;
        // The generation order is kept for findSolution before saveGame.n is sorted; in random
        // mode no list is built.
        final ArrayList initialNumbers = !randomMode ? new ArrayList<>(AppUtils.pageSize) : null;
        int i = 0;
        while (i < AppUtils.pageSize) {

            isBig = bigNumbers && bigNumbersCount > 0;
            if (isBig) {
                bigNumbersCount--;
            }
            if (isBig) {
                if (useOriginalRules) {
                    // Under the original rules a big number is one of the four listed values;
                    // otherwise nextInt(91) + 10 gives 10 to 100.
                    saveGame.n[i] = bigNumberChoices[random.nextInt(4)];
                } else {
                    saveGame.n[i] = random.nextInt(91) + 10;
                }
            } else {
                // Small numbers run from 1 to 10.
                saveGame.n[i] = random.nextInt(10) + 1;
            }
            if (initialNumbers != null)
                initialNumbers.add(saveGame.n[i]);

            i++;
        }
        AppUtils.sortDescending(saveGame.n);

        if (randomMode) return true;
        findSolution(initialNumbers);
        return true;
    }

    protected void loadSaveGame() {
        // The file copy is tried first; a missing or empty game falls back to the string stored in
        // preferences.
        saveGame = (SaveGame) AppUtils.readObjectFromFile(this, "save");

        if (saveGame == null || saveGame.toString().length() < 1) {
            saveGame = new SaveGame(prefs2.getString("saved", null));
        }
    }

    protected void saveGame() {

        // The game goes to both the file and the preference string, so loadSaveGame has a
        // fallback.
        AppUtils.writeObjectToFile(this, saveGame, "save");

        prefs2.edit().putString("saved", saveGame.toString()).apply();
    }

    private void loadSettings() {
        if (isFinishing()) return;
        // Counts are stored as floats and truncated, so 6.0 gives 6 numbers.
        AppUtils.pageSize = (int) prefs2.getFloat("numbers", 6.0f);

        bigNumbers = prefs2.getBoolean("big_numbers", true);

        bigNumbersCount = (int) prefs2.getFloat("big_numbers_count", 2.0f);

        randomMode = prefs2.getBoolean("random", false);

        useOriginalRules = prefs2.getBoolean("use_original_rules", true);

        targetMin = Integer.parseInt(prefs2.getString("target_min", "10"));

        targetMax = Integer.parseInt(prefs2.getString("target_max", "999"));

        // Intermediate results are capped at three times the upper target bound, 2997 with the
        // default of 999.
        maxResult = targetMax * 3;
        // Replaces the current game, so any moves in progress are discarded.
        saveGame = new SaveGame();

        // Cells are rebuilt only when the new size differs from the fresh game's array length.
        if (AppUtils.pageSize != saveGame.n.length) {
            rebuildNumberViews();
        }

        startRound();
    }
}
