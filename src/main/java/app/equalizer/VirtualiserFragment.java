/*
 * Drives a music-player screen that combines playback buttons, treble and volume dials, a
 * slide-out song list and a live waveform. onCreateView wires the views and listeners and creates
 * a placeholder MusicServices. onStart binds the real service, and its connection callback swaps
 * that service in; onStart also posts ProgressUpdater, which refreshes the time labels, seek bar,
 * title, cover art, play icon and waveform visibility every 100 ms until onStop. Each track change
 * writes the chosen index into the service's currentIndex and the matching id and title into the
 * static TrackInfo fields, then calls replay(). A Visualizer feeds waveform bytes into
 * VisualizerView, which draws them as connected line segments.
 */
package app.equalizer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import adapter.SongListAdapter;
import braravo.bassbooster.equalizer.subwooferbass.R;
import braravo.bassbooster.equalizer.subwooferbass.activity.MainActivity;
import braravo.bassbooster.equalizer.subwooferbass.service.MusicServices;
import braravo.bassbooster.equalizer.subwooferbass.widgets.SeekArc;
import database.AudioEffectsInitializer;
import playback.EqualizerController;
import playback.PlaybackSettings;
import playback.TrackInfo;

import java.util.Random;

/**
 * One instance is the click, seek-arc, seek-bar and animation listener for all its views, so each
 * callback branches on the view id, or on which Animation object ended, compared by identity.
 */
