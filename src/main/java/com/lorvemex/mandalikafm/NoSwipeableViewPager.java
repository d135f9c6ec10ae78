package com.lorvemex.mandalikafm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSwipeableViewPager extends androidx.viewpager.widget.ViewPager {

    private String gestureState="";
 
    public NoSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (MainActivity.pageNumber != 2) // only if we are not on page 2
            if (MainActivity.scrollOffsetPx == 0) { // only if the scroll offset is zero

                if (event.getAction() == MotionEvent.ACTION_MOVE) { // moving
                    gestureState = "m";

                } else if (event.getAction() == MotionEvent.ACTION_UP) { // finger up
                    gestureState = gestureState + "u";

                    // a single UP, optionally after a MOVE, starts playback
                    if (gestureState.equals("u") || gestureState.equals("mu")) {
                        gestureState = "";
                        MainActivity.startPlayback(getResources().getString(R.string.radio_title));
                    } else {
                        gestureState = ""; // dont start playback
                    }
                }
            }
        return super.onTouchEvent(event);

    }
}
