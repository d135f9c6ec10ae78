/*
 * Pauses radio playback when the phone rings or a call is answered, using
 * RadioController.isPlaying and RadioController.stopPlayback. It records the pause in the static
 * wasInterrupted flag for other code to read.
 */
package com.lorvemex.mandalikafm;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener extends PhoneStateListener {
    /**
     * This is instance state, so each new listener skips its own first callback.
     */
    private boolean ignoreFirstCall = true;
    /**
     * It is set true here but never reset in this class, so whoever reads it must clear it.
     */
    public static boolean wasInterrupted;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        try{
            if(ignoreFirstCall){
                // The first callback after registering is skipped.
                ignoreFirstCall = false;
            } else{
                super.onCallStateChanged(state, incomingNumber);

                switch (state) {
                    // Idle only marks the interruption when playback is still on; it neither stops
                    // nor restarts anything.
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (RadioController.isPlaying()) {
                            wasInterrupted = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (RadioController.isPlaying()) {
                            wasInterrupted = true;
                            RadioController.stopPlayback();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (RadioController.isPlaying()) {
                            wasInterrupted = true;
                            RadioController.stopPlayback();
                        }
                        break;
                }
            }
        }catch (Exception e){
            e.getMessage();
        }
    }
}