public class VirtualiserFragment extends Fragment implements View.OnClickListener, SeekArc.OnSeekArcChangeListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

    public int position;
    public Animation anticlockwiseAnim;
    public AudioManager audioManager;
    public LinearLayout visualizerLayout;
    public Context context;
    public ImageView devicePlayerButton;
    public TextView endDuration;
    public ImageView nextButton, musicListButton, playButton, prevButton, repeatButton, shuffleButton, trebleImage, virtualizerImage, volumeImage, volumeControlImage;
    public ImageView albumArt;
    public Animation clockwiseAnim;
    public Animation listShowAnim;
    /**
     * Becomes true when the list starts sliding in and false as soon as the slide-up starts, so it
     * can already be false while the list is still on screen during the slide-up.
     */
    public boolean listVisible;
    public TextView titleLabel, titleText, trebleLabel, volumeLabel;
    public LinearLayout songListLayout;
    public ListView songList;
    public SeekArc trebleArc, trebleKnob, virtualizerArc, virtualizerKnob, volumeControlArc, volumeControlKnob, volumeArc, volumeKnob;
    public TextView startDuration;
    /**
     * Offset added to the treble progress when band 4 is set; as a field with no initializer it
     * starts at 0.
     */
    public short bandBase;
    /**
     * Cleared each time a song is picked from the list.
     */
    public boolean pendingStart = false;
    /**
     * Boolean mirrors of PlaybackSettings.repeat and shuffle; switching either one on switches the
     * other off, so at most one is true after a click.
     */
    public boolean repeatOn, shuffleOn;
    public Animation repeatAnim, shuffleAnim;

    public MusicServices musicServices;
    public Animation slideUpAnim;
    public SeekBar songProgress;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so only drags by the user
     * move the playback position.
     */
    public boolean userSeeking = false;

    public RelativeLayout timeLayout;
    /**
     * Row selected when the list is rebuilt; each item click updates it.
     */
    public int listPosition = 0;

    public Visualizer visualizer;
    public VisualizerView visualizerView;
    /**
     * Created in the constructor with the no-argument Handler, so it uses the constructing
     * thread's looper; the progress task runs there and may touch views.
     */
    public Handler handler;

    /**
     * Binding is asynchronous, so this callback can run after onResume or after button presses
     * that already used the placeholder service.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The bound service replaces the placeholder built in onCreateView, and every later
            // access goes to it.
            MusicServices.LocalBinder binder = (MusicServices.LocalBinder) service;
            musicServices = binder.getService();
            // A Visualizer is attached here only when none exists yet and the service already has
            // a player; otherwise onResume, play, next or prev create it.
            if (visualizer == null && musicServices.mediaPlayer != null) {
                setupVisualizer();
                visualizer.setEnabled(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // After a disconnect the field is null, and the handlers that dereference it without a
            // check will throw.
            musicServices = null;
        }
    };

    public VirtualiserFragment() {
        // A Handler built with no looper argument takes the looper of the current thread, normally
        // the main thread for fragment construction.
        handler = new Handler();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // shuffleAnim and repeatAnim load the same resource but are separate objects, so the
        // identity checks below tell them apart.
        if (animation == shuffleAnim) {
            if (shuffleOn) {
                shuffleButton.setImageResource(R.drawable.p3);
            } else {
                shuffleButton.setImageResource(R.drawable.p3);
            }
        }
        if (animation == clockwiseAnim) {
            musicListButton.setImageResource(R.drawable.musiclist);
        }
        // The early return means the checks below are skipped for the closing rotation.
        if (animation == anticlockwiseAnim) {
            musicListButton.setImageResource(R.drawable.musiclist);
            return;
        }
        // The list is hidden only after the slide-up finishes, so the slide stays visible.
        // timeLayout comes back at the same moment.
        if (animation == slideUpAnim) {
            songListLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
        }
        if (animation == repeatAnim) {
            if (repeatOn) {
                repeatButton.setImageResource(R.drawable.p6);
            } else {
                repeatButton.setImageResource(R.drawable.p6);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        // Clicks on titleText also arrive here and fall through to default, which does nothing.
        switch (v.getId()) {
            case R.id.device_player:
                // On API 15 and lower, the launch intent of one fixed package is started. Any
                // failure, such as a null intent, is caught and the click is dropped without a
                // message.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    try {
                        Intent playerIntent = getActivity().getPackageManager().getLaunchIntentForPackage("music.equalizer.subwooferbass");
                        startActivity(playerIntent);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // On newer versions, an activity for the generic music-player intent action is
                // started instead.
                startActivity(new Intent("android.intent.action.MUSIC_PLAYER"));
                return;
            case R.id.musiclist:
                // With a null or empty titles array only a toast is shown, and the list never
                // opens.
                if (musicServices.titles != null && musicServices.titles.length > 0) {
                    toggleSongList();
                    return;
                } else {
                    Toast.makeText(getContext(), "There is no music in your device", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.next:
                if (musicServices.trackIds != null && musicServices.trackIds.length != 0) {
                    // Shuffle applies only while the current index is below the last one. With 5
                    // tracks at index 4, shuffle is skipped; repeat is off because the toggles
                    // exclude each other, and 4 < 4 fails, so the index wraps to 0.
                    if (shuffleOn && musicServices.currentIndex < musicServices.trackIds.length - 1) {
                        // nextInt(length) gives 0 to length - 1, so the random pick may repeat the
                        // current track.
                        musicServices.currentIndex = new Random().nextInt((musicServices.trackIds.length - 1) + 1);
                        TrackInfo.trackId = musicServices.trackIds[musicServices.currentIndex];
                        TrackInfo.title = musicServices.titles[musicServices.currentIndex];
                    } else if (repeatOn) {
                        TrackInfo.trackId = musicServices.trackIds[musicServices.currentIndex];
                        TrackInfo.title = musicServices.titles[musicServices.currentIndex];
                    } else if (musicServices.currentIndex < musicServices.trackIds.length - 1) {
                        musicServices.currentIndex += 1;
                        TrackInfo.trackId = musicServices.trackIds[musicServices.currentIndex];
                        TrackInfo.title = musicServices.titles[musicServices.currentIndex];
                    } else {
                        // Past the last track, playback wraps to the first.
                        musicServices.currentIndex = 0;
                        TrackInfo.trackId = musicServices.trackIds[musicServices.currentIndex];
                        TrackInfo.title = musicServices.titles[musicServices.currentIndex];
                    }
                    if (musicServices != null) {
                        musicServices.replay();
                    }
                    // replay() may have just created the player, so this is the first point where
                    // a session-bound Visualizer can be attached.
                    if (visualizer == null && musicServices.mediaPlayer != null) {
                        setupVisualizer();
                        visualizer.setEnabled(true);
                        return;
                    }
                    return;
                } else {
                    Toast.makeText(getContext(), "There is no music in your device", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.play:
                if (musicServices != null) {
                    if (musicServices.mediaPlayer != null) {
                        // togglePlayback is only called on API 26 and up; on older versions a tap
                        // with an existing player leaves playback unchanged here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            musicServices.togglePlayback();
                        }
                    } else {
                        // With no player yet, TrackInfo is filled from the current index, then
                        // replay() plays it; with no tracks, replay() only shows the toast.
                        if (musicServices.trackIds != null && musicServices.trackIds.length != 0) {
                            TrackInfo.trackId = musicServices.trackIds[musicServices.currentIndex];
                            TrackInfo.title = musicServices.titles[musicServices.currentIndex];
                        }
                        musicServices.replay();
                    }
                }
                // This runs even when the block above was skipped for a null service, and then it
                // throws on the dereference.
                if (visualizer == null && musicServices.mediaPlayer != null) {
                    setupVisualizer();
                    visualizer.setEnabled(true);
                    return;
                }
                return;
            case R.id.prev:
                if (musicServices.trackIds != null && musicServices.trackIds.length != 0) {
                    // Same choice as next: random only below the last index, repeat keeps the
                    // track, otherwise the index steps back by one.
                    if (shuffleOn && musicServices.currentIndex < musicServices.trackIds.length - 1) {
                        musicServices.currentIndex = new Random().nextInt((musicServices.trackIds.length - 1) + 1);
                        TrackInfo.trackId = musicServices.trackIds[musicServices.currentIndex];
                        TrackInfo.title = musicServices.titles[musicServices.currentIndex];
                    } else if (repeatOn) {
                        TrackInfo.trackId = musicServices.trackIds[musicServices.currentIndex];
                        TrackInfo.title = musicServices.titles[musicServices.currentIndex];
                    } else if (musicServices.currentIndex > 0) {
                        musicServices.currentIndex -= 1;
                        TrackInfo.trackId = musicServices.trackIds[musicServices.currentIndex];
                        TrackInfo.title = musicServices.titles[musicServices.currentIndex];
                    } else {
                        // Stepping back from index 0 wraps to the last entry; with 5 titles the
                        // index becomes 4.
                        musicServices.currentIndex = musicServices.titles.length - 1;
                        TrackInfo.trackId = musicServices.trackIds[musicServices.currentIndex];
                        TrackInfo.title = musicServices.titles[musicServices.currentIndex];
                    }
                    if (musicServices != null) {
                        musicServices.replay();
                    }
                    if (visualizer == null && musicServices.mediaPlayer != null) {
                        setupVisualizer();
                        visualizer.setEnabled(true);
                        return;
                    }
                    return;
                } else {
                    Toast.makeText(getContext(), "There is no music in your device", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.repeat:
                // The rotation runs on every tap; onAnimationEnd sets the icon after it finishes.
                repeatButton.startAnimation(repeatAnim);
                if (repeatOn) {
                    repeatOn = false;
                    PlaybackSettings.repeat = 0;
                    return;
                }
                // Turning repeat on forces shuffle off in both the fields and PlaybackSettings,
                // and resets the shuffle icon at once.
                repeatOn = true;
                shuffleOn = false;
                shuffleButton.setImageResource(R.drawable.shuffle);
                PlaybackSettings.repeat = 1;
                PlaybackSettings.shuffle = 0;
                return;
            case R.id.shuffle:
                // Same pattern as repeat: a second tap turns shuffle off, and the first tap turns
                // it on and clears repeat.
                shuffleButton.startAnimation(shuffleAnim);
                if (shuffleOn) {
                    shuffleOn = false;
                    PlaybackSettings.shuffle = 0;
                    return;
                }
                shuffleOn = true;
                PlaybackSettings.shuffle = 1;
                repeatButton.setImageResource(R.drawable.p6);
                repeatOn = false;
                PlaybackSettings.repeat = 0;
                return;
            default:
                return;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // ProgressUpdater calls setProgress every 100 ms, which also fires this callback. Without
        // the userSeeking guard, each tick would seek the player to the position it just reported.
        if (userSeeking) {
            if (musicServices != null) {
                musicServices.seekTo(progress);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stops seeking, so the next programmatic progress updates are display-only.
        userSeeking = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the service and releases the audio effects when the fragment is destroyed.
        releaseServices();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the fragment runs the same pause callback as the lifecycle would, though the
            // fragment stays added.
            onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whether or not a player exists, a missing Visualizer is created on resume; with no
        // player, setupVisualizer attaches it to session 0.
        if (visualizer == null && musicServices.mediaPlayer == null) {
            setupVisualizer();
            visualizer.setEnabled(true);
        } else if (visualizer == null && musicServices.mediaPlayer != null) {
            setupVisualizer();
            visualizer.setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if it is not running, so binding alone brings it up.
        getActivity().bindService(new Intent(getActivity(), MusicServices.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // The first progress tick comes after one second, and ProgressUpdater then reposts itself
        // every 100 ms until onStop.
        handler.postDelayed(new ProgressUpdater(), 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending callback, which stops the self-reposting
        // ProgressUpdater. onStart posts a fresh one, so only one runs at a time.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set before any progress changes arrive from the drag, so the first moved position
        // already seeks.
        userSeeking = true;
    }

    @Override
    public void onStopTrackingSeekArc(SeekArc seekArc) {
        // Treble and volume images become INVISIBLE and keep their layout space; the virtualizer
        // and volume-control images become GONE and give it up.
        switch (seekArc.getId()) {
            case R.id.treble:
                trebleImage.setVisibility(View.INVISIBLE);
                return;
            case R.id.virtu_bar:
                virtualizerImage.setVisibility(View.GONE);
                return;
            case R.id.volcntrl:
                volumeControlImage.setVisibility(View.GONE);
                return;
            case R.id.volume_bar:
                volumeImage.setVisibility(View.INVISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onSeekArcProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        int id = seekArc.getId();
        // Only the treble and volume_bar arcs have effects; any other id, including the knobs,
        // which also send events here, is ignored.
        if (id != R.id.treble) {
            switch (id) {
                case R.id.volume_bar:
                    // Flags 0 change the volume without showing the system volume UI. This matches
                    // the stream that seeds volumeArc in onCreateView.
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    // Each volume step turns the knob 20 degrees, so volume 7 rotates it to 140.
                    this.volumeKnob.setRotation((float) (progress * 20));
                    this.volumeKnob.invalidate();
                    return;
                default:
                    return;
            }
        }
        try {
            // If setting band 4 fails, the method returns at once, so the other bands and the knob
            // stay unchanged.
            EqualizerController.equalizer.setBandLevel((short) 4, (short) (this.bandBase + progress));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Band 3 follows the dial at three quarters scale, offset by -1500: progress 2000
            // gives 0 and progress 1000 gives -750.
            EqualizerController.equalizer.setBandLevel((short) 3, (short) (progress * 0.75 - 1500));
            try {
                // Bands 0 to 2 are reset to 0 on every treble change, so the dial overrides any
                // earlier levels in those bands.
                EqualizerController.equalizer.setBandLevel((short) 2, (short) 0);
                try {
                    EqualizerController.equalizer.setBandLevel((short) 1, (short) 0);
                    try {
                        EqualizerController.equalizer.setBandLevel((short) 0, (short) 0);
                        // progress / 10 is integer division before the float cast, so progress
                        // 1005 rotates the knob to 100 degrees.
                        this.trebleKnob.setRotation((float) (progress / 10));
                        this.trebleKnob.invalidate();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingSeekArc(SeekArc seekArc) {
        switch (seekArc.getId()) {
            case R.id.treble:
                trebleImage.setVisibility(View.VISIBLE);
                return;
            case R.id.virtu_bar:
                virtualizerImage.setVisibility(View.VISIBLE);
                return;
            case R.id.volcntrl:
                volumeControlImage.setVisibility(View.VISIBLE);
                return;
            case R.id.volume_bar:
                volumeImage.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_virtualiser, container, false);
        // Kept for releaseServices, which runs in onDestroy, and for the MainActivity casts in the
        // two click handlers below.
        context = getActivity();
        LinearLayout llgame = (LinearLayout) rootView.findViewById(R.id.llgame);
        // The cast requires the host activity to be MainActivity; any other host would throw
        // ClassCastException on click.
        llgame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) context).openGame();
            }
        });

        LinearLayout ll_qlbanner = (LinearLayout) rootView.findViewById(R.id.ll_qlbanner);
        ll_qlbanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) context).openBanner();
            }
        });
        // Initialize all components and click listeners

        // Initialize GUI elements
        timeLayout = rootView.findViewById(R.id.tymlayout);

        playButton = (ImageView) rootView.findViewById(R.id.play);
        playButton.setOnClickListener(this);
        devicePlayerButton = (ImageView) rootView.findViewById(R.id.device_player);
        devicePlayerButton.setOnClickListener(this);
        shuffleButton = (ImageView) rootView.findViewById(R.id.shuffle);
        shuffleButton.setOnClickListener(this);
        repeatButton = (ImageView) rootView.findViewById(R.id.repeat);
        repeatButton.setOnClickListener(this);
        nextButton = (ImageView) rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        prevButton = (ImageView) rootView.findViewById(R.id.prev);
        prevButton.setOnClickListener(this);


        // titleText and titleLabel below look up the same view id, so they refer to one TextView.
        titleText = (TextView) rootView.findViewById(R.id.lyrics);

        // Song list and related controls
        songListLayout = rootView.findViewById(R.id.lay_list);
        songList = rootView.findViewById(R.id.songlist);
        startDuration = (TextView) rootView.findViewById(R.id.startdurr);
        endDuration = (TextView) rootView.findViewById(R.id.enddurr);

        songProgress = (SeekBar) rootView.findViewById(R.id.sngprgress);
        volumeImage = (ImageView) rootView.findViewById(R.id.volimg);
        trebleImage = (ImageView) rootView.findViewById(R.id.trebleimg);
        volumeKnob = (SeekArc) rootView.findViewById(R.id.volknob);
        volumeArc = (SeekArc) rootView.findViewById(R.id.volume_bar);

        // Initialize Treble controls
        trebleKnob = rootView.findViewById(R.id.trebleknob);
        trebleArc = (SeekArc) rootView.findViewById(R.id.treble);
        musicListButton = (ImageView) rootView.findViewById(R.id.musiclist);
        musicListButton.setOnClickListener(this);

        virtualizerImage = rootView.findViewById(R.id.virtualimg);
        volumeControlImage = (ImageView) rootView.findViewById(R.id.volcntrl_img);

        virtualizerKnob = rootView.findViewById(R.id.virtuknob);
        virtualizerArc = rootView.findViewById(R.id.virtu_bar);

        volumeControlKnob = rootView.findViewById(R.id.vcntrl_knob);
        volumeControlArc = (SeekArc) rootView.findViewById(R.id.volcntrl);

        visualizerLayout = (LinearLayout) rootView.findViewById(R.id.lay_visualizer);
        // Registers a click that onClick routes to its default branch.
        titleText.setOnClickListener(this);

        albumArt = (ImageView) rootView.findViewById(R.id.imageArt);
        // albumArt gets its first image from ProgressUpdater, so until that first tick it shows
        // only what the layout gives it.
        albumArt.invalidate();

        // Initialize Text Labels
        titleLabel = (TextView) rootView.findViewById(R.id.lyrics);
        volumeLabel = (TextView) rootView.findViewById(R.id.vol);
        trebleLabel = (TextView) rootView.findViewById(R.id.tre);


        // The font is loaded from the app's assets folder; createFromAsset throws if the file is
        // missing.
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "ACaslonPro-Regular_0.otf");

        titleLabel.setTypeface(myFont);

        volumeLabel.setTypeface(myFont);
        trebleLabel.setTypeface(myFont);


        // Set up the custom view for visualizer
        visualizerView = new VisualizerView(getActivity());
        // The waveform view is 80 dp tall, turned into pixels by the screen density: at density 2
        // it is 160 px.
        visualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)
                        (getResources().getDisplayMetrics().density * 80)));

        // Set up Animations for Shuffle, Repeat, List, and Slide
        shuffleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        repeatAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        repeatAnim.setAnimationListener(this);
        clockwiseAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.clockwise);
        anticlockwiseAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anticlockwise);
        listShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim);
        slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
        // Needed so onAnimationEnd can hide the list only after the slide-up completes.
        slideUpAnim.setAnimationListener(this);

        listShowAnim.setAnimationListener(this);
        shuffleAnim.setAnimationListener(this);
        clockwiseAnim.setAnimationListener(this);
        anticlockwiseAnim.setAnimationListener(this);

        // Initialize Music Services and Audio Effects
        musicServices = new MusicServices();
        // The instance isn't kept, so only what its constructor does has an effect here.
        new AudioEffectsInitializer(getActivity());

        // Set up listeners for seek arcs and buttons
        volumeKnob.setOnSeekArcChangeListener(this);
        volumeArc.setOnSeekArcChangeListener(this);
        trebleKnob.setOnSeekArcChangeListener(this);
        trebleArc.setOnSeekArcChangeListener(this);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The volume arc starts at the current music stream volume, the same stream the arc later
        // sets.
        volumeArc.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        songProgress.setOnSeekBarChangeListener(this);


        return rootView;
    }


    /**
     * Must run after onCreateView, since context and the shared equalizer are used without null
     * checks.
     */
    public void releaseServices() {
        // This runs from onDestroy, using the context captured in onCreateView. The service is
        // unbound before the shared equalizer and the waveform's Visualizer are released.
        context.unbindService(serviceConnection);
        EqualizerController.equalizer.release();
        if (visualizer != null) visualizer.release();
    }

    /**
     * Toggles the song list panel and rebuilds its adapter and click handler from the service
     * arrays each time. It is called only after onClick has checked that titles is non-empty.
     */
    public void toggleSongList() {
        if (listVisible) {

            // The layout stays visible while it slides up; onAnimationEnd sets it to GONE and
            // shows timeLayout again.
            songListLayout.startAnimation(slideUpAnim);
            listVisible = false;
            musicListButton.startAnimation(anticlockwiseAnim);

        } else {

            // The panel is made visible before its animation starts, because an animation on a
            // GONE view is not drawn.
            songListLayout.setVisibility(View.VISIBLE);

            songListLayout.startAnimation(listShowAnim);
            musicListButton.startAnimation(clockwiseAnim);
            listVisible = true;
            timeLayout.setVisibility(View.GONE);

        }

        // A new adapter is made on each toggle, including when the list closes. It is attached
        // only if there are titles, and the selection is restored from listPosition.
        SongListAdapter adapter = new SongListAdapter(
                getActivity(),
                R.layout.songlist,
                musicServices.titles,
                musicServices.indexes,
                musicServices.artists);

// Check if there are titles to display
        if (musicServices.titles.length > 0) {
            // Set the adapter to the song list
            songList.setAdapter(adapter);
            // Set the selection to the current song position
            songList.setSelection(listPosition);
        }

// Use lambda expression with setOnItemClickListener
        songList.setOnItemClickListener((parent, view, position1, id) -> {
            // The item listener is installed again on every toggle, replacing the previous one.
            position = position1; // Update the position variable
            listPosition = position1; // Update the list position

            try {
                // Update the musicServices with the selected song info
                musicServices.currentIndex = position1;
                // The list row index is used directly as the track index, so the adapter rows must
                // follow the order of trackIds and titles.
                TrackInfo.trackId = musicServices.trackIds[position1];
                TrackInfo.title = musicServices.titles[position1];

                // If we have a valid music service, replay the new song
                if (musicServices != null) {
                    // replay() loads the new TrackInfo values; the panel is hidden at once with no
                    // slide-up animation.
                    musicServices.replay();
                    songListLayout.setVisibility(View.GONE);
                    pendingStart = false;
                }
            } catch (IllegalArgumentException e) {
                // Handle exceptions related to invalid arguments
                e.printStackTrace();
                // On an argument or state error from replay(), the same reset runs here and again
                // after the try, leaving the panel closed.
                songListLayout.setVisibility(View.GONE);
                pendingStart = false;
                timeLayout.setVisibility(View.VISIBLE);
                listVisible = false;
                musicListButton.startAnimation(anticlockwiseAnim); // Animation for the music list button
            } catch (IllegalStateException e) {
                // Handle exceptions related to illegal state
                e.printStackTrace();
                songListLayout.setVisibility(View.GONE);
                pendingStart = false;
                timeLayout.setVisibility(View.VISIBLE);
                listVisible = false;
                musicListButton.startAnimation(anticlockwiseAnim); // Animation for the music list button
            }

            // UI updates after selecting a song
            songListLayout.setVisibility(View.GONE);
            // These steps run after both success and a caught exception, so timeLayout returns and
            // the list button rotates back either way.
            pendingStart = false;
            timeLayout.setVisibility(View.VISIBLE);
            listVisible = false;
            musicListButton.startAnimation(anticlockwiseAnim); // Animation for the music list button
        });


    }

    public class ProgressUpdater implements Runnable {

        @Override
        public void run() {
            // With no player yet, the UI is left as it is and only the rescheduling at the end
            // runs.
            if (musicServices.mediaPlayer != null) {
                int cp = musicServices.getCurrentPosition();
                // The seek bar max is the track duration in milliseconds, so its progress is a
                // position in ms and onProgressChanged can pass it straight to seekTo.
                int tp = musicServices.mediaPlayer.getDuration();
                startDuration.setText(TrackInfo.formatTime(cp));
                endDuration.setText(TrackInfo.formatTime(tp));
                songProgress.setMax(tp);
                songProgress.setProgress(cp);
                // A zero resumePosition is raised to 1 on the first tick that finds a player;
                // other values stay as they are.
                if (musicServices.resumePosition == 0) {
                    musicServices.resumePosition = 1;
                }
                titleText.setText(TrackInfo.title);

                // The drawable is decoded again on every tick while no cover art is set.
                if (PlaybackSettings.coverArt == null) {
                    albumArt.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.m2));
                } else {
                    albumArt.setImageBitmap(PlaybackSettings.coverArt);
                }
                albumArt.invalidate();
                // Playing and Preparing show the waveform and the p4 icon; Stopped and Paused hide
                // the waveform and show p2.
                switch (musicServices.playbackState) {
                    case Stopped:
                        visualizerLayout.setVisibility(View.GONE);
                        playButton.setImageResource(R.drawable.p2);
                        break;
                    case Playing:
                    case Preparing:
                        visualizerLayout.setVisibility(View.VISIBLE);
                        playButton.setImageResource(R.drawable.p4);
                        break;
                    case Paused:
                        visualizerLayout.setVisibility(View.GONE);
                        playButton.setImageResource(R.drawable.p2);
                        break;
                }
            }
            // The task reschedules itself every 100 ms, even when there is no player, until onStop.
            handler.postDelayed(this, 100);
        }
    }

    /**
     * Builds a fresh Visualizer for the current player's session, or for session 0 with no player.
     * It leaves the Visualizer disabled, so each caller enables it afterwards.
     */
    public final void setupVisualizer() {
        // The shared visualizerView is removed and re-added so the layout holds it once, however
        // many times this runs.
        visualizerLayout.removeAllViews();
        visualizerLayout.addView(visualizerView);
        // The previous Visualizer is released before a new one is made, so only one capture
        // session is held.
        if (visualizer != null) {
            visualizer.release();
        }
        // Ensure only valid session IDs or 0 are used
        if (musicServices.mediaPlayer != null) {
            // Media player exists, use session ID
            visualizer = new Visualizer(musicServices.mediaPlayer.getAudioSessionId());
        } else {
            // No media player, use the global output mix session
            visualizer = new Visualizer(0); // '0' denotes global output mix
        }

        // Capture size may only be changed while the Visualizer is disabled, so it is turned off
        // first.
        visualizer.setEnabled(false);
        // Index 1 of the range is the largest capture size the device allows, which gives the most
        // waveform points per frame.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Only waveform capture is requested, at half the maximum rate; the FFT callback is left
        // empty.
        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {

                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        // Runs on each captured frame; the view keeps the array and redraws from
                        // it.
                        visualizerView.setWaveform(bytes);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    }
                },
                Visualizer.getMaxCaptureRate() / 2,
                true,
                false
        );
    }

    /**
     * Draws the most recent waveform as a polyline across the full width of the view, with the
     * vertical center as silence.
     */
    public class VisualizerView extends View {

        public byte[] waveform;
        /**
         * Reused between frames and grown only when a longer waveform arrives.
         */
        public float[] points;
        public Paint paint = new Paint();
        public Rect bounds = new Rect();

        public VisualizerView(Context c) {
            super(c);
            initPaint();
        }

        public final void initPaint() {
            waveform = null;
            paint.setStrokeWidth(1f);
            paint.setAntiAlias(true);
            // A one-pixel, anti-aliased stroke in a single fixed color is used for all segments.
            paint.setColor(Color.rgb(0x33, 0xb4, 0xff));
        }


        public void setWaveform(byte[] waveform) {
            this.waveform = waveform;
            // invalidate() schedules onDraw, which reads this array.
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (waveform != null) {
                // Each segment needs four floats (x0, y0, x1, y1), so n samples need n * 4 slots.
                if (points == null || points.length < waveform.length * 4) {
                    points = new float[waveform.length * 4];
                }
                bounds.set(0, 0, getWidth(), getHeight());
                for (int i = 0; i < waveform.length - 1; i++) {
                    // x is computed in integers before the float store: with width 1000 and 1024
                    // samples, sample 1 maps to 1000 / 1023 = 0.
                    points[i * 4] = bounds.width() * i / (waveform.length - 1);
                    // Adding 128 and casting to byte turns the unsigned sample into a signed
                    // offset. Sample 128 gives 0 and lands at height / 2; sample 0 gives -128 and
                    // lands at the top, y = 0.
                    points[i * 4 + 1] = bounds.height()
                            / 2
                            + ((byte) (waveform[i] + 128)) * (bounds.height() / 2)
                            / 128;
                    points[i * 4 + 2] = bounds.width() * (i + 1)
                            / (waveform.length - 1);
                    points[i * 4 + 3] = bounds.height()
                            / 2
                            + ((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2)
                            / 128;
                }
                // drawLines takes the points four at a time, each group as one separate segment
                // from (x0, y0) to (x1, y1).
                canvas.drawLines(points, paint);
            }
        }
    }
}
