/*
 * Wraps AudioManager's focus calls for the music stream. requestFocus asks for lasting focus with
 * this object as the change listener, and abandonFocus gives focus up. Each returns true only when
 * the system answers AUDIOFOCUS_REQUEST_GRANTED. Focus changes that arrive later are folded into
 * the listener's two callbacks.
 */
package audiofocus;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks AudioManager for audio focus on the music stream and hands its focus changes on to an
 * AudioFocusListener.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    public AudioManager audioManager;
    public AudioFocusListener listener;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public boolean requestFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A duckable loss passes true. A permanent loss and a plain transient loss both pass
        // false. Any other code, such as a transient gain, is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.onAudioFocusGain();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.onAudioFocusLoss(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.onAudioFocusLoss(false);
                break;
            default:
                break;
        }
    }
}
