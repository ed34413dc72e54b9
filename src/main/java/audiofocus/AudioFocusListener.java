package audiofocus;

/**
 * Told by AudioFocusHelper when the music stream gains or loses audio focus.
 */
public interface AudioFocusListener {
    void onAudioFocusGain();

    // canDuck is true for a transient loss during which playback may go on at a lower volume.
    void onAudioFocusLoss(boolean canDuck);
}
