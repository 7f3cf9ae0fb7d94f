package ro.dortafen.bubblesinline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as the launcher does and drives it through its views and menu.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<BubblesInLineActivity> controller;
    BubblesInLineActivity activity;

    @Before
    public void launch() {
        // the device's media, the host's part
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        launchActivity();
    }

    void launchActivity() {
        controller = Robolectric.buildActivity(BubblesInLineActivity.class).setup().visible();
        activity = controller.get();
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void newGame(int colors) {
        ((Spinner) activity.findViewById(R.id.spinner_number_of_colors)).setSelection(colors - 6);
        activity.findViewById(R.id.button_start).performClick();
        idle(100);
    }

    BubbleGame game() {
        return activity.getBoardFragment().getController();
    }

    GameState state() {
        return game().getBoard();
    }

    /** Empties the board, then puts each {row, column, mask}. */
    void board(int[]... pieces) {
        for (int[] row : state().getBoard()) {
            Arrays.fill(row, 0);
        }
        for (int[] piece : pieces) {
            state().setCell(piece[0], piece[1], piece[2]);
        }
    }

    /** Fills the board with pieces of which no two neighbours share a colour (colours 1..5). */
    void fillBoard() {
        for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 9; column++) {
                state().setCell(row, column, 1 << (1 + (2 * row + column) % 5));
            }
        }
    }

    int[][] cells() {
        int[][] copy = new int[9][];
        for (int row = 0; row < 9; row++) {
            copy[row] = state().getBoard()[row].clone();
        }
        return copy;
    }

    int pieces() {
        return (int) Arrays.stream(state().getBoard()).flatMapToInt(Arrays::stream).filter(mask -> mask != 0).count();
    }

    void tap(int row, int column) {
        activity.getBoardFragment().getBubbles()[row][column].performClick();
    }

    /** Moves the piece at from to to and lets the walk, the flashes and the spawn end. */
    void move(int fromRow, int fromColumn, int toRow, int toColumn) {
        tap(fromRow, fromColumn);
        tap(toRow, toColumn);
        idle(10000);
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle(0);
    }

    /** The options menu as the activity makes and prepares it. */
    Menu optionsMenu() {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    boolean undoShown() {
        return optionsMenu().findItem(R.id.menu_item_undo_last_move).isVisible();
    }

    /** Taps a view of the dialog that the activity holds as its current one. */
    void press(int id) {
        activity.currentDialog.requireDialog().findViewById(id).performClick();
        idle(0);
    }

    boolean played(int sound) throws ReflectiveOperationException {
        Field pool = BubblesInLineActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(activity)).wasResourcePlayed(sound);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    String bar(int id) {
        return text(activity.getSupportActionBar().getCustomView(), id);
    }
}
