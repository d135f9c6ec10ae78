/*
 * Shows a web page in a WebView, taking its address from the launching Intent's "url_site" extra,
 * and decides for each link whether to open it inside the view or hand it to another app. onCreate
 * sets up the view's settings and cookies, installs a WebViewClient whose shouldOverrideUrlLoading
 * routes each navigation, loads the page, and then installs a key listener that walks back through
 * the WebView history on Back and closes the activity when there is no history left.
 */
package com.lorvemex.mandalikafm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BrowserActivity extends AppCompatActivity {

    private String siteUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Content View
        setContentView(R.layout.activity_browser);

        // Retrieved extra data from Bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extra is absent, siteUrl stays null; the cast assumes that the extra, when
            // present, is a String.
            siteUrl = (String) extras.get("url_site");
        }
        webView = (WebView) findViewById(R.id.browser);
        WebSettings webSettings = webView.getSettings();
        // Enable JavaScript.
        webSettings.setJavaScriptEnabled(true);
        // Enable other properties
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        CookieManager.getInstance().setAcceptCookie(true);
        // The mixed-content and third-party cookie settings exist only from API 21, so older
        // devices skip both and keep the defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop and above
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // Setup MIXED CONTENT
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Listener if there an error for loading a page and load local page if there any error
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with the error page bundled in the app's
                // assets.
                view.loadUrl("file:///android_asset/error-page.html");
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("mailto") || url.contains("sms") || url.contains("db-ip.com") || url.contains("developers") || url.contains("drive.google.com") || url.contains("google") || url.contains("youtube") || url.contains("instagram") || url.contains("twitter") || url.contains("pinterest") || url.contains("web") || url.contains("path") || url.contains("tel")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else if (url.contains("whatsapp")) {
                    try {
                        Toast.makeText(BrowserActivity.this, "Sedang Membuka Whatsapp...", Toast.LENGTH_LONG).show();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (android.content.ActivityNotFoundException ex){
                        Toast.makeText(BrowserActivity.this, "Whatsapp belum terinstall di android anda...", Toast.LENGTH_LONG).show();
                    }
                } else if (Uri.parse(url).getScheme().equals("shareapps")) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Aplikasi Radio Streaming");
                    String shareText = "https://play.google.com/store/apps/details?id=com.example.radiostream";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                } else {
                    if (Uri.parse(url).getScheme().equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Uri uri = Uri.parse(url);
                            url = "https://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery();
                        }
                    }
                    view.loadUrl(url);
                }
                // Returning true tells the WebView not to load the URL itself, so in-view
                // navigation happens only through the explicit loadUrl above.
                return true;
            }
        });
            // The client is installed first so that this initial load already goes through the
            // error handler and link routing.
            webView.loadUrl(siteUrl);


        // Handle Back Button.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every non-DOWN event is consumed, so the UP half of a Back press cannot also
                // trigger the default handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
                }

                // Keys other than Back fall through to normal handling.
                return false;
            }
        });
    }
}
