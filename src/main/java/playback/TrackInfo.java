package playback;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * The track that MusicServices plays next: its MediaStore id and title, set by whoever picks it.
 */
public class TrackInfo {
    public static long trackId;
    public static String title;
    public static Bitmap coverArt;

    public long id;

    public TrackInfo(long id) {
        this.id = id;
    }

    public Uri getContentUri() {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    // Milliseconds as "m:ss"; 75000 gives "1:15".
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
