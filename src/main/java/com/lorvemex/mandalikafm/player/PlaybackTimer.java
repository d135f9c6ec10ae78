/*
 * Keeps one lazily created PlaybackTimer, shared through a static field and handed out by
 * getInstance.
 */
package com.lorvemex.mandalikafm.player;

import android.content.Context;

import java.util.Timer;

public class PlaybackTimer {


    private static PlaybackTimer instance;


    private PlaybackTimer(Context context) {

        // The timer is created but never kept or scheduled.
        Timer timer = new Timer();

    }


    public static PlaybackTimer getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context reaches the constructor; later calls return this
            // same instance and ignore their argument.
            instance = new PlaybackTimer(context);
        }

        return instance;
    }
}
