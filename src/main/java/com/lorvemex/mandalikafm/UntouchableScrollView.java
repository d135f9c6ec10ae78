/*
 * A ScrollView whose onTouchEvent always returns false without running the superclass logic, so
 * finger drags never scroll it vertically and scrolling has to come from code.
 */
package com.lorvemex.mandalikafm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class UntouchableScrollView extends ScrollView {

    public UntouchableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
    
}
