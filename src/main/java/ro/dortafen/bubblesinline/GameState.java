package ro.dortafen.bubblesinline;

import java.io.Serializable;
import java.util.Stack;

/**
 * Saved as a whole, so every field, including each history entry, must stay Serializable.
 */
public class GameState implements Serializable {
    // The value the class had before its accessors were renamed, so saved games still load.
    private static final long serialVersionUID = -6420071913285467866L;

    private String name;

    private Stack<BoardCache> history;

    private String defaultName;

    // Non-zero while a move, a flash or an undo is under way; the name is the one saved games hold.
    private int moves;

    private int colors;

    private int[][] board;

    // The score; the field keeps the name that saved games hold.
    private int turn = 0;

    /**
     * The board is square, dimension by dimension, with every cell starting at 0.
     */
    public GameState(int dimension) {
        board = new int[dimension][dimension];
        history = new Stack<>();
        moves = 0;
    }

    public void pushMove(BoardCache newMove) {
        history.push(newMove);
    }

    public String getName() {
        // Falls back to the default name while no name is set; setting null restores the fallback.
        if (name == null) {
            return getDefaultName();
        }
        return name;
    }

    public Stack<BoardCache> getHistory() {
        return history;
    }

    public int getBusy() {
        return moves;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public int getColors() {
        return colors;
    }

    /**
     * Returns the live array, so writes through it change this state.
     */
    public int[][] getBoard() {
        return board;
    }

    public int getScore() {
        return turn;
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setBusy(int busy) {
        moves = busy;
    }

    public void setDefaultName(String newDefaultName) {
        defaultName = newDefaultName;
    }

    public void setColors(int newColors) {
        colors = newColors;
    }

    public void setCell(int row, int col, int color) {
        board[row][col]=color;
    }

    public void setScore(int score) {
        this.turn = score;
    }
}
