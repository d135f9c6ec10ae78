/*
 * Exercises the web view of the main screen: its first page, the switch to the bundled error page
 * on a load error, and the pop-up windows the page opens. popup() asks the WebChromeClient for a
 * new window and returns the WebView it shows in a dialog. route() feeds a URL to that pop-up's
 * WebViewClient. The link tests check which URLs load inside the pop-up, which leave it as started
 * activities or a chooser, and what happens when no app can take the link.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Set by start(), which each test calls first.
     */
    private MainActivity activity;
    private WebView web;

    private void start() {
        activity = launch().get();
        web = activity.findViewById(R.id.webView);
    }

    /** Opens a pop-up window as the page's window.open does. */
    private WebView popup() {
        // The chrome client puts the new WebView into this transport, and the message is bound to
        // a main-looper handler. onCreateWindow must return true and leave a dialog showing.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return transport.getWebView();
    }

    /**
     * Returns true when the client handled the URL itself instead of letting the pop-up load it.
     */
    private static boolean route(WebView popup, String url) {
        WebViewClient client = shadowOf(popup).getWebViewClient();
        return client.shouldOverrideUrlLoading(popup, url);
    }

    @Test
    public void pageLoadsShowsErrorPageAndOpensPopups() throws Exception {
        start();
        assertEquals(activity.getString(R.string.web_url), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", activity.getString(R.string.web_url));
        assertEquals("file:///android_asset/error-page.html", shadowOf(web).getLastLoadedUrl());
        // open throws IOException when the asset is missing, so this proves the error page ships
        // with the app.
        assertNotNull(activity.getAssets().open("error-page.html"));

        WebView popup = popup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void popupRoutesLinks() {
        start();
        startedActivities();
        assertTrue(route(popup(), "mailto:radio@example.com"));
        assertEquals("mailto:radio@example.com", startedActivities().get(0).getDataString());
        assertFalse("outside links close the pop-up", ShadowDialog.getLatestDialog().isShowing());

        WebView popup = popup();
        // Links on the local host, here the login page and /news, load inside the same pop-up, and
        // its dialog stays open.
        route(popup, "http://127.0.0.1:18080/login.php");
        assertEquals("http://127.0.0.1:18080/login.php", shadowOf(popup).getLastLoadedUrl());
        route(popup, "http://127.0.0.1:18080/news");
        assertEquals("http://127.0.0.1:18080/news", shadowOf(popup).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        route(popup(), "whatsapp://send?text=hai");
        assertEquals("whatsapp://send?text=hai", startedActivities().get(0).getDataString());
        // The shareapps scheme produces a chooser intent rather than a view of the URL.
        route(popup(), "shareapps://app");
        Intent chooser = startedActivities().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        route(popup(), "market://details?id=com.lorvemex.mandalikafm");
        assertEquals("market://details?id=com.lorvemex.mandalikafm", startedActivities().get(0).getDataString());

        // With this set, Robolectric makes startActivity throw ActivityNotFoundException when
        // nothing resolves the intent. The last two routes then reach the fallbacks: a toast for
        // the whatsapp link, and the Play Store web address loaded in the pop-up for the market
        // link.
        shadowOf(app()).checkActivities(true);
        route(popup(), "whatsapp://send?text=hai");
        assertEquals("Whatsapp belum terinstall di android anda...", ShadowToast.getTextOfLatestToast());
        popup = popup();
        route(popup, "market://details?id=com.lorvemex.mandalikafm");
        assertEquals("https://play.google.com/store/apps/details?id=com.lorvemex.mandalikafm", shadowOf(popup).getLastLoadedUrl());
    }
}
