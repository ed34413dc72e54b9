/*
 * Robolectric tests of EqualizerFragment. Before each test, a TestApp is built over music that
 * TestApp.music creates in a temporary folder with the single title Alpha, and the equalizer
 * fragment is taken from it. Tests act through the fragment's views and check two things: the
 * bars' progress and the band levels of the shared effect in EqualizerController. Helpers reduce a
 * bar drag, a popup pick or a whole save dialog to one call, and openPresets reopens the popup so
 * each check reads a freshly shown list.
 */
package app.equalizer;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import braravo.bassbooster.equalizer.subwooferbass.R;
import host.ShadowDeviceEqualizer;
import playback.EqualizerController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public TestApp app;
    public EqualizerFragment equalizer;

    @Before
    public void open() throws IOException {
        app = new TestApp(TestApp.music(tmp, "Alpha"));
        equalizer = app.fragment(EqualizerFragment.class);
    }

    public View view(int id) {
        return equalizer.getView().findViewById(id);
    }

    public SeekBar[] bars() {
        return new SeekBar[]{equalizer.bar1, equalizer.bar2, equalizer.bar3, equalizer.bar4, equalizer.bar5,
                equalizer.bar6, equalizer.bar7, equalizer.bar8, equalizer.bar9, equalizer.bar10};
    }

    public List<Integer> progress() {
        List<Integer> progress = new ArrayList<>();
        for (SeekBar bar : bars()) {
            progress.add(bar.getProgress());
        }
        return progress;
    }

    public short level(short band) {
        // Reads the live effect rather than the UI, so a test can tell whether a bar change
        // actually reached the band.
        return EqualizerController.equalizer.getBandLevel(band);
    }

    // A touch a quarter of the way down a bar sets three quarters of its range.
    public void drag(SeekBar bar) {
        float y = bar.getHeight() / 4f;
        // With the same start and end point, VerticalSeekBar's max - max * y / height gives 3000 -
        // 750 = 2250 for a max of 3000.
        TestApp.touch(bar, bar.getWidth() / 2f, y, bar.getWidth() / 2f, y);
    }

    // The list that the popup shows; a tap outside closes a list left open.
    public ListView openPresets() {
        // Dismissing first makes the click below open a new popup rather than land on one already
        // showing.
        if (equalizer.presetPopup != null) {
            equalizer.presetPopup.dismiss();
        }
        view(R.id.presetname).performClick();
        assertTrue(equalizer.presetPopup.isShowing());
        return equalizer.presetPopup.getContentView().findViewById(R.id.listView1);
    }

    public void pick(ListView presets, int index) {
        // Position and id are both the row index. The view is null, so the item listener must not
        // depend on it.
        presets.performItemClick(null, index, index);
    }

    public void save(String name) {
        // Row 0 of the presets list opens the save dialog rather than applying a preset.
        pick(openPresets(), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.preset_name)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        // The dialog closes even when the name is refused, so this holds for every save in these
        // tests.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void barsOpenAtTheEffectsLevelsAndSetThem() {
        for (SeekBar bar : bars()) {
            // Every bar spans 0 to 3000 with 1500 as flat: a band level is progress - 1500 mB, so
            // 1500 gives 0 and 2250 gives 750.
            assertEquals(3000, bar.getMax());
            assertEquals(1500, bar.getProgress());
        }
        for (short band = 0; band < 5; band++) {
            assertEquals(0, level(band));
        }
        drag(equalizer.bar10);
        assertEquals(2250, equalizer.bar10.getProgress());
        assertEquals(750, level((short) 4));
        // 31 Hz lies in the lowest band, 60 Hz around its centre
        drag(equalizer.bar1);
        assertEquals(750, level((short) 0));
        // Band 1 stays at 0, so dragging bar1 reaches only band 0.
        assertEquals(0, level((short) 1));
    }

    @Test
    public void thePowerButtonTurnsTheEffectBarsAndPresetLabelOffAndOn() {
        // Power off disables the effect, swaps the icon to s2, leaves a dragged bar at 1500, and
        // makes performClick on the preset label report that no click listener ran.
        view(R.id.on_off).performClick();
        assertFalse(EqualizerController.equalizer.getEnabled());
        assertEquals(R.drawable.s2, shadowOf(((ImageView) view(R.id.on_off)).getDrawable()).getCreatedFromResId());
        drag(equalizer.bar1);
        assertEquals(1500, equalizer.bar1.getProgress());
        assertFalse(view(R.id.presetname).performClick());

        view(R.id.on_off).performClick();
        assertTrue(EqualizerController.equalizer.getEnabled());
        assertEquals(R.drawable.s1, shadowOf(((ImageView) view(R.id.on_off)).getDrawable()).getCreatedFromResId());
        drag(equalizer.bar1);
        assertEquals(2250, equalizer.bar1.getProgress());
        assertTrue(view(R.id.presetname).performClick());
    }

    @Test
    public void aBuiltInPresetSetsTheBarsToItsLevels() {
        ListView presets = openPresets();
        // Eleven rows: the save row at 0 and ten built-ins at 1 to 10, with Rock last.
        assertEquals(11, presets.getAdapter().getCount());
        assertEquals("Rock", presets.getAdapter().getItem(10));
        pick(presets, 10);
        assertEquals("Rock", equalizer.presetNameView.getText().toString());
        assertFalse(equalizer.presetPopup.isShowing());
        // Rock is 500, 300, -100, 300, 500 mB; each bar shows its frequency's band, two bars a band
        assertEquals(Arrays.asList(2000, 2000, 1800, 1800, 1400, 1400, 1800, 1800, 2000, 2000), progress());
        // and the bars leave the preset's levels in the effect
        short[] rock = {500, 300, -100, 300, 500};
        for (short band = 0; band < 5; band++) {
            assertEquals(rock[band], level(band));
        }
    }

    @Test
    public void aPlayingTrackGetsAnEqualizerOnItsSessionWithTheBarsLevelsAndPower() {
        // Held so the instance that playback replaces can be probed afterwards.
        Equalizer global = EqualizerController.equalizer;
        drag(equalizer.bar10);
        view(R.id.on_off).performClick();
        app.fragment(VirtualiserFragment.class).getView().findViewById(R.id.play).performClick();
        // Idling 1100 ms lets the track prepare, and then the effect sits on the player's audio
        // session, still with bar10's 750 mB and the power off set earlier.
        TestApp.idle(1100);
        Equalizer playing = EqualizerController.equalizer;
        // The shadow records the audio session the effect was created on.
        assertEquals(app.service.mediaPlayer.getAudioSessionId(), ((ShadowDeviceEqualizer) Shadow.extract(playing)).session);
        assertEquals(750, level((short) 4));
        assertFalse(playing.getEnabled());
        // The global one it replaces is released
        assertThrows(IllegalStateException.class, global::getEnabled);
    }

    @Test
    public void aSavedPresetIsListedRestoredAndDeletedByALongPress() {
        // Moving bar2 makes the saved levels differ from the built-ins, so a restore can be told
        // apart.
        drag(equalizer.bar2);
        List<Integer> saved = progress();
        save("Mine");
        ListView presets = openPresets();
        assertEquals(12, presets.getAdapter().getCount());
        // The saved preset appears at row 1, between the save row and the built-ins.
        assertEquals("Mine", presets.getAdapter().getItem(1));

        // Row 4, a built-in, changes the bars first, so that picking row 1 has something to
        // restore.
        pick(presets, 4);
        assertTrue(!saved.equals(progress()));
        pick(openPresets(), 1);
        assertEquals(saved, progress());

        presets = openPresets();
        // A long press on row 1 deletes the saved preset, which brings the count back to 11.
        presets.getOnItemLongClickListener().onItemLongClick(presets, null, 1, 1);
        assertEquals(11, openPresets().getAdapter().getCount());
    }

    @Test
    public void anEmptyOrListedNameSavesNothingAndBuiltInsAreNotDeleted() {
        // An empty name adds no row. A listed name such as Rock shows the toast below, and the
        // count of 11 confirms that neither save added a row.
        save("");
        save("Rock");
        assertEquals("Already Exist", ShadowToast.getTextOfLatestToast());
        assertEquals(11, openPresets().getAdapter().getCount());

        save("Mine");
        ListView presets = openPresets();
        // With Mine at row 1, row 11 is the last built-in, and a long press there leaves the count
        // at 12.
        presets.getOnItemLongClickListener().onItemLongClick(presets, null, 11, 11);
        assertEquals(12, openPresets().getAdapter().getCount());
    }

    @Test
    public void theVirtualizerArcSetsABandAndTheBalanceArcSplitsTheVolume() {
        TestApp.turn(view(R.id.virtu_bar), 180);
        // 60 of 300 degrees: progress 600 of 3000, so -1500 + 600 mB on the 8 kHz band
        assertEquals(-900, level((short) 4));
        assertEquals(120f, view(R.id.virtuknob).getRotation(), 0);

        // The player that the play button on the Virtualizer tab starts
        app.fragment(VirtualiserFragment.class).getView().findViewById(R.id.play).performClick();
        TestApp.idle(1100);
        MediaPlayer playing = app.service.mediaPlayer;
        assertTrue(playing.isPlaying());
        // 60 of 300 degrees: progress 60, below the centre, lowers the right channel
        TestApp.turn(view(R.id.volcntrl), 180);
        // Both readings fit a balance centred at 150 of 300: 60 / 150 = 0.4 on the right, and (300
        // - 240) / 150 = 0.4 on the left.
        assertEquals(1f, shadowOf(playing).getLeftVolume(), 0);
        assertEquals(0.4f, shadowOf(playing).getRightVolume(), 0.0001);
        assertEquals(60f, view(R.id.vcntrl_knob).getRotation(), 0);
        // 240 of 300 degrees: progress 240, above the centre, lowers the left channel
        TestApp.turn(view(R.id.volcntrl), 0);
        assertEquals(0.4f, shadowOf(playing).getLeftVolume(), 0.0001);
        assertEquals(1f, shadowOf(playing).getRightVolume(), 0);
    }
}
