package ro.dortafen.bubblesinline;

import java.io.Serializable;

/**
 * Mutable, serializable board coordinate.
 */
public class Position implements Serializable {
    // The value the class had before hashCode was added, so saved games still load.
    private static final long serialVersionUID = 5672866512755337095L;

    public int row;
    public int column;

    public Position()
    {
        this.row = 0;
        this.column = 0;
    }

    public Position(int row, int column)
    {
        this.row = row;
        this.column = column;
    }

    public boolean matches(int row, int column) {
        return this.row == row && this.column == column;

    }

    public void setPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Subclasses never equal a Position. Otherwise, equal rows and columns mean equal positions.
     */
    @Override
    public boolean equals(Object obj) {

        // Only objects of exactly this class can be equal
        if (obj.getClass() != (Position.class))
            return false;

        // type casting of the argument.
        Position c = (Position) obj;

        // Compare the data members and return accordingly
        return this.row == c.row && this.column == c.column;
    }

    @Override
    public int hashCode() {
        // Equal positions give equal hashes, as the HashMap keys in BoardCache need.
        return row * 31 + column;
    }

    @Override
    public String toString() {
        // Formats as "row,column", e.g. "3,5".
        return row + "," + column;
    }

}
