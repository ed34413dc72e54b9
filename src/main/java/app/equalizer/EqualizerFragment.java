/*
 * Builds an equalizer screen over the shared EqualizerController.equalizer: ten vertical bars each
 * set the platform band that holds a fixed frequency, one arc sets the band behind the ninth bar,
 * another pans the bound music service's player between left and right, and a power button
 * switches the effect and the bars off and on. onCreateView finds the views, binds MusicServices
 * and fills the preset lists, then calls initEqualizer before bindBandViews, because the bars'
 * range and starting positions come from the level range that initEqualizer reads. Presets are
 * picked from a popup that lists built-in names and rows saved through AudioEffectsInitializer,
 * and saved bar positions are stored and restored as raw progress. The service binding made in
 * onCreateView is released in onDestroyView.
 */
package app.equalizer;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import braravo.bassbooster.equalizer.subwooferbass.R;
import braravo.bassbooster.equalizer.subwooferbass.activity.MainActivity;
import braravo.bassbooster.equalizer.subwooferbass.service.MusicServices;
import braravo.bassbooster.equalizer.subwooferbass.widgets.SeekArc;
import braravo.bassbooster.equalizer.subwooferbass.widgets.VerticalSeekBar;

import adapter.PresetListAdapter;
import database.AudioEffectsInitializer;
import playback.EqualizerController;
import playback.PlaybackSettings;

import java.util.ArrayList;

/**
 * Acts as the listener for the bars, the arcs, the power button, the preset label and two
 * animations, and tells the senders apart by view id inside each callback.
 */
