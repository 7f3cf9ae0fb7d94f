/*
 * Picks one of four prefixes at random and builds 61 frame names from it with a two-digit index,
 * so index 7 with prefix ex3_ gives "ex3_07".
 */
package ro.dortafen.bubblesinline;

import java.util.Random;

public class ImageNames {

    private static final String[] PREFIXES = {
            "ex1_",
            "ex2_",
            "ex3_",
            "ex4_"
    };

    public static String[] randomFrameNames(){

        //select a random board
        Random r = new Random();
        String prefix = PREFIXES[r.nextInt(PREFIXES.length)];

        String[] frames = new String[61];
        for (int i = 0; i < 61; i++){
            frames[i] = prefix + String.format("%02d", i);
        }
        return frames;
    }
}
