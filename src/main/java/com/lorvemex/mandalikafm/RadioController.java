/*
 * Holds playback state in static fields and starts or stops StreamingService through the context
 * given to the constructor. An instance must therefore be created before any static start or stop
 * call. startPlayback also starts a Timer that, every ten seconds while isPlaying is true, fetches
 * the current song title with PageFetcher into songTitle. setPlaying and setServiceActive only
 * store flags that callers set.
 */
package com.lorvemex.mandalikafm;

import android.content.Context;
import android.content.Intent;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class RadioController {

    private static volatile boolean isPlaying;
    private static boolean serviceActive = true;
    /**
     * The field is volatile because the Timer thread writes it and other threads read it through
     * getSongTitle.
     */
    private static volatile String songTitle = "";
    private static Context context;
    private static Intent serviceIntent;
    private static Timer timer = new Timer();
    private static boolean timerStarted = false;
    public static boolean startOnLaunch = false;

    public RadioController(Context context) {
        RadioController.context = context;
    }

    public static String getSongTitle(){
        return songTitle;
    }

    public static boolean isPlaying(){
        return isPlaying;
    }

    public static boolean isServiceActive(){
        return serviceActive;
    }

    public static void startPlayback(){
        startSongPolling();
        setServiceActive(true);
        // The service is not started again while already playing, so a repeat call only refreshes
        // polling and the service flag.
        if(!isPlaying()){
            serviceIntent = new Intent(context, StreamingService.class);
            context.startService(serviceIntent);
        }
    }

    public static void setPlaying(boolean playing){
        isPlaying = playing;
    }

    public static void setServiceActive(boolean active){
        serviceActive = active;
    }

    public static void startSongPolling(){
        // Guards against scheduling a second polling task; once started, the task is never
        // scheduled again.
        if(!timerStarted) {
            timerStarted = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(isPlaying) {
                        URL url;
                        try {
                            url = new URL(context.getResources().getString(R.string.currentsong_url));
                            songTitle = new PageFetcher(url, context).fetch();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, 0, 10000);
        }
    }

    public static void stopPlayback(){
        // stopService is called only while the stream plays or buffers.
        serviceIntent = new Intent(context, StreamingService.class);
        // startOnLaunch lets a stop go through even when isPlaying is false.
        if(isPlaying() || startOnLaunch) {
            context.stopService(serviceIntent);
        }
    }
}
