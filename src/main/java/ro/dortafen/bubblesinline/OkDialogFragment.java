/*
 * Shows a one-button message dialog whose title and message can be set before or after it is
 * displayed. The setters store the text and, once the view exists, also write it to the TextViews.
 * Both texts are saved with the instance state and restored when the dialog is rebuilt. The OK
 * button can run a one-time action before dismissing, and the back key also dismisses. The ad
 * action needs the host to be a BubblesInLineActivity.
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

public class OkDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * If left null, it is replaced by the app name when the view is built.
     */
    String title = null;
    String message = "";
    /**
     * Null until onCreateView runs, so setter calls made earlier only store their text for later.
     */
    private View rootView = null;

    private ClickAction clickAction = ClickAction.DO_NOTHING;

    public enum ClickAction {
        DO_NOTHING,
        SHOW_INTERSTITIAL_AD
    }

    public void setClickAction(ClickAction action) {
        this.clickAction = action;
    }

    public void setTitle(String title) {
        this.title = title;
        if (rootView == null) return;

        TextView txtTitle = rootView.findViewById(R.id.txt_title);
        txtTitle.setText(title);

    }

    public void setMessage(String message) {
        this.message = message;
        if (rootView == null) return;
        TextView txtMessage = rootView.findViewById(R.id.txt_message);
        txtMessage.setText(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.bubble_dialog_ok, container);

        // A dialog rebuilt with its activity gets its texts back from the saved state.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        }

        // Remove the title bar
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The fallback is written into the field too, so it is saved with the instance state.
        if (title == null){
            Resources res = getActivity().getResources();
            title = res.getString(R.string.app_name);
        }

        TextView txtTitle = rootView.findViewById(R.id.txt_title);
        TextView txtMessage = rootView.findViewById(R.id.txt_message);

        txtTitle.setText(title);
        txtMessage.setText(message);

        Button btnOK = rootView.findViewById(R.id.btn_OK_do_nothing);
        // This fragment handles the click itself, unlike the dialogs that forward their clicks to
        // the activity.
        btnOK.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
    }

    @Override
    public void onClick(View view) {
        // The ad action runs at most once, because it resets to DO_NOTHING before the dialog
        // closes.
        if (clickAction == ClickAction.SHOW_INTERSTITIAL_AD) {
            ((BubblesInLineActivity) getActivity()).showInterstitialAd();
            clickAction = ClickAction.DO_NOTHING;
        }
        this.dismiss();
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

        // Not cancelable, so touches outside do not close it; back is handled by the key listener
        // below instead.
        dialog.setCancelable(false);
        // Set a key listener so when it detects the back button / key is pressed, do something.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The key action is not checked, so this already fires on key-down, and it
                // dismisses without running onClick or its ad action.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else return false;
            }
        });
    }
}
