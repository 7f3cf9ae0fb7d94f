package ro.dortafen.bubblesinline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry of GameState's move history; saving serializes it, so Position and every collection here
 * must be serializable. The fields keep the names that saved games hold; the accessors name what
 * each one holds.
 */
public class BoardCache implements Serializable {
    // The value the class had before its accessors were renamed, so saved games still load.
    private static final long serialVersionUID = -7603922107751950286L;

    /**
     * Position is the key in these maps, so its equals and hashCode decide every lookup.
     */
    private HashMap<Position, Integer> neighbourCounts;

    private int total;

    private HashMap<Position, Integer> ownerCounts;

    private HashMap<Position, Integer> bubbleCounts;

    private ArrayList<Position> cells;

    private int[] rowSizes;

    /**
     * Getters return the stored collections themselves, not copies.
     */
    public HashMap<Position, Integer> getPlacedPieces() {
        return neighbourCounts;
    }

    public int getScore() {
        return total;
    }

    public HashMap<Position, Integer> getClearedCells() {
        return ownerCounts;
    }

    public HashMap<Position, Integer> getSpawnClearedCells() {
        return bubbleCounts;
    }

    public ArrayList<Position> getPath() {
        return cells;
    }

    public int[] getNextColorMasks() {
        return rowSizes;
    }

    public void setPlacedPieces(HashMap<Position, Integer> placedPieces) {
        this.neighbourCounts = placedPieces;
    }

    public void setScore(int score) {
        this.total = score;
    }

    public void setClearedCells(HashMap<Position, Integer> clearedCells) {
        this.ownerCounts = clearedCells;
    }

    public void setSpawnClearedCells(HashMap<Position, Integer> spawnClearedCells) {
        this.bubbleCounts = spawnClearedCells;
    }

    public void setPath(ArrayList<Position> path) {
        this.cells = path;
    }

    public void setNextColorMasks(int[] nextColorMasks) {
        this.rowSizes = nextColorMasks;
    }
}
