/*
 * Shows a settings dialog with volume and speed sliders and save and cancel buttons, sized from
 * the screen width and centered. The sliders start from the activity's current volume and speed
 * position. The buttons, the volume slider and the back key all report to the activity, which is
 * also told that this is the current dialog. It cannot be cancelled by touching outside.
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
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

public class SettingsDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style only applies when set before the dialog is made.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BubblesInLineDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.settings, container);


        // Remove the title bar
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the background as transparent
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        BubblesInLineActivity activity = (BubblesInLineActivity)getActivity();
        Button btn_save_settings = view.findViewById(R.id.btn_save_settings);
        Button btn_cancel_settings = view.findViewById(R.id.btn_cancel_settings);

        btn_save_settings.setOnClickListener(activity);
        btn_cancel_settings.setOnClickListener(activity);
        // Not cancelable; back is handled by the key listener set in onStart.
        requireDialog().setCancelable(false);

        activity.setCurrentDialog(this);

        SeekBar seekBarVolume = view.findViewById(R.id.seek_bar_volume);
        seekBarVolume.setOnSeekBarChangeListener(activity);
        double currentVolume = activity.getVolume();
        // The volume is scaled to a slider position, so a volume of 0.75 gives progress 75, and
        // the cast drops any fraction left over.
        seekBarVolume.setProgress((int)(currentVolume * 100.));

        SeekBar seekBarSpeed = view.findViewById(R.id.seek_bar_speed);
        // The speed position is used as the slider progress unchanged.
        seekBarSpeed.setProgress(activity.getSpeedPosition());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = requireDialog();
        Window window = dialog.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();

        //First get the screen's width; both sizes are derived from it
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.x;

        //Then specify the new width and height
        window.setLayout((int) (width * 0.9), (int)(height * 0.8));
        window.setGravity(Gravity.CENTER);

        // Back key acts like the cancel button
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up counts, so one press sends one cancel click to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    View btn_cancel = requireDialog().findViewById(R.id.btn_cancel_settings);
                    ((BubblesInLineActivity)getActivity()).onClick(btn_cancel);
                    return true;
                } else return false;
            }
        });
    }
}
