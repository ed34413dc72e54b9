/*
 * Robolectric tests of the player tab, VirtualiserFragment, and the MusicServices it binds. open
 * builds a TestApp over music made from the given titles in a temporary folder, or over null when
 * no titles are given, and keeps the fragment and the bound service. Tests press the tab's buttons
 * and step the main looper with TestApp.idle. They then read state from the service, from the
 * static holders TrackInfo and PlaybackSettings, and from the shadows of the media player, the
 * audio manager and the notification manager.
 */
package app.equalizer;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.IOException;
import java.util.Arrays;

import braravo.bassbooster.equalizer.subwooferbass.R;
import braravo.bassbooster.equalizer.subwooferbass.service.MusicServices;
import braravo.bassbooster.equalizer.subwooferbass.service.MusicServices.PlaybackState;
import playback.EqualizerController;
import playback.PlaybackSettings;
import playback.TrackInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public TestApp app;
    public VirtualiserFragment player;
    public MusicServices service;

    public void open(String... tracks) throws IOException {
        // Passing null instead of a folder gives the service an empty library, which
        // withNoMusicEachControlSaysSo depends on.
        app = new TestApp(tracks.length == 0 ? null : TestApp.music(tmp, tracks));
        player = app.fragment(VirtualiserFragment.class);
        service = app.service;
    }

    public View view(int id) {
        return player.getView().findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
    }

    public int drawableOf(int id) {
        // Icons are compared by the resource id their drawable was created from, so no bitmaps
        // need comparing.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theBoundServiceLoadsTheDevicesMusic() throws IOException {
        open("Charlie", "Alpha", "Bravo");
        assertSame(service, player.musicServices);
        // Titles come back sorted whatever order the files were made in, while indexes stay 0, 1,
        // 2. The generated tracks carry no artist and no cover, hence MediaStore's unknown string
        // and "nocover".
        assertArrayEquals(new String[]{"Alpha", "Bravo", "Charlie"}, service.titles);
        assertArrayEquals(new Integer[]{0, 1, 2}, service.indexes);
        assertEquals(MediaStore.UNKNOWN_STRING, service.artists[2]);
        assertEquals(Arrays.asList("nocover", "nocover", "nocover"), service.coverPaths);
    }

    @Test
    public void playPausesAndResumesWhileTheUpdaterShowsTheTrack() throws IOException {
        open("Alpha", "Bravo");
        click(R.id.play);
        // Play picks the track at currentIndex, 0 here, and stays Preparing until the looper runs.
        // 1100 ms of idle then brings Playing.
        assertEquals(service.trackIds[0], (Long) TrackInfo.trackId);
        assertEquals(PlaybackState.Preparing, service.playbackState);
        TestApp.idle(1100);
        assertEquals(PlaybackState.Playing, service.playbackState);
        assertTrue(service.mediaPlayer.isPlaying());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 carries the playing track's title as its text.
        assertEquals("Alpha", shadowOf(notifications).getNotification(1).extras.getString("android.text"));
        assertEquals("Alpha", ((TextView) view(R.id.lyrics)).getText().toString());
        // In m:ss form, 0:02 puts the generated track's length between 2000 and 2999 ms. That is
        // why theEndOfATrackPlaysTheNextAndWraps reaches the next track after 2100 ms.
        assertEquals("0:02", ((TextView) view(R.id.enddurr)).getText().toString());
        assertSame(PlaybackSettings.coverArt, ((BitmapDrawable) ((ImageView) view(R.id.imageArt)).getDrawable()).getBitmap());
        assertEquals(R.drawable.p4, drawableOf(R.id.play));
        assertEquals(View.VISIBLE, view(R.id.lay_visualizer).getVisibility());

        click(R.id.play);
        // Pausing is checked only after 100 ms of idle, while resuming below is checked at once.
        TestApp.idle(100);
        assertEquals(PlaybackState.Paused, service.playbackState);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.p2, drawableOf(R.id.play));

        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.playbackState);
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingTheScreenStopsTheUpdaterAndClosingItReleasesTheVisualizer() throws IOException {
        open("Alpha");
        click(R.id.play);
        TestApp.idle(1100);
        // Stopping the screen must remove the updater's message 0. Starting and resuming it posts
        // the message again. Destroying it must both remove the message and release the
        // visualizer, after which getEnabled throws.
        app.controller.pause().stop();
        assertFalse(player.handler.hasMessages(0));
        app.controller.start().resume();
        assertTrue(player.handler.hasMessages(0));
        app.controller.pause().stop().destroy();
        assertFalse(player.handler.hasMessages(0));
        assertThrows(IllegalStateException.class, player.visualizer::getEnabled);
    }

    @Test
    public void aFailingTrackIsRetriedOnceSinceItLastPrepared() throws IOException {
        open("Alpha");
        click(R.id.play);
        // The first error comes after a successful prepare, so the track is retried and plays
        // again. The second error also follows a prepare and starts a retry, shown as Preparing.
        // The third error has no prepare since the second, so playback stops and the player is
        // dropped.
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        TestApp.idle(100);
        assertEquals(PlaybackState.Playing, service.playbackState);
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(PlaybackState.Preparing, service.playbackState);
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(PlaybackState.Stopped, service.playbackState);
        assertNull(service.mediaPlayer);
    }

    @Test
    public void draggingTheSeekBarSeeksAndTheUpdaterDoesNot() throws IOException {
        open("Alpha", "Bravo", "Charlie");
        // Setting currentIndex directly makes play start the third track.
        player.musicServices.currentIndex = 2;
        click(R.id.play);
        TestApp.idle(1100);
        SeekBar seekBar = (SeekBar) view(R.id.sngprgress);
        float x = seekBar.getWidth() * 0.75f;
        // The touch lands three quarters of the way along the bar. The seek is checked after
        // running the work already posted.
        TestApp.touch(seekBar, x, 5, x, 5);
        TestApp.idle(0);
        assertTrue(seekBar.getProgress() > 1000);
        assertEquals(seekBar.getProgress(), service.mediaPlayer.getCurrentPosition());
        int position = service.mediaPlayer.getCurrentPosition();
        TestApp.idle(100);
        // Exactly 100 ms of progress shows the updater's tick only read the position and never
        // moved the player back to an older bar value.
        assertEquals(position + 100, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void withNoMusicEachControlSaysSo() throws IOException {
        open();
        // Each control that needs a track shows the same toast, and none of them creates a player.
        for (int id : new int[]{R.id.play, R.id.next, R.id.prev, R.id.musiclist}) {
            ShadowToast.reset();
            click(id);
            assertEquals("There is no music in your device", ShadowToast.getTextOfLatestToast());
        }
        assertNull(service.mediaPlayer);
    }

    @Test
    public void nextAndPreviousWrapAroundTheLibrary() throws IOException {
        open("Alpha", "Bravo", "Charlie");
        // Next from 0 gives 1. The two prevs go from 1 to 0 and then wrap to 2, and next from 2
        // wraps to 0.
        click(R.id.next);
        assertEquals(1, service.currentIndex);
        assertEquals("Bravo", TrackInfo.title);
        assertEquals(PlaybackState.Preparing, service.playbackState);
        click(R.id.prev);
        click(R.id.prev);
        assertEquals(2, service.currentIndex);
        assertEquals(service.trackIds[2], (Long) TrackInfo.trackId);
        click(R.id.next);
        assertEquals(0, service.currentIndex);
        assertEquals("Alpha", TrackInfo.title);
    }

    @Test
    public void shuffleAndRepeatAreExclusiveAndReachTheService() throws IOException {
        open("Alpha", "Bravo", "Charlie");
        // Turning repeat on clears shuffle, and each flag is mirrored to PlaybackSettings as 1 or
        // 0 for the service.
        click(R.id.shuffle);
        assertTrue(player.shuffleOn);
        assertEquals(1, PlaybackSettings.shuffle);
        click(R.id.repeat);
        assertTrue(player.repeatOn);
        assertFalse(player.shuffleOn);
        assertEquals(1, PlaybackSettings.repeat);
        assertEquals(0, PlaybackSettings.shuffle);

        // repeat keeps the track, on the buttons and at the end of a track
        service.currentIndex = 1;
        click(R.id.next);
        assertEquals(1, service.currentIndex);
        // Calling onCompletion directly exercises the end-of-track path without playing the track
        // out.
        service.onCompletion(service.mediaPlayer);
        assertEquals("Bravo", TrackInfo.title);

        click(R.id.shuffle);
        assertEquals(0, PlaybackSettings.repeat);
        // Shuffle from index 0 may land on any index, so only the range and the matching track id
        // are checked, five times over.
        for (int i = 0; i < 5; i++) {
            service.currentIndex = 0;
            click(R.id.next);
            assertTrue(service.currentIndex >= 0 && service.currentIndex < 3);
            assertEquals(service.trackIds[service.currentIndex], (Long) TrackInfo.trackId);
        }
        // on the last track shuffle gives way to the wrap
        service.currentIndex = 2;
        click(R.id.next);
        assertEquals(0, service.currentIndex);
        service.currentIndex = 2;
        service.onCompletion(service.mediaPlayer);
        assertEquals(0, service.currentIndex);
    }

    @Test
    public void theEndOfATrackPlaysTheNextAndWraps() throws IOException {
        open("Alpha", "Bravo");
        click(R.id.play);
        TestApp.idle(2100);
        assertEquals(1, service.currentIndex);
        assertEquals("Bravo", TrackInfo.title);
        assertEquals(PlaybackState.Playing, service.playbackState);
        // A further 3100 ms lets Bravo prepare and play to its end, wrapping back to index 0.
        TestApp.idle(3100);
        assertEquals(0, service.currentIndex);
        assertEquals("Alpha", TrackInfo.title);
    }

    @Test
    public void theSongListPlaysThePickedSong() throws IOException {
        open("Alpha", "Bravo", "Charlie");
        // The list button swaps the time row, tymlayout, for the song list.
        click(R.id.musiclist);
        assertEquals(View.VISIBLE, view(R.id.lay_list).getVisibility());
        assertEquals(View.GONE, view(R.id.tymlayout).getVisibility());
        ListAdapter songs = player.songList.getAdapter();
        assertEquals(3, songs.getCount());
        // With no convertView, getView inflates a fresh row for index 1.
        View row = songs.getView(1, null, player.songList);
        assertEquals("Bravo", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
        assertEquals(MediaStore.UNKNOWN_STRING, ((TextView) row.findViewById(R.id.song_artist)).getText().toString());

        // Clicking row 2 prepares that track and hides the list again.
        player.songList.performItemClick(row, 2, 2);
        assertEquals(service.trackIds[2], (Long) TrackInfo.trackId);
        assertEquals(PlaybackState.Preparing, service.playbackState);
        assertEquals(View.GONE, view(R.id.lay_list).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tymlayout).getVisibility());
    }

    @Test
    public void volumeAndTrebleArcsTurnTheirKnobs() throws IOException {
        open("Alpha");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // At 270 degrees the touch is 150 of the arc's 300 degrees from its start, its midpoint,
        // which sets the music stream volume to 8 and the knob rotation to 160.
        TestApp.turn(view(R.id.volume_bar), 270);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(160f, view(R.id.volknob).getRotation(), 0);

        TestApp.turn(view(R.id.treble), 270);
        // The same midpoint on the treble arc raises band 4 to 750 and lowers band 3 to -937,
        // leaving band 1 at 0.
        assertEquals(750, EqualizerController.equalizer.getBandLevel((short) 4));
        assertEquals(-937, EqualizerController.equalizer.getBandLevel((short) 3));
        assertEquals(0, EqualizerController.equalizer.getBandLevel((short) 1));
        assertEquals(75f, view(R.id.trebleknob).getRotation(), 0);
        assertEquals(View.INVISIBLE, view(R.id.trebleimg).getVisibility());

        // the gap at the bottom and the middle of an arc change nothing
        TestApp.turn(view(R.id.treble), 90);
        View treble = view(R.id.treble);
        // A down at the centre is nearer than a quarter of the view's size, so SeekArc declines it
        // and dispatchTouchEvent returns false.
        assertFalse(treble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                treble.getWidth() / 2f, treble.getHeight() / 2f, 0)));
        assertEquals(750, EqualizerController.equalizer.getBandLevel((short) 4));
    }

    @Test
    public void theVisualizerWaveformIsDrawn() throws IOException {
        open("Alpha");
        shadowOf(player.visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 0xC0);
                return 0;
            }
        });
        ShadowVisualizer visualizer = shadowOf(player.visualizer);
        visualizer.triggerDataCapture();
        // The captured waveform keeps all 1024 samples.
        assertEquals(1024, player.visualizerView.waveform.length);
        assertEquals((byte) 0xC0, player.visualizerView.waveform[0]);
        player.visualizerView.layout(0, 0, 300, 200);
        player.visualizerView.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        // 0xC0 is 64 above the centre line: 100 + 64 * 100 / 128
        assertEquals(150f, player.visualizerView.points[1], 0);
        // points holds four floats per segment, x0, y0, x1, y1, joining neighbouring samples.
        // Segment 1022 is the last of 1023, and its end x is the full 300 px width.
        assertEquals(300f, player.visualizerView.points[1022 * 4 + 2], 0);
    }

    @Test
    public void theDevicePlayerButtonOpensTheSystemPlayer() throws IOException {
        open("Alpha");
        click(R.id.device_player);
        // The button fires an implicit MUSIC_PLAYER intent, read back from the activity's shadow.
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(app.main).getNextStartedActivity().getAction());
    }

    @Test
    public void losingFocusPausesAndRegainingItPlaysAgain() throws IOException {
        open("Alpha", "Bravo");
        click(R.id.play);
        TestApp.idle(500);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last focus request, used here to deliver focus changes by hand.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A duckable loss records NoFocusCanDuck and keeps playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(MusicServices.AudioFocusState.NoFocusCanDuck, service.audioFocus);
        assertTrue(service.mediaPlayer.isPlaying());

        // A full loss pauses playback. Regaining focus resumes it with the left volume back at 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.mediaPlayer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0);

        // regaining focus while paused starts nothing
        click(R.id.play);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.mediaPlayer.isPlaying());
    }
}
