package ro.dortafen.bubblesinline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.ShareActionProvider;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

import ro.dortafen.bubblesinline.storage.SaveStore;

/**
 * One test a job of the game, through the app as it joins itself.
 */
public class GameJobsTest extends AppTest {

    @Test
    public void startShowsColourChoiceBannerMusicAndNoUndo() {
        Spinner spinner = activity.findViewById(R.id.spinner_number_of_colors);
        assertEquals(5, spinner.getCount());
        assertEquals("6", spinner.getItemAtPosition(0));
        assertEquals("10", spinner.getItemAtPosition(4));
        assertNotNull(activity.findViewById(R.id.button_start));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertTrue(activity.backgroundPlayer.isPlaying());
        assertFalse(undoShown());
    }

    @Test
    public void newGameLaysOutBoardPiecesAndActionBar() {
        newGame(8);
        assertEquals(9, activity.getBoardFragment().getBubbles().length);
        assertEquals(6, pieces());
        assertEquals("000", bar(R.id.id_points));
        assertEquals("001", bar(R.id.id_moves));
        assertEquals("8 ", bar(R.id.id_colors));
        int[] next = state().getHistory().peek().getRowSizes();
        assertEquals(3, next.length);
        assertNotNull(activity.getSupportActionBar().getCustomView().findViewById(R.id.id_random_bubble_2).getBackground());
    }

    @Test
    public void selectDeselectAndReselect() throws ReflectiveOperationException {
        newGame(6);
        board(new int[] {0, 0, 1}, new int[] {4, 4, 2});
        tap(0, 0);
        assertTrue(activity.getBoardFragment().getBubbles()[0][0].getDrawable() != null);
        assertTrue(played(R.raw.heart_beat));
        tap(0, 0);
        assertNull(activity.getBoardFragment().getBubbles()[0][0].getDrawable());
        tap(0, 0);
        tap(4, 4);
        assertNull(activity.getBoardFragment().getBubbles()[0][0].getDrawable());
        assertNotNull(activity.getBoardFragment().getBubbles()[4][4].getDrawable());
        tap(4, 4);
        tap(2, 2);
        assertEquals(activity.getString(R.string.select_a_bubble), ShadowToast.getTextOfLatestToast());
    }
}
