/*
 * Shows a save dialog that summarizes a game: its date, score and move count, plus an optional
 * title, message and save name. The values come from one of two constructors: either the
 * activity's live board together with the current time, or an existing GameState. They are stored
 * in the instance state, so a rebuilt dialog shows the same thing. The save and cancel buttons,
 * and the back key, report to the activity's onClick. The setters store their text and update the
 * view only once it exists.
 */
package ro.dortafen.bubblesinline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveGameDialogFragment extends DialogFragment {

    private String saveMessage;
    private String date;
    private int points;
    private int moves;
    private String title;
    private String saveName;

    /**
     * Null until onCreateView runs, so setters called earlier only keep the value for it.
     */
    private View rootView;

    public void setSaveMessage(String saveMessage) {
        this.saveMessage = saveMessage;
        if (rootView == null) return;
        TextView txtMessage = rootView.findViewById(R.id.save_game_message);
        txtMessage.setText(saveMessage);
    }

    public void setTitle(String title) {
        this.title = title;
        if (rootView == null) return;
        TextView txtTitle = rootView.findViewById(R.id.txt_title);
        txtTitle.setText(title);
    }

    /**
     * Used when the dialog is rebuilt with its activity; its values come back from the saved state.
     */
    public SaveGameDialogFragment() {
    }

    /**
     * The activity's board fragment, controller and board must all exist here, since each getter's
     * result is used directly.
     */
    public SaveGameDialogFragment(BubblesInLineActivity activity) {
        final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
        // The pattern gives minute precision on a 24-hour clock, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        date = sdf.format(new Date());
        // The score shown is the board's score, and moves are the history length.
        points = activity.getBoardFragment().getController().getBoard().getScore();
        moves = activity.getBoardFragment().getController().getBoard().getHistory().size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.bubble_dialog_save_game, container);

        // A dialog rebuilt with its activity gets its values back from the saved state.
        if (savedInstanceState != null) {
            // These indices must match the order of the array built in onSaveInstanceState: date,
            // title, message, save name.
            String[] texts = savedInstanceState.getStringArray("texts");
            date = texts[0];
            title = texts[1];
            saveMessage = texts[2];
            saveName = texts[3];
            // Index 0 holds the points and index 1 the moves, as written in onSaveInstanceState.
            points = savedInstanceState.getIntArray("counts")[0];
            moves = savedInstanceState.getIntArray("counts")[1];
        }

        // Remove the title bar
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        BubblesInLineActivity activity = (BubblesInLineActivity)getActivity();
        Button btn_ok = (Button)rootView.findViewById(R.id.btn_save_game);
        Button btn_cancel = (Button)rootView.findViewById(R.id.btn_cancel_save_game);
        Resources resources = activity.getResources();
        btn_ok.setOnClickListener(activity);
        btn_cancel.setOnClickListener(activity);
        TextView txtScore = rootView.findViewById(R.id.save_score);
        // The count both picks the plural form and fills in the number, so 1 point and 5 points
        // can use different wording.
        txtScore.setText(resources.getQuantityString(R.plurals.number_of_points,
                this.points, this.points));
        TextView txtMoves = rootView.findViewById(R.id.save_moves);
        txtMoves.setText(resources.getQuantityString(R.plurals.number_of_moves,
                this.moves, this.moves));

        TextView txtDate = rootView.findViewById(R.id.save_date);
        txtDate.setText(date);

        // A null text leaves whatever the layout itself shows in that view.
        if (title != null) {
            TextView txtTitle = rootView.findViewById(R.id.txt_title);
            txtTitle.setText(title);
        }
        if (saveMessage != null) {
            TextView txtMessage = rootView.findViewById(R.id.save_game_message);
            txtMessage.setText(saveMessage);
        }
        if (saveName != null) {
            TextView txtSaveName = rootView.findViewById(R.id.save_name);
            txtSaveName.setText(saveName);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get the current Dialog and its window
        Dialog dialog = requireDialog();
        Window window = dialog.getWindow();

        // Create a new LayoutParams and populate it with
        // the current window's LayoutParams
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(window.getAttributes());

        // Full width, height wraps the content
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back key acts like the cancel button, once, when the key goes up
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up event counts, so one back press gives one cancel click rather
                // than two.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    View btn_cancel_save_game = requireDialog().findViewById(R.id.btn_cancel_save_game);
                    ((BubblesInLineActivity)getActivity()).onClick(btn_cancel_save_game);
                    return true;
                } else return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nulls stay in the array, so unset texts are still null after a rebuild and are skipped
        // when shown.
        outState.putStringArray("texts", new String[] {date, title, saveMessage, saveName});
        outState.putIntArray("counts", new int[] {points, moves});
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
        if (rootView == null) return;
        // A null name is stored but does not clear the text already shown.
        if (saveName == null) return;
        TextView txtSaveName = rootView.findViewById(R.id.save_name);
        txtSaveName.setText(saveName);
    }

    /**
     * Used for a stored game: its default name is shown in the date field, and its move count is
     * its history length.
     */
    public SaveGameDialogFragment(GameState state) {
        this.date = state.getDefaultName();
        this.points = state.getScore();
        this.moves = state.getHistory().size();
    }
}
