package ro.dortafen.bubblesinline;

import android.app.Dialog;
import android.content.DialogInterface;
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

/**
 * Two-button confirmation dialog. Texts must be set before the view is created, because later
 * setter calls do not update a view already shown.
 */
public class ConfirmDialogFragment extends DialogFragment {

    private String positiveText;
    private String negativeText;
    private String title;
    private String message;

    /**
     * The *Res setters resolve strings through the activity field, so setActivity must run first
     * or this call hits a null reference.
     */
    public void setPositiveTextRes(int posText)
    {
        this.positiveText = activity.getString(posText);
    }

    public void setPositiveText(String posText)
    {
        this.positiveText = posText;
    }

    public void setNegativeTextRes(int negText)
    {
        this.negativeText = activity.getString(negText);
    }

    public void setNegativeText(String negText)
    {
        this.negativeText = negText;
    }

    public void setMessageRes(int resId)
    {
        this.message = activity.getString(resId);
    }

    public void setMessage(String msg)
    {
        this.message = msg;

    }

    public void setTitleRes(int res)
    {
        this.title = activity.getString(res);
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    private BubblesInLineActivity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_cancel_ok, container);

        // A dialog rebuilt with its activity gets its texts back from the saved state.
        if (savedInstanceState != null) {
            String[] texts = savedInstanceState.getStringArray("texts");
            positiveText = texts[0];
            negativeText = texts[1];
            title = texts[2];
            message = texts[3];
        }

        // Remove the title bar
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This local hides the activity field. Button clicks go to the hosting activity cast here,
        // not to the one given to setActivity.
        BubblesInLineActivity activity = (BubblesInLineActivity)getActivity();

        Button btn_left = (Button)view.findViewById(R.id.btn_2buttons_left);
        Button btn_right = (Button)view.findViewById(R.id.btn_2buttons_right);
        // Both buttons share the activity as listener, so the activity handles left and right
        // clicks alike.
        btn_left.setOnClickListener(activity);
        btn_left.setText(positiveText);
        btn_right.setOnClickListener(activity);
        btn_right.setText(negativeText);
        TextView txtTitle = view.findViewById(R.id.txt_title);
        TextView txtMessage = view.findViewById(R.id.txt_message);
        txtTitle.setText(title);
        txtMessage.setText(message);

        // Set a key listener so when it detects the back button / key is pressed, do something.
        requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    requireDialog().dismiss();
                    return true;
                } else return false;
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("texts", new String[] {positiveText, negativeText, title, message});
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismiss();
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
        // A transparent decor background leaves only the inflated layout's own background visible.
        window.getDecorView().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back key acts like the left button
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // A dialog keeps a single key listener, so this replaces the one set in onCreateView.
            // Back is then forwarded to the activity as a left-button click, once, when the key
            // goes up.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // The button is looked up through the dialog because the listener receives no
                    // view.
                    Button btn_left = (Button)requireDialog().findViewById(R.id.btn_2buttons_left);
                    ((BubblesInLineActivity)getActivity()).onClick(btn_left);
                    return true;
                } else return false;
            }
        });
    }

    /**
     * Must be called before any of the *Res setters.
     */
    public void setActivity(BubblesInLineActivity a)
    {
        activity = a;
    }
}
