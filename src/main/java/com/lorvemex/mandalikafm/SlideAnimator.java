package com.lorvemex.mandalikafm;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class SlideAnimator {

    private static TranslateAnimation _anim;
    private ImageView imageView;
    
    public SlideAnimator(ImageView imageview) {
        imageView = imageview;
    }
    
    public static boolean hasSlideEnded() {

        boolean result = false;
        try {
            result = _anim.hasEnded();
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
        _anim = new TranslateAnimation(-50, 50, 0, 0);
        _anim.setDuration(800);
        _anim.setFillAfter(true);
        _anim.setRepeatMode(Animation.REVERSE);
        _anim.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(_anim);
    }

}
