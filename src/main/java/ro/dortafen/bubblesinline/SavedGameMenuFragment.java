/*
 * Shows a centered, title-less menu that asks what to do with one saved game and names that game
 * in its text. The name comes from the constructor or, after a rebuild, from the saved state. It
 * is handed to the activity together with this dialog, and the activity also receives the delete
 * and rename clicks. Back dismisses the menu.
 */
package ro.dortafen.bubblesinline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

public class SavedGameMenuFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Starts empty rather than null; a null constructor argument keeps it empty.
     */
    String savedGameName = "";

    /**
     * Used when the menu is rebuilt with its activity; the name comes back from the saved state.
     */
    public SavedGameMenuFragment() {
    }

    SavedGameMenuFragment(String gameName)
    {
        if (gameName != null)
            this.savedGameName = gameName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style only applies when set before the dialog is made.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                R.style.BubblesInLineDialogTheme);
        // Restored here, before onCreateView, so after a rebuild the prompt and the activity get
        // the saved name.
        if (savedInstanceState != null)
            savedGameName = savedInstanceState.getString("savedGameName");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("savedGameName", savedGameName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.saved_game_menu, container);

        // Remove the title bar
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView textView = view.findViewById(R.id.id_saved_game_name);
        // The name fills the format argument of the what_to_do string.
        textView.setText(getString(R.string.what_to_do, savedGameName));

        BubblesInLineActivity activity = (BubblesInLineActivity)getActivity();
        View btnRemove = view.findViewById(R.id.id_delete_saved_game);
        View btnRename = view.findViewById(R.id.id_rename_saved_game);
        btnRemove.setOnClickListener(activity);
        btnRename.setOnClickListener(activity);
        // The game name and this dialog are passed to the activity, which is also the listener for
        // the delete and rename buttons wired above.
        activity.setSelectedGameName(savedGameName);
        activity.setCurrentDialog(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get the current Dialog and its window
        Dialog dialog = requireDialog();
        Window window = dialog.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();

        // Query the screen size
        Point size = new Point();
        display.getSize(size);
        // Centered; no layout size is set here, so the window keeps the size its theme gives it.
        window.setGravity(Gravity.CENTER);

        window.getDecorView().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any back event dismisses the menu, including key-down.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
