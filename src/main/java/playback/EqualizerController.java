package playback;

import android.media.audiofx.Equalizer;

/**
 * Holds the one Equalizer that EqualizerFragment creates and that VirtualiserFragment and
 * MusicServices use too.
 */
public class EqualizerController {
    public static Equalizer equalizer;
}
