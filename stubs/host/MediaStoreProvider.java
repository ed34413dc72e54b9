package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the device's MediaStore provider, which Robolectric doesn't have. It lists the
 * audio files of one folder (those Java Sound can read, such as WAV): a row each in the audio
 * table (id, title from the file name, artist, duration, album id) and one album for the folder,
 * whose art is the folder's first PNG or JPEG, if any. Queries run on an in-memory SQLite copy of
 * those tables. It also tells Robolectric's MediaPlayer each track's duration, so that the
 * track's content uri prepares and plays.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final long ALBUM_ID = 1;

    // The folder to list; none gives an empty library.
    public static File folder;

    public SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, duration INTEGER, album_id INTEGER)");
        database.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return true;
        }
        Arrays.sort(files);
        String art = null;
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            if (art == null && (extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg"))) {
                art = file.getAbsolutePath();
                continue;
            }
            long duration;
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
                duration = (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            } catch (Exception notAudio) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("title", dot < 0 ? name : name.substring(0, dot));
            row.put("artist", MediaStore.UNKNOWN_STRING);
            row.put("duration", duration);
            row.put("album_id", ALBUM_ID);
            long id = database.insert("media", null, row);
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), uri),
                    new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        }
        ContentValues album = new ContentValues();
        album.put("_id", ALBUM_ID);
        album.put("album_art", art);
        database.insert("albums", null, album);
        return true;
    }

    // content://media/external/audio/media or .../albums: the last path segment names the table.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
