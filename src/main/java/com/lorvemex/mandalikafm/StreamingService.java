/*
 * Plays the station stream with ExoPlayer in a foreground service. onCreate builds the user agent
 * and the player once. Each onStartCommand takes the stream URL from MainActivity.radioUrl,
 * acquires the WiFi lock, posts the ongoing notification, swaps in a fresh player listener and
 * prepares a new progressive media source. The listener copies player state into shared static
 * state: RadioController's playing and startOnLaunch flags, the public playbackStatus string,
 * HomeFragment's location text, and a SlideAnimator on HomeFragment's loading image. onDestroy
 * releases the player and the WiFi lock and stops the slide.
 */
package com.lorvemex.mandalikafm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.DefaultRenderersFactory;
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

// This service manages the actual radio streaming
public class StreamingService extends Service {

    /**
     * Holds the URL last handed to the player; other classes can read it, and it is reset to the
     * default stream on a source error.
     */
    public static String streamUrl = "";
    /**
     * Holds PlaybackStatus_LOADING, PlaybackStatus_PLAYING or PlaybackStatus_STOPPED once the
     * listener has run, and null before that.
     */
    public static String playbackStatus;
    
    private SimpleExoPlayer player;
    private Player.EventListener playerListener;
    /**
     * The field is static so that cancelNotification can reach it without an instance; it is
     * assigned only inside the two notification methods.
     */
    private static NotificationManager notificationManager;
    private NetworkInfo activeNetworkInfo;
    /**
     * Created in initPlayer, acquired on each start and released in onDestroy.
     */
    private WifiManager.WifiLock wifiLock;

    private SlideAnimator slideAnimator;

    private ConnectivityManager connectivityManager;

    private DefaultBandwidthMeter bandwidthMeter;

