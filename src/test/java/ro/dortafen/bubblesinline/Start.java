/*
 * Launches BubblesInLineActivity under Robolectric with native graphics, idles the main looper and
 * draws the start screen into target/start.png. When the system property colors is given, it
 * selects that colour count, taps Start, waits 100 ms of looper time and draws target/board.png.
 * Each picture also prints its file path and the visible texts of the action bar's custom view.
 */
package ro.dortafen.bubblesinline;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start under Robolectric (the host stand-in): launches the app as the launcher does, taps
 * Start with -Dcolors=N when given, and writes a picture of each screen it reached under target/.
 * Run with: mvn -B test -Dtest=Start -Dcolors=7
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws IOException {
        // the device's media, the host's part
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window, so the views have a size to draw at.
        BubblesInLineActivity activity = Robolectric.buildActivity(BubblesInLineActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        picture(activity, "start");
        String colors = System.getProperty("colors");
        if (colors != null) {
            Spinner spinner = activity.findViewById(R.id.spinner_number_of_colors);
            // The spinner starts at "6", so colours 7 gives position 1; a value that is not a
            // number makes parseInt throw.
            spinner.setSelection(Integer.parseInt(colors) - 6);
            activity.findViewById(R.id.button_start).performClick();
            // The 100 ms idle lets the board lay itself out before it is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            picture(activity, "board");
        }
    }

    private static void picture(BubblesInLineActivity activity, String screen) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // The bitmap is the size of the root view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must exist or the stream
        // throws.
        File file = new File("target", screen + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View bar = activity.getSupportActionBar().getCustomView();
        StringBuilder texts = new StringBuilder();
        for (int id : new int[] {R.id.id_app_name, R.id.id_points, R.id.id_moves, R.id.id_colors}) {
            TextView text = bar.findViewById(id);
            // Hidden texts are left out, so the start screen lists fewer fields than the board.
            if (text.getVisibility() == View.VISIBLE) {
                texts.append(" [").append(text.getText()).append(']');
            }
        }
        System.out.println(screen + ": " + file + " action bar:" + texts);
    }
}
