/*
 * Checks the no-connection dialog shown at launch. While there is no active network, the retry
 * button leaves the dialog open. Once the network is back, retry closes the dialog and loads
 * web_url into the page's WebView.
 */
package com.lorvemex.mandalikafm;

import static com.lorvemex.mandalikafm.AndroidSystem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoInternetTest {

    @Test
    public void retryKeepsDialogWhileOfflineAndReloadsOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device's own network info is saved so it can be restored after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the shadow reports that the device is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dialogQuestion));

        dialog.findViewById(R.id.retry).performClick();
        assertTrue("still offline", dialog.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        WebView web = activity.findViewById(R.id.webView);
        // Loading about:blank first means web_url can only be the last loaded URL if the retry
        // loaded it again.
        web.loadUrl("about:blank");
        dialog.findViewById(R.id.retry).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.web_url), shadowOf(web).getLastLoadedUrl());
    }
}
