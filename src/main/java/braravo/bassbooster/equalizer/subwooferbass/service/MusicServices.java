/*
 * Plays the device's audio library as a bound, sticky service. On creation, MediaLoader queries
 * MediaStore off the main thread and fills the parallel track arrays and coverPaths; until it
 * reads a row, trackIds is null and startPlayback only shows a toast. To play a track, callers set
 * currentIndex plus TrackInfo.trackId and title. startPlayback then prepares the player
 * asynchronously and attaches a new Equalizer that inherits the previous band levels. onPrepared
 * marks the track Playing and starts it through applyFocusVolume, which also handles focus
 * changes, and onCompletion picks the next index and loops back.
 */
package braravo.bassbooster.equalizer.subwooferbass.service;

import androidx.core.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import braravo.bassbooster.equalizer.subwooferbass.R;
import braravo.bassbooster.equalizer.subwooferbass.activity.MainActivity;

import playback.EqualizerController;
import playback.PlaybackSettings;
import playback.TrackInfo;

import audiofocus.AudioFocusHelper;
import audiofocus.AudioFocusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class MusicServices extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        AudioFocusListener {
    /**
     * Parallel arrays indexed by currentIndex: entry i of trackIds, titles, artists, albumIds and
     * indexes, and element i of coverPaths, all describe the i-th row of the title-sorted
     * MediaStore query. MediaLoader replaces the arrays with fresh copies after each row, so they
     * grow while loading runs.
     */
    public Long[] trackIds;
    public String[] artists;

    /**
     * Inflated in onCreate with no parent, so layout params from the XML root are not applied.
     */
    public View virtualiserView;
    public Long[] albumIds;
    /**
     * Position of the current track in the parallel arrays; onCompletion moves it, and
     * startPlayback reads coverPaths at this index.
     */
    public int currentIndex = 0;
    public Integer[] indexes;
    public ArrayList<String> coverPaths;
    public String[] titles;
    public LayoutInflater layoutInflater;
    public ArrayList<Long> trackIdList;
    public NotificationManager notificationManager;

    /**
     * Preparing lasts from prepareAsync until onPrepared, and a switch to Paused during that time
     * makes onPrepared leave the player unstarted.
     */
    public enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }

    public PlaybackState playbackState = PlaybackState.Stopped;

    public enum StopReason {
        UserRequest,
        FocusLoss
    }

    public MusicServices() {
    }

    /**
     * notificationManager is set before anything can post, and the loader starts at once, so the
     * library list is already filling while clients bind.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        layoutInflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        virtualiserView = layoutInflater.inflate(R.layout.fragment_virtualiser, null);

        new MediaLoader().execute();
        // Below API 8 there is no focus helper, so focus is treated as held from the start;
        // requestAudioFocus then returns early and giveUpAudioFocus has no helper to call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        else
            audioFocus = AudioFocusState.Focused;
    }

    /**
     * Binding does not start playback; clients use the returned binder's getService to drive it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * NoFocusCanDuck means another app holds focus but allows quiet playback; applyFocusVolume
     * maps the three states to pause, 0.1 volume or full volume.
     */
    public enum AudioFocusState {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }
    /**
     * Starts without focus, so requestAudioFocus must succeed before applyFocusVolume will start
     * the player.
     */
    public AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;


    /**
     * Only a Playing service resumes; a Paused or Stopped one just records the gain, so a user
     * pause is not undone when focus returns.
     */
    @Override
    public void onAudioFocusGain() {
        audioFocus = AudioFocusState.Focused;
        if (playbackState == PlaybackState.Playing)
            applyFocusVolume();
    }

    @Override
    public void onAudioFocusLoss(boolean canDuck) {
        audioFocus = canDuck ? AudioFocusState.NoFocusCanDuck :
                AudioFocusState.NoFocusNoDuck;

        // Nothing needs adjusting unless sound is coming out, but the new state is still stored
        // for the next applyFocusVolume call.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            applyFocusVolume();
    }

    /**
     * Expects mediaPlayer to exist. For example, after a loss that allows ducking, both channels
     * drop to 0.1 and playback continues, and a later gain sets them back to 1.0. A loss without
     * ducking pauses the player and returns before the start call, so it stays paused until focus
     * comes back.
     */
    public void applyFocusVolume() {
        if (audioFocus == AudioFocusState.NoFocusNoDuck) {
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            return;
        }

        if (audioFocus == AudioFocusState.NoFocusCanDuck)
            mediaPlayer.setVolume(0.1f, 0.1f);
        else
            mediaPlayer.setVolume(1.0f, 1.0f);

        // This start is what actually begins sound after onPrepared or after a resume from Paused.
        if (!mediaPlayer.isPlaying()) mediaPlayer.start();
    }


    public MediaPlayer mediaPlayer = null;
    public AudioFocusHelper focusHelper = null;

    /**
     * The first call creates the player and wires this service as its prepared, completion and
     * error listener. Later calls reset the existing player to the idle state, which setDataSource
     * requires.
     */
    public void preparePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // A partial wake lock keeps the CPU running while the screen is off, for as long as
            // the player plays.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else
            mediaPlayer.reset();
    }

    /**
     * Focus is marked lost only if the helper reports that abandoning it succeeded; otherwise the
     * state stays Focused.
     */
    public void giveUpAudioFocus() {
        if (audioFocus == AudioFocusState.Focused &&
                focusHelper != null && focusHelper.abandonFocus())
            audioFocus = AudioFocusState.NoFocusNoDuck;
    }

    public int resumePosition = 0;

    /**
     * Milliseconds into the current track, or 0 when no player exists.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        if (mediaPlayer!=null)
        currentPosition = mediaPlayer.getCurrentPosition();
        return currentPosition;
    }

    /**
     * Plays the current track from its start. State drops to Stopped and the foreground
     * notification is removed first; the player object itself is kept and reused by preparePlayer.
     */
    public void startPlayback() {
        playbackState = PlaybackState.Stopped;
        releasePlayer(false);

        resumePosition = 0;

        // trackIds is null until MediaLoader has read its first row and stays null when the
        // library is empty, so both cases reach the toast.
        if (trackIds != null && trackIds.length > 0) {
            preparePlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // The source is TrackInfo.trackId, not trackIds[currentIndex]. Callers must
                // set both consistently, as onCompletion does.
                mediaPlayer.setDataSource(getApplicationContext(), new TrackInfo(TrackInfo.trackId).getContentUri());

                // coverPaths gains one entry for each entry in trackIds, so this index is valid
                // whenever currentIndex is.
                String coverPath = coverPaths.get(currentIndex);

                // A null path, the loader's "nocover" marker, a single space, or a path whose file
                // is gone all fall back to the m2 drawable; only an existing file is decoded.
                if (coverPath == null) {

                    PlaybackSettings.coverArt = BitmapFactory.decodeResource(getResources(), R.drawable.m2);
                } else if (coverPath.equals("nocover") || coverPath.equals(" ")) {
                    PlaybackSettings.coverArt = BitmapFactory.decodeResource(getResources(), R.drawable.m2);
                } else {
                    File f = new File(coverPath);

                    if (f.exists()) {
                        PlaybackSettings.coverArt = BitmapFactory.decodeFile(f.getAbsolutePath());

                    } else {
                        PlaybackSettings.coverArt = BitmapFactory.decodeResource(getResources(), R.drawable.m2);

                    }

                }

                // Set before the equalizer block, which runs only in this state, and before
                // onPrepared can fire.
                playbackState = PlaybackState.Preparing;
                // Returns at once; onPrepared or onError follows later as a callback.
                mediaPlayer.prepareAsync();

                  if(mediaPlayer!=null) {
                      // The player's session exists from its creation, so its equalizer is made
                      // while it prepares. It takes over the band levels of the one it replaces,
                      // which is then released.
                      if(playbackState == PlaybackState.Preparing) {
                          Equalizer previous = EqualizerController.equalizer;
                          // Priority 0 with this session id ties the effect to this player's
                          // output.
                          EqualizerController.equalizer=new Equalizer(0,mediaPlayer.getAudioSessionId());
                          if (previous != null) {
                              // Levels are copied by band index, in millibels, exactly as read
                              // from the old equalizer.
                              for (short band = 0; band < previous.getNumberOfBands(); band++)
                                  EqualizerController.equalizer.setBandLevel(band, previous.getBandLevel(band));
                              previous.release();
                          }
                          // An equalizerState of 0 enables the effect; any other value leaves the
                          // new equalizer disabled.
                          if (PlaybackSettings.equalizerState == 0) {
                              EqualizerController.equalizer.setEnabled(true);
                          } else {
                              EqualizerController.equalizer.setEnabled(false);
                          }
                      }
                }
            } catch (Exception e) {
                // Any failure in the block lands here, from setDataSource through the equalizer.
                // Only the cover image changes, so the state stays Stopped if the failure came
                // before prepareAsync and Preparing if it came after.
                TrackInfo.coverArt = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            }
        } else
            Toast.makeText(getApplicationContext(), "There is no music in your device", Toast.LENGTH_SHORT).show();
    }

    /**
     * onError uses this for its single retry; focus is requested again because onError gave it up.
     */
    public void replay() {
        requestAudioFocus();
        startPlayback();
    }

    /**
     * Play and pause entry point. From Playing or Preparing, the player is paused but kept, so
     * resuming from Paused continues at the same position.
     */
    public void togglePlayback() {
        switch (playbackState) {
            case Stopped:
                requestAudioFocus();
                startPlayback();
                break;
            case Playing:
            case Preparing:
                playbackState = PlaybackState.Paused;
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                showForegroundNotification(null);
                // Passing false keeps the player and its position; only the foreground status is
                // dropped.
                releasePlayer(false);
                giveUpAudioFocus();
                break;
            // Playback resumes only if focus is held after the request; with NoFocusNoDuck,
            // applyFocusVolume keeps the player paused and returns.
            case Paused:
                requestAudioFocus();
                playbackState = PlaybackState.Playing;
                showForegroundNotification(null);
                applyFocusVolume();
                break;
        }
    }

    /**
     * The service leaves the foreground state and its notification is removed on every call. The
     * player is reset, released and set to null only when clearMediaPlayer is true, so the next
     * preparePlayer builds a new one.
     */
    public void releasePlayer(boolean clearMediaPlayer) {
        stopForeground(true);

        if (clearMediaPlayer && mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Position in milliseconds; ignored when there is no player.
     */
    public void seekTo(int value) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(value);
    }

    /**
     * Bound clients in this process cast the IBinder from onBind to this class and call getService
     * to use the service's public methods directly.
     */
    public class LocalBinder extends Binder {

        public MusicServices getService() {

            return MusicServices.this;
        }
    }

    /**
     * Puts the service in the foreground with a notification showing TrackInfo.title. API 26 and
     * up use a channel named after the app and id 111; API 23 to 25 use a compat notification with
     * id 1 that opens MainActivity; below API 23 nothing is posted and the service stays in the
     * background.
     */
    public void showForegroundNotification(String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
            String channelName = NOTIFICATION_CHANNEL_ID;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_ID);
            // Clearing the sound keeps track changes silent, and the channel must exist before the
            // notification that names it is posted.
            notificationChannel.setSound(null, null);

            // Creating a channel whose id already exists does not make a duplicate, so this can
            // run on every toggle.
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(TrackInfo.title)
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();

            startForeground(111, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground));

            Intent intent = new Intent(this, MainActivity.class);
            // SINGLE_TOP reuses MainActivity if it is already on top instead of stacking a new
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means this branch and updateNotification
            // share one PendingIntent, refreshed on each call.
            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentTitle("Music Player");
            builder.setContentText(TrackInfo.title);
            builder.setSmallIcon(R.mipmap.ic_launcher_foreground);
            // The assignment also overwrites the shared TrackInfo.coverArt with the launcher icon.
            builder.setLargeIcon(TrackInfo.coverArt=  BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground));
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(true);
            // Id 1 matches updateNotification's, so the two replace each other, and onDestroy's
            // cancel(1) removes either one.
            startForeground(1, builder.build());
        }
    }

    /**
     * The intent is ignored; START_STICKY asks the system to recreate the service after killing
     * it, and in that case it passes a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Returning true marks the error as handled, so onCompletion is not called as well. The player
     * is fully released and, unless the track already failed since it last prepared, replay()
     * starts TrackInfo.trackId on a new one; a second failure leaves playback Stopped.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        playbackState = PlaybackState.Stopped;
        releasePlayer(true);
        giveUpAudioFocus();

        // Post-increment tests the old count: it is 0 on the first error, so one replay happens,
        // and 1 on a second error before a prepare succeeds, so none does.
        if (errorsSincePrepared++ == 0)
            replay();
        return true;
    }

    public int errorsSincePrepared = 0;

    /**
     * cancel(1) clears the notification posted by updateNotification; the foreground notification
     * is removed by releasePlayer's stopForeground.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);

        playbackState = PlaybackState.Stopped;
        releasePlayer(true);
        giveUpAudioFocus();
    }

    /**
     * Chooses the next track and plays it. For example, with 3 tracks and shuffle and repeat off,
     * index 0 goes to 1, 1 goes to 2, and 2 wraps to 0. Each branch sets trackId and title
     * together, as startPlayback needs.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Shuffle applies only when the current track is not the last one; on the last track, the
        // repeat or sequential rule below decides.
        if (PlaybackSettings.shuffle == 1 && ((trackIds.length - 1) > currentIndex)) {
            int max = trackIds.length - 1;
            Random random = new Random();
            // nextInt(max + 1) gives 0 to max inclusive, so the current track can be picked again.
            currentIndex = random.nextInt(max + 1);

            TrackInfo.trackId = trackIds[currentIndex];
            TrackInfo.title = titles[currentIndex];

        } else if (PlaybackSettings.repeat == 1) {
            // Repeat keeps currentIndex, so the same track restarts.
            TrackInfo.trackId = trackIds[currentIndex];
            TrackInfo.title = titles[currentIndex];
        } else {
            if ((trackIds.length - 1) > currentIndex) {
                TrackInfo.trackId = trackIds[++currentIndex];
                TrackInfo.title = titles[currentIndex];
            } else {
                this.currentIndex = 0;
                TrackInfo.trackId = trackIds[currentIndex];
                TrackInfo.title = titles[currentIndex];
            }
        }
        startPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Clears the retry count so that a later error can retry once more.
        errorsSincePrepared = 0;
        // Paused while it prepared: it stays paused until togglePlayback resumes it.
        if (playbackState == PlaybackState.Paused) return;
        playbackState = PlaybackState.Playing;
        // Posts the notification first; applyFocusVolume then starts the prepared player, since
        // preparation alone does not begin playback.
        updateNotification(TrackInfo.title);
        applyFocusVolume();
    }

    /**
     * Posts or replaces notification id 1 without changing the foreground state; its text comes
     * from TrackInfo.title.
     */
    @SuppressLint("WrongConstant")
    public void updateNotification(String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        builder.setContentTitle("Music Player");
        builder.setContentText(TrackInfo.title);
        builder.setSmallIcon(R.mipmap.ic_launcher_foreground);
        builder.setLargeIcon(TrackInfo.coverArt=  BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground));
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        notificationManager.notify(1, builder.build());
    }

    /**
     * Does nothing when focus is already held; if the helper is missing or refuses, the state is
     * left as it was.
     */
    public void requestAudioFocus() {
        if (audioFocus == AudioFocusState.Focused)
            return;

        if (focusHelper != null && focusHelper.requestFocus())
            audioFocus = AudioFocusState.Focused;
    }

    /**
     * One binder serves for the service's whole lifetime, and every onBind returns it.
     */
    public final IBinder binder = new LocalBinder();


    /**
     * Loads the library once each time the service is created. onPreExecute runs on the main
     * thread and prepares the lists; doInBackground reads rows on a worker thread and republishes
     * the outer arrays after each one.
     */
    public class MediaLoader extends AsyncTask {
        Cursor cursor;
        /**
         * These lists shadow the outer fields of the same names; trackIdList is not redeclared, so
         * the code here uses the outer field.
         */
        ArrayList<String> titles;
        ArrayList<String> artists;
        ArrayList<Long> durations;
        ArrayList<Long> albumIds;
        ArrayList<Integer> indexes;
        ArrayList<String> albumArts;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            titles = new ArrayList<>();
            trackIdList = new ArrayList<>();
            albumIds = new ArrayList<>();
            durations = new ArrayList<>();
            artists = new ArrayList<>();
            indexes = new ArrayList<>();
            albumArts = new ArrayList<>();
        }

        @Override
        public Object doInBackground(Object[] objects) {

            int titleCol = 0;
            int idCol = 0;
            int artistCol = 0;
            int durationCol = 0;
            int albumCol = 0;

            ContentResolver musicResolver = getApplicationContext().getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};

            // Rows are sorted by title ascending, so array position follows title order.
            cursor = musicResolver.query(uri, projection, null, null, "title ASC");

            // Replaced each run rather than cleared; entries are appended row by row, while the
            // arrays are snapshots copied after each row.
            coverPaths = new ArrayList<>();

            int index = 0;
            // An empty result skips the loop, leaving trackIds null.
            if (cursor.moveToFirst()) {

                    // Column indexes are looked up once, since every row shares the same
                    // projection.
                    titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    albumCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    // A row whose album art can't be read is listed with no cover, and the cursor
                    // moves on.
                    while (true) {
                        long albumId = 0;
                        Cursor albumCursor = null;
                        titles.add(cursor.getString(titleCol));
                        trackIdList.add(cursor.getLong(idCol));
                        artists.add(cursor.getString(artistCol));
                        durations.add(cursor.getLong(durationCol));
                        albumId = cursor.getLong(albumCol);
                        albumIds.add(albumId);

                        try {
                            // One extra query per track reads the album's ALBUM_ART path by album
                            // id; tracks on the same album repeat the lookup.
                            albumCursor = getApplicationContext().getContentResolver().query(
                                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                    new String[]{
                                            MediaStore.Audio.Albums._ID,
                                            MediaStore.Audio.Albums.ALBUM_ART
                                    },
                                    MediaStore.Audio.Albums._ID + "=" + albumId, null,
                                    null);

                            if (albumCursor != null && albumCursor.moveToFirst()) {

                                String albumArtwork = albumCursor.getString(albumCursor.getColumnIndex(
                                        MediaStore.Audio.Albums.ALBUM_ART
                                ));
                                albumCursor.close();
                                // A missing path is stored as the "nocover" marker, which
                                // startPlayback maps to the default cover.
                                if (albumArtwork != null) {
                                    albumArts.add(albumArtwork);
                                    coverPaths.add(albumArtwork);
                                } else {
                                    albumArts.add("nocover");
                                    coverPaths.add("nocover");

                                }
                                indexes.add(index);
                                index++;
                                // Copying every array after each row costs time in proportion to
                                // the rows read so far, but it lets playback begin on rows already
                                // read.
                                trackIds = trackIdList.toArray(new Long[trackIdList.size()]);
                                MusicServices.this.titles = titles.toArray(new String[titles.size()]);
                                MusicServices.this.artists = artists.toArray(new String[artists.size()]);
                                MusicServices.this.albumIds = albumIds.toArray(new Long[albumIds.size()]);
                                MusicServices.this.indexes = indexes.toArray(new Integer[indexes.size()]);
                                // The loop ends only when the cursor has no next row; every branch
                                // advances it, including the failure path.
                                if (!cursor.moveToNext()) {
                                    break;
                                }

                            } else {
                                if (albumCursor != null) albumCursor.close();
                                albumArts.add("nocover");
                                coverPaths.add("nocover");
                                indexes.add(index);
                                index++;
                                trackIds = trackIdList.toArray(new Long[trackIdList.size()]);
                                MusicServices.this.titles = titles.toArray(new String[titles.size()]);
                                MusicServices.this.artists = artists.toArray(new String[artists.size()]);
                                MusicServices.this.albumIds = albumIds.toArray(new Long[albumIds.size()]);
                                MusicServices.this.indexes = indexes.toArray(new Integer[indexes.size()]);
                                if (!cursor.moveToNext()) {
                                    break;
                                }

                            }

                        } catch (Exception ex) {
                            System.out.println("Exception : " + ex.getMessage());
                            if (albumCursor != null) albumCursor.close();
                            albumArts.add("nocover");
                            coverPaths.add("nocover");
                            indexes.add(index);
                            index++;
                            trackIds = trackIdList.toArray(new Long[trackIdList.size()]);
                            MusicServices.this.titles = titles.toArray(new String[titles.size()]);
                            MusicServices.this.artists = artists.toArray(new String[artists.size()]);
                            MusicServices.this.albumIds = albumIds.toArray(new Long[albumIds.size()]);
                            MusicServices.this.indexes = indexes.toArray(new Integer[indexes.size()]);
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }

                    }

            }

            // Closed after the loop; the album cursors are closed inside each branch.
            if (cursor != null) cursor.close();
            return null;
        }

        /**
         * Nothing happens on completion beyond the base call, so callers learn of new tracks only
         * by reading the arrays.
         */
        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

    }

}
