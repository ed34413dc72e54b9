package host;

import android.app.Application;
import android.content.ComponentName;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import braravo.bassbooster.equalizer.subwooferbass.service.MusicServices;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the parts of Android that host the app and that Robolectric leaves to the caller:
 * the device's music library, starting MusicServices when it is bound, and the background thread
 * of AsyncTask (run in place, so that the library is loaded when the service is).
 */
public class Host {

    // Lists the folder (or nothing, for null) as the device's music, and has bindService connect
    // to a MusicServices created the way Android creates a service.
    public static MusicServices install(Application application, File musicFolder) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaStoreProvider.folder = musicFolder;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MusicServices service = Robolectric.setupService(MusicServices.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MusicServices.class), service.onBind(null));
        return service;
    }
}
