/*
 * A HorizontalScrollView that ignores direct touch: onTouchEvent always reports the event as
 * unhandled and never runs the scrolling logic, so finger drags do not scroll it and scrolling has
 * to come from code.
 */
package com.lorvemex.mandalikafm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class UntouchableHorizontalScrollView extends HorizontalScrollView {

    public UntouchableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }  
    
}
