/*
 * Feeds a list of saved GameState objects to a list view, with one game_details row per game
 * showing moves, points, default name, colors and name. Sorting and reversing act in place on the
 * adapter's own list, so callers must call notifyDataSetChanged afterwards for the rows to change.
 */
package ro.dortafen.bubblesinline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GameListAdapter extends ArrayAdapter<GameState> {
    
    /**
     * Rows and the count are read from this field, not from the list handed to the ArrayAdapter
     * superclass.
     */
    private ArrayList<GameState> games;
    private Context c;

    public GameListAdapter(Context context, ArrayList<GameState> games) {
        super(context, 0, games);
        this.games = games;
        this.c = context;
    }

    public void reverseOrder() {
        Collections.reverse(games);
    }

    @Override
    public int getCount() {
        return games!= null ? games.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(c).
                    inflate(R.layout.game_details, parent, false);
        }

        TextView moves = convertView.findViewById(R.id.id_moves);
        TextView points = convertView.findViewById(R.id.id_points);
        TextView date = convertView.findViewById(R.id.id_date);
        TextView colors = convertView.findViewById(R.id.id_colors);
        TextView name = convertView.findViewById(R.id.id_name);

        GameState currentGame = games.get(position);

        // The move count shown is the history length, so a game with 12 history entries shows 12.
        moves.setText(String.valueOf(currentGame.getHistory().size()));
        points.setText(String.valueOf(currentGame.getScore()));
        date.setText(currentGame.getDefaultName());
        colors.setText(String.valueOf(currentGame.getColors()));
        name.setText(currentGame.getName());
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Replaces the field only; the new list appears once notifyDataSetChanged is called.
     */
    public void setGames(ArrayList<GameState> gameStates) {
        this.games = gameStates;
    }


    @Override
    public void sort(Comparator comparator) {
        Collections.sort(games, comparator);
    }
}