public class EqualizerFragment extends Fragment implements View.OnClickListener, SeekArc.OnSeekArcChangeListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
    public ImageView virtualizerImage;
    public VerticalSeekBar bar1;
    public VerticalSeekBar bar2;
    public VerticalSeekBar bar3;
    public VerticalSeekBar bar4;
    public TextView label31Hz;
    public TextView label63Hz;
    public TextView label125Hz;
    public TextView label250Hz;
    public TextView label500Hz;
    public VerticalSeekBar bar5;
    public VerticalSeekBar bar6;
    public VerticalSeekBar bar7;
    public VerticalSeekBar bar8;
    public VerticalSeekBar bar9;
    public VerticalSeekBar bar10;
    public TextView label1kHz;
    public TextView label2kHz;
    public TextView label4kHz;
    public TextView label8kHz;
    public TextView label16kHz;
    /**
     * Arc with id volcntrl; its progress sets the left/right balance, and volumeControlKnob is
     * rotated to match.
     */
    public SeekArc volumeControlArc;
    public SeekArc volumeArc;
    /**
     * Rotated by the virtu_bar handler; it also has this fragment as its arc listener, but its own
     * id falls to the default case and changes nothing.
     */
    public SeekArc virtualizerKnob;
    public SeekArc trebleArc;
    public LinearLayout visualizerLayout;
    public TextView presetNameView;
    public PopupWindow presetPopup;
    public ListView presetListView;
    /**
     * Entries shown in the preset popup: eleven built-in names, plus the saved names that onClick
     * inserts after the first entry; long and short clicks use the same index to look up
     * presetIds.
     */
    public ArrayList<String> presetNames;
    /**
     * Database ids read from column 0 of the preset rows; built-in entries hold null here.
     */
    public ArrayList<Long> presetIds;
    public AudioEffectsInitializer presetDatabase;
    public EditText presetNameInput;
    public ImageView powerButton;
    public Dialog saveDialog;
    /**
     * Set to 1 by the click handler when a built-in entry or Save Preset is picked, and 0
     * otherwise; only a value other than 1 lets the handler load a saved row from the database.
     */
    public int presetSelected;
    /**
     * Only its mediaPlayer field is used, by the balance arc; onCreateView gives it a start value
     * and the connection replaces it.
     */
    public MusicServices musicServices;
    public ImageView volumeControlImage;
    public SeekArc volumeKnob;
    public SeekArc volumeControlKnob;
    public SeekArc virtualizerArc;
    /**
     * Lower and upper band level from getBandLevelRange, in millibels; bar progress p stands for
     * level minBandLevel + p, so with a range of -1500 to 1500, progress 0 is -1500 and progress
     * 3000 is +1500.
     */
    public short minBandLevel;
    public short maxBandLevel;
    /**
     * Filled from bands 0 to 4 after a built-in preset is applied, then read by applyPresetLevels
     * using band numbers as indexes.
     */
    public int[] presetLevels;
    /**
     * Set to 1 while the long-pressed entry is a built-in one; a listed entry is deleted from the
     * database only when this is not 1.
     */
    public int builtInPresetFlag;
    /**
     * 0 while the equalizer is on, which is the start value, and 1 after the power button has
     * switched it off; toggleEnabled flips it and copies it into PlaybackSettings.equalizerState.
     */
    public int enabledState;
    /**
     * Values are in milliHertz, as Equalizer.getBand expects: each bar's labelled frequency.
     * getBand returns the band whose range holds the value, so on an effect with fewer bands
     * neighbouring bars read and write the same band.
     */
    public int[] bandFrequencies = {31000, 63000, 125000, 250000, 500000, 1000000, 2000000, 4000000, 8000000, 16000000};
    public SeekArc trebleKnob;
    public ImageView trebleImage;
    public ImageView volumeImage;
    public TextView lrLabel;
    public TextView bassLabel;
    public Animation listAnimation;
    public Animation slideUpAnimation;

    /**
     * Receives the MusicServices binder for the bind request made in onCreateView; onDestroyView
     * unbinds this same connection object.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The bound service, whose player is the one that plays, replaces the instance
            // created in onCreateView.
            EqualizerFragment.this.musicServices = ((MusicServices.LocalBinder) service).getService();
        }

        // Nothing reacts to a lost connection, so musicServices keeps pointing at the last service
        // it held.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Flips between the on state (0) and the off state (1). Switching off disables the effect and
     * all ten bars, greys the preset label and removes its click listener so the popup cannot
     * open; switching on reverses each of these steps. The arcs are left as they are in both
     * directions. The getEnabled checks skip setEnabled when the effect already has the wanted
     * state.
     */
    public void toggleEnabled() {
        if (this.enabledState == 0) {
            this.powerButton.setImageResource(R.drawable.s2);
            if (EqualizerController.equalizer.getEnabled()) {
                EqualizerController.equalizer.setEnabled(false);
            }
            this.bar1.setEnabled(false);
            this.bar2.setEnabled(false);
            this.bar3.setEnabled(false);
            this.bar4.setEnabled(false);
            this.bar5.setEnabled(false);
            this.bar6.setEnabled(false);
            this.bar7.setEnabled(false);
            this.bar8.setEnabled(false);
            this.bar9.setEnabled(false);
            this.bar10.setEnabled(false);
            this.presetNameView.setOnClickListener(null);
            this.presetNameView.setTextColor(Color.GRAY);
            this.enabledState = 1;
            // Copied into the shared PlaybackSettings.equalizerState with the same 0/1 meaning as
            // enabledState.
            PlaybackSettings.equalizerState = 1;
        } else if (this.enabledState == 1) {
            this.powerButton.setImageResource(R.drawable.s1);
            this.enabledState = 0;
            PlaybackSettings.equalizerState = 0;
            if (!EqualizerController.equalizer.getEnabled()) {
                EqualizerController.equalizer.setEnabled(true);
            }
            this.bar1.setEnabled(true);
            this.bar2.setEnabled(true);
            this.bar3.setEnabled(true);
            this.bar4.setEnabled(true);
            this.bar5.setEnabled(true);
            this.bar6.setEnabled(true);
            this.bar7.setEnabled(true);
            this.bar8.setEnabled(true);
            this.bar9.setEnabled(true);
            this.bar10.setEnabled(true);
            this.presetNameView.setOnClickListener(this);
            // Brings back the label's accent color after the grey set when switching off.
            this.presetNameView.setTextColor(Color.parseColor("#FFE99319"));
        }
    }

    /**
     * Builds a new save dialog on each call and shows it. The Save button stores the current bar
     * positions under the typed name, unless the name is empty or already in presetNames; the
     * Cancel button only closes the dialog.
     */
    public void showSavePresetDialog() {
        this.saveDialog = new Dialog(getActivity(), R.style.customDialog);
        this.saveDialog.setContentView(R.layout.savepreset_dialog);
        // This size holds only until show() below, after which the height becomes WRAP_CONTENT and
        // the width stays full.
        this.saveDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.presetNameInput = (EditText) this.saveDialog.findViewById(R.id.preset_name);
        ((TextView) this.saveDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EqualizerFragment.this.saveDialog.dismiss();
            }
        });
        ((TextView) this.saveDialog.findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty name saves nothing; the dialog is still closed by the dismiss call
                // after this block.
                if (EqualizerFragment.this.presetNameInput.getText().toString().length() > 0) {
                    EqualizerFragment.this.presetDatabase.open();
                    boolean flag = false;
                    // Names are compared with String.equals, so a name that differs only in letter
                    // case counts as new.
                    for (int i = 0; i < EqualizerFragment.this.presetNames.size(); i++) {
                        if (EqualizerFragment.this.presetNames.get(i).equals(EqualizerFragment.this.presetNameInput.getText().toString())) {
                            Toast.makeText(EqualizerFragment.this.getActivity().getApplicationContext(), "Already Exist", Toast.LENGTH_SHORT).show();
                            EqualizerFragment.this.saveDialog.dismiss();
                            flag = true;
                        }
                    }
                    if (!flag) {
                        // Stores raw progress, which is level minus minBandLevel, not millibels;
                        // the click handler feeds these values back through setBandProgress
                        // unchanged, so the bars return to the same places. Example: with
                        // minBandLevel -1500, a bar at +300 millibels is saved as 1800.
                        EqualizerFragment.this.presetDatabase.insertPreset(EqualizerFragment.this.presetNameInput.getText().toString(), EqualizerFragment.this.bar1.getProgress(), EqualizerFragment.this.bar2.getProgress(), EqualizerFragment.this.bar3.getProgress(), EqualizerFragment.this.bar4.getProgress(), EqualizerFragment.this.bar5.getProgress(), EqualizerFragment.this.bar6.getProgress(), EqualizerFragment.this.bar7.getProgress(), EqualizerFragment.this.bar8.getProgress(), EqualizerFragment.this.bar9.getProgress(), EqualizerFragment.this.bar10.getProgress());
                        EqualizerFragment.this.saveDialog.dismiss();
                    }
                    EqualizerFragment.this.presetDatabase.close();
                }
                EqualizerFragment.this.saveDialog.dismiss();
            }
        });
        this.saveDialog.show();
        // The window attributes are copied and changed after show(), so the dialog ends up full
        // width and only as tall as its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.saveDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Inflates the popup content, fills its list from presetNames and wires long and short clicks
     * on the entries. The PopupWindow itself is created only when presetPopup is still null, with
     * the preset label's width minus 8 pixels. The caller, onClick, decides whether to show or
     * hide it.
     */
    public void showPresetList() {
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.presetlist, null);
        this.presetListView = (ListView) popupView.findViewById(R.id.listView1);
        this.presetListView.setAdapter(new PresetListAdapter(getActivity(), R.layout.item_spinner, this.presetNames));
        // Long press deletes a saved (non built-in) preset
        this.presetListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View v, int index, long id) {
                // Every long press resets the label to Custom and closes the popup before the
                // entry is examined.
                EqualizerFragment.this.presetNameView.setText("Custom");
                if (EqualizerFragment.this.presetPopup.isShowing()) {
                    EqualizerFragment.this.presetPopup.dismiss();
                }
                // Built-in entries are the interned literals added in code; saved presets come from the database
                if (EqualizerFragment.this.presetNames.get(index) == "Save Preset") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Normal") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Classical") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Dance") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Flat") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Folk") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Heavy Metal") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Hip Hop") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Jazz") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Pop") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Rock") {
                    EqualizerFragment.this.builtInPresetFlag = 1;
                } else {
                    EqualizerFragment.this.builtInPresetFlag = 0;
                }
                // More than 11 entries means at least one saved preset is listed, since there are
                // eleven built-in names. The row is deleted by the id at the same index. The lists
                // are not rebuilt here, so the name is gone only once onClick refills the lists
                // the next time the label is clicked.
                if (EqualizerFragment.this.presetNames.size() > 11 && EqualizerFragment.this.builtInPresetFlag != 1) {
                    EqualizerFragment.this.presetDatabase.open();
                    EqualizerFragment.this.presetDatabase.deletePreset(EqualizerFragment.this.presetIds.get(index));
                    EqualizerFragment.this.builtInPresetFlag = 0;
                    EqualizerFragment.this.presetDatabase.close();
                }
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });
        this.presetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
                // Entry 0 sets the label inside a guard; if reading the list throws, the handler
                // returns before doing anything else.
                if (index == 0) {
                    try {
                        EqualizerFragment.this.presetNameView.setText(EqualizerFragment.this.presetNames.get(index));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // The label shows the picked name, so after a built-in or saved pick it no longer
                // reads Custom.
                EqualizerFragment.this.presetNameView.setText(EqualizerFragment.this.presetNames.get(index));
                if (EqualizerFragment.this.presetPopup.isShowing()) {
                    EqualizerFragment.this.presetPopup.dismiss();
                }
                // Picking Save Preset opens the save dialog for the current bar positions.
                if (EqualizerFragment.this.presetNames.get(index) == "Save Preset") {
                    EqualizerFragment.this.showSavePresetDialog();
                    EqualizerFragment.this.saveDialog.show();
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Normal") {
                    // usePreset loads the platform preset with this index into the effect. The
                    // levels it gives bands 0 to 4 are then copied into presetLevels and pushed
                    // onto the bars. The branches from Classical to Rock below do the same with
                    // indexes 1 to 9.
                    EqualizerController.equalizer.usePreset((short) 0);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Classical") {
                    EqualizerController.equalizer.usePreset((short) 1);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Dance") {
                    EqualizerController.equalizer.usePreset((short) 2);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Flat") {
                    EqualizerController.equalizer.usePreset((short) 3);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Folk") {
                    EqualizerController.equalizer.usePreset((short) 4);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Heavy Metal") {
                    EqualizerController.equalizer.usePreset((short) 5);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Hip Hop") {
                    EqualizerController.equalizer.usePreset((short) 6);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Jazz") {
                    EqualizerController.equalizer.usePreset((short) 7);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Pop") {
                    EqualizerController.equalizer.usePreset((short) 8);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else if (EqualizerFragment.this.presetNames.get(index) == "Rock") {
                    EqualizerController.equalizer.usePreset((short) 9);
                    for (int i = 0; i < 5; i++) {
                        EqualizerFragment.this.presetLevels[i] = EqualizerController.equalizer.getBandLevel((short) i);
                    }
                    EqualizerFragment.this.applyPresetLevels(EqualizerFragment.this.presetLevels);
                    EqualizerFragment.this.presetSelected = 1;
                } else {
                    EqualizerFragment.this.presetSelected = 0;
                }
                // Loads the saved row by its id and passes columns 1 to 10, in order, to
                // setBandProgress for bar1 to bar10 as raw progress. The cursor and the database
                // are closed again before the handler returns.
                if (EqualizerFragment.this.presetNames.size() > 11 && EqualizerFragment.this.presetSelected != 1) {
                    EqualizerFragment.this.presetDatabase.open();
                    Cursor cursor = EqualizerFragment.this.presetDatabase.queryPreset(EqualizerFragment.this.presetIds.get(index));
                    EqualizerFragment.this.setBandProgress(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10));
                    EqualizerFragment.this.presetSelected = 0;
                    cursor.close();
                    EqualizerFragment.this.presetDatabase.close();
                }
            }
        });
        // The popup is built once and then reused. The background drawable, outside touches and
        // focus together let a tap outside the popup close it.
        if (this.presetPopup == null) {
            this.presetPopup = new PopupWindow(popupView, this.presetNameView.getWidth() - 8, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.presetPopup.setOutsideTouchable(true);
            this.presetPopup.setBackgroundDrawable(new BitmapDrawable());
            this.presetPopup.setFocusable(true);
        }
    }

    // Only five levels are read from a built-in preset; each bar takes the level of the band that
    // holds its frequency, so the bars write back the preset's own levels.
    public void applyPresetLevels(int[] levels) {
        // Does nothing before the bars exist. Each bar gets the level of its band plus 1500 as
        // progress; when the level range is -1500 to 1500, this equals level minus minBandLevel.
        // Example: a band at -300 millibels gives progress 1200, which onProgressChanged turns
        // back into -1500 + 1200 = -300.
        if (this.bar1 != null) {
            this.bar1.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[0])] + 1500);
            this.bar2.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[1])] + 1500);
            this.bar3.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[2])] + 1500);
            this.bar4.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[3])] + 1500);
            this.bar5.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[4])] + 1500);
            this.bar6.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[5])] + 1500);
            this.bar7.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[6])] + 1500);
            this.bar8.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[7])] + 1500);
            this.bar9.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[8])] + 1500);
            this.bar10.setProgress(levels[EqualizerController.equalizer.getBand(this.bandFrequencies[9])] + 1500);
            this.bar1.updateView();
            this.bar2.updateView();
            this.bar3.updateView();
            this.bar4.updateView();
            this.bar5.updateView();
            this.bar6.updateView();
            this.bar7.updateView();
            this.bar8.updateView();
            this.bar9.updateView();
            this.bar10.updateView();
        }
    }

    /**
     * Sets all ten bars from raw progress values, as the save dialog stored them, with no offset.
     * Each setProgress that changes a value reaches onProgressChanged, which writes minBandLevel +
     * progress into the band. Bars that share a band write it in turn, so the last of them sets
     * the level.
     */
    public void setBandProgress(int level1, int level2, int level3, int level4, int level5, int level6, int level7, int level8, int level9, int level10) {
        this.bar1.setProgress(level1);
        this.bar2.setProgress(level2);
        this.bar3.setProgress(level3);
        this.bar4.setProgress(level4);
        this.bar5.setProgress(level5);
        this.bar6.setProgress(level6);
        this.bar7.setProgress(level7);
        this.bar8.setProgress(level8);
        this.bar9.setProgress(level9);
        this.bar10.setProgress(level10);
        this.bar1.updateView();
        this.bar2.updateView();
        this.bar3.updateView();
        this.bar4.updateView();
        this.bar5.updateView();
        this.bar6.updateView();
        this.bar7.updateView();
        this.bar8.updateView();
        this.bar9.updateView();
        this.bar10.updateView();
    }

    /**
     * Finds the ten frequency labels and gives each bar the full level range as its max and the
     * current level of its band as its progress. Example: a range of -1500 to 1500 gives a max of
     * 3000, and a band at 0 millibels gives progress 1500. It needs initEqualizer to have run
     * first. Without an effect, the first getBandLevel call throws and the catch prints it, so
     * that bar and every label and bar after it keep their inflated state.
     */
    public final void bindBandViews(View view) {
        try {
            this.label31Hz = (TextView) view.findViewById(R.id.tv1);
            this.label31Hz.setText("31Hz");
            this.bar1.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar1.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[0])) - this.minBandLevel);
            this.label63Hz = (TextView) view.findViewById(R.id.tv2);
            this.label63Hz.setText("63Hz");
            this.bar2.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar2.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[1])) - this.minBandLevel);
            this.label125Hz = (TextView) view.findViewById(R.id.tv3);
            this.label125Hz.setText("125Hz");
            this.bar3.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar3.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[2])) - this.minBandLevel);
            this.label250Hz = (TextView) view.findViewById(R.id.tv4);
            this.label250Hz.setText("250Hz");
            this.bar4.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar4.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[3])) - this.minBandLevel);
            this.label500Hz = (TextView) view.findViewById(R.id.tv5);
            this.label500Hz.setText("500Hz");
            this.bar5.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar5.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[4])) - this.minBandLevel);
            // bar6 is set up before its label is found; label tv6 carries the 1 kHz text that
            // matches bandFrequencies[5].
            this.bar6.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar6.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[5])) - this.minBandLevel);
            this.label1kHz = (TextView) view.findViewById(R.id.tv6);
            this.label1kHz.setText("1Khz");
            this.bar7.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar7.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[6])) - this.minBandLevel);
            this.label2kHz = (TextView) view.findViewById(R.id.tv7);
            this.label2kHz.setText("2Khz");
            this.bar8.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar8.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[7])) - this.minBandLevel);
            this.label4kHz = (TextView) view.findViewById(R.id.tv8);
            this.label4kHz.setText("4Khz");
            this.bar9.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar9.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[8])) - this.minBandLevel);
            this.label8kHz = (TextView) view.findViewById(R.id.tv9);
            this.label8kHz.setText("8Khz");
            this.bar10.setMax(this.maxBandLevel - this.minBandLevel);
            this.bar10.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[9])) - this.minBandLevel);
            this.label16kHz = (TextView) view.findViewById(R.id.tv10);
            this.label16kHz.setText("16Khz");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the fragment as the listener of each bar. It then creates a new Equalizer on audio
     * session 0, the global output mix, and stores it in the shared EqualizerController.equalizer
     * before reading its level range. If the constructor throws, the static field keeps whatever
     * it held before, which may be an effect from an earlier call or null.
     */
    public void initEqualizer() {
        this.bar1.setOnSeekBarChangeListener(this);
        this.bar2.setOnSeekBarChangeListener(this);
        this.bar3.setOnSeekBarChangeListener(this);
        this.bar4.setOnSeekBarChangeListener(this);
        this.bar5.setOnSeekBarChangeListener(this);
        this.bar6.setOnSeekBarChangeListener(this);
        this.bar7.setOnSeekBarChangeListener(this);
        this.bar8.setOnSeekBarChangeListener(this);
        this.bar9.setOnSeekBarChangeListener(this);
        this.bar10.setOnSeekBarChangeListener(this);
        try {
            EqualizerController.equalizer = new Equalizer(0, 0);
            EqualizerController.equalizer.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (EqualizerController.equalizer != null) {
            // getBandLevelRange returns two millibel values, the lower one first and then the
            // upper one.
            this.minBandLevel = EqualizerController.equalizer.getBandLevelRange()[0];
            this.maxBandLevel = EqualizerController.equalizer.getBandLevelRange()[1];
            return;
        }
        // With no effect at all, the range falls back to 0..1, so the bars get a max of 1.
        this.minBandLevel = 0;
        this.maxBandLevel = 1;
    }

    /**
     * Only the virtu_bar and volcntrl arcs change anything here; every other arc id falls to the
     * default case.
     */
    @Override
    public void onSeekArcProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        switch (seekArc.getId()) {
            case R.id.virtu_bar:
                try {
                    // Sets the same band as bar9, the one holding 8 kHz, to minBandLevel +
                    // progress without moving bar9 itself. The knob turns by progress * 2 / 10
                    // degrees in integer arithmetic: progress 1234 gives 2468 / 10 = 246 degrees.
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[8]), (short) (this.minBandLevel + progress));
                    this.virtualizerKnob.setRotation((float) ((progress * 2) / 10));
                    this.virtualizerKnob.invalidate();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.volcntrl:
                // Left/right balance: below 150 lowers the right channel, above 150 lowers the left
                if (progress <= 150) {
                    // The service has no player before a track plays.
                    // The knob still turns even when no volume is set.
                    if (this.musicServices.mediaPlayer != null) {
                        // The right gain is progress / 150.0 in floating point: 75 gives 0.5, 0
                        // mutes the right channel, and 150 leaves both channels at 1.0.
                        this.musicServices.mediaPlayer.setVolume(1.0f, (float) (progress / 150.0));
                    }
                    // The knob's rotation in degrees equals the progress, so the centre sits at
                    // 150 degrees, as set in onCreateView.
                    this.volumeControlKnob.setRotation(progress);
                    this.volumeControlKnob.invalidate();
                    return;
                }
                if (this.musicServices.mediaPlayer != null) {
                    // The left gain falls from just under 1.0 at 151 and would reach 0 at 300:
                    // progress 225 gives 1.0 - 75 / 150.0 = 0.5.
                    this.musicServices.mediaPlayer.setVolume((float) (1.0 - (progress - 150) / 150.0), 1.0f);
                }
                this.volumeControlKnob.setRotation(progress);
                this.volumeControlKnob.invalidate();
                return;
            default:
                return;
        }
    }

    /**
     * Hides the picture laid over an arc while the arc is dragged, and onStopTrackingSeekArc shows
     * it again. The treble and volume_bar cases use INVISIBLE, which keeps the picture's layout
     * space. The virtu_bar and volcntrl cases use GONE, which frees that space until the picture
     * is shown again.
     */
    @Override
    public void onStartTrackingSeekArc(SeekArc seekArc) {
        switch (seekArc.getId()) {
            case R.id.treble:
                this.trebleImage.setVisibility(View.INVISIBLE);
                return;
            case R.id.virtu_bar:
                this.virtualizerImage.setVisibility(View.GONE);
                return;
            case R.id.volcntrl:
                this.volumeControlImage.setVisibility(View.GONE);
                return;
            case R.id.volume_bar:
                this.volumeImage.setVisibility(View.INVISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Shows again the picture hidden when the drag started, using the same id mapping.
     */
    @Override
    public void onStopTrackingSeekArc(SeekArc seekArc) {
        switch (seekArc.getId()) {
            case R.id.treble:
                this.trebleImage.setVisibility(View.VISIBLE);
                return;
            case R.id.virtu_bar:
                this.virtualizerImage.setVisibility(View.VISIBLE);
                return;
            case R.id.volcntrl:
                this.volumeControlImage.setVisibility(View.VISIBLE);
                return;
            case R.id.volume_bar:
                this.volumeImage.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Sets up the screen in a fixed order: first the views, then the service binding and the
     * preset lists, then initEqualizer and bindBandViews, and only after those the arc listeners
     * and the starting arc positions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_equaliser, container, false);
        LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.adLayout);
        ((MainActivity) getActivity()).loadAdView((FrameLayout) rootView.findViewById(R.id.adMobView), adLayout);
        ((LinearLayout) rootView.findViewById(R.id.ll_qlbanner)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) EqualizerFragment.this.getActivity()).openBanner();
            }
        });
        this.volumeImage = (ImageView) rootView.findViewById(R.id.volimg);
        this.trebleImage = (ImageView) rootView.findViewById(R.id.trebleimg);
        this.volumeKnob = (SeekArc) rootView.findViewById(R.id.volknob);
        this.volumeArc = (SeekArc) rootView.findViewById(R.id.volume_bar);
        this.trebleKnob = (SeekArc) rootView.findViewById(R.id.trebleknob);
        this.trebleArc = (SeekArc) rootView.findViewById(R.id.treble);
        this.presetNameView = (TextView) rootView.findViewById(R.id.presetname);
        // The label opens the preset popup through onClick; toggleEnabled removes this listener
        // and puts it back.
        this.presetNameView.setOnClickListener(this);
        this.bar1 = (VerticalSeekBar) rootView.findViewById(R.id.bar1);
        this.bar2 = (VerticalSeekBar) rootView.findViewById(R.id.bar2);
        this.bar3 = (VerticalSeekBar) rootView.findViewById(R.id.bar3);
        this.bar4 = (VerticalSeekBar) rootView.findViewById(R.id.bar4);
        this.bar5 = (VerticalSeekBar) rootView.findViewById(R.id.bar5);
        this.bar6 = (VerticalSeekBar) rootView.findViewById(R.id.bar6);
        this.bar7 = (VerticalSeekBar) rootView.findViewById(R.id.bar7);
        this.bar8 = (VerticalSeekBar) rootView.findViewById(R.id.bar8);
        this.bar9 = (VerticalSeekBar) rootView.findViewById(R.id.bar9);
        this.bar10 = (VerticalSeekBar) rootView.findViewById(R.id.bar10);
        this.powerButton = (ImageView) rootView.findViewById(R.id.on_off);
        this.powerButton.setOnClickListener(this);
        this.virtualizerImage = (ImageView) rootView.findViewById(R.id.virtualimg);
        this.volumeControlImage = (ImageView) rootView.findViewById(R.id.volcntrl_img);
        this.virtualizerKnob = (SeekArc) rootView.findViewById(R.id.virtuknob);
        this.virtualizerArc = (SeekArc) rootView.findViewById(R.id.virtu_bar);
        this.volumeControlKnob = (SeekArc) rootView.findViewById(R.id.vcntrl_knob);
        this.volumeControlArc = (SeekArc) rootView.findViewById(R.id.volcntrl);
        this.visualizerLayout = (LinearLayout) rootView.findViewById(R.id.lay_visualizer);
        // Both animations report to this fragment, whose animation callbacks do nothing.
        this.listAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.list_anim);
        this.slideUpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slideup);
        this.slideUpAnimation.setAnimationListener(this);
        this.listAnimation.setAnimationListener(this);
        this.bassLabel = (TextView) rootView.findViewById(R.id.bass);
        this.lrLabel = (TextView) rootView.findViewById(R.id.LR);
        // The typeface is loaded from the app's assets each time the view is created and is
        // applied to the two knob captions.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "ACaslonPro-Regular_0.otf");
        this.bassLabel.setTypeface(font);
        this.lrLabel.setTypeface(font);
        // Stands in until the bound service connects. Until a track plays its player is null,
        // which the balance handler checks for.
        this.musicServices = new MusicServices();
        // BIND_AUTO_CREATE creates the service if it is not running; the connection then puts the
        // bound instance in place of the one above.
        getActivity().bindService(new Intent(getActivity(), MusicServices.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.presetDatabase = new AudioEffectsInitializer(getActivity());
        this.presetNameView.setText("Custom");
        // presetIds and presetNames are filled here for the first time; onClick rebuilds both
        // before each popup.
        this.presetIds = new ArrayList<>();
        // Five slots, one for each of bands 0 to 4 read after a built-in preset.
        this.presetLevels = new int[5];
        this.presetNames = new ArrayList<>();
        this.presetNames.add("Save Preset");
        this.presetNames.add("Normal");
        this.presetNames.add("Classical");
        this.presetNames.add("Dance");
        this.presetNames.add("Flat");
        this.presetNames.add("Folk");
        this.presetNames.add("Heavy Metal");
        this.presetNames.add("Hip Hop");
        this.presetNames.add("Jazz");
        this.presetNames.add("Pop");
        this.presetNames.add("Rock");
        // Built-in presets have no database id
        this.presetIds.add(null);
        this.presetIds.add(null);
        this.presetIds.add(null);
        this.presetIds.add(null);
        this.presetIds.add(null);
        this.presetIds.add(null);
        this.presetIds.add(null);
        this.presetIds.add(null);
        this.presetIds.add(null);
        this.presetIds.add(null);
        // Must come before bindBandViews, which reads minBandLevel, maxBandLevel and the effect
        // created here.
        initEqualizer();
        bindBandViews(rootView);
        // The arc listeners are added after bindBandViews; the bars already got theirs inside
        // initEqualizer.
        this.volumeControlKnob.setOnSeekArcChangeListener(this);
        this.volumeControlArc.setOnSeekArcChangeListener(this);
        this.virtualizerArc.setOnSeekArcChangeListener(this);
        this.virtualizerKnob.setOnSeekArcChangeListener(this);
        // The balance starts centred at 150, where onSeekArcProgressChanged gives both channels a
        // gain of 1.0.
        this.volumeControlKnob.setRotation(150.0f);
        this.volumeControlArc.setProgress(150);
        this.volumeControlKnob.invalidate();
        try {
            // The arc gets the level of the band shared with bar9 plus 1500, the same offset
            // applyPresetLevels uses; without an effect this throws, and the arc keeps its
            // inflated state.
            this.virtualizerArc.setProgress(EqualizerController.equalizer.getBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[8])) + 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Sends the power button to toggleEnabled. For the preset label, it rebuilds the preset lists
     * and then shows or hides the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.on_off:
                toggleEnabled();
                return;
            case R.id.presetname:
                // Both lists are emptied and refilled on every click, so saves and deletions made
                // since the last click appear.
                this.presetDatabase.open();
                Cursor cursor = this.presetDatabase.queryPresets();
                if (this.presetIds.size() > 0) {
                    this.presetIds.clear();
                }
                this.presetNames.clear();
                this.presetNames.add("Save Preset");
                this.presetNames.add("Normal");
                this.presetNames.add("Classical");
                this.presetNames.add("Dance");
                this.presetNames.add("Flat");
                this.presetNames.add("Folk");
                this.presetNames.add("Heavy Metal");
                this.presetNames.add("Hip Hop");
                this.presetNames.add("Jazz");
                this.presetNames.add("Pop");
                this.presetNames.add("Rock");
                this.presetIds.add(null);
                this.presetIds.add(null);
                this.presetIds.add(null);
                this.presetIds.add(null);
                this.presetIds.add(null);
                this.presetIds.add(null);
                this.presetIds.add(null);
                this.presetIds.add(null);
                this.presetIds.add(null);
                this.presetIds.add(null);
                // Saved presets go right after "Save Preset", keeping names and ids at the same index
                if (cursor.moveToFirst()) {
                    // Each row is inserted at index 1, so rows end up in reverse cursor order:
                    // rows A then B give Save Preset, B, A, Normal and so on. Column 11 holds the
                    // name and column 0 the id.
                    do {
                        String preset = cursor.getString(11);
                        long id = cursor.getLong(0);
                        this.presetNames.add(1, preset);
                        this.presetIds.add(1, id);
                    } while (cursor.moveToNext());
                }
                // The database is closed before the cursor, after the loop has read every row it
                // needs.
                this.presetDatabase.close();
                cursor.close();
                // showPresetList creates the popup if it does not exist yet, so presetPopup is not
                // null at the check below.
                showPresetList();
                if (this.presetPopup.isShowing()) {
                    this.presetPopup.dismiss();
                    return;
                }
                // Shown under the label, moved 4 pixels to the right.
                this.presetPopup.showAsDropDown(v, 4, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Writes the moved bar's value into the band that holds its frequency, as minBandLevel +
     * progress cast to short. fromUser is ignored, so this also runs for setProgress calls made in
     * code, and that is how preset loading reaches the effect. Example: with minBandLevel -1500,
     * progress 1800 sets +300 millibels. Without an effect, the exception is caught and printed.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            switch (seekBar.getId()) {
                case R.id.bar1:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[0]), (short) (this.minBandLevel + progress));
                    return;
                case R.id.bar2:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[1]), (short) (this.minBandLevel + progress));
                    return;
                case R.id.bar3:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[2]), (short) (this.minBandLevel + progress));
                    return;
                case R.id.bar4:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[3]), (short) (this.minBandLevel + progress));
                    return;
                case R.id.bar5:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[4]), (short) (this.minBandLevel + progress));
                    return;
                case R.id.bar6:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[5]), (short) (this.minBandLevel + progress));
                    return;
                case R.id.bar7:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[6]), (short) (this.minBandLevel + progress));
                    return;
                case R.id.bar8:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[7]), (short) (this.minBandLevel + progress));
                    return;
                case R.id.bar9:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[8]), (short) (this.minBandLevel + progress));
                    return;
                case R.id.bar10:
                    EqualizerController.equalizer.setBandLevel(EqualizerController.equalizer.getBand(this.bandFrequencies[9]), (short) (this.minBandLevel + progress));
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dragging needs no start or stop step, because every value change already arrives in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * listAnimation and slideUpAnimation report here, and none of the three animation callbacks
     * does anything.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Releases the binding made in onCreateView; each new view binds again, so every bind is
     * paired with an unbind.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unbindService(this.serviceConnection);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
