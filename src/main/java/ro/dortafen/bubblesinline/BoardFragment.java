/*
 * Builds the square bubble board in code once a layout pass has measured the container. It sizes
 * every cell from the available width and height, lays out rows of BoardCellView separated by thin
 * blue strips, and wires each cell's clicks to a BubbleGame controller. setupBoard runs from
 * onCreateView: it creates the controller on first use, restores the last saved GameState, then
 * defers grid construction to a one-shot global layout listener. That listener also builds the
 * looping pulse animation for the controller, then either syncs the board with restored history or
 * starts a new game.
 */
package ro.dortafen.bubblesinline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import ro.dortafen.bubblesinline.storage.SaveStore;

import java.lang.reflect.Constructor;

/**
 * Fragment that displays the game board and coordinates
 * user interactions with the controller logic.
 */
public class BoardFragment extends Fragment {
    /**
     * The LinearLayout that receives the generated rows; the listener casts it, so the layout must
     * supply one under game_board_view.
     */
    private View boardView;

    /**
     * Pixel side of each square cell, set in the layout listener and zero until then.
     */
    int bubbleSize;

    /**
     * Cells per row and per column, read from the activity's board size on each setupBoard call.
     */
    int columnCount;

    /**
     * Zero unless setColorCount was called before onCreateView.
     */
    private int colorCount;

    /**
     * Side of the grid in pixels, separators included; reset to 0 at the start of setupBoard and
     * recomputed after layout.
     */
    int boardWidth;

    /**
     * Indexed [x][y], column first, matching each cell's setPosition(x, y).
     */
    private BoardCellView[][] bubbles;

    /**
     * Created once and kept across setupBoard calls, so its level and color count are fixed at
     * first creation.
     */
    private BubbleGame controller;

    private TrophyImageView trophy;

    /**
     * Draws frame row of the pulse animation: four concentric rings alternating white and black,
     * each scaled by row/10, so frame 0 has zero radii and frame 9 nearly fills the cell. With
     * bubbleSize 50 the radius is 24 and the stroke 0.8, so frame 5 draws radii 12.4, 12, 11.6 and
     * 11.2 around (24, 24).
     */
    private BitmapDrawable getCircle(int row) {
        int size = bubbleSize;
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(100);
        float radius = (float) ((bubbleSize - 2) / 2.0);
        // The stroke is a thirtieth of the radius, which is also the step between rings.
        float width = (radius / 3) / 10;
        paint.setStrokeWidth(width);
        paint.setColor(0xFFFFFFFF);
        c.drawCircle(radius, radius, (radius + width) * row / 10, paint);
        paint.setColor(0xFF000000);
        c.drawCircle(radius, radius, radius * row / 10, paint);
        paint.setColor(0xFFFFFFFF);
        c.drawCircle(radius, radius, (radius - width) * row / 10, paint);
        paint.setColor(0xFF000000);
        c.drawCircle(radius, radius, (radius - width * 2) * row / 10, paint);

        return new BitmapDrawable(getResources(), b);
    }

    // Replaces the view's layout params with a new instance of the same type and size
    private void resizeView(View view, int width, int height){
        // Needs a constructor taking (int, int) declared on the exact params class. Any exception,
        // whether from the lookup, the construction or a null params, is swallowed, and the view
        // keeps its params.
        try {
            ViewGroup.LayoutParams params=view.getLayoutParams();

            Class layoutClass = params.getClass();
            Constructor<?> layoutConstructor = layoutClass.getDeclaredConstructor(int.class, int.class);
            params = (ViewGroup.LayoutParams)layoutConstructor.newInstance(width, height);
            view.setLayoutParams(params);
        }catch (Exception e){

        }
    }

    public BubbleGame getController() {
        return controller;
    }

    public BoardCellView[][] getBubbles() {
        return bubbles;
    }

