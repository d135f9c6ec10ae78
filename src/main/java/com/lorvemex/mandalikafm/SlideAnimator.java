/*
 * Runs an endless side-to-side slide on one ImageView and reports whether the latest slide has
 * ended. The animation sits in a static field, so hasSlideEnded reflects whichever instance called
 * start most recently.
 */
package com.lorvemex.mandalikafm;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class SlideAnimator {

    private static TranslateAnimation animation;
    private ImageView imageView;
    
    public SlideAnimator(ImageView imageview) {
        imageView = imageview;
    }
    
    public static boolean hasSlideEnded() {

        boolean result = false;
        try {
            // Before any start the field is null; the resulting exception is caught and reported
            // as ended.
            result = animation.hasEnded();
        } catch (Exception e) {
            // treat as ended
            e.getMessage();
            result = true;
        }
        if(result == true){
            return true;
        } else {
            return false;
        }

    }
    
    public void stop() {
        try {
            // Stop animation
            imageView.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void start() {
        // The view moves from 50 px left to 50 px right of its place. At 800 ms per pass with
        // REVERSE repeat, one back-and-forth takes 1600 ms and the slide never stops by itself.
        animation = new TranslateAnimation(-50, 50, 0, 0);
        animation.setDuration(800);
        animation.setFillAfter(true);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(animation);
    }

}
