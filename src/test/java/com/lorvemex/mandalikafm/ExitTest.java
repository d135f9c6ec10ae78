/*
 * Checks the exit button: it sends the user home, stops the stream, cancels notifications and,
 * after a delay, kills the process and exits. The security manager turns System.exit into an
 * exception that the test can catch.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    @SuppressWarnings("removal")
    public void plusStopsCancelsGoesHomeAndEndsTheProcess() throws Exception {
        startStation();
        MainActivity activity = launch().get();
        assertTrue(driveUntil(RadioController::isPlaying, 15));
        // Drains the activities started during launch, so that get(0) below is the one the exit
        // button starts.
        startedActivities();
        // The process end would end the test run: System.exit is refused while the test watches.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the rest of the test runs as it would
            // without a security manager.
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.plus).performClick();
            assertTrue(isHome(startedActivities().get(0)));
            drive(100);
            assertNull("playback stopped", service(StreamingService.class));
            assertNull("notifications cancelled", notification(1));
            // The kill waits for a delay, so right after the click the process is still alive.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            try {
                // The SecurityException from System.exit surfaces through the looper run inside
                // drive, so reaching fail means no exit came within 3 s.
                drive(3000);
                fail("the process ends after the delay");
            } catch (SecurityException expected) {
                assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            }
            Thread.sleep(2000);
        } finally {
            System.setSecurityManager(null);
        }
    }
}
