package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Stand-in for a device's equalizer engine, which Robolectric doesn't have (its Equalizer has no
 * level range or presets). Like a common device: five bands, levels from -1500 to 1500 mB, and
 * ten presets. Registered for every run in robolectric.properties.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {
    // Each band's frequency range in milliHertz; centres 60 Hz, 230 Hz, 910 Hz, 3.6 kHz, 14 kHz.
    public static final int[][] BAND_RANGES = {{30000, 120000}, {120001, 460000},
            {460001, 1800000}, {1800001, 7000000}, {7000001, 20000000}};
    public static final short MIN_LEVEL = -1500;
    public static final short MAX_LEVEL = 1500;
    // The band levels of the presets Normal, Classical, Dance, Flat, Folk, Heavy Metal, Hip Hop,
    // Jazz, Pop and Rock, in that order.
    public static final short[][] PRESETS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}};

    public short[] levels = new short[BAND_RANGES.length];
    // The audio session that the effect is attached to; 0 is the global output mix.
    public int session;

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        session = audioSession;
    }

    @Implementation
    protected short getNumberOfBands() {
        return (short) BAND_RANGES.length;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[]{MIN_LEVEL, MAX_LEVEL};
    }

    @Implementation
    protected short getBand(int frequency) {
        for (short band = 0; band < BAND_RANGES.length; band++) {
            if (frequency >= BAND_RANGES[band][0] && frequency <= BAND_RANGES[band][1]) {
                return band;
            }
        }
        return -1;
    }

    @Implementation
    protected short getBandLevel(short band) {
        return levels[band];
    }

    // Like a device, refuses a band it doesn't have or a level out of its range.
    @Implementation
    protected void setBandLevel(short band, short level) {
        if (band < 0 || band >= levels.length || level < MIN_LEVEL || level > MAX_LEVEL) {
            throw new IllegalArgumentException("AudioEffect: bad parameter value");
        }
        levels[band] = level;
    }

    @Implementation
    protected void usePreset(short preset) {
        if (preset < 0 || preset >= PRESETS.length) {
            throw new IllegalArgumentException("AudioEffect: bad parameter value");
        }
        levels = PRESETS[preset].clone();
    }
}
