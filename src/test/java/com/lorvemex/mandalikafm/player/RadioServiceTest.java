/*
 * Binds RadioService against a local StationServer and checks how playback answers its clients and
 * the system. The test instance registers on EventBus's default bus and records every String
 * event, which is how it sees PlaybackStatus changes. Before each test, bind() starts the station,
 * registers, prepares the MP3 decoder and binds the service; unbind() drops the registration and
 * stops the station. The tests then drive starts, focus changes, calls, noisy-audio broadcasts,
 * start commands and media session callbacks. Where nothing public shows the result, they read the
 * service's fields by reflection.
 */
package com.lorvemex.mandalikafm.player;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lorvemex.mandalikafm.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private StationServer station;
    private RadioService service;

    @Subscribe
    public void onStatus(String status) {
        statuses.add(status);
    }

    /**
     * Registration comes before the bind, so no status posted while the service starts is missed.
     * The drive after bindService lets the connection callback run and set service before any test
     * touches it.
     */
    @Before
    public void bind() throws Exception {
        station = startStation();
        EventBus.getDefault().register(this);
        installMp3Decoder();
        bindable(RadioService.class);
        app().bindService(new Intent(app(), RadioService.class), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is the service's LocalBinder, which hands back the service itself for
                // direct calls.
                service = ((RadioService.LocalBinder) binder).getService();
            }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        drive(50);
    }

    /**
     * The default bus outlives this instance, so unregistering keeps later posts from reaching a
     * finished test; stopping the station frees its port for the next bind.
     */
    @After
    public void unbind() {
        EventBus.getDefault().unregister(this);
        station.stop();
    }

    private boolean playing() {
        // Clearing first means only a PLAYING status posted after this call ends the wait.
        statuses.clear();
        return driveUntil(() -> statuses.contains("PlaybackStatus_PLAYING"), 15);
    }

    private Notification foreground() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private float volume() {
        // The volume is read straight off the service's player field.
        return ((SimpleExoPlayer) ReflectionHelpers.getField(service, "player")).getVolume();
    }

    @Test
    public void boundClientPlaysStream() {
        service.startPlayback(app().getString(R.string.radio_url), "Mandalika FM", "Live");
        assertTrue(playing());
        assertTrue(service.isPlaying());
        // 555 is the id of the foreground notification. Its title is the third argument to
        // startPlayback, and while playing, its first two actions are pause and stop.
        assertEquals(555, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Live", foreground().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("pause", foreground().actions[0].title);
        assertEquals("stop", foreground().actions[1].title);
        // Kept before resumePlayback so the old session can be checked after it: the session's
        // internal mImpl must report mDestroyed.
        MediaSessionCompat first = ReflectionHelpers.getField(service, "mediaSession");
        service.resumePlayback();
        assertTrue("a new start releases the old session", ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(first, "mImpl"), "mDestroyed"));
    }

    @Test
    public void focusCallsNoiseAndCommandsFollowTheirRules() {
        service.startPlayback(app().getString(R.string.radio_url), "Mandalika FM", "Live");
        assertTrue(playing());
        // Ducking lowers the player to 0.1 without pausing. A transient loss pauses but keeps
        // focus, so no listener has been abandoned, and the notification's first action turns into
        // play.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, volume(), 0f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        drive(100);
        assertEquals("PlaybackStatus_PAUSED", statuses.get(statuses.size() - 1));
        assertNull("a short loss keeps focus", shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
        assertEquals("paused: the first action plays", "com.lorvemex.mandalikafm.player.ACTION_PLAY",
                shadowOf(foreground().actions[0].actionIntent).getSavedIntent().getAction());
        // Regaining focus restores full volume and resumes, while a permanent loss stops playback.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, volume(), 0f);
        assertTrue("focus regained resumes", playing());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        drive(100);
        assertFalse(service.isPlaying());

        service.resumePlayback();
        assertTrue(playing());
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses and going idle resumes. The noisy broadcast, sent when audio output is
        // about to change, pauses again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        drive(100);
        assertFalse("a call pauses", service.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue("the end of the call resumes", playing());
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        drive(100);
        assertEquals("PlaybackStatus_PAUSED", statuses.get(statuses.size() - 1));

        // With a stream loaded, unbinding leaves the service running; a start command with no
        // action returns START_NOT_STICKY.
        service.onUnbind(null);
        assertFalse("not stopped on unbind while a stream is loaded", shadowOf(service).isStoppedBySelf());
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        // From here focus requests are refused: resumePlayback still reaches PLAYING, but the
        // ACTION_PLAY command that follows ends with playback paused.
        shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        service.resumePlayback();
        assertTrue(playing());
        service.onStartCommand(new Intent("com.lorvemex.mandalikafm.player.ACTION_PLAY"), 0, 1);
        drive(100);
        assertFalse("refused focus pauses", service.isPlaying());

        // The system routes ACTION_PAUSE/PLAY/STOP through the session's transport controls to this callback.
        MediaSessionCompat.Callback session = ReflectionHelpers.getField(service, "mediaSessionCallback");
        service.resumePlayback();
        assertTrue(playing());
        session.onPause();
        drive(100);
        assertEquals("PlaybackStatus_PAUSED", statuses.get(statuses.size() - 1));
        session.onPlay();
        assertTrue(playing());
        session.onStop();
        drive(100);
        assertNull("stop drops the foreground notification", foreground());
        // After the session's stop the service is idle, so the same unbind that changed nothing
        // before now stops it.
        service.onUnbind(null);
        assertTrue("idle: unbinding stops the service", shadowOf(service).isStoppedBySelf());
    }
}
