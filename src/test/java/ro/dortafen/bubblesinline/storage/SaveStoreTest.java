/*
 * Writes GameState objects with SaveStore to the activity's files directory and reads them back,
 * checking names, fields, what loadAll skips, the background last save, the three comparators and
 * SaveQueries.findBest. Each test launches a fresh activity for its files directory and saves only
 * what it needs.
 */
package ro.dortafen.bubblesinline.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ro.dortafen.bubblesinline.BubblesInLineActivity;
import ro.dortafen.bubblesinline.GameState;

/**
 * Saving and loading games, the orders of the saved-games list and the best game.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveStoreTest {
    private BubblesInLineActivity activity;

    @Before
    public void launch() {
        // Every media source reports an hour long with no preparation delay, so the activity's
        // player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        activity = Robolectric.buildActivity(BubblesInLineActivity.class).setup().get();
    }

    private static GameState game(String date, int colors, int score) {
        GameState game = new GameState(9);
        game.setDefaultName(date);
        game.setColors(colors);
        game.setScore(score);
        return game;
    }

    private GameState save(String name, GameState game) {
        // Each save must report success, and the game is returned so comparators can compare the
        // saved objects.
        assertTrue(SaveStore.saveToFile(game, new File(activity.getFilesDir(), name).getPath()));
        return game;
    }

    @Test
    public void savedGameLoadsBackNamedByItsFileAndNotBusy() {
        GameState game = game("2024-01-01 10:00", 7, 12);
        game.setCell(3, 4, 5);
        game.setBusy(1);
        save("my.game.rply5", game);
        GameState loaded = SaveStore.loadFile(new File(activity.getFilesDir(), "my.game.rply5").getPath());
        // Only the ".rply5" extension is cut off, so the inner dot of "my.game" stays in the name.
        assertEquals("my.game", loaded.getName());
        assertEquals(12, loaded.getScore());
        assertEquals(7, loaded.getColors());
        assertEquals(5, loaded.getBoard()[3][4]);
        // Busy was 1 when saved but loads as 0.
        assertEquals(0, loaded.getBusy());
        // A missing file loads as null, and saving into a missing directory returns false.
        assertNull(SaveStore.loadFile(new File(activity.getFilesDir(), "missing.rply5").getPath()));
        assertFalse(SaveStore.saveToFile(game, new File(activity.getFilesDir(), "no/such/dir.rply5").getPath()));
    }

    @Test
    public void gameSavedByAnOlderBuildStillLoads() {
        // The older save is a resource beside this class, and its path, next colours and cells
        // still read.
        GameState loaded = SaveStore.loadFile(getClass().getResource("older-save.rply5").getPath());
        assertEquals(3, loaded.getScore());
        assertEquals(8, loaded.getBoard()[4][5]);
        assertEquals("[0,0, 0,1]", loaded.getHistory().peek().getPath().toString());
        assertEquals(4, loaded.getHistory().peek().getNextColorMasks()[2]);
    }

    @Test
    public void loadAllTakesOnlyGamesThatLoad() throws IOException {
        // Besides a.rply5 come a file with another extension, one named only "rply5", a
        // ".lastSave" file and one with broken content; loadAll keeps only a.rply5.
        save("a.rply5", game("d", 6, 1));
        save("b.txt", game("d", 6, 2));
        save("rply5", game("d", 6, 3));
        save(".lastSave", game("d", 6, 4));
        try (FileOutputStream broken = new FileOutputStream(new File(activity.getFilesDir(), "broken.rply5"))) {
            broken.write("not a game".getBytes());
        }
        ArrayList<GameState> all = SaveStore.loadAll(activity);
        assertEquals(1, all.size());
        assertEquals("a", all.get(0).getName());
    }

    @Test
    public void lastSaveIsWrittenInBackgroundLoadedAndDeleted() throws InterruptedException {
        assertNull(SaveStore.loadLast(activity));
        SaveStore.saveInBackground(game("d", 8, 3), activity);
        // Polls up to 100 times, 50 ms apart, for the background write to appear.
        for (int i = 0; i < 100 && SaveStore.loadLast(activity) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(8, SaveStore.loadLast(activity).getColors());
        SaveStore.deleteLast(activity);
        assertFalse(SaveStore.lastSaveFile(activity).exists());
    }

    @Test
    public void comparatorsOrderByDateScoreAndName() {
        GameState a = save("a.rply5", game("2024-02-01", 6, 9));
        GameState b = save("b.rply5", game("2024-01-01", 6, 3));
        List<Comparator> comparators = List.of(new DateComparator(), new ScoreComparator(), new IdComparator());
        // Game a has the later date and higher score, so the date and score comparators put it
        // after b, while by name "a" comes before "b".
        int[] expected = {1, 1, -1};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], Integer.signum(comparators.get(i).compare(a, b)));
            assertEquals(-expected[i], Integer.signum(comparators.get(i).compare(b, a)));
            // Comparing a game with an object that is not a game gives 0.
            assertEquals(0, comparators.get(i).compare(a, "not a game"));
        }
    }

    @Test
    public void bestGameIsTheHighestScoreWithTheSameColours() {
        save("a.rply5", game("d", 6, 5));
        save("b.rply5", game("d", 6, 9));
        save("d.rply5", game("d", 7, 20));
        assertEquals(9, SaveQueries.findBest(activity, 6).getScore());
        assertEquals(20, SaveQueries.findBest(activity, 7).getScore());
        // No saved game uses 8 colours, so findBest gives a game with score 0 rather than null.
        assertEquals(0, SaveQueries.findBest(activity, 8).getScore());
    }
}
