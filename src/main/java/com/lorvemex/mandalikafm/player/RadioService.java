/*
 * Plays one network audio stream with ExoPlayer, inside a bound service that also manages the
 * media session, audio focus, a Wi-Fi lock, phone calls and headphone unplugging. onCreate builds
 * the player and registers the call listener and noisy receiver. A client binds through
 * LocalBinder and calls startPlayback, which builds a new media session and prepares the stream.
 * Player state changes become status strings in the static playbackStatus. These are posted on
 * EventBus, and all except IDLE redraw the notification. Notification buttons send intents to
 * onStartCommand, which requests audio focus and routes them through transportControls to
 * mediaSessionCallback.
 */
package com.lorvemex.mandalikafm.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import org.greenrobot.eventbus.EventBus;

import com.lorvemex.mandalikafm.R;

public class RadioService extends Service implements
        Player.EventListener, AudioManager.OnAudioFocusChangeListener {

    private static String LOG_TAG = "RadioService";
    /**
     * Hands same-process clients this exact service instance through LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Static, so it holds the helper built by whichever instance ran onCreate most recently.
     */
    private static NotificationHelper notificationHelper;
    private WifiManager.WifiLock wifiLock;
    private String stationName;
    private String trackTitle;
    private Bitmap artwork;
    private SimpleExoPlayer player;
    private String streamUrl;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    /**
     * Stays null until onCreate sets it to IDLE; isPlaying and onUnbind both call equals on it.
     */
    private static String playbackStatus;
    private TelephonyManager telephonyManager;
    /**
     * Set only when a call interrupts audio that was playing, so the return to idle resumes only
     * playback the call itself stopped.
     */
    private boolean pausedByCall = false;
    private AudioManager audioManager;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    private String getUserAgent() {
        return Util.getUserAgent(this,
                RadioService.class.getSimpleName());
    }

    /**
     * Each call creates a fresh session and controller and replaces the fields. The station name
     * goes in as artist and title as the track title.
     * The previous session is released first.
     */
    private void updateMediaSession(Bitmap artWork, String stationName, String title) {

        this.stationName = stationName;
        this.trackTitle = title;

        if (mediaSession != null)
            mediaSession.release();
        mediaSession = new MediaSessionCompat(this,
                RadioService.class.getSimpleName());
        // Commands sent through these controls reach the new session's own callback, so
        // onStartCommand ends up in mediaSessionCallback.
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        // handles media buttons and transport controls
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, stationName);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "...");
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artWork);
        mediaSession.setMetadata(metadataBuilder.build());
        // Every new session gets the same callback object, so the play, pause and stop handling
        // does not change when the session is rebuilt.
        mediaSession.setCallback(mediaSessionCallback);
    }

    public static void setPlaybackActive(boolean active) {

    }

    private void releaseWifiLock() {
        // Checking isHeld first avoids releasing a lock that this service does not hold.
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
    }

    /**
     * Maps the four player states to status strings, and any other value counts as IDLE. When ready,
     * playWhenReady alone decides between PLAYING and PAUSED. Every status is posted, but only
     * non-IDLE ones refresh the notification.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Handle changes in player state
        if (playbackState == Player.STATE_IDLE) {
            playbackStatus = "PlaybackStatus_IDLE";
        } else if (playbackState == Player.STATE_BUFFERING) {
            playbackStatus = "PlaybackStatus_LOADING";
        } else if (playbackState == Player.STATE_READY) {
            playbackStatus = playWhenReady ?
                    "PlaybackStatus_PLAYING"
                    : "PlaybackStatus_PAUSED";
        } else if (playbackState == Player.STATE_ENDED) {
            playbackStatus = "PlaybackStatus_STOPPED";
        } else {
            playbackStatus = "PlaybackStatus_IDLE";
        }

        // An IDLE status leaves the last notification as it was, so after pausePlayback the
        // buttons are not redrawn.
        if (!playbackStatus.equals("PlaybackStatus_IDLE")) {
            notificationHelper.showNotification(playbackStatus,
                    stationName, trackTitle, artwork);
        }

        // Posted as a plain String, so EventBus subscribers to String get every status, IDLE
        // included.
        EventBus.getDefault().post(playbackStatus);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                            TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The error goes out as its own string, while playbackStatus keeps its previous value.
        EventBus.getDefault().post("PlaybackStatus_ERROR");
    }

    @Override
    public void onTimelineChanged(Timeline timeline,
                            Object manifest, int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    public boolean isPlaying() {
        // True only for READY with playWhenReady set; a stream that is still LOADING counts as not
        // playing.
        return playbackStatus.equals("PlaybackStatus_PLAYING");
    }

    /**
     * Only clears playWhenReady and keeps the prepared source, so the player stays READY and the
     * status becomes PAUSED. pausePlayback, by contrast, calls stop and drops to IDLE.
     */
    public void stopPlayback() {
        player.setPlayWhenReady(false);
        audioManager.abandonAudioFocus(this);
        releaseWifiLock();
    }

    /**
     * Each call rebuilds the media session, acquires the Wi-Fi lock and prepares a new progressive
     * source from the URL. A resume therefore opens a fresh connection instead of continuing from
     * buffered data.
     */
    public void startPlayback(String streamUrl, String stationName, String title) {

        // Decoded on every call, even when artwork is set and the placeholder goes unused.
        Bitmap placeholderBitmap = BitmapFactory.decodeResource(
                this.getResources(), R.drawable.image_logo);

        if (artwork != null) {
            updateMediaSession(artwork, stationName, title);
        } else {
            updateMediaSession(placeholderBitmap, stationName, title);
        }

        this.streamUrl = streamUrl;

        // Acquires only when the lock is not held, so repeated starts do not add more holds.
        if (wifiLock != null && !wifiLock.isHeld())
            wifiLock.acquire();

        // The field bandwidthMeter is passed as the transfer listener for the HTTP data source.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, getUserAgent(), bandwidthMeter);
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(
                dataSourceFactory);

        mediaSourceFactory.setExtractorsFactory(new DefaultExtractorsFactory());
        ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(streamUrl));
        // Preparing with a new source replaces whatever the player held before; playWhenReady then
        // starts output once enough is buffered.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    public void resumePlayback() {
        // Does nothing until startPlayback has stored a URL, and it reuses the stored name and
        // title.
        if (streamUrl != null)
            startPlayback(streamUrl, stationName, trackTitle);
    }

    public void pausePlayback() {
        // stop moves the player to IDLE, so resuming later needs startPlayback to prepare the
        // source again.
        player.stop();
        audioManager.abandonAudioFocus(this);
        releaseWifiLock();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                player.setVolume(1f);
                // "Not playing" includes PAUSED after a transient loss, so regaining focus
                // re-prepares through resumePlayback instead of just setting playWhenReady.
                if (!isPlaying())
                    resumePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback
                pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                if (isPlaying())
                    player.setPlayWhenReady(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (isPlaying())
                    player.setVolume(0.1f);
                // The reduced volume of 0.1 is restored to 1 only by a later AUDIOFOCUS_GAIN.
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives resumePlayback and the notification readable text before any startPlayback call
        // has supplied its own.
        stationName = getResources().getString(R.string.app_name);
        trackTitle = getResources().getString(R.string.live_broadcast);
        pausedByCall = false;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationHelper = new NotificationHelper(this);
        WifiManager wm = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Creates the lock but does not hold it; startPlayback acquires it and stopPlayback or
        // pausePlayback release it.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");
        telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // onDestroy undoes this registration with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        // Registers this service to receive the state and error callbacks above.
        player.addListener(this);
        // The noisy broadcast fires when audio is about to move from headphones to the speaker;
        // onDestroy unregisters the receiver.
        registerReceiver(noisyReceiver, new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The status starts at IDLE, so onUnbind can stop the service if nothing was ever played.
        playbackStatus = "PlaybackStatus_IDLE";
    }

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses stopPlayback, so the player stays prepared and reports PAUSED, and the
            // notification switches to a play button.
            stopPlayback();
        }
    };

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // Phone going off-hook or ringing | On call | Stop media
                    // player
                    if (!isPlaying())
                        return;

                    // The flag is set before pausing so the later CALL_STATE_IDLE branch knows to
                    // resume.
                    pausedByCall = true;
                    pausePlayback();

                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    // Phone idle | Start media player
                    if (!pausedByCall)
                        return;

                    pausedByCall = false;
                    // Clearing the flag first means a second idle event will not resume again.
                    resumePlayback();
                    break;
            }
        }
    };

    private MediaSessionCompat.Callback mediaSessionCallback =
            new MediaSessionCompat.Callback() {

                // onStop pauses and also drops the foreground notification, while onPause stops
                // playback but leaves it in place.
                @Override
                public void onStop() {
                    super.onStop();
                    pausePlayback();
                    notificationHelper.stopForeground();
                    setPlaybackActive(false);
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                    setPlaybackActive(true);
                    // Goes through resumePlayback, so a session play command re-prepares the
                    // stream from its URL.
                    resumePlayback();
                }

                @Override
                public void onPause() {
                    super.onPause();
                    setPlaybackActive(false);
                    // Keeps the source prepared, unlike onStop, which calls pausePlayback.
                    stopPlayback();
                }
            };

    @Override
    public void onDestroy() {
        setPlaybackActive(false);
        stopPlayback();
        // Released before the listener is removed; any state callback the release triggers still
        // reaches this service.
        player.release();
        player.removeListener(this);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
        // Takes the notification down with the service; the media session is released after it.
        notificationHelper.stopForeground();
        if (mediaSession != null)
            mediaSession.release();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(noisyReceiver);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops itself only when nothing is loaded or playing; in any other state it keeps running
        // after the last client unbinds.
        if (playbackStatus.equals("PlaybackStatus_IDLE"))
            this.stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // An empty or missing action returns before audio focus is requested, so such a start
        // changes nothing.
        if (TextUtils.isEmpty(action)) {
            return Service.START_NOT_STICKY;
        }

        // Every non-empty action, including PREV and NEXT, asks for focus first; a refusal stops
        // the player instead of carrying out the command.
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Could not gain focus
            pausePlayback();
            return Service.START_NOT_STICKY;
        }

        if (action.equalsIgnoreCase("com.lorvemex.mandalikafm.player.ACTION_PLAY")) {
            // transportControls is assigned only in updateMediaSession, so startPlayback must have
            // run before a play, pause or stop intent arrives.
            transportControls.play();
        } else if (action.equalsIgnoreCase("com.lorvemex.mandalikafm.player.ACTION_PAUSE")) {
            transportControls.pause();
        } else if (action.equalsIgnoreCase("com.lorvemex.mandalikafm.player.ACTION_STOP")) {
            transportControls.stop();
        } else if (action.equalsIgnoreCase("com.lorvemex.mandalikafm.player.ACTION_PREV")) {
            // PREV and NEXT only write to the log.
            Log.e(LOG_TAG, "com.lorvemex.mandalikafm.player.ACTION_PREV");
        } else if (action.equalsIgnoreCase("com.lorvemex.mandalikafm.player.ACTION_NEXT")) {
            Log.e(LOG_TAG, "com.lorvemex.mandalikafm.player.ACTION_NEXT");
        }
        return Service.START_NOT_STICKY;
    }
}
