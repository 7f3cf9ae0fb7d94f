/*
 * Drives the running BubblesInLineActivity through what a player does and checks the views,
 * toasts, dialogs, saved files and started intents that follow. The covered steps are starting,
 * selecting, walking and clearing pieces, undo, restart, game over, autosave, the saved-games
 * list, settings and the help and sharing menu items. The activity, its controller and the helpers
 * such as newGame, tap, move, menu, press and idle come from AppTest. Many steps post work to the
 * main looper, so tests idle it before reading state. Saved games are ".rply5" files in the
 * activity's files directory, and the autosave sits at SaveStore.lastSaveFile.
 */
package ro.dortafen.bubblesinline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

import ro.dortafen.bubblesinline.storage.SaveStore;

/**
 * What the player does in the game, each through the app as it runs.
 */
public class GameplayTest extends AppTest {

    @Test
    public void startShowsColourChoiceBannerMusicAndNoUndo() {
        Spinner spinner = activity.findViewById(R.id.spinner_number_of_colors);
        // The spinner offers five colour counts from "6" to "10", so a position is the colour
        // count minus 6, the same rule Start uses.
        assertEquals(5, spinner.getCount());
        assertEquals("6", spinner.getItemAtPosition(0));
        assertEquals("10", spinner.getItemAtPosition(4));
        assertNotNull(activity.findViewById(R.id.button_start));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // Background music is already playing on the start screen, before any game begins.
        assertTrue(activity.backgroundPlayer.isPlaying());
        // Undo stays hidden because no move has been made yet.
        assertFalse(undoShown());
    }