    private String userAgent;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are built once per service instance and reused by every later onStartCommand.
        userAgent = buildUserAgent(getApplicationContext());
        initPlayer();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();        
        RadioController.setPlaying(false);
        // The player is built only in onCreate, so once it is released, a new service instance is
        // needed to play again.
        player.release();
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        // a stop while buffering ends the slide, so the next tap can start again
        if (slideAnimator != null)
            slideAnimator.stop();
    }

    @Override
    public int onStartCommand(Intent intent,int flags, int startId) {
        
        ImageView loadingImage = HomeFragment.getLoadingImage();
        // A new animator is made on each start so that it targets the loading image HomeFragment
        // holds at that moment.
        slideAnimator = new SlideAnimator(loadingImage);

        // MainActivity.radioUrl is used whenever it is non-null; only null falls back to the
        // resource URL, so an empty string is passed on as is.
        streamUrl = MainActivity.radioUrl;

        // fall back to the default stream
        if (streamUrl == null){
             streamUrl = getApplicationContext().getResources().getString(R.string.radio_url);
        }

        // keep WiFi awake while streaming
        if (wifiLock != null && !wifiLock.isHeld())
            wifiLock.acquire();

            // The data source sends the user agent from onCreate and reports to the same bandwidth
            // meter the player was built with.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), userAgent, bandwidthMeter);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSourceFactory.setExtractorsFactory(extractorsFactory);
            // A progressive source reads the URL as one continuous media stream, not as an HLS or
            // DASH manifest.
            ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(streamUrl));

        // create notification channel if Android version is OREO and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs a channel, so that path creates the channel before
            // posting.
            showChannelNotification();
        } else {
            showForegroundNotification();
        }

        // one listener at a time, however often the service is started
        if (playerListener != null)
            player.removeListener(playerListener);
        // Assigning the field inside the call keeps a handle so that the next start can remove
        // this listener.
        player.addListener(playerListener = new Player.EventListener() {
            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

                if (isLoading) {
                    // Because start always builds a new animation, calling it while the slide is
                    // already running restarts it from the beginning.
                    slideAnimator.start();
                }

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParams) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // STATE_BUFFERING and STATE_READY drive the UI. STATE_IDLE and STATE_ENDED both
                // fall to default, which marks playback stopped without touching the slide or the
                // location text.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        // media player is buffering
                        slideAnimator.start();
                        // startOnLaunch stays true until the first READY, so it is still set if
                        // the stream fails while buffering.
                        RadioController.startOnLaunch = true;
                        playbackStatus = "PlaybackStatus_LOADING";
                        HomeFragment.setLocationText("Buffering");
                        break;
                    case Player.STATE_READY:
                        // buffering completed
                        slideAnimator.stop();
                        RadioController.setPlaying(true);
                        RadioController.startOnLaunch = false;
                        playbackStatus = "PlaybackStatus_PLAYING";
                        HomeFragment.setLocationText("Sedang Streaming");
                        break;
                    default:
                        // any other state
                        RadioController.setPlaying(false);
                        playbackStatus = "PlaybackStatus_STOPPED";
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

                System.out.println("Source Error: " + error);

                RadioController.setServiceActive(false);

                // Any exception inside this block is swallowed; steps already run stay applied,
                // and the later ones are skipped.
                try {

                    connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    // The slide stops whether or not a network is connected.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()){
                        slideAnimator.stop();
                    } else {
                        slideAnimator.stop();
                    }

                    // Only a source error, such as a stream that cannot be loaded, resets the URL
                    // to the default and shows the offline text; other error types only stop
                    // playback.
                    if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                        streamUrl = getApplicationContext().getResources().getString(R.string.radio_url);
                        HomeFragment.setLocationText(getResources().getString(R.string.radio_offline));
                    }
                    RadioController.setPlaying(false);

                    RadioController.setServiceActive(false);
                    playbackStatus = "PlaybackStatus_STOPPED"; // reset

                } catch (Exception e) {
                }
            }
        });
        // prepared once the listener is added, so that it sees the first Buffering state
        player.prepare(mediaSource);
        // With playWhenReady set, playback begins as soon as the player reaches READY, which the
        // listener reports.
        player.setPlayWhenReady(true);

        // START_STICKY_COMPATIBILITY asks the system to restart the service after it is killed,
        // without a promise that onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }

    private void showForegroundNotification() {

        // Tapping the notification brings MainActivity forward, reusing the top instance, and the
        // NotificationUtils extra marks where the launch came from.
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("NotificationUtils", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        // If the location view shows the radio_title text, the notification reads
        // title_notification; if it shows "Buffering", the notification reads "Buffering".
        String contentText = null;

        // show the notification title while the radio title is displayed
        if (HomeFragment.getLocationView().getText().toString().equals(getApplicationContext().getString(R.string.radio_title))){
            contentText = getApplicationContext().getString(R.string.title_notification);
        } else {
            contentText = HomeFragment.getLocationView().getText().toString();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.example.radiostream");
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(contentText); // message for notification
        builder.setSmallIcon(R.drawable.ic_stat_transmission4); // set small icon for notification
        builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_icon));
        builder.setContentIntent(pendingIntent); // set intent
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // startForeground posts id 1. The FLAG_NO_CLEAR added afterward takes effect only through
        // the notify call below, which reposts id 1.
        startForeground(1, notification);
        // keep the notification from being cleared
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1, notification);

    }

    private void showChannelNotification() {

        // The channel id must match the id given to the builder below. IMPORTANCE_NONE keeps this
        // channel's notifications silent and out of the shade.
        NotificationChannel notificationChannel = new NotificationChannel("com.example.radiostream", "Radio Streaming Service", NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager channelNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        channelNotification.createNotificationChannel(notificationChannel);

        Intent channelNotifyIntent = new Intent(getApplicationContext(), MainActivity.class);
        channelNotifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        channelNotifyIntent.putExtra("NotificationUtils", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, channelNotifyIntent, 0);

        String tickerText = null;

        // show the notification title while the radio title is displayed
        if (HomeFragment.getLocationView().getText().toString().equals(getApplicationContext().getString(R.string.radio_title))){
            tickerText = getApplicationContext().getString(R.string.title_notification);
        } else {
            tickerText = HomeFragment.getLocationView().getText().toString();
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "com.example.radiostream");
        notification.setOngoing(true);
        notification.setContentTitle(getResources().getString(R.string.app_name));
        notification.setContentText(tickerText); // message for notification
        notification.setSmallIcon(R.drawable.ic_stat_transmission4); // set small icon for notification
        notification.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_icon));
        // Priority matters only below API 26. This method runs only from API 26, where the channel
        // importance decides instead.
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        notification.setCategory(NotificationCompat.CATEGORY_SERVICE);
        notification.setContentIntent(pendingIntent); // set intent

        Notification builtNotification = notification.build();
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // start service in foreground
        startForeground(1, builtNotification);
        // keep the notification from being cleared
        builtNotification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1, builtNotification);

    }

    private String buildUserAgent(Context context) {
        // The result is ua_string, a slash, the app's versionName, then " (Android <release>)"; if
        // the package lookup fails, the version part is "?".
        String versionName = "?";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return context.getString(R.string.ua_string) + "/" + versionName + " (Android " + Build.VERSION.RELEASE + ")";
    }

    private void initPlayer() {
        // The same meter is handed to the player and to every data source built in onStartCommand.
        bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Buffering is governed by the app's BufferLoadControl.
        player = new SimpleExoPlayer.Builder(getApplicationContext(), new DefaultRenderersFactory(getApplicationContext())).setTrackSelector(trackSelector).setLoadControl(new com.lorvemex.mandalikafm.player.BufferLoadControl()).setBandwidthMeter(bandwidthMeter).build();
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL keeps the WiFi radio active; the lock is only created here and is
        // acquired in onStartCommand.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "ps_wifi_lock");
    }

    public static void cancelNotification() {
        // This cancels id 1, the id both notification methods post and startForeground uses.
        notificationManager.cancel(1);
    }

}
