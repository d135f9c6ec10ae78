/*
 * Checks the speaker button, the volume slider and the hardware volume key against the music
 * stream of AudioManager. Touches on the speaker toggle mute and restore the level. Moves on the
 * slider track set the volume from the thumb's position, and a volume key moves the thumb to match
 * the level.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

    /**
     * Builds a single-pointer event at y 5, with both times and the meta state 0, and hands it to
     * the view's own dispatch.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
    }

    @Test
    public void speakerMutesAndRestoresSliderAndKeysSetVolume() {
        MainActivity activity = launch().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        View speaker = activity.findViewById(R.id.speaker);
        View layout = activity.findViewById(R.id.linearLayout_t);
        View slider = activity.findViewById(R.id.button_t);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Pixels per volume unit along the track the thumb can travel; for example, a 300 pixel
        // track, a 60 pixel thumb and a maximum of 15 give 16.
        float step = (layout.getWidth() - slider.getWidth()) / (float) max;

        // A nonzero starting level lets the unmute show that the saved level, 5, comes back rather
        // than some default.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        touch(speaker, MotionEvent.ACTION_DOWN, 5);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_muted, imageOf(speaker));
        touch(speaker, MotionEvent.ACTION_DOWN, 5);
        assertEquals("unmute restores the saved volume", 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_on, imageOf(speaker));

        // The thumb's centre plus three steps marks volume 3; the extra pixel puts the touch just
        // past that mark.
        touch(layout, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f + 3 * step + 1);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(layout, MotionEvent.ACTION_MOVE, 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_muted, imageOf(speaker));

        // Starting at the maximum means the key leaves the level at max, so the thumb's x must be
        // max times step, within one pixel.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("the volume key moves the slider", max * step, slider.getX(), 1f);
        assertEquals(R.drawable.volume_on, imageOf(speaker));
    }
}
