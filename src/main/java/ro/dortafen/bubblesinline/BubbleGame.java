package ro.dortafen.bubblesinline;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ro.dortafen.bubblesinline.storage.SaveQueries;
import ro.dortafen.bubblesinline.storage.SaveStore;

/**
 * Game logic for the bubbles board: selection, movement, line detection and scoring.
 */
public class BubbleGame implements Serializable, View.OnClickListener {

    private GameState board;
    private BubblesInLineActivity activity;
    private Random random;
    private boolean hasSelection;
    Position selectedCell;
    Position targetCell;
    private ArrayList<Position> path;
    private AnimationDrawable selectedAnimation;
    private int size, moveCount;
    private Resources resources;
    private Context context;
    int level;
    /**
     * Pieces spawned in the current turn with their masks, stored in history for undo.
     */
    private HashMap<Position, Integer> placedPieces;
    private Handler handler = new Handler(); // handler for scheduling animations
    private HashMap<BoardCellView, Integer> cellFrames; // keeps a mapping between the cells being animated and the frames of the animation
    private int maxDelay = 100; // maximum delay (when moving at the slowest speed)
    private int minDelay = 15; // minimum delay (when moving at the fastest speed)
    /**
     * Milliseconds per move frame; setSpeed recomputes it.
     */
    int delay = maxDelay; // delay between two consecutive frames
    /**
     * Milliseconds between flash frames of a cleared cell.
     */
    int stepDelay = 10;
    private int frameIndex = 0;
    private int shuffleRounds;
    private int minEmptyCells;
    private boolean active;

    /**
     * Create a new BubbleGame that will be played inside the specified BubblesInLineActivity.
     * @param size The size of one side of the game board.
     * @param activity The game activity.
     */
    public BubbleGame(int size, BubblesInLineActivity activity) {
        super();
        this.activity = activity;
        this.size = size;
        board = new GameState(size);
        moveCount = 0;
        // initBoard only touches the model; drawing needs setContext and setResources first.
        initBoard();
    }

    /**
     * 0 marks an empty cell; any non-zero mask is a piece.
     */
    private int countEmptyCells() {
        int emptyCounter = 0;

        for(int i = 0; i < size; ++i)
            for(int j = 0; j < size; ++j)
                if(board.getBoard()[i][j] == 0)
                    ++emptyCounter;

        return emptyCounter;
    }

    /**
     * Keyed by Position, so repeated cells collapse into one entry holding the color from before
     * clearing.
     */
    private HashMap<Position, Integer> mapCellsToColors(ArrayList<Position> cells) {
        HashMap<Position, Integer> res = new HashMap<Position, Integer>();
        for(Position pos : cells) {
            res.put(pos, board.getBoard()[pos.row][pos.column]);
        }

        return res;
    }
    /**
     * Initialize the game.
     */
    private void initBoard() {

        // set the whole board to 0
        for(int i = 0; i < size; ++i)
            for(int j = 0; j < size; ++j)
                board.setCell(i, j, 0);

        random = new Random();
        // Six pieces start a new board. Three are spawned per turn, which is also the fewest empty
        // cells a turn needs.
        shuffleRounds = 6;
        minEmptyCells = 3;

        selectedCell = new Position();
        targetCell = new Position();
    }

