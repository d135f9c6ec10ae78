/*
 * Checks the page button and the back key. The button flips the pager to page 2, which changes the
 * title and the button's icon. Back then walks the web history first, next returns to page 1, and
 * on page 1 sends the user to the launcher.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void nextScreenFlipsAndBackWalksHistoryThenPages() {
        MainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        activity.findViewById(R.id.nextScreen).performClick();
        drive(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.title_2), text(activity, R.id.radioTitle));
        assertEquals(R.drawable.back, imageOf(activity.findViewById(R.id.nextScreen)));

        WebView web = activity.findViewById(R.id.webView);
        // While the WebView has history, back only calls goBack, and the pager stays on page 2
        // (index 1).
        shadowOf(web).setCanGoBack(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        drive(500);
        assertEquals("back walks the web history first", 1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(web).setCanGoBack(false);
        // Without history, the same key moves the pager back to index 0 and restores page 1's
        // title and icon.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        drive(500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.title_1), text(activity, R.id.radioTitle));
        assertEquals(R.drawable.switch_page, imageOf(activity.findViewById(R.id.nextScreen)));

        // Drains earlier started activities, so that get(0) is the one the back key starts.
        startedActivities();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back on page 1 shows the launcher", isHome(startedActivities().get(0)));
    }
}
