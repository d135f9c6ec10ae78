package com.lorvemex.mandalikafm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's part that Robolectric leaves out: it builds, starts and destroys the services the
 * app starts and stops, hands bound clients the real binder, gives the device an MP3 decoder and
 * runs the main looper in real time.
 */
public final class AndroidSystem {

    /** ExoPlayer creates codecs by name, and Robolectric finds a fake codec by that name. */
    private static final String MP3_DECODER = "device.mp3.decoder";
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /** Every text page 1's status line has shown since the last launch, in order. */
    public static final List<String> statusTexts = new java.util.concurrent.CopyOnWriteArrayList<>();

    private AndroidSystem() { }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity as the launcher does: created, started, resumed, visible and focused. */
    public static ActivityController<MainActivity> launch() {
        installMp3Decoder();
        services.clear();
        bindable(KillNotificationsService.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        statusTexts.clear();
        TextView status = controller.get().findViewById(R.id.mainRadioLocation);
        status.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                statusTexts.add(s.toString());
            }
        });
        controller.windowFocusChanged(true);
        drive(50);
        return controller;
    }

    /** Creates the service and lets bindService hand its binder to the client. */
    public static <T extends Service> T bindable(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        services.put(type, controller);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), type), controller.get().onBind(new Intent(app(), type)));
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null ? null : (T) controller.get();
    }

    /** Runs the main looper and the services' part for the given real time. */
    public static void drive(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            runServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    @SuppressWarnings("unchecked")
    private static void runServices() {
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) classOf(intent);
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(classOf(intent));
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drives the main looper until the condition holds or the seconds have passed; returns the condition. */
    public static boolean driveUntil(java.util.function.BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            drive(20);
        }
        return condition.getAsBoolean();
    }

    /** A finger lifted on page 1, as a tap ends. */
    public static void tapPage(MainActivity activity) {
        activity.findViewById(R.id.pager).onTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        drive(50);
    }

    /** The stand-in station on the port that radio_url names. */
    public static station.StationServer startStation() throws java.io.IOException {
        return startStation(java.nio.file.Paths.get("stubs/station/nowplaying.txt"));
    }

    public static station.StationServer startStation(java.nio.file.Path nowPlaying) throws java.io.IOException {
        return new station.StationServer(android.net.Uri.parse(app().getString(R.string.radio_url)).getPort(),
                java.nio.file.Paths.get("stubs/station/station.mp3"), nowPlaying);
    }

    /**
     * The device's MP3 decoder, which Robolectric lacks. Each MP3 frame (1152 samples a channel)
     * decodes to as much 16-bit stereo silence, so the audio output sees its real length.
     */
    public static void installMp3Decoder() {
        ShadowMediaCodecList.reset();
        ShadowMediaCodec.clearCodecs();
        MediaCodecUtil.clearDecoderInfoCache();
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(MP3_DECODER)
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .build())
                .build());
        ShadowMediaCodec.addDecoder(MP3_DECODER,
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
                    if (in.hasRemaining()) {
                        in.position(in.limit());
                        out.put(new byte[1152 * 2 * 2]);
                    }
                }));
    }

    /** The newest notification posted under the id. */
    public static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** The resource an ImageView's picture was made from. */
    public static int imageOf(android.view.View view) {
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean isHome(Intent intent) {
        return Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    public static List<Intent> startedActivities() {
        List<Intent> list = new java.util.ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            list.add(intent);
        }
        return list;
    }
}
