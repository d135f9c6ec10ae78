/*
 * Checks two circular-reveal widgets and two scroll views that ignore touch. Each reveal widget is
 * given a red background and drawn into a real bitmap before and after a reveal is set. Its info,
 * scrim colour and overlay drawable are then read back through the CircularRevealWidget interface.
 * Each scroll view gets content ten times its size and a drag across it, and must refuse every
 * event and stay unscrolled.
 */
package com.lorvemex.mandalikafm;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes draw() paint real pixels, which centre() reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * Lays the view out at 100 by 100 pixels, draws it into a bitmap of that size and returns the
     * colour at (50, 50), the point the reveal below is centred on.
     */
    private static int centre(View view) {
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 50);
    }

    /** The reveal goes through Material's helper: its info, scrim and overlay, drawn by the helper. */
    private static void revealsThroughHelper(CircularRevealWidget widget, View view) {
        assertEquals("no reveal: drawn as the parent class draws", Color.RED, centre(view));
        // A circle of radius 10 around (50, 50) covers the sampled pixel, so the reveal is in
        // progress where centre() looks.
        widget.setRevealInfo(new RevealInfo(50, 50, 10));
        assertEquals(10f, widget.getRevealInfo().radius, 0f);
        assertEquals(50f, widget.getRevealInfo().centerX, 0f);
        assertFalse("a reveal in progress is not opaque", widget.isOpaque());
        widget.setCircularRevealScrimColor(Color.BLUE);
        assertEquals(Color.BLUE, widget.getCircularRevealScrimColor());
        // Blue rather than red at the centre shows the scrim is drawn over the widget's own
        // background.
        assertEquals("the helper draws the scrim", Color.BLUE, centre(view));
        ColorDrawable overlay = new ColorDrawable(Color.GREEN);
        widget.setCircularRevealOverlayDrawable(overlay);
        assertSame(overlay, widget.getCircularRevealOverlayDrawable());
        // The cache calls are only made, not checked; they must not throw.
        widget.buildCircularRevealCache();
        widget.destroyCircularRevealCache();
    }

    @Test
    public void circularRevealFrameLayoutRevealsThroughHelper() {
        CircularRevealFrameLayout view = new CircularRevealFrameLayout(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.RED);
        revealsThroughHelper(view, view);
    }

    @Test
    public void circularRevealViewRevealsThroughHelper() {
        CircularRevealView view = new CircularRevealView(RuntimeEnvironment.getApplication());
        view.setCardBackgroundColor(Color.RED);
        revealsThroughHelper(view, view);
    }

    private static void ignoresTouch(ViewGroup scroll) {
        FrameLayout content = new FrameLayout(scroll.getContext());
        // A 1000 by 1000 child inside a 100 by 100 view leaves room to scroll on both axes, so a
        // scroll would show if any event got through.
        scroll.addView(content, new ViewGroup.LayoutParams(1000, 1000));
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        // x and y get the same value, so the one drag, from 90 down to 10, serves a vertical and a
        // horizontal view alike.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 90}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}}) {
            assertFalse(scroll.onTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], step[1], 0)));
        }
        // Both offsets start at 0, and the sum staying 0 is taken as no scroll.
        assertEquals(0, scroll.getScrollX() + scroll.getScrollY());
    }

    @Test
    public void untouchableScrollViewIgnoresTouch() {
        // The constructor used here takes an attribute set, so an empty one is built.
        ignoresTouch(new UntouchableScrollView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build()));
    }

    @Test
    public void untouchableHorizontalScrollViewIgnoresTouch() {
        ignoresTouch(new UntouchableHorizontalScrollView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build()));
    }
}
