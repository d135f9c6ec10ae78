package com.lorvemex.mandalikafm;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The system's part: a device's audio output plays what is written at its sample rate, while
 * Robolectric's reports every written frame as played at once.
 */
@Implements(AudioTrack.class)
public class AudioOutputShadow extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long lastUpdate = -1;
    private long head;

    @Implementation
    @Override
    protected void play() {
        super.play();
        if (lastUpdate < 0) {
            lastUpdate = SystemClock.elapsedRealtime();
        }
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        if (lastUpdate < 0) {
            return 0;
        }
        long now = SystemClock.elapsedRealtime();
        head = Math.min(super.getPlaybackHeadPosition(), head + (now - lastUpdate) * track.getSampleRate() / 1000);
        lastUpdate = now;
        return (int) head;
    }
}
