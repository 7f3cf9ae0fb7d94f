/*
 * Shows every game from SaveStore in a list, with a spinner that reorders it. A spinner choice is
 * matched against string resources by its label text and sorts the adapter's list with a date,
 * score or id comparator. The descending choices sort with the same comparator and then reverse
 * the list. Tapping a row opens SavedGameMenuFragment for the name shown in that row. The host
 * must be a BubblesInLineActivity, and refreshGames reloads the store after a change.
 */
package ro.dortafen.bubblesinline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Comparator;

import ro.dortafen.bubblesinline.storage.DateComparator;
import ro.dortafen.bubblesinline.storage.IdComparator;
import ro.dortafen.bubblesinline.storage.SaveStore;
import ro.dortafen.bubblesinline.storage.ScoreComparator;

public class GameListFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private ListView listView;
    private GameListAdapter adapter;
    private BubblesInLineActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws a ClassCastException if the host is any other kind of activity.
        activity = (BubblesInLineActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.games_list, container, false);
        listView = (ListView)view.findViewById(R.id.list_all_games);

        // The adapter is null until this runs, so refreshGames needs the view to have been created
        // first.
        adapter = new GameListAdapter(activity, SaveStore.loadAll(activity));

        listView.setAdapter(adapter);

        Spinner spinner = (Spinner)view.findViewById(R.id.id_sort_by_spinner);
        spinner.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> options = ArrayAdapter
                .createFromResource(getActivity(),
                        R.array.sort_by_options, R.layout.spiner_item);
        spinner.setAdapter(options);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The game is identified by the text in the row's name view, not by its list
                // position.
                TextView textViewName = view.findViewById(R.id.id_name);
                String gameName = textViewName.getText().toString();
                DialogFragment newFragment = new SavedGameMenuFragment(gameName);
                newFragment.show(activity.getSupportFragmentManager(), null);
            }
        });

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == R.id.id_sort_by_spinner) {
            // The label is compared with the localized string resources; a label that matches none
            // of them leaves the order unchanged.
            String selection = ((TextView)view).getText().toString();
            if (selection.equals(activity.getResources().getString(R.string.date))){
                Comparator<GameState> gameStateComparator = new DateComparator();
                adapter.sort(gameStateComparator);
                adapter.notifyDataSetChanged();
            } else //for reverse sorting
            if (selection.equals(activity.getResources().getString(R.string.date_desc))){
                Comparator<GameState> gameStateComparator = new DateComparator();
                adapter.sort(gameStateComparator);
                adapter.reverseOrder();
                adapter.notifyDataSetChanged();
            } else
            if (selection.equals(activity.getResources().getString(R.string.score))){
                Comparator<GameState> gameStateComparator = new ScoreComparator();
                adapter.sort(gameStateComparator);
                adapter.notifyDataSetChanged();
            } else
            if (selection.equals(activity.getResources().getString(R.string.score_desc))){
                Comparator<GameState> gameStateComparator = new ScoreComparator();
                adapter.sort(gameStateComparator);
                adapter.reverseOrder();
                adapter.notifyDataSetChanged();
            } else
            if (selection.equals(activity.getResources().getString(R.string.name))){
                Comparator<GameState> gameStateComparator = new IdComparator();
                adapter.sort(gameStateComparator);
                adapter.notifyDataSetChanged();
            }
            // This check stands on its own rather than as another else branch, and it runs only
            // when the label equals name_desc.
            if (selection.equals(activity.getResources().getString(R.string.name_desc))){
                Comparator<GameState> gameStateComparator = new IdComparator();
                adapter.sort(gameStateComparator);
                adapter.reverseOrder();
                adapter.notifyDataSetChanged();
            }

        }

    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Loads the store again and replaces the adapter's list; the reloaded games keep the order
     * loadAll returns until another sort choice is made.
     */
    public void refreshGames() {
        adapter.setGames(SaveStore.loadAll(activity));

        adapter.notifyDataSetChanged();
    }
}
