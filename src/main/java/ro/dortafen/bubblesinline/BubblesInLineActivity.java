/*
 * Hosts the whole game screen flow. It swaps a start screen, a board and a saved-games list in the
 * worker_fragment container, keeps the action bar's score, move and next-bubble display in step
 * with the board, and drives the background music and the looping sound effects. Dialogs opened
 * here record their purpose in pendingAction and themselves in currentDialog, and onClick reads
 * both to decide what a shared button such as btn_2buttons_right does. screenState and menuInvalid
 * together decide in onPrepareOptionsMenu whether undo is offered. onResume offers to continue an
 * autosaved game while on the start screen, and onPause autosaves while on the board.
 */
package ro.dortafen.bubblesinline;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import ro.dortafen.bubblesinline.storage.SaveStore;

public class BubblesInLineActivity extends AppCompatActivity implements StartFragment.OnColorCountListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private StartFragment startFragment;
    private BoardFragment boardFragment;
    /**
     * Tracks which screen fills the container. START hides undo and lets onResume offer to
     * continue, BOARD makes onPause autosave, and SHOW_SAVED_GAMES is set by showSavedGames.
     */
    private GameScreen screenState;
    private int boardSize;
    private ShareActionProvider shareProvider;
    /**
     * While true, onPrepareOptionsMenu hides the undo item. Screen changes and undo set it, and
     * only setMenuInvalid can clear it.
     */
    private boolean menuInvalid;
    private View actionBarView;
    private InterstitialAd interstitialAd;
    /**
     * Game read from disk by showRenameDialog; the rename branch of onClick writes it back under
     * the new name.
     */
    private GameState loadedGame;
    /**
     * Bare save name without the ".rply5" extension; delete and rename append the extension to
     * build the file path.
     */
    private String selectedGameName;
    /**
     * Says which dialog flow is open, so the same button ids mean different things; each handler
     * sets it back to none once it has acted.
     */
    private PendingAction pendingAction;
    /**
     * Last dialog registered here. onBackPressed and onClick dismiss it, and saveCurrentGame and
     * the rename branch cast it to SaveGameDialogFragment to read the typed name.
     */
    DialogFragment currentDialog;

    // sound
    private float soundVolume = 1.0f;
    /**
     * Created in onCreate, started and set to loop by startMusic, paused in onPause and released
     * in onDestroy.
     */
    MediaPlayer backgroundPlayer;

    private SoundPool soundPool; // explosion, feet, heart_beat
    /**
     * Each *SoundId comes from load and names the sample; each *StreamId comes from play and is
     * what stop and setVolume need. A failed play returns stream id 0, which SoundPool ignores in
     * later calls.
     */
    private int explosionSoundId;
    private int explosionStreamId;
    private int feetSoundId;
    private int feetStreamId;
    private int heartBeatSoundId;
    private int heartBeatStreamId;

    /**
     * SoundPool rate used for the looping sounds, derived from speedIndex by computePlaybackSpeed,
     * not the raw step value.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Speed multipliers indexed by speedIndex. updateSettings copies the speed seek bar's progress
     * straight into the index, so that progress must stay within 0..4 or getSpeed and
     * updateSettings will index out of bounds.
     */
    private float[] speedSteps = {0.25f, 0.5f, 1.0f, 2.0f, 4.0f};
    private int speedIndex = 2; // by default we are at 1:1 speed

    /**
     * Snapshot taken by rememberSettings when the settings dialog opens; restoreSettings puts
     * these values back when it is cancelled.
     */
    private float savedVolume;
    private int savedSpeedPosition;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The board size is fixed at 9 and nothing in this class changes it.
        boardSize = 9;
        pendingAction = PendingAction.none;
        setContentView(R.layout.activity_bubbles_in_line);

        // the default home button is replaced with a custom layout
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        actionBarView = getSupportActionBar().getCustomView();
        // actionBarView is assigned just above, so this call gets past its null guard and starts
        // with only the app name shown.
        hideGameInfo();

        // get ads
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // force portrait
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Restores speedIndex and soundVolume and derives playbackSpeed before any sound can play.
        loadPreferences();

        // initial screen
        startFragment = new StartFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.worker_fragment, startFragment);
        transaction.commit();
        // Starting on START with menuInvalid true keeps undo hidden on the first menu pass.
        screenState = GameScreen.START;
        menuInvalid = true;
        invalidateOptionsMenu();

        // sounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(10).build();
        }
        else {
            soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        }
        // Hardware volume keys then adjust the music stream, the one the pre-21 pool and the
        // player use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        backgroundPlayer = MediaPlayer.create(this, R.raw.game_background);
        // Each load returns a sample id at once but decodes asynchronously, so a play issued
        // before loading finishes can fail.
        explosionSoundId = soundPool.load(this, R.raw.explosion, 1);
        feetSoundId = soundPool.load(this, R.raw.feet, 1);
        heartBeatSoundId = soundPool.load(this, R.raw.heart_beat, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (sampleId == heartBeatSoundId) {
                    // nothing to do once the heart beat has loaded
                }
            }
        });

        // create the interstitial and load it
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // After an ad is closed a fresh one is requested, so a later showInterstitialAd has
        // something loaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // when the ad is closed, reload the interstitial
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Maps the speed step linearly and clamps it to SoundPool's 0.5..2.0 rate range. Index 0 gives
     * 0.25*2.05405-0.391892 = 0.12, raised to 0.5. Index 1 gives 0.635, index 2 gives 1.662, and
     * index 3 gives 3.716, cut to 2.0, as is index 4.
     */
    private void computePlaybackSpeed() {
        playbackSpeed = speedSteps[speedIndex] * 2.05405f - 0.391892f;
        if (playbackSpeed < 0.5f) {
            // normalize min speed at 0.5
            playbackSpeed = 0.5f;
        }
        if (playbackSpeed > 2.0f) {
            // normalize max speed at 2.0
            playbackSpeed = 2.0f;
        }
    }

    /**
     * Reads the activity's private preferences, defaulting to index 2 (1x) and full volume. The
     * stored index is not range-checked before computePlaybackSpeed uses it.
     */
    private void loadPreferences() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        speedIndex = settings.getInt("speedPosition", 2);
        soundVolume = settings.getFloat("soundVolume", 1.0f);
        computePlaybackSpeed();
    }

    /**
     * Uses the same keys loadPreferences reads. commit writes synchronously before returning.
     */
    private void savePreferences() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("speedPosition", getSpeedPosition());
        editor.putFloat("soundVolume", getVolume());
        editor.commit();
    }

    public BoardFragment getBoardFragment() {
        return boardFragment;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public float getVolume() {
        return soundVolume;
    }

    /**
     * Returns the game speed multiplier, not the sound rate held in playbackSpeed.
     */
    public float getSpeed() {
        return speedSteps[speedIndex];
    }

    public int getSpeedPosition() {
        return speedIndex;
    }

    /**
     * Runs on every onResume, so the music resumes where onPause paused it, at the current volume.
     */
    public void startMusic() {
        backgroundPlayer.start();
        backgroundPlayer.setLooping(true);
        backgroundPlayer.setVolume(soundVolume, soundVolume);
    }

    public void playHeartBeat() {
        // Loop -1 repeats until stopHeartBeat stops this stream id. A new call overwrites the id,
        // so stopHeartBeat can only stop the newest stream.
        heartBeatStreamId = soundPool.play(heartBeatSoundId, soundVolume, soundVolume, 0, -1, playbackSpeed);
    }

    public void playExplosion() {
        // Plays once at a fixed rate of 2, whatever the speed setting.
        explosionStreamId = soundPool.play(explosionSoundId, soundVolume, soundVolume, 0, 0, 2f);
    }

    public void playFeet() {
        // Loops like the heart beat until stopFeet stops the last stored stream.
        feetStreamId = soundPool.play(feetSoundId, soundVolume, soundVolume, 0, -1, playbackSpeed);
    }

    /**
     * Only FILE_SAVED lets the save branch of onClick leave the board; the other results keep the
     * dialog open.
     */
    private enum SaveResult{ FILE_SAVED,
        FILENAME_IS_EMPTY,
        CANNOT_CREATE_FILE }

    /**
     * One value per confirmation flow; none means no flow, which onClick treats like a continue
     * prompt for the left button.
     */
    private enum PendingAction{ continue_game,
                        reset_game,
                        none, delete_selected_game,
                        rename_selected_game }

    @Override
    public void onBackPressed() {
        // Closes any open registered dialog before the normal back handling runs.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        super.onBackPressed();
    }

    public void rateApp() {
        String appPackage = getPackageName();
        // Tries the store app's market scheme first and falls back to the web store page when no
        // activity handles it.
        Uri uri = Uri.parse("market://details?id=" + appPackage);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

    /**
     * Reverses updateBoardInfo: shows the app name and hides the score, moves, colors, icons and
     * the three next-bubble slots. Hidden views are INVISIBLE, so they keep their layout space.
     */
    public void hideGameInfo() {
        if (this.actionBarView != null) {
            this.actionBarView.findViewById(R.id.id_app_name).setVisibility(View.VISIBLE);

            TextView tvPoints = this.actionBarView.findViewById(R.id.id_points);
            TextView tvMoves = this.actionBarView.findViewById(R.id.id_moves);
            TextView tvColors = this.actionBarView.findViewById(R.id.id_colors);

            tvPoints.setVisibility(View.INVISIBLE);
            tvMoves.setVisibility(View.INVISIBLE);
            tvColors.setVisibility(View.INVISIBLE);

            this.actionBarView.findViewById(R.id.id_img_colors).setVisibility(View.INVISIBLE);
            this.actionBarView.findViewById(R.id.id_img_moves).setVisibility(View.INVISIBLE);
            this.actionBarView.findViewById(R.id.id_img_trophy).setVisibility(View.INVISIBLE);

            this.actionBarView.findViewById(R.id.id_random_bubble_0).setVisibility(View.INVISIBLE);
            this.actionBarView.findViewById(R.id.id_random_bubble_1).setVisibility(View.INVISIBLE);
            this.actionBarView.findViewById(R.id.id_random_bubble_2).setVisibility(View.INVISIBLE);
        }
    }

    public void sendFeedbackEmail(String recipient) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:" + recipient));
        emailIntent.setType("text/html");

        PackageManager pm = this.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // When the package lookup fails, the subject and text fall back to "(unknown)" as the
        // application name.
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipient });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.about) + " "+applicationName);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.about) + " "+applicationName);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.about) + applicationName));
    }

    public void setCurrentDialog(DialogFragment dialog) {
        this.currentDialog = dialog;
    }

    /**
     * Also forces the menu to be rebuilt, so onPrepareOptionsMenu applies the new flag at once.
     */
    public void setMenuInvalid(boolean invalid) {
        menuInvalid = invalid;
        this.invalidateOptionsMenu();
    }

    public void setSelectedGameName(String name) {
        this.selectedGameName = name;
    }

    /**
     * Does nothing when no ad has finished loading yet.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Called when the start screen picks a color count. Deleting the autosave stops onResume from
     * offering to continue the abandoned game. startFragment is kept, so the save and cancel
     * branches of onClick can show it again.
     */
    @Override
    public void onColorCountSelected(int colors) {
        // new game was started! delete last game
        SaveStore.deleteLast(this);

        boardFragment = new BoardFragment();
        boardFragment.setColorCount(colors);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.worker_fragment, boardFragment);
        transaction.commit();
        screenState = GameScreen.BOARD;
        menuInvalid = true;
        this.invalidateOptionsMenu();

    }

    public void stopHeartBeat() {
        soundPool.stop(heartBeatStreamId);
    }

    public void stopFeet() {
        soundPool.stop(feetStreamId);
    }

    public void updateBoardInfo() {
        // update the action bar info

        if ((actionBarView != null) && (boardFragment != null) && (boardFragment.getController() != null)) {
            actionBarView.findViewById(R.id.id_app_name).setVisibility(View.GONE);

            TextView tvPoints = this.actionBarView.findViewById(R.id.id_points);
            TextView tvMoves = this.actionBarView.findViewById(R.id.id_moves);
            TextView tvColors = this.actionBarView.findViewById(R.id.id_colors);
            // The values are zero-padded to three digits, so a score of 7 shows as "007" and 1000
            // or more prints in full. Colors are left-aligned in two characters, so 5 shows as "5
            // ".
            tvPoints.setText(String.format("%03d", boardFragment.getController().getBoard().getScore()));
            // The move counter is the length of the board's history list, so each undo lowers it.
            tvMoves.setText(String.format("%03d", boardFragment.getController().getBoard().getHistory().size()));
            tvColors.setText(String.format("%-2d", boardFragment.getController().getBoard().getColors()));

            tvPoints.setVisibility(View.VISIBLE);
            tvMoves.setVisibility(View.VISIBLE);
            tvColors.setVisibility(View.VISIBLE);

            this.actionBarView.findViewById(R.id.id_img_colors).setVisibility(View.VISIBLE);
            this.actionBarView.findViewById(R.id.id_img_moves).setVisibility(View.VISIBLE);
            this.actionBarView.findViewById(R.id.id_img_trophy).setVisibility(View.VISIBLE);

            ImageView[] randomBubbles = new ImageView[3];
            randomBubbles[0] = this.actionBarView.findViewById(R.id.id_random_bubble_0);
            randomBubbles[1] = this.actionBarView.findViewById(R.id.id_random_bubble_1);
            randomBubbles[2] = this.actionBarView.findViewById(R.id.id_random_bubble_2);

            // Clears the three slots each time, so when there are no moves yet they show as empty.
            for (int i = 0; i < 3; i++) {
                randomBubbles[i].setVisibility(View.VISIBLE);
                randomBubbles[i].setImageDrawable(null);
            }

            // Next colors come from the last history entry, so nothing is drawn before the first
            // move.
            if (boardFragment.getController().getBoard().getHistory().size() >= 1) {
                // get the masks generated with the last played move
                int [] nextColorMasks = boardFragment.getController().getBoard().getHistory().get(boardFragment.getController().getBoard().getHistory().size() - 1).getNextColorMasks();
                // nextColorMasks must hold at most 3 entries, one per bubble slot. A mask of 4
                // looks up "pic_4_bubble". A missing drawable gives id 0, which removes the
                // background.
                for (int i = 0; i < nextColorMasks.length; i++) {
                    String pic_name = "pic_" + nextColorMasks[i] + "_bubble";
                    randomBubbles[i].setBackgroundResource(getResources().getIdentifier(pic_name, "drawable", getPackageName()));
                }
            }
        }
    }

    /**
     * Shared click handler for dialog buttons, dispatched by view id and pendingAction. The id
     * checks are separate ifs, so after any branch the generic dismissal and menu refresh at the
     * end still run, unless a branch returns early.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_game) {
            // Rename flow: writes the loaded game to the new path first, and deletes the old file
            // only if that save succeeded and the name changed. Saving under the same name
            // rewrites the file in place.
            if (pendingAction == PendingAction.rename_selected_game) {
                EditText et = ((SaveGameDialogFragment)currentDialog).getView().findViewById(R.id.save_name);
                String filename = et.getText().toString();
                if (filename.equals("")) {
                    // Returning early skips the dismissal below, so the rename dialog stays open
                    // until a name is typed.
                    return;
                }
                String absolutePath = getFilesDir().getAbsolutePath() + File.separator + filename + ".rply5";
                loadedGame.setName(filename);
                if (SaveStore.saveToFile(loadedGame, absolutePath)) {
                    absolutePath = getFilesDir().getAbsolutePath() + File.separator + this.selectedGameName + ".rply5";
                    if (!filename.equals(this.selectedGameName)) {
                        File previousGameFile = new File(absolutePath);
                        previousGameFile.delete();
                        Toast.makeText(this, getString(R.string.rename) + " '"+this.selectedGameName+"' as '"+filename+"' .", Toast.LENGTH_LONG).show();
                        // The cast assumes the saved-games list fills the container, which holds
                        // when rename and delete start from that list.
                        GameListFragment fragment = (GameListFragment) getSupportFragmentManager().findFragmentById(R.id.worker_fragment);
                        fragment.refreshGames();
                    }
                }
                pendingAction = PendingAction.none;
            }
            else {
                // Save-and-leave flow. A failed or empty save returns here, keeping the dialog and
                // the board; success removes the board and shows the stored startFragment again.
                SaveResult result = saveCurrentGame();
                if (result != SaveResult.FILE_SAVED) {
                    return;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(boardFragment);
                transaction.replace(R.id.worker_fragment, startFragment);
                transaction.commit();
                screenState = GameScreen.START;
                hideGameInfo();
                menuInvalid = true;
            }
        }
        // Cancel during a rename just ends the flow. Otherwise the board is dropped without
        // saving, the autosave is discarded and an interstitial may be shown.
        if (v.getId() == R.id.btn_cancel_save_game) {
            if (pendingAction == PendingAction.rename_selected_game) {
                pendingAction = PendingAction.none;
            }
            else {
                SaveStore.deleteLast(this);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(boardFragment);
                transaction.add(R.id.worker_fragment, startFragment);
                transaction.commit();
                screenState = GameScreen.START;
                menuInvalid = true;
                hideGameInfo();
                showInterstitialAd();
            }
        }
        // For reset_game and delete_selected_game this button only ends the flow. For any other
        // value, the continue prompt included, it clears every fragment, shows a fresh start
        // screen and deletes the autosave, so the prompt does not return.
        if (v.getId() == R.id.btn_2buttons_left) {
            switch (pendingAction) {
                case reset_game:
                    break;
                case delete_selected_game:
                    break;
                default: {
                    // start a new game
                    for (Fragment f : getSupportFragmentManager().getFragments()) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(f);
                        transaction.commit();
                    }
                    startFragment = new StartFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.worker_fragment, startFragment);
                    transaction.commit();
                    screenState = GameScreen.START;
                    menuInvalid = true;
                    hideGameInfo();
                    File lastFile = SaveStore.lastSaveFile(this);
                    lastFile.delete();
                }
            }
            pendingAction = PendingAction.none;
        }
        if (v.getId() == R.id.btn_2buttons_right) {
            // Continue flow: replaces everything with a new BoardFragment and switches to the
            // board screen.
            if (pendingAction == PendingAction.continue_game) {
                menuInvalid = true;
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(f);
                    transaction.commit();
                }
                boardFragment = new BoardFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.worker_fragment, boardFragment);
                transaction.commit();
                screenState = GameScreen.BOARD;
                invalidateOptionsMenu();
                pendingAction = PendingAction.none;
            }
            // Reset flow, confirmed from showNewGameConfirm: clears the fragments and shows a new
            // start screen held only in a local variable.
            if (pendingAction == PendingAction.reset_game) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(f);
                    transaction.commit();
                }
                StartFragment newStartFragment = new StartFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.worker_fragment, newStartFragment);
                transaction.commit();
                screenState = GameScreen.START;
                menuInvalid = true;
                hideGameInfo();
                this.invalidateOptionsMenu();
                pendingAction = PendingAction.none;
            }

            // Delete flow: removes the selected save file, reports it and reloads the list shown
            // in the container.
            if (pendingAction == PendingAction.delete_selected_game) {
                File baseDir = getFilesDir();
                File gameSaveFile = new File(baseDir, selectedGameName + ".rply5");
                gameSaveFile.delete();
                Toast.makeText(this, getString(R.string.delete) + " '"+this.selectedGameName+"'", Toast.LENGTH_LONG).show();
                GameListFragment fragment = (GameListFragment) getSupportFragmentManager().findFragmentById(R.id.worker_fragment);
                fragment.refreshGames();
                pendingAction = PendingAction.none;
            }
        }

        // Cancel reverts the live volume preview; save applies the speed from the dialog's seek
        // bar and persists both settings.
        if (v.getId() == R.id.btn_cancel_settings) {
            restoreSettings();
        }
        if (v.getId() == R.id.btn_save_settings) {
            updateSettings(currentDialog.getView());
        }

        // Runs after the branches above have read the dialog's fields, so input is read before the
        // dialog goes away.
        if (currentDialog != null) {
            if (currentDialog.isAdded()) {
                currentDialog.dismiss();
            }
        }

        // These come after the generic dismissal on purpose: the confirm or rename dialog opened
        // here becomes currentDialog and would otherwise be closed at once.
        if (v.getId() == R.id.id_delete_saved_game) {
            currentDialog.dismiss();
            showDeleteConfirm();
        }
        if (v.getId() == R.id.id_rename_saved_game) {
            currentDialog.dismiss();
            showRenameDialog();
        }

        // Reruns onPrepareOptionsMenu, since most branches above changed screenState or
        // menuInvalid.
        invalidateOptionsMenu();
    }

    /**
     * Builds the about text from string resources and the installed version name, which is left
     * empty if the package lookup fails.
     */
    private void showAbout() {
        String versionName;
        PackageManager packageManager = this.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        String aboutText = "\n" +
                getString(R.string.app_name) + "\n\n" +
                getString(R.string.version) + " " + versionName + "\n" +
                getString(R.string.developer) + " "+getString(R.string.url_notnull_ro)+"\n"+
                getString(R.string.email) + " "+getString(R.string.developer_email_address)+"\n" +
                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()).toString();

        OkDialogFragment okDialog = new OkDialogFragment();
        okDialog.setTitle(getString(R.string.about));
        okDialog.setMessage(aboutText);
        okDialog.show(getSupportFragmentManager(), null);
    }

    private void showSettings() {
        // Snapshots volume and speed first, because onProgressChanged changes the volume live
        // while the dialog is open.
        rememberSettings();

        SettingsDialogFragment optionsDialog = new SettingsDialogFragment();
        optionsDialog.show(getSupportFragmentManager(), null);
        // Not cancelable, so the dialog closes only through its buttons and either restoreSettings
        // or updateSettings runs.
        optionsDialog.setCancelable(false);
    }

    private void showRules() {
        OkDialogFragment okDialog = new OkDialogFragment();
        okDialog.setTitle(getString(R.string.game_rules));
        okDialog.setMessage(getString(R.string.game_rules_text));
        okDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Sets pendingAction to reset_game, so only btn_2buttons_right in onClick carries out the
     * reset. The positive label is "no" and the negative label is "yes".
     */
    private void showNewGameConfirm() {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setActivity(this);
        confirmDialogFragment.setTitleRes(R.string.new_game);
        confirmDialogFragment.setMessageRes(R.string.do_you_want_new_game);
        confirmDialogFragment.setPositiveTextRes(android.R.string.no);
        confirmDialogFragment.setNegativeTextRes(android.R.string.yes);
        confirmDialogFragment.show(getSupportFragmentManager(), null);
        confirmDialogFragment.setCancelable(false);
        this.setCurrentDialog(confirmDialogFragment);
        this.pendingAction = PendingAction.reset_game;
    }

    private void showDeleteConfirm() {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setActivity(this);
        confirmDialogFragment.setTitleRes(R.string.delete);
        // The question is formatted with the selected save name; btn_2buttons_right then deletes
        // that file.
        confirmDialogFragment.setMessage(getString(R.string.delete_ask, this.selectedGameName));
        confirmDialogFragment.setPositiveTextRes(android.R.string.no);
        confirmDialogFragment.setNegativeTextRes(android.R.string.yes);
        confirmDialogFragment.show(getSupportFragmentManager(), null);
        confirmDialogFragment.setCancelable(false);
        this.setCurrentDialog(confirmDialogFragment);
        this.pendingAction = PendingAction.delete_selected_game;
    }

    private void showRenameDialog() {
        // Loads the game's contents so the rename branch of onClick can write them under the new
        // name before it deletes the old file.
        loadedGame = SaveStore.loadFile(getFilesDir().getAbsolutePath() + File.separator + this.selectedGameName + ".rply5");
        SaveGameDialogFragment saveFragment = new SaveGameDialogFragment(loadedGame);
        this.currentDialog = saveFragment;
        saveFragment.setTitle(getString(R.string.rename)+" '"+this.selectedGameName+"'");
        saveFragment.setSaveName(this.selectedGameName);
        saveFragment.setSaveMessage("");
        saveFragment.show(getSupportFragmentManager(), null);
        this.currentDialog.setCancelable(false);
        this.pendingAction = PendingAction.rename_selected_game;
    }

    private void showSavedGames() {
        GameListFragment listFragment = new GameListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added to the back stack under a tag, so Back returns to the previous screen. The board's
        // controller is deactivated while the list is shown.
        transaction.replace(R.id.worker_fragment, listFragment, "show_saved_games");
        transaction.addToBackStack("show_saved_games");
        transaction.commit();
        this.screenState = GameScreen.SHOW_SAVED_GAMES;
        if ((boardFragment != null) && (boardFragment.getController() != null)) {
            boardFragment.getController().setActive(false);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        // The share item's provider receives a plain-text intent naming the game with a store
        // link.
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        // share intent pointing to the store page
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.cool_game)+": "+getString(R.string.app_name));
        shareIntent.setType("text/plain");
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.cool_game)+": "+getString(R.string.app_name)+"\n"+uri.toString());
        shareProvider.setShareIntent(shareIntent);

        // force showing icons in overflow menu
        if (menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_about:
                showAbout();
                break;
            case R.id.action_settings:
                showSettings();
                break;
            case R.id.action_show_me_how_to_play:
                showRules();
                break;
            case R.id.action_rate_app:
                rateApp();
                break;
            case R.id.action_send_feeddback:
                sendFeedbackEmail(getString(R.string.developer_email_address));
                break;
            case R.id.action_online_doc:
                Intent documentationIntent = new Intent(Intent.ACTION_VIEW);
                documentationIntent.setData(Uri.parse(getString(R.string.url_online_documentation)));
                startActivity(documentationIntent);
                break;
            case R.id.menu_load_saved_games:
                showSavedGames();
                break;
            // Hides undo at once, so it cannot be pressed again until something calls
            // setMenuInvalid(false).
            case R.id.menu_item_undo_last_move:
                // lock undo item
                menuInvalid = true;
                invalidateOptionsMenu();
                Toast.makeText(this, "Undo last move!", Toast.LENGTH_LONG).show();
                boardFragment.undo();
                break;
            case R.id.menu_item_restart_game:
                showNewGameConfirm();
                break;
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void rememberSettings() {
        savedVolume = soundVolume;
        savedSpeedPosition = speedIndex;
    }
    
    /**
     * Reverts the values snapshotted by rememberSettings and pushes the old volume to all players.
     */
    private void restoreSettings() {
        soundVolume = savedVolume;
        speedIndex = savedSpeedPosition;
        computePlaybackSpeed();
        applyVolume();
    }

    /**
     * Applies soundVolume to the music and to the last stream of each effect. Stale or zero stream
     * ids have no effect in SoundPool.
     */
    private void applyVolume() {
        backgroundPlayer.setVolume(soundVolume, soundVolume);
        soundPool.setVolume(heartBeatStreamId, soundVolume, soundVolume);
        soundPool.setVolume(feetStreamId, soundVolume, soundVolume);
        soundPool.setVolume(explosionStreamId, soundVolume, soundVolume);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress 0..100 to 0.0..1.0; 35 gives 0.35. The change is heard at once but saved
        // only by savePreferences.
        soundVolume = progress * 1.0f / 100.0f;
        applyVolume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Uses the seek bar progress directly as the step index; for example, progress 3 gives the
     * controller speed 2.0 and a sound rate of 2.0. Loops already playing keep their old rate
     * until they are played again.
     */
    public void updateSettings(View parent) {
        speedIndex = ((SeekBar) parent.findViewById(R.id.seek_bar_speed)).getProgress();
        if ((boardFragment != null) && (boardFragment.getController() != null)) {
            boardFragment.getController().setSpeed(speedSteps[speedIndex]);
        }
        computePlaybackSpeed();
        savePreferences();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem undoItem = menu.findItem(R.id.menu_item_undo_last_move);
        // Undo shows on any screen but START, and only while menuInvalid is false.
        if ((screenState != GameScreen.START) && (!menuInvalid)) {
            undoItem.setVisible(true);
        }
        else {
            undoItem.setVisible(false);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume on the start screen with an autosave present opens the continue prompt and
        // sets pendingAction to continue_game.
        if (screenState == GameScreen.START) {
            GameState lastFile = SaveStore.loadLast(this);
            // if we have a previous game, ask if we want to continue it
            if (lastFile != null) {
                ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                confirmDialogFragment.setTitle(getString(R.string.continue_game));
                confirmDialogFragment.setMessage(getString(R.string.continue_game_ask));
                confirmDialogFragment.setPositiveText(getString(R.string.new_game));
                confirmDialogFragment.setNegativeText(getString(R.string.continue_game));
                confirmDialogFragment.show(getSupportFragmentManager(), null);
                confirmDialogFragment.setCancelable(false);
                this.setCurrentDialog(confirmDialogFragment);
                this.pendingAction = PendingAction.continue_game;
            }
        }
        // Restarts or resumes the music on every resume, whichever screen is shown.
        this.startMusic();
    }

    @Override
    public void onPause() {
        super.onPause();
        // save last game for future resume
        if (this.screenState == GameScreen.BOARD) {
            SaveStore.saveInBackground(this.getBoardFragment().getController().getBoard(), BubblesInLineActivity.this);
        }
        backgroundPlayer.pause();
        if ((boardFragment != null) && (boardFragment.getController() != null)) {
            boardFragment.getController().setActive(false);
        }
    }

    @Override
    public void onDestroy() {
        // Frees the player and sound pool made in onCreate.
        super.onDestroy();
        // The players made in onCreate are released with the activity.
        backgroundPlayer.release();
        soundPool.release();
    }

    /**
     * Reads the name typed in the save dialog. An empty name returns FILENAME_IS_EMPTY with no
     * message, and any other failure returns CANNOT_CREATE_FILE after an error dialog.
     */
    private SaveResult saveCurrentGame() {
        boolean saveResult;

        Resources resources = this.getResources();
        EditText et = ((SaveGameDialogFragment)currentDialog).requireDialog().findViewById(R.id.save_name);
        String filename = et.getText().toString();

        if (filename.equals("")) {
            return SaveResult.FILENAME_IS_EMPTY;
        }
        File baseDir = getFilesDir();
        // Saves land in the app's private files directory as <name>.rply5, the layout used by
        // rename and delete.
        File gameSaveFile = new File(baseDir, filename + ".rply5");
        try {
            String savePath = gameSaveFile.getCanonicalPath();
            if (boardFragment.getController().getBoard() != null) {
                // Before saving, the board's default name is set to the current time in
                // "yyyy-MM-dd HH:mm" form.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String date = dateFormat.format(new Date());
                boardFragment.getController().getBoard().setDefaultName(date);
            }
            saveResult = SaveStore.saveToFile(boardFragment.getController().getBoard(), savePath);

            // delete pointer to last game saved
            File lastFile = SaveStore.lastSaveFile(this);
            // The autosave is deleted whether or not saveToFile succeeded, unless an exception
            // skips this line.
            lastFile.delete();
        } catch (Exception e) {
            saveResult = false;
        }
        OkDialogFragment okDialog = new OkDialogFragment();
        String friendlyPath = gameSaveFile.getAbsolutePath();
        if (!saveResult) {
            okDialog.setTitle(resources.getString(R.string.cannot_save_game));
            okDialog.setMessage(resources.getString(R.string.cannot_save_game_to_file, friendlyPath));
            okDialog.show(getSupportFragmentManager(), null);
            return SaveResult.CANNOT_CREATE_FILE;
        }
        else {
            okDialog.setTitle(resources.getString(R.string.game_saved));
            okDialog.setMessage(resources.getString(R.string.game_saved_to_file, friendlyPath));
            // On success, closing the OK dialog triggers the interstitial ad.
            okDialog.setClickAction(OkDialogFragment.ClickAction.SHOW_INTERSTITIAL_AD);
            okDialog.show(getSupportFragmentManager(), null);
            return SaveResult.FILE_SAVED;
        }
    }

}
