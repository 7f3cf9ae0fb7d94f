/*
 * Offers color counts 6 to 10 in a spinner and, when Start is pressed, passes the chosen number to
 * the hosting BubblesInLineActivity through OnColorCountListener.
 */
package ro.dortafen.bubblesinline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Fragment that lets the user choose the number of colors
 * and start the game.
 */
public class StartFragment extends Fragment {

    private Spinner colorSpinner;

    /**
     * Set in onAttach and called by the Start button.
     */
    OnColorCountListener listener;

    /**
     * Callback interface for reporting the selected color count.
     */
    public interface OnColorCountListener {
        void onColorCountSelected(int color);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the host from getActivity and casts it, so the fragment must be attached to a
        // BubblesInLineActivity; any other host throws ClassCastException.
        listener=(BubblesInLineActivity) getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View rtn = inflater.inflate(R.layout.game_start, container, false);
        ArrayList<String> spinnerValues=new ArrayList<>();
        // Labels "6" to "10", five entries; the spinner starts on the first.
        for(int i=6;i<11;i++) {
            spinnerValues.add(""+i);
        }
        // Uses the container's context, so the fragment must be inflated into a parent view.
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(container.getContext(),R.layout.spiner_item,spinnerValues);
        colorSpinner=(Spinner) rtn.findViewById(R.id.spinner_number_of_colors);
        colorSpinner.setAdapter(colorAdapter);
        Button start=(Button) rtn.findViewById(R.id.button_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is parsed back to a number; for example, choosing "8" sends 8.
                int code=Integer.parseInt(colorSpinner.getSelectedItem().toString());
                listener.onColorCountSelected(code);
            }
        });
        return rtn;
    }
}