    /**
     * Animates the moving of the piece from source to destination.
     */
    private void animatePath(ArrayList<Position> path) {
        selectedAnimation.stop(); // stop the animation for the selected cell on the board

        pieceDrawables = new Drawable[path.size()]; // will save here all the frames of the animation (each frame corresponds to a direction)

        try {
            // frameIndex is shared by all marker runnables. They are posted with increasing delays
            // on one Handler, so they run in order and the k-th one reads pieceDrawables[k].
            // Starting another animation before these finish resets it and replaces
            // pieceDrawables.
            frameIndex = 0;
            int frameSteps = 0;

            activity.playFeet();

            // Only path.size() - 1 frames are filled, one per step after the source. For a 4-cell
            // path with delay 100, markers appear at 0, 100 and 200 ms and are erased at 400, 500
            // and 600 ms. The footsteps stop at 400 ms and the destination is drawn at 800 ms.
            Position lastPos = null;
            for (Position cell : path) {
                if (null == lastPos) {
                    // clear the source square
                    activity.getBoardFragment().getBubbles()[cell.row][cell.column].setBackgroundDrawable(null);
                    activity.getBoardFragment().getBubbles()[cell.row][cell.column].setImageDrawable(null);
                    activity.getBoardFragment().getBubbles()[cell.row][cell.column].invalidate();
                } else {

                    Direction dir = getDirection(lastPos, cell);
                    switch (dir) {
                        case N:
                            pieceDrawables[frameSteps] = resources.getDrawable(R.drawable.marker_n);
                            break;
                        case S:
                            pieceDrawables[frameSteps] = resources.getDrawable(R.drawable.marker_s);
                            break;
                        case W:
                            pieceDrawables[frameSteps] = resources.getDrawable(R.drawable.marker_w);
                            break;
                        case E:
                            pieceDrawables[frameSteps] = resources.getDrawable(R.drawable.marker_e);
                            break;
                    }

                    // mark the cell as "moving"
                    board.setBusy(1);

                    // schedule a change of the maker_drawable on the current frame
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int row = cell.row;
                            int column = cell.column;

                            // set the marker_drawable to the current frame
                            activity.getBoardFragment().getBubbles()[row][column].setBackgroundDrawable(pieceDrawables[frameIndex]);
                            activity.getBoardFragment().getBubbles()[row][column].invalidate();

                            ++frameIndex;
                        }
                    }, frameSteps * delay);

                    // schedule erasing the last drawable that we set in the current frame (delay the change to make it look somehow pretty)
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            activity.getBoardFragment().getBubbles()[cell.row][cell.column].setBackgroundDrawable(null);
                            activity.getBoardFragment().getBubbles()[cell.row][cell.column].setImageDrawable(null);
                            activity.getBoardFragment().getBubbles()[cell.row][cell.column].invalidate();

                        }
                    }, frameSteps * delay + delay * path.size());

                    ++frameSteps;
                }
                lastPos = cell;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.stopFeet();
                }
            }, delay * path.size());

            // do the piece change position
            Position src = path.get(0);
            Position dst = path.get(path.size() - 1);
            // The color must be read before the source cell is zeroed below. The model changes
            // now, ahead of every scheduled frame.
            int pieceColor = board.getBoard()[src.row][src.column];

            // set the board color to the new position. We might need this later to calculate groups of neighbouring pieces with the same color
            board.setCell(dst.row, dst.column, pieceColor);

            // we do this that way because we may schedule this change to be done maybe after several frames (so it might not happen right now)
            final String drawableName = "pic_" + pieceColor + "_bubble";

            // erase the source square
            board.setCell(src.row, src.column, 0);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.getBoardFragment().getBubbles()[dst.row][dst.column].setBackgroundResource(resources.getIdentifier(drawableName, "drawable", context.getPackageName()));
                    activity.getBoardFragment().getBubbles()[dst.row][dst.column].invalidate();
                    // This runs at 2 * delay * path.size(), later than every other step posted
                    // here, so clicks stay blocked for the whole animation.
                    board.setBusy(0);
                }

            }, delay * path.size() * 2);

        } catch (Exception ex) {
        }
    }

    /**
     * Animates the moving of the piece from source to destination.
     */
    private void animatePathAndSpawn(ArrayList<Position> path) {
        // every 10 moves, save the game
        if((++moveCount % 10) == 0) {
            SaveStore.saveInBackground(getBoard(), activity);
            // Resetting keeps saves on every 10th move while moveCount stays below 10.
            moveCount = 0;
        }

        selectedAnimation.stop(); // stop the animation for the selected cell on the board

        // Same schedule as animatePath. The last step resolves lines and spawns instead of
        // clearing the busy flag directly.
        pieceDrawables = new Drawable[path.size()]; // will save here all the frames of the animation (each frame corresponds to a direction)

        try {
            frameIndex = 0;
            int frameSteps = 0;

            activity.playFeet();

            Position lastPos = null; //source square
            for (Position cell : path) {
                if (null == lastPos) {
                    // clear the source square
                    activity.getBoardFragment().getBubbles()[cell.row][cell.column].setBackgroundDrawable(null);
                    activity.getBoardFragment().getBubbles()[cell.row][cell.column].setImageDrawable(null);
                    activity.getBoardFragment().getBubbles()[cell.row][cell.column].invalidate();
                } else {

                    Direction dir = getDirection(lastPos, cell);
                    switch (dir) {
                        case N:
                            pieceDrawables[frameSteps] = resources.getDrawable(R.drawable.marker_n);
                            break;
                        case S:
                            pieceDrawables[frameSteps] = resources.getDrawable(R.drawable.marker_s);
                            break;
                        case W:
                            pieceDrawables[frameSteps] = resources.getDrawable(R.drawable.marker_w);
                            break;
                        case E:
                            pieceDrawables[frameSteps] = resources.getDrawable(R.drawable.marker_e);
                            break;
                    }

                    // mark the cell as "moving"
                    board.setBusy(1);

                    // schedule a change of the maker_drawable on the current frame
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int row = cell.row;
                            int column = cell.column;

                            // set the marker_drawable to the current frame
                            activity.getBoardFragment().getBubbles()[row][column].setBackgroundDrawable(pieceDrawables[frameIndex]);
                            activity.getBoardFragment().getBubbles()[row][column].invalidate();

                            ++frameIndex;
                        }
                    }, frameSteps * delay);

                    // schedule erasing the last drawable that we set in the current frame (delay the change to make it look somehow pretty)
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            activity.getBoardFragment().getBubbles()[cell.row][cell.column].setBackgroundDrawable(null);
                            activity.getBoardFragment().getBubbles()[cell.row][cell.column].setImageDrawable(null);
                            activity.getBoardFragment().getBubbles()[cell.row][cell.column].invalidate();

                        }
                    }, frameSteps * delay + delay * path.size());

                    ++frameSteps;


                }
                lastPos = cell;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.stopFeet();
                }
            }, delay * path.size());

            // do the piece change position
            Position src = path.get(0);
            Position dst = path.get(path.size() - 1);
            int pieceColor = board.getBoard()[src.row][src.column];

            // set the board color to the new position. We might need this later to calculate groups of neighbouring pieces with the same color
            board.setCell(dst.row, dst.column, pieceColor);

            // we do this that way because we may schedule this change to be done maybe after several frames (so it might not happen right now)
            final String drawableName = "pic_" + pieceColor + "_bubble";

            // erase the source square
            board.getBoard()[src.row][src.column] = 0;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.getBoardFragment().getBubbles()[dst.row][dst.column].setBackgroundResource(resources.getIdentifier(drawableName, "drawable", context.getPackageName()));
                    activity.getBoardFragment().getBubbles()[dst.row][dst.column].invalidate();

                    // Runs once the move animation has ended; spawnAndResolve clears the busy flag
                    // when it finishes.
                    spawnAndResolve();

                }

            }, delay * path.size() * 2);

        } catch (Exception ex) {
        }
    }


    /**
     * removes cells from the board
     * @param cells hashMap of cells
     */
    private void clearCells(HashMap<Position, Integer> cells) {
        for(Map.Entry<Position, Integer> entry : cells.entrySet()) {
            Position pos = entry.getKey();

            // set the board state to 0
            board.setCell(pos.row, pos.column, 0);

            // clear the cell visually
            activity.getBoardFragment().getBubbles()[pos.row][pos.column].setBackgroundDrawable(null);
        }
    }

    /**
     * Calls updateBoardInfo() on the game's activity to inform the UI that the board has changed.
     */
    private void notifyBoardChanged() {
        activity.updateBoardInfo();
    }

    /**
     * Display a cell with a sequence of pictures for a short time, then clear it.
     * @param cell The cell to flash.
     */
    private void flashCell(BoardCellView cell) {
        // Frame i shows at i * stepDelay and the cell clears at n * stepDelay; with stepDelay 15
        // and 4 frames, that is 0, 15, 30 and 45 ms, then clearing at 60. cellFrames must already
        // hold an entry for c, which clearLine puts at 0.
        final BoardCellView c = cell;
        final String[] names = ImageNames.randomFrameNames();
        final int n = names.length;

        for (int i = 0; i < n; ++i) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    board.setBusy(1); // mark as modified. Note that we set it only while the flashing takes place
                    int f = cellFrames.get(c);
                    // Stops at the last name if a runnable finds the frames used up.
                    if (names.length > f) {
                        Drawable d = resources.getDrawable(resources.getIdentifier(names[f], "drawable", activity.getPackageName()));
                        c.setBackgroundDrawable(d);
                        c.invalidate();
                        cellFrames.put(c, f + 1);
                    }
                }
            }, i * stepDelay);
        }

        // clear the marker after it displayed for a while
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                c.setBackgroundDrawable(null);
                c.invalidate();
                board.setBusy(0);
            }
        }, n * stepDelay);
    }

    /**
     * Triggers the drawing of number of trophies on top of the cell.
     * @param startingCell The cell position.
     * @param cellView The cell visual component.
     * @param numberOfTrophies How many trophies to display.
     */
    private void showTrophies(Position startingCell, BoardCellView cellView, int numberOfTrophies) {
        TrophyImageView imageView = new TrophyImageView(context);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(cellView.getWidth(), cellView.getWidth());

        // Vertical offset from the column index and the cell width plus 2 px; column 3 with width
        // 40 gives 126.
        int top = startingCell.column * (cellView.getWidth() + 2);
        int left = cellView.getLeft();

        imageParams.setMargins(left, top, 0, 0);

        imageView.setNumberOfTrophies(numberOfTrophies);

        RelativeLayout boardLayout = activity.getBoardFragment().getView().findViewById(R.id.game_board_parent);

        boardLayout.addView(imageView, imageParams);

        int boardWidth = boardLayout.getWidth();


        // The image ends one cell above the board's top edge, with its left edge at the board's
        // horizontal center.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", -(top + cellView.getWidth()));
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", boardWidth / 2 - left);


        ObjectAnimator animator;
        // PathInterpolator exists only from API 21; older devices get the default interpolator.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator = ObjectAnimator.ofPropertyValuesHolder(imageView, pvhX, pvhY);
            animator.setInterpolator(new PathInterpolator(1f, 0.025f, 0f, 0.925f));
        }
        else
            animator = ObjectAnimator.ofPropertyValuesHolder(imageView, pvhX, pvhY);

        // Column 0 animates for 500 ms and column 8 for 2100 ms; the fade to half opacity uses the
        // same time.
        long time = 200 * startingCell.column + 500;
        animator.setDuration(time);
        animator.start();


        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeOutAnimation.setDuration(time);
        imageView.startAnimation(fadeOutAnimation);


    }

    /**
     * Notify the user that he has completed the game and if this is the case, ask him to save
     * the achievement.
     */
    private void showGameCompleted() {
        SaveGameDialogFragment saveDialog = new SaveGameDialogFragment(activity);

        activity.setCurrentDialog(saveDialog);

        GameState board = getBoard();

        saveDialog.setTitle(resources.getString(R.string.game_completed));

        GameState bestBoard = SaveQueries.findBest(activity, board.getColors());
        // This stays empty when the stored best has score 0. Only a strictly higher own score gets
        // the congratulation; a tie shows the stored best.
        String bestScoreMessage = "";
        if(bestBoard.getScore() > 0) {
            bestScoreMessage = resources.getString(R.string.game_completed_best_score,
                    bestBoard.getColors(),
                    bestBoard.getScore(),
                    bestBoard.getHistory().size());
        }
        //Own score is better? Congrats
        saveDialog.setSaveMessage(bestBoard.getScore() < board.getScore() ?
                resources.getString(R.string.game_completed_congrats_best_score, board.getColors()) :
                bestScoreMessage);
        saveDialog.show(activity.getSupportFragmentManager(), "abc");
        saveDialog.setCancelable(false);
    }
    /**
     * Restore the specified cells. Also set the board state on those cells to the corresponding color.
     * @param cells The map of cells versus their colors that need to be restored.
     */
    private void restoreCells(HashMap<Position, Integer> cells) {
        for(Map.Entry<Position, Integer> entry : cells.entrySet()) {
            Position pos = entry.getKey();
            final int cellOwner = entry.getValue().intValue();

            final String drawableName = "pic_" + cellOwner + "_bubble";

            activity.getBoardFragment().getBubbles()[pos.row][pos.column].setBackgroundResource(resources.getIdentifier(drawableName, "drawable", context.getPackageName()));

            // save in the board state the cell and the cell color
            board.setCell(pos.row, pos.column, cellOwner);
        }
    }

    /**
     * Calculates the score based on the cells' array size.
     * The score doubles with each cell beyond 5.
     * @param cells The cells that were destroyed.
     * @return The score for the move.
     */
    private int calculateScore(ArrayList<Position> cells) {
        // A 5-cell line scores 1, 6 cells score 2 and 7 cells score 4. The finders only return
        // lines of 5 or more, so the shift count is never negative.
        return 1 << (cells.size() - 5);

    }

    private ArrayList<ArrayList<Position>> findAllLines() {
        ArrayList<ArrayList<Position>> foundLines = new ArrayList<ArrayList<Position>>();

        for(int i = 0; i < size; ++i) {
            ArrayList<ArrayList<Position>> lines = findColumnLines(i);
            if (lines.size() > 0) {
                foundLines.addAll(lines);
            }
        }

        for(int i = 0; i < size; ++i) {
            ArrayList<ArrayList<Position>> lines = findRowLines(i);
            if (lines.size() > 0) {
                foundLines.addAll(lines);
            }
        }

        ArrayList<ArrayList<Position>> lines = findDiagonalLines();
        if (lines.size() > 0) {
            foundLines.addAll(lines);
        }

        return foundLines;
    }
    /**
     * check if a line O_O is established :) and if not spawn others
     */
    private void spawnAndResolve() {
        // ok, lets check if any line is built. If it is, we set the score and clear the squares. If not, we spawn squares
        ArrayList<ArrayList<Position>> foundLines = new ArrayList<ArrayList<Position>>();
        // A cell on both a row and a column line appears twice in unifiedLine. mapCellsToColors
        // and clearLine collapse the repeats, but each line still adds its own score.
        ArrayList<Position> unifiedLine = new ArrayList<Position>();
        BoardCache scoreCache = new BoardCache();
        int score = 0;
        for(int i = 0; i < size; ++i) {
            ArrayList<ArrayList<Position>> lines = findColumnLines(i);
            for(ArrayList<Position> linePositions : lines)
                score += calculateScore(linePositions);
            if (lines.size() > 0) {
                foundLines.addAll(lines);
            }
        }

        for(int i = 0; i < size; ++i) {
            ArrayList<ArrayList<Position>> lines = findRowLines(i);
            for(ArrayList<Position> linePositions : lines)
                score += calculateScore(linePositions);
            if (lines.size() > 0) {
                foundLines.addAll(lines);
            }
        }

        ArrayList<ArrayList<Position>> lines2 = findDiagonalLines();
        for(ArrayList<Position> linePositions : lines2)
            score += calculateScore(linePositions);
        if (lines2.size() > 0) {
            foundLines.addAll(lines2);
        }

        if(foundLines.size() > 0) {
            for(ArrayList<Position> line : foundLines) {
                for(Position pos: line) {
                    unifiedLine.add(pos);
                }
            }
        }

        // Colors are captured before clearLine zeroes these cells, so undo can restore them.
        HashMap<Position, Integer> cellsAndColors = mapCellsToColors(unifiedLine); //Cells before clearing
        HashMap<Position, Integer> newLine = new HashMap<Position, Integer>();

        activity.setMenuInvalid(false);
        // Collects the pieces spawnColor drops this turn, so undo can erase them.
        placedPieces = new HashMap<Position, Integer>();

        // score was added
        if(unifiedLine.size() > 0)
        {
            clearLine(unifiedLine, score);
        }
        else { //No lines made -generate new ones
            int emptyCells = countEmptyCells();

            // Each turn spawns minEmptyCells pieces, because generateColorMasks builds that many
            // masks. spawnColor keeps looping until it finds an empty cell, so with fewer empty
            // cells than that the game ends here instead of spawning.
            if(emptyCells < minEmptyCells) {
                showGameCompleted();
                return;
            }

            // The masks spawned this turn were drawn when the previous move was recorded, at the
            // end of this method or in resetGame. The history must therefore hold at least one
            // entry before the first move resolves.
            BoardCache lastMove = board.getHistory().get(board.getHistory().size() - 1);
            int[] colorMasks = lastMove.getNextColorMasks();
            for(int i = 0; i < colorMasks.length; ++i)
                spawnColor(colorMasks[i]);
            //Check if we just produced a line
            foundLines = findAllLines();

            ArrayList<Position> allLines = new ArrayList<Position>();
            if(foundLines.size() > 0) {
                for(ArrayList<Position> line : foundLines) {
                    for(Position pos: line) {
                        allLines.add(pos);
                    }
                }

                newLine = mapCellsToColors(allLines);

                for(ArrayList<Position> line : foundLines)
                    score += calculateScore(line);
                clearLine(allLines, score);
            }

            if(countEmptyCells() == 0) {
                showGameCompleted();
                return;
            }

        }

        board.setScore(board.getScore() + score);

        scoreCache.setPlacedPieces(placedPieces);

        scoreCache.setScore(score);
        scoreCache.setClearedCells(cellsAndColors);
        scoreCache.setSpawnClearedCells(newLine);
        // path was set by onClick right after starting the move; this method runs later from a
        // posted runnable, so it holds this move's path.
        scoreCache.setPath(path);
        // The next turn's masks are stored with this move. Undoing it brings back the masks of the
        // move before.
        scoreCache.setNextColorMasks(generateColorMasks(2, minEmptyCells));

        board.pushMove(scoreCache);
        notifyBoardChanged();
        board.setBusy(0);
    }

    /**
     * Flashes and clears the cells passed.
     * @param cells The cells that need to be flashed.
     * @param numberOfTrophies The number of trophies to display.
     */
    private void clearLine(ArrayList<Position> cells, int numberOfTrophies) {
        // The board is zeroed at once, while cells are cleared on screen only when their flash
        // ends.
        cellFrames = new HashMap<BoardCellView, Integer>();

        activity.playExplosion();
        BoardFragment board = activity.getBoardFragment();
        ArrayList<Position> positions = new ArrayList<Position>();
        Random rand = new Random();
        // Trophies start from a random cell among those cleared.
        Position anchor = cells.get(rand.nextInt(cells.size()));
        BoardCellView anchorCell = board.getBubbles()[anchor.row][anchor.column];
        for(Position pos : cells) {
            // Skips cells shared by two lines, so each flashes once.
            if(positions.contains(pos))
                continue;

            positions.add(pos);

            this.board.getBoard()[pos.row][pos.column] = 0;
            BoardCellView cell = board.getBubbles()[pos.row][pos.column];
            cellFrames.put(cell, 0);
            flashCell(cell);
        }
        showTrophies(anchor, anchorCell, numberOfTrophies);

    }

    /**
     * Tries to find a path that connects the cell src to cell dst. The path needs to contain
     * only cells with color = 0 (empty) starting from src, going through the path and ending
     * to dst.
     * @param src The starting point.
     * @param dst The ending point.
     * @return An array of cells that contains the path from src to dst. Null if no path exists.
     */
    private ArrayList<Position> findPath(Position src, Position dst) {
        // Breadth-first search. grid holds 0 for an unvisited empty cell and 1000000 for an
        // occupied one. Any other value is the distance from src plus 1: src is 1, its neighbours
        // 2, and so on.
        int[][] grid = new int[size][];

        for (int row = 0; row < size; ++row) {
            grid[row] = new int[size];
            for (int col = 0; col < size; ++col) {
                grid[row][col] = 0;
                if (0 != board.getBoard()[row][col])
                    grid[row][col] = 1000000; // we set the obstacles to a high value so they will never be part of the path
            }
        }

        // src holds the piece, so its obstacle value is overwritten to start the search there.
        grid[src.row][src.column] = 1;

        ArrayList<Position> current = new ArrayList<Position>();
        current.add(src);

        ArrayList<Position> next = null;

        while (current.size() > 0) {
            next = new ArrayList<Position>();
            for (Position cell : current) {

                int val = grid[cell.row][cell.column] + 1;
                Position c;
                if (cell.row > 0) {
                    c = new Position(cell.row - 1, cell.column);
                    if (grid[c.row][c.column] == 0) {
                        grid[c.row][c.column] = val;
                        next.add(c);
                    }

                    // The search stops as soon as dst gets a label, so the path returned is a
                    // shortest one. onClick only calls this with an empty dst that differs from
                    // src.
                    if (c.equals(dst))
                        return reversePath(src, dst, grid);
                }

                if (cell.row < size - 1) {
                    c = new Position(cell.row + 1, cell.column);
                    if (grid[c.row][c.column] == 0) {
                        grid[c.row][c.column] = val;
                        next.add(c);
                    }

                    if (c.equals(dst))
                        return reversePath(src, dst, grid);
                }

                if (cell.column > 0) {
                    c = new Position(cell.row, cell.column - 1);
                    if (grid[c.row][c.column] == 0) {
                        grid[c.row][c.column] = val;
                        next.add(c);
                    }
                    if (c.equals(dst))
                        return reversePath(src, dst, grid);
                }

                if (cell.column < size - 1) {
                    c = new Position(cell.row, cell.column + 1);
                    if (grid[c.row][c.column] == 0) {
                        grid[c.row][c.column] = val;
                        next.add(c);
                    }
                    if (c.equals(dst))
                        return reversePath(src, dst, grid);
                }

            }
            current = next;
        }
        return null; // no path was found...
    }

    /**
     * Helper function to build the path from dst back to src using the work matrix grid.
     * @param src The starting point.
     * @param dst The ending point.
     * @param grid The work matrix that gets completed by findPath().
     * @return An array of cells that contains the path from dst back to src.
     */
    private ArrayList<Position> buildPath(Position src, Position dst, int[][] grid) {
        // Walks downhill from dst, each step going to a neighbour with a smaller non-zero label,
        // checked up, down, left, right in that order. Zero means unreached and obstacle values
        // are never smaller, so labels fall strictly down to 1 at src. A dst labelled 5 gives a
        // 5-cell path from dst to src.
        Position p = new Position(dst.row, dst.column);
        ArrayList<Position> path = new ArrayList<Position>();
        path.add(p);
        int min;

        while (!p.equals(src)) {
            min = grid[p.row][p.column];

            if (p.row > 0 && grid[p.row - 1][p.column] < min && grid[p.row - 1][p.column] != 0) {
                p = new Position(p.row - 1, p.column);
                path.add(p);
                if (p.equals(src))
                    return path;
            } else if (p.row < size - 1 && grid[p.row + 1][p.column] < min && grid[p.row + 1][p.column] != 0) {
                p = new Position(p.row + 1, p.column);
                path.add(p);
                if (p.equals(src))
                    return path;
            } else if (p.column > 0 && grid[p.row][p.column - 1] < min && grid[p.row][p.column - 1] != 0) {
                p = new Position(p.row, p.column - 1);
                path.add(p);
                if (p.equals(src))
                    return path;
            } else if (p.column < size - 1 && grid[p.row][p.column + 1] < min && grid[p.row][p.column + 1] != 0) {
                p = new Position(p.row, p.column + 1);
                path.add(p);
                if (p.equals(src))
                    return path;
            }
        }

        return null;
    }

    /**
     * Builds the path with buildPath() and reverses it so it goes from src to dst.
     */
    private ArrayList<Position> reversePath(Position src, Position dst, int[][] grid) {
        ArrayList<Position> path = buildPath(src, dst, grid);
        Collections.reverse(path);
        return path;
    }

    protected enum Direction { E, W, N, S }; // for storing direction.

    /**
     * Offers the direction (for the moving path) between two positions. The two positions (src, neighbour) are not tested to be adjacent!
     * @param src The source point on the move path.
     * @param neighbour The next point on the move path.
     * @return The direction to follow from src to get to neighbour.
     */
    protected static Direction getDirection(Position src, Position neighbour) {
        // A decreasing column gives N and an increasing one S; a decreasing row gives W and an
        // increasing one E. The marker drawables are chosen by this mapping. A null src, a
        // diagonal or a longer jump gives N, and equal positions give S.
        if (null == src)
            return Direction.N;

        int row = neighbour.row - src.row;
        int col = neighbour.column - src.column;

        if (row == 0) { // on the same row
            if (col < 0)
                return Direction.N;
            return Direction.S;
        } else if (col == 0) { // on the same column
            if (row < 0)
                return Direction.W;
            return Direction.E;
        } else
            return Direction.N;
    }

    /**
     * Builds cellCount masks for the next turn's spawn. Each is a single random color bit (1 << c
     * with c below getColors()), and one extra color is folded into the first.
     */
    private int[] generateColorMasks(int startingCount, int cellCount) {
        int[] mask = new int[cellCount];

        int[] colors = new int[cellCount + 1];
        for(int i = 0; i < cellCount + 1; ++i) {
            colors[i] = 1 << random.nextInt(board.getColors());
        }

        //Generate color masks. The first one also gets the extra color added.
        for(int i = 0; i < cellCount; ++i) {
            mask[i] = colors[i];
        }

        // The extra color is added arithmetically, not OR-ed. Two different bits give a two-color
        // piece (4 + 1 = 5), and the same bit twice doubles into the next color (2 + 2 = 4). With
        // 4 colors, 8 + 8 = 16 equals 1 << 4, which is no color, so the loop below rerolls it as
        // an OR of startingCount random bits.
        mask[0] += colors[cellCount];

        while(mask[0] == (1 << board.getColors())) {
            mask[0] = 0;
            for (int i = 0; i < startingCount; ++i)
                mask[0] = mask[0] | (1 << random.nextInt(board.getColors()));
        }

        return mask;
    }

    /**
     * Reset the game board. Calls spawnPiece() several times to start off with a random board.
     */
    public void resetGame() {
        // lvl starts at the level's startingCount. Once a spawned piece carries more than one
        // color it drops to 1, so a reset places at most one multi-color piece.
        int lvl = level;

        // set the whole board to 0
        for(int i = 0; i < size; ++i)
            for(int j = 0; j < size; ++j) {
                board.getBoard()[i][j] = 0;
                activity.getBoardFragment().getBubbles()[i][j].setBackgroundDrawable(null);
                activity.getBoardFragment().getBubbles()[i][j].setImageDrawable(null);
            }

        placedPieces = new HashMap<Position, Integer>();

        // spawn 6 pieces
        for(int i = 0; i < shuffleRounds; ++i)
            if(spawnPiece(lvl) > 1)
                lvl = 1;

        BoardCache scoreCache = new BoardCache();

        scoreCache.setPlacedPieces(placedPieces);
        scoreCache.setScore(0);
        scoreCache.setClearedCells(new HashMap<Position, Integer>());
        scoreCache.setSpawnClearedCells(new HashMap<Position, Integer>());
        scoreCache.setPath(new ArrayList<Position>());
        // This first entry holds no score, cleared cells or path. Its placed pieces are the
        // starting pieces, and its masks are the first turn's spawn, rerolled with up to
        // getColors() picks.
        scoreCache.setNextColorMasks(generateColorMasks(board.getColors(), minEmptyCells));

        board.pushMove(scoreCache);
        notifyBoardChanged();
    }

    /**
     * Updates the game's board array with the data explicitly set in it. Basically it repaints the board.
     */
    public void syncBoard() {
        // getBoard() returns this.board, so source and target are the same array and the copy
        // leaves values unchanged. The loop's effect is the repaint.
        final GameState b = getBoard();
        int[][] boardArray = b.getBoard();

        for (int row = 0; row < boardArray.length; ++row) { // loop through all the cells of the board
            for (int col = 0; col < boardArray.length; ++col) {
                board.getBoard()[row][col] = boardArray[row][col];

                // update only if the board fragment is set. This is to make sure we don't try to access the board fragment if it was not reconstructed yet with the game activity's savedInstanceState
                if (null != activity.getBoardFragment()) {

                    // Empty cells only lose their overlay image; occupied cells get their mask's
                    // drawable as background.
                    if (0 == board.getBoard()[row][col])
                        activity.getBoardFragment().getBubbles()[row][col].setImageDrawable(null);
                    else {
                        String drawableName = "pic_" + board.getBoard()[row][col] + "_bubble";
                        activity.getBoardFragment().getBubbles()[row][col].setBackgroundResource(resources.getIdentifier(drawableName, "drawable", context.getPackageName()));
                    }

                }
            }
        }
    }

    /**
     * Sets the selection animation that will be displayed when the player selects a piece on the board.
     * @param d AnimationDrawable object that is displayed.
     */
    public void setAnimationDrawable(AnimationDrawable d) {
        this.selectedAnimation = d;
    }

    Drawable[] pieceDrawables;


    /**
     * Set a new board.
     * @param newBoard The board that replaces the existing one.
     */
    public void setBoard(GameState newBoard) {
        this.board = newBoard;
    }

    /**
     * Triggered by selecting and deselecting pieces. Also triggers the player heartbeat.
     * @param status True when a piece is selected, false when the selection is cleared.
     */
    public void setSelecting(boolean status) {
        activity.stopHeartBeat();

        if (status) {
            // hang on boy!
            activity.playHeartBeat();
        }

        if (false == status) {
            if (null != selectedCell)
                activity.getBoardFragment().getBubbles()[selectedCell.row][selectedCell.column].setImageDrawable(null);
        }

        hasSelection = status;
    }

    /**
     * Set the game context.
     * @param c A reference to the Application context.
     */
    public void setContext(Context c) {
        this.context = c;
    }

    /**
     * Marks the game as shown (true) or covered by another screen or paused (false).
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Set the game level (parameter used at piece spawning).
     * @param l Level of the game. To be passed to spawnPiece().
     */
    public void setLevel(int l) {
        level = l;
    }

    public void setColorCount(int colorCount) {
        board.setColors(colorCount);
    }

    /**
     * Set the Resources object for the current application. This is mainly used to access app resources.
     * @param r The Resources object.
     */
    public void setResources(Resources r) {
        this.resources = r;
    }

    /**
     * Undo a move. Basically it tries to reverse all the transformations (visually and logically) done in the last move.
     */
    public void undo() {
        // mark as modified
        board.setBusy(1);

        // get the cached undoedBoard :)
        BoardCache lastMove = board.getHistory().pop();

        this.setSelecting(false);

        final int undoedScore = lastMove.getScore();
        // History entries are read as spawnAndResolve wrote them.
        final HashMap<Position, Integer> undoedCells = lastMove.getPlacedPieces();
        final HashMap<Position, Integer> undoedOwnedCells = lastMove.getClearedCells();
        final HashMap<Position, Integer> undoedBornedCells = lastMove.getSpawnClearedCells();
        final ArrayList<Position> undoedPath = lastMove.getPath();

        // restore the score
        board.setScore(board.getScore() - undoedScore);
        notifyBoardChanged();

        // restore the cells cleared by the move
        restoreCells(undoedBornedCells);
        // Restoring runs before erasing. A spawned piece that then completed a line is in both
        // the spawn-cleared cells and the placed pieces, so erasing last leaves its cell empty, as
        // it was before the move.
        restoreCells(undoedOwnedCells);

        // erase the pieces placed by the move
        clearCells(undoedCells);

        // The stored path runs from source to destination, so reversed it moves the piece back.
        // animatePath reads the color at its first cell; if the move itself made a line,
        // restoreCells has already put the piece back there.
        Collections.reverse(undoedPath);
        animatePath(undoedPath);

    }

    /**
     * Set the speed of moving the pieces.
     * @param s One of the activity's speed steps, from 0.25 (slowest) to 4 (fastest).
     */
    public void setSpeed(float s) {
        // s = 1 gives 100 ms per frame, 0.5 gives 200 ms and 0.25 gives 400 ms. The cast truncates
        // s * 100, so s below 0.01 divides by zero and throws ArithmeticException.
        delay = maxDelay * 100 / (int) (s * 100);
        // Flash frames keep a fixed 15 ms spacing whatever s is.
        stepDelay = minDelay;
    }

    /**
     * Places a new piece on the the board in a random empty spot.
     * @return The number of colors in the new piece.
     */
    public int spawnPiece(int startingCount) {

        // get a new empty cell
        int row = random.nextInt(this.size);
        int col = random.nextInt(this.size);

        // Retries random cells until an empty one is found. This never ends on a full board, so
        // callers must leave at least one empty cell.
        while (0 != board.getBoard()[row][col]) {
            row = random.nextInt(this.size);
            col = random.nextInt(this.size);
        }
        // 1 << getColors() can never come out of OR-ing lower bits, so it acts as a sentinel that
        // forces at least one roll. Repeated picks of the same bit merge, so startingCount 3 can
        // still yield a one- or two-color piece. startingCount 0 yields 0, which leaves the cell
        // empty.
        int color = 1 << board.getColors();
        // let's roll the colors
        while(color == 1 << board.getColors()) {
            color = 0;
            for (int i = 0; i < startingCount; ++i)
                color = color | (1 << random.nextInt(board.getColors()));
        }

        board.getBoard()[row][col] = color; // only set the color

        // also update the board state
        board.setCell(row, col, board.getBoard()[row][col]);

        // record the drop (we need to store the color as well)
        placedPieces.put(new Position(row, col), board.getBoard()[row][col]);

        // Drawables are named by the raw mask, so mask 5 uses pic_5_bubble. getIdentifier returns
        // 0 for a missing name and setBackgroundResource(0) removes the background, so each mask
        // that can occur needs a drawable.
        String drawableName = "pic_" + board.getBoard()[row][col] + "_bubble";
        activity.getBoardFragment().getBubbles()[row][col].setBackgroundResource(resources.getIdentifier(drawableName, "drawable", context.getPackageName()));

        // The count of colors actually in the piece; for example 0b0101 gives 2.
        return Integer.bitCount(color);
    }

    /**
     * Places new pieces with specified color on the the board in a random empty spot.
     */
    public void spawnColor(int color) {

        // get a new empty cell
        int row = random.nextInt(this.size);
        int col = random.nextInt(this.size);

        // Same retry as spawnPiece; spawnAndResolve checks beforehand that enough empty cells
        // remain.
        while (0 != board.getBoard()[row][col]) {
            row = random.nextInt(this.size);
            col = random.nextInt(this.size);
        }

        board.getBoard()[row][col] = color; // only set the color

        // also update the board state
        board.setCell(row, col, board.getBoard()[row][col]);

        // record the drop (we need to store the color as well)
        placedPieces.put(new Position(row, col), board.getBoard()[row][col]);

        String drawableName = "pic_" + board.getBoard()[row][col] + "_bubble";
        activity.getBoardFragment().getBubbles()[row][col].setBackgroundResource(resources.getIdentifier(drawableName, "drawable", context.getPackageName()));
    }

    /**
     * Locates diagonal lines of at least 5 bubbles of the same color.
     * @return An array of the coordinates of the cells of the lines. Empty if no lines were found.
     */
    public ArrayList<ArrayList<Position>> findDiagonalLines() {
        return findDiagonalLinesOfLength(5);
    }

    /**
     * Used as an onClick handler for every cell on the board. It takes care of the selection of pieces and movement events.
     */
    @Override
    public void onClick(View view) {

        String msg = "";

        final BoardCellView cell = (BoardCellView) view;

        // Moves, flashes and undo set the busy flag to 1 and clear it when their last scheduled step
        // runs, so clicks in that window are refused.
        if (board.getBusy() != 0) {

            // i am still working
            msg = resources.getString(R.string.i_am_still_working);
            Toast.makeText(cell.getContext(), msg, Toast.LENGTH_LONG).show();
            return;
        }

        int col = cell.getRow(), row = cell.getColumn();

        // no selection yet
        if (false == hasSelection) {
            if (0 == board.getBoard()[row][col])
                msg = resources.getString(R.string.select_a_bubble);
            else {
                setSelecting(true);

                selectedCell.setPosition(row, col);

                // start() has no effect on an AnimationDrawable that is already running, so it is
                // stopped and rewound to frame 0 first.
                cell.setImageDrawable(selectedAnimation);
                selectedAnimation.stop();
                selectedAnimation.selectDrawable(0);
                selectedAnimation.start();

            }
        } else {
            // deselect the selected cell
            if (selectedCell.matches(row, col)) {
                setSelecting(false);
                selectedAnimation.stop();
                activity.getBoardFragment().getBubbles()[row][col].setImageDrawable(null);
                activity.stopHeartBeat();
            } else if (0 != board.getBoard()[row][col]) {
                // select a new cell

                activity.getBoardFragment().getBubbles()[selectedCell.row][selectedCell.column].setImageDrawable(null);
                setSelecting(true);

                selectedCell.setPosition(row, col);

                cell.setImageDrawable(selectedAnimation);

                // reset the animation.
                selectedAnimation.stop();
                selectedAnimation.selectDrawable(0);
                selectedAnimation.start();


            } else {
                // move!
                targetCell.setPosition(row, col);
                ArrayList<Position> path = this.findPath(selectedCell, targetCell);
                if (null == path)
                    msg = resources.getString(R.string.cannot_find_a_path_from_source_to_destination_square);
                else {
                    setSelecting(false);

                    animatePathAndSpawn(path);


                    // spawnAndResolve reads this when it records the move. It runs from a posted
                    // runnable, so assigning after the call is still in time.
                    this.path = path;
                    activity.stopHeartBeat();
                }
            }
        }

        if (false == msg.equals("")) {
            Toast.makeText(cell.getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Locates diagonal lines of at least lengthOfTheLine bubbles of the same color.
     * @param lengthOfTheLine Minimum length of the line to find.
     * @return An array of the coordinates of the cells of the lines. Empty if no lines were found.
     */
    public ArrayList<ArrayList<Position>> findDiagonalLinesOfLength(int lengthOfTheLine) {
        ArrayList<ArrayList<Position>> lines = new ArrayList<ArrayList<Position>>();

        // check diagonals
        // check both diagonals for color lines
        for(int color = 0; color < board.getColors(); ++color) {
            int col = 0;// col to find, row
            int row = 0;
            int filter = 1 << color;
            ArrayList<Position> line = new ArrayList<Position>();
            int runLength = 0, len = this.size;
            // First pass: the main diagonal from (0,0) to (size-1,size-1).
            while (col < this.size) {
                if((board.getBoard()[row][col] & filter )!= 0) // found a piece. How cool is that!
                {
                    line.add(new Position(row, col));
                    runLength++;
                } else {
                    //check if the length is ok
                    if (runLength >= lengthOfTheLine) {
                        lines.add(line);
                    }

                    line = new ArrayList<Position>();
                    runLength = 0;
                }

                ++row;
                ++col;
            }
            // A run that reaches the board edge has no empty cell after it to close it, so it is
            // checked once more after the loop.
            if (runLength >= lengthOfTheLine) {
                lines.add(line);
            }

            row = col = 0;
            line = new ArrayList<Position>();
            runLength = 0;
            len = this.size;
            // Second pass: the anti-diagonal from (size-1,0) to (0,size-1).
            while (col < this.size) {
                if((board.getBoard()[len - col - 1][row] & filter) != 0) // found a piece. How cool is that!
                {
                    line.add(new Position(len - col - 1, row));
                    runLength++;
                } else {
                    //check if the length is ok
                    if (runLength >= lengthOfTheLine)
                    {
                        lines.add(line);
                    }
                    line = new ArrayList<Position>();
                    runLength = 0;
                }

                ++row;
                ++col;
            }
            if (runLength >= lengthOfTheLine) {
                lines.add(line);
            }

            // Diagonals parallel to the main one, below it, starting at (offset,0). Offsets stop
            // at size - lengthOfTheLine because shorter diagonals cannot hold a line; with size 9
            // and length 5, offsets 1 to 4 scan lengths 8 down to 5.
            for (int offset = 1; offset <= this.size - lengthOfTheLine; ++offset) {

                col = 0;// col to find, row
                row = offset;

                line = new ArrayList<Position>();
                runLength=0;

                while (row < this.size) {
                    if ((board.getBoard()[row][col] & filter) != 0) // found a piece. How cool is that!
                    {
                        line.add(new Position(row, col));
                        runLength++;
                    } else {
                        //check if the length is ok
                        if (runLength >= lengthOfTheLine) {
                            lines.add(line);
                        }
                        line = new ArrayList<Position>();
                        runLength = 0;
                    }

                    ++col;
                    ++row;
                }
                if (runLength >= lengthOfTheLine) {
                    lines.add(line);
                }
            }
            // The same diagonals above the main one, starting at (0,offset).
            for (int offset = 1; offset <= this.size - lengthOfTheLine; ++offset) {
                row = 0;
                col = offset;

                line = new ArrayList<Position>();
                runLength=0;

                while (col < this.size) {

                    if ((board.getBoard()[row][col] & filter) != 0) // found a piece. How cool is that!
                    {
                        line.add(new Position(row, col));
                        runLength++;
                    } else {
                        //check if the length is ok
                        if (runLength >= lengthOfTheLine) {
                            lines.add(line);
                        }

                        line = new ArrayList<Position>();
                        runLength=0;
                    }

                    row++;
                    col++;
                }
                if (runLength >= lengthOfTheLine) {
                    lines.add(line);
                }
            }
            // Anti-diagonals from (offset,0) up to (0,offset). Offsets lengthOfTheLine - 1 to size
            // - 2 give lengths lengthOfTheLine to size - 1.
            for (int offset = lengthOfTheLine - 1; offset < this.size - 1; ++offset) {

                col = 0;
                row = offset;

                line = new ArrayList<Position>();
                runLength=0;

                while (row >= 0) {
                    if ((board.getBoard()[row][col] & filter) != 0) // found a piece. How cool is that!
                    {
                        line.add(new Position(row, col));
                        runLength++;
                    } else {
                        //check if the length is ok
                        if (runLength >= lengthOfTheLine) {
                            lines.add(line);
                        }

                        line = new ArrayList<Position>();
                        runLength=0;
                    }

                    row--;
                    col++;
                }
                if (runLength >= lengthOfTheLine) {
                    lines.add(line);
                }
            }
            // Anti-diagonals from (size-1,offset) to (offset,size-1), with lengths from size - 1
            // down to lengthOfTheLine. Here row walks the column index.
            for (int offset = 1; offset <= this.size - lengthOfTheLine; ++offset) {
                // here row walks the columns from offset to the right edge
                row=offset;

                line = new ArrayList<Position>();
                runLength=0;

                while (row < this.size) {
                    if ((board.getBoard()[this.size - (row - offset) - 1][row] & filter) != 0) // found a piece. How cool is that!
                    {
                        line.add(new Position(this.size - (row - offset) - 1, row));
                        runLength++;
                    } else {
                        //check if the length is ok
                        if (runLength >= lengthOfTheLine) {
                            lines.add(line);
                        }
                        line = new ArrayList<Position>();
                        runLength = 0;
                    }

                    row++;
                }
                if (runLength >= lengthOfTheLine) {
                    lines.add(line);
                }
            }
        }

        return lines;
    }

    /**
     * Locates a line of bubbles of the same color in row[row].
     * @param row In which row we should search.
     * @return An array of the coordinates of the cells of the lines. Empty if no lines were found.
     */
    public ArrayList<ArrayList<Position>> findRowLines(int row) {
        return findRowLinesOfLength(row, 5);
    }

    /**
     * Returns every run of at least lengthOfTheLine consecutive cells in this row that hold the
     * same color bit, once per color. Longer runs are returned whole.
     */
    public ArrayList<ArrayList<Position>> findRowLinesOfLength(int row, int lengthOfTheLine) {
        ArrayList<ArrayList<Position>> lines = new ArrayList<ArrayList<Position>>();

        for(int color = 0; color < board.getColors(); ++color) {
            int col = 0;
            int runLength = 0;
            ArrayList<Position> line = new ArrayList<Position>();
            while (col < this.size) {
                if ((board.getBoard()[row][col] & (1 << color)) != 0) // found a piece
                {
                    runLength++;
                    line.add(new Position(row, col));
                } else {
                    //check if the length is ok
                    if (runLength >= lengthOfTheLine) {
                        lines.add(line);
                    }

                    line = new ArrayList<Position>();
                    runLength = 0;
                }

                ++col;
            }

            //check if the length is ok
            if (runLength >= lengthOfTheLine) {
                lines.add(line);
            }
        }

        return lines;
    }

    /**
     * Locates a line of bubbles of the same color in column[col].
     * @param col In which column we should search
     * @return An array of the coordinates of the cells of the lines. Empty if no lines were found.
     */
    public ArrayList<ArrayList<Position>> findColumnLines(int col) {
        return findColumnLinesOfLength(col, 5);
    }

    /**
     * Column counterpart of findRowLinesOfLength, with the same rules.
     */
    public ArrayList<ArrayList<Position>> findColumnLinesOfLength(int col, int lengthOfTheLine) {
        ArrayList<ArrayList<Position>> lines = new ArrayList<ArrayList<Position>>();
        for(int color = 0; color < board.getColors(); ++color) {
            int row = 0;
            int runLength = 0;
            ArrayList<Position> line = new ArrayList<Position>();

            while (row < this.size) {
                if ((board.getBoard()[row][col] & (1 << color)) != 0) // found a piece
                {
                    runLength++;
                    line.add(new Position(row, col));
                } else {
                    //check if the length is ok
                    if (runLength >= lengthOfTheLine) {
                        lines.add(line);
                    }

                    runLength = 0;
                    line = new ArrayList<Position>();
                }

                ++row;
            }

            //check if the length is ok
            if (runLength >= lengthOfTheLine) {
                lines.add(line);
            }
        }

        return lines;

    }

    /**
     * Get the current state of the board. This offers direct access to the board though, so this is not ideal
     * by any means.
     * @return The game state.
     */
    public GameState getBoard() {
        return this.board;
    }
}
