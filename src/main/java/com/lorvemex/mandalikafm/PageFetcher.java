package com.lorvemex.mandalikafm;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PageFetcher {
    protected URL url;

    /**
     * Constructor
     *
     * @param url     The URL of the page you want to fetch
     * @param context Android application context
     */
    public PageFetcher(URL url, Context context) {
        setUrl(url);
    }

    /**
     * Fetch the page and return its content
     *
     * @throws IOException If cannot get the web page content
     */
    public String fetch() throws IOException {
        String output = null;

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        BufferedReader br = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            } else {
                br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            }

            // save the stream
            StringBuilder stringBuilder = new StringBuilder();
            while ((output = br.readLine()) != null)
                stringBuilder.append(output);

            return stringBuilder.toString();
        } finally {
            if (br != null)
                br.close();
            connection.disconnect();
        }
    }

    public void setUrl(URL url) {
        this.url = url;
    }

}
