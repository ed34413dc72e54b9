package app.equalizer;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import braravo.bassbooster.equalizer.subwooferbass.activity.MainActivity;
import braravo.bassbooster.equalizer.subwooferbass.service.MusicServices;
import host.Host;
import playback.PlaybackSettings;
import playback.TrackInfo;

/** Starts the app as the README's start command does, on a folder of WAV files made here. */
public class TestApp {
    public MusicServices service;
    public MainActivity main;
    public ActivityController<MainActivity> controller;

    // Each name becomes a WAV file of silence; the first lasts 2 seconds, the next 3, and so on.
    public static File music(TemporaryFolder tmp, String... names) throws IOException {
        File folder = tmp.newFolder("music");
        AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
        for (int i = 0; i < names.length; i++) {
            byte[] samples = new byte[8000 * (i + 2)];
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
                    AudioFileFormat.Type.WAVE, new File(folder, names[i] + ".wav"));
        }
        return folder;
    }

    public TestApp(File musicFolder) {
        // The process-wide settings start as in a new process.
        PlaybackSettings.shuffle = 0;
        PlaybackSettings.repeat = 0;
        PlaybackSettings.coverArt = null;
        TrackInfo.trackId = 0;
        TrackInfo.title = null;
        Application application = RuntimeEnvironment.getApplication();
        service = Host.install(application, musicFolder);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle(0);
    }

    public <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    // A tap, or a press at one point and a release at another, on a laid-out view.
    public static void touch(View view, float downX, float downY, float upX, float upY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, upX, upY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    // A drag on a round control to the point on its ring at the given canvas angle (0 is right,
    // 90 is down).
    public static void turn(View arc, double degrees) {
        float radius = Math.min(arc.getWidth(), arc.getHeight()) * 0.4f;
        float x = arc.getWidth() / 2f + (float) (radius * Math.cos(Math.toRadians(degrees)));
        float y = arc.getHeight() / 2f + (float) (radius * Math.sin(Math.toRadians(degrees)));
        touch(arc, x, y, x, y);
    }
}
