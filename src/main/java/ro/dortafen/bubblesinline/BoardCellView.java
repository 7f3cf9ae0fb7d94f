/*
 * An image view for one board cell, with a transparent background, that stores the cell's column
 * and row so they can be read back through the getters.
 */
package ro.dortafen.bubblesinline;

import android.content.Context;
import android.graphics.Color;

/**
 * View for a board cell that remembers its row and column.
 */
public class BoardCellView extends androidx.appcompat.widget.AppCompatImageView {
    private int column, row;

    public BoardCellView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Takes the column first, then the row.
     */
    public void setPosition(int col, int row) {
        this.row = row;
        this.column = col;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }
}
