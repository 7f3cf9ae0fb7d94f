package ro.dortafen.bubblesinline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry of GameState's move history; saving serializes it, so Position and every collection here
 * must be serializable.
 */
public class BoardCache implements Serializable {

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
    public HashMap<Position, Integer> getNeighbourCounts() {
        return neighbourCounts;
    }

    public int getTotal() {
        return total;
    }

    public HashMap<Position, Integer> getOwnerCounts() {
        return ownerCounts;
    }

    public HashMap<Position, Integer> getBubbleCounts() {
        return bubbleCounts;
    }

    public ArrayList<Position> getCells() {
        return cells;
    }

    public int[] getRowSizes() {
        return rowSizes;
    }

    public void setNeighbourCounts(HashMap<Position, Integer> neighbourCounts) {
        this.neighbourCounts = neighbourCounts;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setOwnerCounts(HashMap<Position, Integer> ownerCounts) {
        this.ownerCounts = ownerCounts;
    }

    public void setBubbleCounts(HashMap<Position, Integer> bubbleCounts) {
        this.bubbleCounts = bubbleCounts;
    }

    public void setCells(ArrayList<Position> cells) {
        this.cells = cells;
    }

    public void setRowSizes(int[] rowSizes) {
        this.rowSizes = rowSizes;
    }
}
