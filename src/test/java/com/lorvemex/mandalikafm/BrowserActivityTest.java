/*
 * Checks how BrowserActivity loads its site, handles a load error, walks back and routes links.
 * open() starts the activity with the site in the "url_site" extra. route() hands a URL to the
 * WebView's client and reports either the activity the app started for it or, when none was
 * started, the URL the WebView loaded itself. back() calls the WebView's key listener directly,
 * because Robolectric's WebView does not pass key events to it.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static final String SITE = "http://127.0.0.1:18080/";
    private BrowserActivity activity;
    private WebView web;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app(), BrowserActivity.class).putExtra("url_site", SITE)).setup().get();
        web = activity.findViewById(R.id.browser);
    }

    private String route(String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client must claim every URL so that the WebView never loads one on its own, and a
        // false here fails the test before any started activity is read.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        Intent started = shadowOf(app()).getNextStartedActivity();
        return started == null ? "inside " + shadowOf(web).getLastLoadedUrl() : started.getAction() + " " + started.getDataString();
    }

    /** Robolectric's WebView keeps key events from its OnKeyListener: it is called as a device's WebView calls it. */
    private void back() {
        // mListenerInfo and mOnKeyListener are private fields of the framework's View, so this
        // call depends on those exact names.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsSiteShowsErrorPageAndBackWalksHistoryThenFinishes() {
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        // After a load error for the site, the activity loads the bundled error page in its place.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", SITE);
        assertEquals("file:///android_asset/error-page.html", shadowOf(web).getLastLoadedUrl());

        // When the WebView has history, back calls goBack once and keeps the activity open; when
        // it has none, the same key finishes the activity.
        shadowOf(web).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void routesLinks() {
        assertEquals("android.intent.action.VIEW tel:123", route("tel:123"));
        assertEquals("android.intent.action.VIEW https://www.youtube.com/x", route("https://www.youtube.com/x"));
        assertEquals("android.intent.action.VIEW whatsapp://send?text=hai", route("whatsapp://send?text=hai"));
        // The share link starts a chooser, which carries its target in an extra and has no data,
        // so its data string prints as null.
        assertEquals(Intent.ACTION_CHOOSER + " null", route("shareapps://app"));
        assertEquals("android.intent.action.VIEW market://details?id=x", route("market://details?id=x"));
        assertEquals("inside " + SITE + "news", route(SITE + "news"));

        // From here Robolectric throws ActivityNotFoundException for any intent that no installed
        // activity handles, so the app's fallbacks run: a toast for WhatsApp, and the Play Store
        // web page loaded inside the WebView for a market link.
        shadowOf(app()).checkActivities(true);
        route("whatsapp://send?text=hai");
        assertEquals("Whatsapp belum terinstall di android anda...", ShadowToast.getTextOfLatestToast());
        assertEquals("inside https://play.google.com/store/apps/details?id=x", route("market://details?id=x"));
    }
}
