package playback;

import android.graphics.Bitmap;

/**
 * Player settings shared by VirtualiserFragment and MusicServices. shuffle and repeat are 1 when
 * on and 0 when off; equalizerState 0 enables the equalizer.
 */
public class PlaybackSettings {
    public static int shuffle;
    public static int repeat;
    public static int equalizerState;
    // The current track's album art, loaded by MusicServices and shown by the player.
    public static Bitmap coverArt;
}
