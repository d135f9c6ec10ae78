/*
 * Checks each button of the floating action menu: a click closes the menu and starts the intent
 * for that contact channel.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FabMenuTest {

    private MainActivity activity;

    /**
     * Opens the menu without animation, drains earlier started activities and clicks the button.
     * It returns the one activity the click started, or null when none was started.
     */
    private Intent click(int id) {
        FloatingActionMenu menu = activity.findViewById(R.id.menu_right);
        menu.open(false);
        startedActivities();
        activity.findViewById(id).performClick();
        assertFalse("the menu closes", menu.isOpened());
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void menuButtonsStartTheirIntents() {
        activity = launch().get();
        Intent wa = click(R.id.menu_wa);
        assertEquals("whatsapp://send?phone=" + activity.getString(R.string.wa_info), wa.getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.lorvemex.mandalikafm", click(R.id.menu_rate).getDataString());
        // Sharing starts a chooser, and the send intent holding the share text sits in the
        // chooser's EXTRA_INTENT.
        Intent share = click(R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.tel_info), click(R.id.menu_phone).getDataString());
        assertEquals(activity.getString(R.string.sms_info), click(R.id.menu_sms).getDataString());

        // Robolectric now refuses intents that no installed activity handles, so the WhatsApp
        // button starts nothing and shows the app's toast instead.
        shadowOf(app()).checkActivities(true);
        assertNull(click(R.id.menu_wa));
        assertEquals("Whatsapp belum terinstall di android anda...", ShadowToast.getTextOfLatestToast());
    }
}
