/*
 * Reacts to headset plug broadcasts. On unplug it shows a toast and stops playback through
 * RadioController. On plug it shows a toast and, if the streaming service is active, restarts the
 * station through RadioListView using MainActivity's current location and name texts. The skip
 * flag belongs to each instance and is never reset, so only the first broadcast an instance
 * receives is dropped.
 */
package com.lorvemex.mandalikafm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that stops the stream when the headset is unplugged.
 */

public class HeadsetReceiver extends BroadcastReceiver {

    private boolean skipFirstEvent = true;
    private ToastHelper notifier;

    public HeadsetReceiver(Context context) {
        notifier = new ToastHelper(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Event is triggered when receiver is registered. This skip the first event.
        if (skipFirstEvent) {
            skipFirstEvent = false;
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

            // state is 0 for unplugged and 1 for plugged; a missing extra gives -1, which lands in
            // the default branch and does nothing.
            int headsetState = intent.getIntExtra("state", -1);
            switch (headsetState) {
                case 0: // Unplugged
                    notifier.showImageToast(R.drawable.volume_muted_light, "Headset unplugged");
                    try {
                        // Failures while stopping are printed and swallowed, so the receiver does
                        // not throw.
                        RadioController.stopPlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1: // Plugged
                    notifier.showImageToast(R.drawable.headphones, "Headset plugged");
                    try {
                        // Nothing is restarted when no stream is running, so plugging in never
                        // starts playback by itself.
                        if (RadioController.isServiceActive()) {
                            // If something is playing, switch away and back again
                            RadioListView.switchRadio(1, MainActivity.getLocationText(),
                                    MainActivity.getNameText());
                            RadioListView.switchRadio(0, MainActivity.getLocationText(),
                                    MainActivity.getNameText());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default: // Unknown
                    break;
            }
        }
    }
}