    /**
     * Must run after boardView is set; the grid is built only when the layout listener fires, so
     * bubbles stays null until then.
     */
    public void setupBoard() {
        boardWidth=0;
        final ViewTreeObserver vto=boardView.getViewTreeObserver();
        columnCount=((BubblesInLineActivity) getActivity()).getBoardSize();
        // Separator thickness is 1.1 dp rounded, so 3 px at density 2.75.
        final int dist_px = dpToPx(1.1f);

        // Creating the controller only once keeps game state when setupBoard runs again; speed, by
        // contrast, is re-read on every call.
        if (controller == null) {
            BubblesInLineActivity activity=(BubblesInLineActivity) getActivity();
            controller = new BubbleGame(columnCount, activity);
            controller.setContext(getContext());
            controller.setResources(getResources());
            controller.setLevel(2);
            controller.setColorCount(colorCount);
        }

        controller.setSpeed(((BubblesInLineActivity) getActivity()).getSpeed());
        // A saved game, if there is one, replaces the controller's board before layout; the
        // listener later checks its history to choose between syncBoard and resetGame.
        GameState initialState=SaveStore.loadLast(((BubblesInLineActivity) getActivity()));
        if (null != initialState)
            controller.setBoard(initialState);
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LinearLayout view=(LinearLayout) boardView;
                        int max_padding_px = dpToPx(5f);

                        // Removing the listener first means the grid is built only once, even
                        // though adding child views triggers more layout passes; older APIs only
                        // have the deprecated method name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Takes the smaller of the width and the height minus the bottom padding,
                        // so the grid stays square and fits.
                        boardWidth = (view.getMeasuredWidth() >= (view.getMeasuredHeight() - max_padding_px))
                                ? (view.getMeasuredHeight() - max_padding_px)
                                : view.getMeasuredWidth();
                        // Cell size fills the space left after columnCount+1 separators, less 2
                        // px. Example: width 480, height 600, padding 5, 9 columns and 1 px
                        // separators give min(480, 595) = 480; (480 - 10) / 9 is 52 by integer
                        // division, minus 2 is 50, so the grid becomes 9*50 + 10 = 460 px wide.
                        bubbleSize = (boardWidth - (columnCount + 1) * dist_px) / columnCount;
                        bubbleSize -= 2;
                        boardWidth = columnCount * bubbleSize + (columnCount + 1) * dist_px;
                        ViewGroup.LayoutParams params=view.getLayoutParams();
                        // The container shrinks to the grid plus the bottom padding strip, 465 px
                        // tall in the example.
                        params.width=boardWidth;
                        params.height=boardWidth+max_padding_px;
                        view.setLayoutParams(params);
                        // One row: full grid width, one cell tall.
                        ViewGroup.LayoutParams parent = new ViewGroup.LayoutParams(
                                boardWidth,
                                bubbleSize
                        );
                        ViewGroup.LayoutParams cell = new ViewGroup.LayoutParams(
                                bubbleSize,
                                bubbleSize
                        );
                        // Horizontal separator spanning the row, dist_px tall; column below is its
                        // vertical counterpart, and space is the bottom strip.
                        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                dist_px
                        );
                        LinearLayout.LayoutParams space = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                max_padding_px
                        );
                        LinearLayout.LayoutParams column = new LinearLayout.LayoutParams(
                                dist_px,
                                bubbleSize
                        );
                        // Top separator; each row then adds another strip below itself, giving
                        // columnCount+1 horizontal strips, as the width formula assumes.
                        View s=new View(getActivity());
                        s.setLayoutParams(line);
                        s.setBackgroundColor(0xFF0000FF);
                        view.addView(s);
                        bubbles = new BoardCellView[columnCount][columnCount];
                        for (int y = 0; y < columnCount; y++) {
                            LinearLayout lay=new LinearLayout(getActivity());
                            lay.setOrientation(LinearLayout.HORIZONTAL);
                            lay.setLayoutParams(parent);
                            // A vertical separator comes before each cell and one more ends the
                            // row, so each row holds columnCount+1 separators and columnCount
                            // cells.
                            for (int x = 0;x < columnCount;x++) {
                                View s2=new View(getActivity());
                                s2.setLayoutParams(column);
                                s2.setBackgroundColor(0xFF0000FF);
                                lay.addView(s2);
                                BoardCellView b=new BoardCellView(getActivity());
                                b.setLayoutParams(cell);
                                lay.addView(b);
                                b.setPosition(x,y);
                                // Every cell shares the controller as its click listener.
                                b.setOnClickListener(controller);
                                bubbles[x][y]=b;
                            }
                            View s2=new View(getActivity());
                            s2.setLayoutParams(column);
                            s2.setBackgroundColor(0xFF0000FF);
                            lay.addView(s2);
                            view.addView(lay);

                            View s3=new View(getActivity());
                            s3.setLayoutParams(line);
                            s3.setBackgroundColor(0xFF0000FF);
                            view.addView(s3);
                        }
                        View s4=new View(getActivity());
                        s4.setLayoutParams(space);
                        s4.setBackgroundColor(0xFF0000FF);
                        view.addView(s4);
                        ((LinearLayout)boardView).setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                        // Ten frames of 50 ms each, looping, so one pulse lasts 500 ms; the
                        // controller receives the animation only after the cells exist.
                        AnimationDrawable anim = new AnimationDrawable();
                        for (int i = 0; i < 10; i++)
                            anim.addFrame(getCircle(i), 50);
                        anim.setOneShot(false);
                        controller.setAnimationDrawable(anim);
                        // A restored game with at least one history entry is redrawn with
                        // syncBoard; otherwise, including when nothing was loaded, a new game
                        // starts.
                        if ((null != controller.getBoard())
                                && (null != controller.getBoard().getHistory())
                                && (controller.getBoard().getHistory().size() != 0))
                            controller.syncBoard();
                        else
                            controller.resetGame();
                        // Created at cell size; it is not added to the board here.
                        trophy = new TrophyImageView(getContext());
                        resizeView(trophy,bubbleSize,bubbleSize);
                    }
                });
    }

    /**
     * Read only when the controller is first created.
     */
    public void setColorCount(int colors) {
        colorCount = colors;
    }

    /**
     * Relies on controller, which exists once onCreateView has run setupBoard.
     */
    public void undo() {
        controller.undo();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rtn = inflater.inflate(R.layout.game_board , container, false);
        boardView = rtn.findViewById(R.id.game_board_view);
        // setupBoard needs boardView, so it comes after findViewById; updateBoardInfo runs before
        // the grid is built, since the grid waits for layout.
        setupBoard();
        ((BubblesInLineActivity) getActivity()).updateBoardInfo();
        return rtn;
    }

    /**
     * Rounds to the nearest pixel: 1.1 dp at density 1 gives 1.
     */
    public int dpToPx(float dps) {
        // Example: 5 dp at density 2.75 is 13.75, which rounds to 14.
        double px = dps * getResources().getDisplayMetrics().density;
        return (int) Math.round(px);
    }
}