    @Test
    public void newGameLaysOutBoardPiecesAndActionBar() {
        newGame(8);
        // The board has nine rows, matching the 9 by 9 loops below.
        assertEquals(9, activity.getBoardFragment().getBubbles().length);
        assertEquals(6, pieces());
        // Points and moves are zero-padded to three digits; moves reads "001" on a new game, one
        // more than the moves made.
        assertEquals("000", bar(R.id.id_points));
        assertEquals("001", bar(R.id.id_moves));
        assertEquals("8 ", bar(R.id.id_colors));
        // The newest history entry carries the next three colours, which the action bar previews.
        int[] next = state().getHistory().peek().getNextColorMasks();
        assertEquals(3, next.length);
        // The third preview slot, id_random_bubble_2, has a drawable, so all three upcoming
        // colours are drawn.
        assertNotNull(activity.getSupportActionBar().getCustomView().findViewById(R.id.id_random_bubble_2).getBackground());
        // a reset shows only the new pieces
        game().resetGame();
        // After the reset, each of the 81 cells has a background exactly when its board value is
        // nonzero, so no piece from the earlier game stays drawn.
        for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 9; column++) {
                assertEquals(state().getBoard()[row][column] != 0, activity.getBoardFragment().getBubbles()[row][column].getBackground() != null);
            }
        }
    }

    @Test
    public void selectDeselectAndReselect() throws ReflectiveOperationException {
        newGame(6);
        board(new int[] {0, 0, 1}, new int[] {4, 4, 2});
        tap(0, 0);
        // The selection mark is the cell's drawable, separate from the background that draws the
        // piece.
        assertTrue(activity.getBoardFragment().getBubbles()[0][0].getDrawable() != null);
        assertTrue(played(R.raw.heart_beat));
        // Tapping the selected piece again removes the mark.
        tap(0, 0);
        assertNull(activity.getBoardFragment().getBubbles()[0][0].getDrawable());
        tap(0, 0);
        // With (0,0) selected, tapping another piece moves the mark to it instead of trying a
        // move.
        tap(4, 4);
        assertNull(activity.getBoardFragment().getBubbles()[0][0].getDrawable());
        assertNotNull(activity.getBoardFragment().getBubbles()[4][4].getDrawable());
        // Deselecting (4,4) leaves nothing selected, so the tap on (2,2) shows the "select a
        // bubble" toast.
        tap(4, 4);
        tap(2, 2);
        assertEquals(activity.getString(R.string.select_a_bubble), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveWalksSpawnsAndCountsOrSaysWhyNot() throws ReflectiveOperationException {
        newGame(6);
        // The pieces at (8,7) and (7,8) are the only neighbours of corner (8,8), which walls it
        // off from (0,0) and gives the no-path toast.
        board(new int[] {0, 0, 1}, new int[] {8, 7, 2}, new int[] {7, 8, 2});
        tap(0, 0);
        tap(8, 8);
        assertEquals(activity.getString(R.string.cannot_find_a_path_from_source_to_destination_square), ShadowToast.getTextOfLatestToast());
        tap(0, 3);
        // After one idle the walk has only reached (0,1), the first step along row 0.
        idle(0);
        assertNotNull(activity.getBoardFragment().getBubbles()[0][1].getBackground());
        assertTrue(played(R.raw.feet));
        // A tap during the walk is refused with the "still working" toast rather than queued.
        tap(4, 4);
        assertEquals(activity.getString(R.string.i_am_still_working), ShadowToast.getTextOfLatestToast());
        // Idling ten seconds of looper time lets the walk finish.
        idle(10000);
        assertEquals(1, state().getBoard()[0][3]);
        // The stored path lists every cell walked, from source (0,0) to target (0,3).
        assertEquals("[0,0, 0,1, 0,2, 0,3]", state().getHistory().peek().getPath().toString());
        // The three placed pieces plus three spawned after the move make six.
        assertEquals(3 + 3, pieces());
        // One move taken, so the moves counter goes from "001" to "002", and undo now shows.
        assertEquals("002", bar(R.id.id_moves));
        assertTrue(undoShown());
    }

    @Test
    public void lineClearsAndScoresWithoutSpawn() throws ReflectiveOperationException {
        newGame(6);
        // Four pieces of colour 1 fill row 0 at columns 0 to 3, and moving the one at (1,4) to
        // (0,4) completes a line of five.
        board(new int[] {0, 0, 1}, new int[] {0, 1, 1}, new int[] {0, 2, 1}, new int[] {0, 3, 1}, new int[] {1, 4, 1});
        move(1, 4, 0, 4);
        // The line clears all five pieces and nothing is spawned, so the board is empty.
        assertEquals(0, pieces());
        assertEquals("001", bar(R.id.id_points));
        assertTrue(played(R.raw.explosion));
        ViewGroup parent = activity.getBoardFragment().getView().findViewById(R.id.game_board_parent);
        // The clear adds a TrophyImageView as the second child of the board's parent.
        assertTrue(parent.getChildAt(1) instanceof TrophyImageView);
    }

    @Test
    public void undoBringsBackPiecesPointsAndMovedPiece() {
        newGame(6);
        board(new int[] {0, 0, 1}, new int[] {0, 1, 1}, new int[] {0, 2, 1}, new int[] {0, 3, 1}, new int[] {1, 4, 1});
        // The board is copied before the clearing move, so undo can be checked cell by cell.
        int[][] before = cells();
        move(1, 4, 0, 4);
        menu(R.id.menu_item_undo_last_move);
        idle(10000);
        // Undo brings back all five pieces, the moved one at (1,4), and takes the point away
        // again.
        assertArrayEquals(before, cells());
        assertEquals("000", bar(R.id.id_points));
        // With the only move undone, undo hides again as on a new game.
        assertFalse(undoShown());
    }

    @Test
    public void restartAsksAndGoesToStartOnYesOnly() {
        newGame(6);
        menu(R.id.menu_item_restart_game);
        // The left button is No, so the board is still there.
        press(R.id.btn_2buttons_left);
        assertNotNull(activity.findViewById(R.id.game_board_view));
        // back, which goes down and up, answers No once
        menu(R.id.menu_item_restart_game);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // A back key is dispatched as a down then an up event, the pair a real key press
            // gives.
            activity.currentDialog.requireDialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        // Idling lets the dismissal run before checking that the board is kept.
        idle(0);
        assertNotNull(activity.findViewById(R.id.game_board_view));
        menu(R.id.menu_item_restart_game);
        // The right button is labelled Yes, which the press below confirms leads to the start
        // screen.
        assertEquals(activity.getString(android.R.string.yes), text(activity.currentDialog.requireDialog().getWindow().getDecorView(), R.id.btn_2buttons_right));
        press(R.id.btn_2buttons_right);
        assertNull(activity.findViewById(R.id.game_board_view));
        assertNotNull(activity.findViewById(R.id.button_start));
    }

    /** Leaves two empty cells on a board without lines, then moves into one of them. */
    private void endGame() {
        fillBoard();
        // With (0,1) and (8,8) cleared, the move from (0,0) to (0,1) leaves only (0,0) and (8,8)
        // empty, fewer than the three pieces a move spawns.
        state().setCell(0, 1, 0);
        state().setCell(8, 8, 0);
        move(0, 0, 0, 1);
    }

    @Test
    public void fullBoardEndsGameAndSavesUnderAName() {
        newGame(6);
        // A saved game with 6 colours and score 5 is the best to compare against, since this game
        // also uses 6 colours.
        GameState best = new GameState(9);
        best.setColors(6);
        best.setScore(5);
        SaveStore.saveToFile(best, new File(activity.getFilesDir(), "best.rply5").getPath());
        endGame();
        View dialog = activity.currentDialog.getView();
        assertEquals(activity.getString(R.string.game_completed), text(dialog, R.id.txt_title));
        // The message is formatted with the colour count 6, the saved best score 5 and this game's
        // 0 points.
        assertEquals(activity.getString(R.string.game_completed_best_score, 6, 5, 0), text(dialog, R.id.save_game_message));
        assertEquals("0 points", text(dialog, R.id.save_score));
        // The count is singular for one move: "1 move", not "1 moves".
        assertEquals("1 move", text(dialog, R.id.save_moves));
        press(R.id.btn_save_game);
        // Pressing save before a name is typed leaves the dialog open.
        assertTrue(activity.currentDialog.isAdded());
        ((EditText) dialog.findViewById(R.id.save_name)).setText("mine");
        press(R.id.btn_save_game);
        // The typed name becomes the file name with the ".rply5" extension.
        assertTrue(new File(activity.getFilesDir(), "mine.rply5").exists());
        assertEquals(activity.getString(R.string.game_saved), text(latestDialog().getWindow().getDecorView(), R.id.txt_title));
        // After saving, the game closes and the start screen shows again.
        assertNotNull(activity.findViewById(R.id.button_start));
    }

    /** Rebuilds the activity, as a change of configuration does, and returns its dialog of the given type. */
    private <T extends Fragment> T rebuild(Class<T> type) {
        // Recreation builds a new activity, so the field is reread from the controller and the
        // looper idled before dialogs are searched.
        controller.recreate();
        activity = controller.get();
        idle(0);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first restored fragment of the type is returned, or null when none came back.
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void gameOverDialogKeepsItsTextsWhenRebuilt() throws InterruptedException {
        newGame(6);
        endGame();
        View dialog = rebuild(SaveGameDialogFragment.class).getView();
        assertEquals(activity.getString(R.string.game_completed), text(dialog, R.id.txt_title));
        assertEquals("1 move", text(dialog, R.id.save_moves));
        // The pause during recreation starts an autosave thread, which is awaited so it finishes
        // inside this test.
        awaitAutosave();
    }

    @Test
    public void cancelAfterGameOverGoesToStartWithoutAutosave() {
        newGame(6);
        // A last save is written first, so its absence afterwards shows that cancel deleted it.
        SaveStore.saveToFile(state(), SaveStore.lastSaveFile(activity).getPath());
        endGame();
        press(R.id.btn_cancel_save_game);
        assertNotNull(activity.findViewById(R.id.button_start));
        assertFalse(SaveStore.lastSaveFile(activity).exists());
    }

    /** Waits for the autosave that runs in its own thread. */
    private void awaitAutosave() throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about five seconds), and stops once a last save
        // loads; timing out does not fail here but leaves the assertions after it to fail.
        for (int i = 0; i < 100 && SaveStore.loadLast(activity) == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Pauses the activity and waits for its autosave. */
    private void leave() throws InterruptedException {
        controller.pause();
        awaitAutosave();
    }

    @Test
    public void pausedGameIsOfferedAndContinuedOrDropped() throws InterruptedException {
        newGame(7);
        int[][] saved = cells();
        // The history size is what the moves counter shows, so it is compared zero-padded below.
        int moves = state().getHistory().size();
        leave();
        // A fresh launch finds the autosave and asks whether to continue.
        launchActivity();
        assertEquals(activity.getString(R.string.continue_game_ask), text(activity.currentDialog.getView(), R.id.txt_message));
        // The right button continues, restoring cells, colour count and moves.
        press(R.id.btn_2buttons_right);
        idle(100);
        assertArrayEquals(saved, cells());
        assertEquals(7, state().getColors());
        assertEquals(String.format("%03d", moves), bar(R.id.id_moves));
        leave();
        launchActivity();
        // The left button starts over: the start screen shows and the autosave is deleted.
        press(R.id.btn_2buttons_left);
        assertNotNull(activity.findViewById(R.id.button_start));
        assertFalse(SaveStore.lastSaveFile(activity).exists());
    }

    @Test
    public void continuePromptKeepsItsTextsWhenRebuilt() {
        newGame(6);
        // Writing the last save directly is enough for the next launch to ask.
        SaveStore.saveToFile(state(), SaveStore.lastSaveFile(activity).getPath());
        launchActivity();
        View prompt = rebuild(ConfirmDialogFragment.class).getView();
        assertEquals(activity.getString(R.string.continue_game_ask), text(prompt, R.id.txt_message));
        // The left button of the prompt reads "new game", matching its use in the continue test.
        assertEquals(activity.getString(R.string.new_game), text(prompt, R.id.btn_2buttons_left));
    }

    private void save(String name, String date, int score) {
        // Only the default name and score are set; the colours and the rest keep what GameState(9)
        // gives.
        GameState game = new GameState(9);
        game.setDefaultName(date);
        game.setScore(score);
        SaveStore.saveToFile(game, new File(activity.getFilesDir(), name + ".rply5").getPath());
    }

    @Test
    public void everyTenthMoveSavesTheGame() throws InterruptedException {
        newGame(6);
        for (int i = 0; i < 10; i++) {
            // No autosave may exist before each of the first ten moves.
            assertNull(SaveStore.loadLast(activity));
            // A piece is put back at (0,0) before each move, so every pass has a piece to move to
            // (0,1).
            board(new int[] {0, 0, 1});
            move(0, 0, 0, 1);
        }
        // Autosave runs on another thread, so the test waits before reading it.
        awaitAutosave();
        assertEquals(6, SaveStore.loadLast(activity).getColors());
    }

    private ListView showSavedGames() {
        menu(R.id.menu_load_saved_games);
        // The list fills after a short idle.
        idle(100);
        return activity.findViewById(R.id.list_all_games);
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter and its name appended, so three games
            // give a string such as "abc".
            names.append(text(list.getAdapter().getView(i, null, list), R.id.id_name));
        }
        return names.toString();
    }

    @Test
    public void savedGamesAreListedAndSortedEachWay() {
        save("b", "2024-01-02 10:00", 5);
        save("a", "2024-01-03 10:00", 1);
        save("c", "2024-01-01 10:00", 9);
        ListView list = showSavedGames();
        // The first row is game "c", with its date, its 9 points and 0 moves, since a new
        // GameState has made no moves.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2024-01-01 10:00", text(row, R.id.id_date));
        assertEquals("9", text(row, R.id.id_points));
        assertEquals("0", text(row, R.id.id_moves));
        Spinner sortBy = activity.findViewById(R.id.id_sort_by_spinner);
        // For these games "cba" is both the oldest-first date order and the highest-first score
        // order, while "abc" is both name order and newest-first, so each of the six sort options
        // has one expected string.
        String[] expected = {"cba", "abc", "abc", "cba", "abc", "cba"};
        for (int option = 0; option < expected.length; option++) {
            // Passing false selects without animation, and the idle lets the list re-sort.
            sortBy.setSelection(option, false);
            idle(100);
            // The option's label is the failure message, so a broken order names its option.
            assertEquals(sortBy.getSelectedItem().toString(), expected[option], names(list));
        }
    }

    /** Saves the game "old", lists the saved games and taps it. */
    private ListView openSavedGame() {
        save("old", "2024-01-01 10:00", 1);
        ListView list = showSavedGames();
        // A click on the first row, the only game saved, opens its actions, such as delete and
        // rename.
        shadowOf(list).performItemClick(0);
        idle(0);
        return list;
    }

    @Test
    public void deleteAsksAndDeletesOnYesOnly() {
        ListView list = openSavedGame();
        press(R.id.id_delete_saved_game);
        // The left button is No and keeps the file.
        press(R.id.btn_2buttons_left);
        assertTrue(new File(activity.getFilesDir(), "old.rply5").exists());
        // The row is clicked again because the No answer closed its actions.
        shadowOf(list).performItemClick(0);
        idle(0);
        press(R.id.id_delete_saved_game);
        press(R.id.btn_2buttons_right);
        assertFalse(new File(activity.getFilesDir(), "old.rply5").exists());
        // Deleting also removes the game from the list already shown.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void renameNeedsANameAndMovesTheFile() {
        ListView list = openSavedGame();
        press(R.id.id_rename_saved_game);
        EditText name = activity.currentDialog.getView().findViewById(R.id.save_name);
        // The rename field starts with the game's current name.
        assertEquals("old", name.getText().toString());
        name.setText("");
        press(R.id.btn_save_game);
        // An empty name keeps the dialog open and saves nothing.
        assertTrue(activity.currentDialog.isAdded());
        name.setText("new");
        press(R.id.btn_save_game);
        // Renaming moves the file: the old name is gone and the new file loads with the same score
        // 1.
        assertFalse(new File(activity.getFilesDir(), "old.rply5").exists());
        assertEquals(1, SaveStore.loadFile(new File(activity.getFilesDir(), "new.rply5").getPath()).getScore());
        assertEquals("new", names(list));
        // The last dialog shown is not the "cannot save" error.
        assertNotEquals(activity.getString(R.string.cannot_save_game), text(latestDialog().getWindow().getDecorView(), R.id.txt_title));
    }

    @Test
    public void renameWithAGameOpenKeepsItsAutosave() {
        newGame(6);
        // A game in progress has its autosave written first.
        SaveStore.saveToFile(state(), SaveStore.lastSaveFile(activity).getPath());
        openSavedGame();
        press(R.id.id_rename_saved_game);
        ((EditText) activity.currentDialog.getView().findViewById(R.id.save_name)).setText("new");
        press(R.id.btn_save_game);
        assertEquals(1, SaveStore.loadFile(new File(activity.getFilesDir(), "new.rply5").getPath()).getScore());
        // Renaming a saved game does not delete the autosave of the game in progress.
        assertTrue(SaveStore.lastSaveFile(activity).exists());
    }

    @Test
    public void settingsApplyVolumeLiveSaveBothAndCancelRestores() {
        newGame(6);
        menu(R.id.action_settings);
        View settings = activity.currentDialog.getView();
        ((SeekBar) settings.findViewById(R.id.seek_bar_volume)).setProgress(30);
        // Volume applies while the slider moves, before saving: progress 30 gives a player volume
        // of 0.3.
        assertEquals(0.3f, shadowOf(activity.backgroundPlayer).getLeftVolume(), 0.001f);
        ((SeekBar) settings.findViewById(R.id.seek_bar_speed)).setProgress(4);
        press(R.id.btn_save_settings);
        // Speed position 4 gives a move delay of 25 once saved.
        assertEquals(25, game().delay);
        menu(R.id.action_settings);
        ((SeekBar) activity.currentDialog.getView().findViewById(R.id.seek_bar_volume)).setProgress(80);
        // Cancel undoes the live change to 80 and brings back the saved 0.3.
        press(R.id.btn_cancel_settings);
        assertEquals(0.3f, activity.getVolume(), 0.001f);
        // A new launch reads the saved volume and speed position back.
        launchActivity();
        assertEquals(0.3f, activity.getVolume(), 0.001f);
        assertEquals(4, activity.getSpeedPosition());
    }

    private String dialogMessage() {
        // Reads the message of the latest dialog, where the about and rules texts appear.
        return text(latestDialog().getWindow().getDecorView(), R.id.txt_message);
    }

    @Test
    public void aboutNamesAppVersionDeveloperAndStore() {
        menu(R.id.action_about);
        String about = dialogMessage();
        // The about text holds the app name, its version, web site, contact address and store id.
        assertTrue(about.contains("Bubbles In Line"));
        assertTrue(about.contains("Version 1.0"));
        assertTrue(about.contains("https://example.com"));
        assertTrue(about.contains("developer@example.com"));
        assertTrue(about.contains("details?id=ro.dortafen.bubblesinline"));
    }

    @Test
    public void rulesShowTheRulesText() {
        menu(R.id.action_show_me_how_to_play);
        // The rules dialog shows the rules string as it stands.
        assertEquals(activity.getString(R.string.game_rules_text), dialogMessage());
    }

    @Test
    public void rateOpensStoreOrWebPageWithoutStore() {
        menu(R.id.action_rate_app);
        // The first attempt opens the store through its market URI.
        assertEquals(Uri.parse("market://details?id=ro.dortafen.bubblesinline"), shadowOf(activity).getNextStartedActivity().getData());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=ro.dortafen.bubblesinline"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With a browser registered for the web URL, checkActivities(true) makes starting an
        // intent that nothing resolves throw, so the store intent fails and the app falls back to
        // the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(R.id.action_rate_app);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackOpensEmailChooser() {
        menu(R.id.action_send_feeddback);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the email intent, which carries the contact address and subject.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"developer@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("About Bubbles In Line", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void onlineDocumentationOpensItsPage() {
        menu(R.id.action_online_doc);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The documentation page opens as a plain view intent.
        assertEquals(Uri.parse("https://example.com/bubbles-in-line"), view.getData());
    }

    @Test
    public void shareOffersTheStoreLink() throws ReflectiveOperationException {
        // The share item's provider is a ShareActionProvider.
        assertTrue(MenuItemCompat.getActionProvider(optionsMenu().findItem(R.id.menu_item_share)) instanceof ShareActionProvider);
        // the share provider hands its intent to the chooser model of its history file
        Method get = Class.forName("androidx.appcompat.widget.ActivityChooserModel").getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getClass().getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text ends with the store URI of the app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=ro.dortafen.bubblesinline"));
    }
}
