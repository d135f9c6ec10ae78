/*
 * Drives BufferLoadControl through its loading and start decisions with a real DefaultAllocator
 * and PriorityTaskManager. Track selection picks the audio renderer. Buffered durations below the
 * minimum, above the maximum and in between then decide loading, and the allocator's used bytes
 * settle the middle case. The manager shows whether the control has registered a playback-priority
 * load, which onStopped must drop.
 */
package com.lorvemex.mandalikafm.player;

import static org.junit.Assert.*;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class BufferLoadControlTest {

    /**
     * Microseconds in a second, the unit of the buffered durations ExoPlayer passes in.
     */
    private static final long SECOND = 1_000_000L;

    /**
     * Dynamic proxy whose every method returns answer, so a Renderer stub reports the given track
     * type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> answer);
    }

    @Test
    public void loadsByMinimumMaximumAndTargetAndStartsAtThresholds() {
        DefaultAllocator allocator = new DefaultAllocator(true, 65536);
        PriorityTaskManager manager = new PriorityTaskManager();
        // From 15000 and 30000 the test expects 60 s and 120 s, four times the values given. In
        // shouldStartPlayback, 2500 and 5000 act as given, as 2.5 s and 5 s.
        BufferLoadControl control = new BufferLoadControl(allocator, 15000, 30000, 2500, 5000, manager);
        Renderer audio = stub(Renderer.class, C.TRACK_TYPE_AUDIO);
        Renderer video = stub(Renderer.class, C.TRACK_TYPE_VIDEO);
        // The video renderer's slot has no selection, so only the audio track counts.
        control.onTracksSelected(new Renderer[] {video, audio}, null,
                new ExoTrackSelection[] {null, stub(ExoTrackSelection.class, null)});

        assertTrue("below the 60 s minimum", control.shouldContinueLoading(0, 59 * SECOND, 1f));
        assertTrue("a load control given a manager registers the load", manager.proceedNonBlocking(C.PRIORITY_PLAYBACK));
        assertFalse("above the 120 s maximum", control.shouldContinueLoading(0, 121 * SECOND, 1f));
        assertFalse(manager.proceedNonBlocking(C.PRIORITY_PLAYBACK));

        // More than one audio buffer, less than the audio target scaled by four: keeps loading.
        for (int i = 0; i <= 200; i++) {
            // 201 blocks of 65536 bytes, 13,172,736 bytes in all, are taken and kept, so the
            // allocator's total in use grows.
            allocator.allocate();
        }
        // 90 s lies between the minimum and the maximum, so the bytes in use decide.
        assertTrue(control.shouldContinueLoading(0, 90 * SECOND, 1f));
        control.onTracksSelected(new Renderer[] {audio}, null, new ExoTrackSelection[] {null});
        assertFalse("target reached with nothing selected", control.shouldContinueLoading(0, 90 * SECOND, 1f));

        assertFalse(control.shouldStartPlayback(2499 * 1000L, 1f, false, C.TIME_UNSET));
        assertTrue(control.shouldStartPlayback(2500 * 1000L, 1f, false, C.TIME_UNSET));
        assertFalse("rebuffering waits 5 s", control.shouldStartPlayback(4999 * 1000L, 1f, true, C.TIME_UNSET));
        assertTrue(control.shouldStartPlayback(5000 * 1000L, 1f, true, C.TIME_UNSET));
        // Going back below the minimum registers the load again, so onStopped has one to drop.
        assertTrue(control.shouldContinueLoading(0, 59 * SECOND, 1f));
        control.onStopped();
        assertFalse("stopping while buffering unregisters the load", manager.proceedNonBlocking(C.PRIORITY_PLAYBACK));
    }
}
