package ro.dortafen.bubblesinline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the game rests on: lines, paths, scores, spawn masks, sizes.
 */
public class BubbleGameRulesTest extends AppTest {

    /** Every line the game finds on the board, each as its cells in order. */
    private List<String> lines() {
        List<ArrayList<Position>> found = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            found.addAll(game().findRowLines(i));
            found.addAll(game().findColumnLines(i));
        }
        found.addAll(game().findDiagonalLines());
        List<String> lines = new ArrayList<>();
        for (ArrayList<Position> line : found) {
            lines.add(line.toString());
        }
        return lines;
    }

    @Test
    public void linesAreFoundInRowsColumnsAndBothDiagonals() {
        newGame(6);
        int[][] runs = { // mask, row, column, row step, column step, length
                {1, 0, 4, 0, 1, 5}, // a row run touching the edge
                {1, 2, 3, 1, 0, 7}, // a longer column run
                {2, 0, 0, 1, 1, 9}, // the main diagonal
                {2, 1, 0, 1, 1, 8}, // below it
                {2, 0, 4, 1, 1, 5}, // above it, touching the corner
                {4, 8, 0, -1, 1, 9}, // the main anti-diagonal
                {4, 4, 0, -1, 1, 5}, // above it, touching the corner
                {4, 8, 2, -1, 1, 7}, // below it
                {1, 3, 3, 0, 1, 4}, // four are no line
        };
        for (int[] run : runs) {
            board();
            List<Position> cells = new ArrayList<>();
            for (int i = 0; i < run[5]; i++) {
                cells.add(new Position(run[1] + i * run[3], run[2] + i * run[4]));
                state().setCell(run[1] + i * run[3], run[2] + i * run[4], run[0]);
            }
            assertEquals(run[5] < 5 ? List.of() : List.of(cells.toString()), lines());
        }
        // a run of two-colour pieces is a line in each colour; another piece breaks a run
        board(new int[] {4, 0, 3}, new int[] {4, 1, 3}, new int[] {4, 2, 3}, new int[] {4, 3, 3}, new int[] {4, 4, 3},
                new int[] {4, 5, 4}, new int[] {4, 6, 1}, new int[] {4, 7, 1}, new int[] {4, 8, 1});
        assertEquals(Collections.nCopies(2, "[4,0, 4,1, 4,2, 4,3, 4,4]"), lines());
    }

    @Test
    public void pieceTakesAShortestPathAroundAWall() {
        newGame(6);
        board(new int[] {0, 0, 1});
        for (int column = 0; column < 8; column++) {
            state().setCell(1, column, 2 << (column % 2));
        }
        move(0, 0, 2, 0);
        ArrayList<Position> path = state().getHistory().peek().getPath();
        assertEquals(8 + 2 + 8 + 1, path.size());
        for (int i = 1; i < path.size(); i++) {
            Position from = path.get(i - 1);
            Position to = path.get(i);
            assertEquals(1, Math.abs(from.row - to.row) + Math.abs(from.column - to.column));
        }
        assertEquals(1, state().getBoard()[2][0]);
    }

    @Test
    public void linesScoreOnePointDoublingWithEachExtraPiece() {
        newGame(6);
        board(new int[] {0, 0, 1}, new int[] {0, 1, 1}, new int[] {0, 3, 1}, new int[] {0, 4, 1}, new int[] {0, 5, 1},
                new int[] {1, 2, 1});
        move(1, 2, 0, 2);
        assertEquals(2, state().getScore());
        board(new int[] {8, 0, 1}, new int[] {8, 1, 1}, new int[] {8, 2, 1}, new int[] {8, 4, 1}, new int[] {8, 5, 1},
                new int[] {8, 6, 1}, new int[] {7, 3, 1});
        move(7, 3, 8, 3);
        assertEquals(2 + 4, state().getScore());
        // a row and a column through the moved piece: each line scores
        board(new int[] {0, 0, 1}, new int[] {0, 1, 1}, new int[] {0, 2, 1}, new int[] {0, 3, 1},
                new int[] {1, 4, 1}, new int[] {2, 4, 1}, new int[] {3, 4, 1}, new int[] {4, 4, 1}, new int[] {0, 5, 1});
        move(0, 5, 0, 4);
        assertEquals(2 + 4 + 1 + 1, state().getScore());
        assertEquals(0, pieces());
    }

    @Test
    public void linesMadeAtOnceBySpawnedPiecesClearTogetherScoreOnceAndUndoTakesThemBack() {
        newGame(6);
        fillBoard();
        state().setCell(0, 0, 3);
        state().setCell(0, 1, 3);
        state().setCell(0, 2, 0);
        state().setCell(0, 3, 0);
        state().setCell(0, 5, 4);
        state().setCell(1, 4, 0);
        for (int row = 1; row < 5; row++) {
            state().setCell(row, 2, 1);
        }
        int[][] before = cells();
        state().getHistory().peek().setNextColorMasks(new int[] {3, 3, 3});
        move(0, 4, 1, 4);
        // row 0 in both colours of mask 3 and column 2 in colour 1: three lines of five
        assertEquals(3, state().getScore());
        assertEquals("003", bar(R.id.id_points));
        for (int i = 0; i < 5; i++) {
            assertEquals(0, state().getBoard()[0][i]);
            assertEquals(0, state().getBoard()[i][2]);
        }
        menu(R.id.menu_item_undo_last_move);
        idle(10000);
        assertEquals(0, state().getScore());
        assertArrayEquals(before, cells());
    }

    @Test
    public void nextTurnMasksStayWithinTheColourCount() {
        newGame(6);
        for (int round = 0; round < 200; round++) {
            game().resetGame();
            int[] masks = state().getHistory().peek().getNextColorMasks();
            assertEquals(3, masks.length);
            for (int mask : masks) {
                assertTrue(mask > 0 && mask < 1 << 6);
            }
        }
    }

    @Test
    public void dpToPxRoundsOnce() {
        newGame(6);
        assertEquals(1f, activity.getResources().getDisplayMetrics().density, 0f);
        assertEquals(5, activity.getBoardFragment().dpToPx(5f));
        assertEquals(1, activity.getBoardFragment().dpToPx(1.1f));
        assertEquals(2, activity.getBoardFragment().dpToPx(1.5f));
    }
}
