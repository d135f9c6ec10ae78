/*
 * One row in the station list, inflated from list_item, showing a name and a subtitle and holding
 * a stream URL. markPlaying and markStopped change the row's look and its playing flag together,
 * and RadioListView reads that flag to find the current station.
 */
package com.lorvemex.mandalikafm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RadioItemView extends LinearLayout {

    private  TextView nameText;
    private  TextView locationText;
    private ImageView playIcon;
    private String url;
    private boolean playing = false;

    public RadioItemView(Context context, String title, String subTitle, String url) {
        super(context);

        View.inflate(context, R.layout.list_item, this);
        playIcon = (ImageView) findViewById(R.id.isPlay);
        locationText = (TextView) findViewById(R.id.radioListLocation);
        locationText.setText(subTitle);
        nameText = (TextView) findViewById(R.id.radioListName);
        nameText.setText(title);

        this.url = url;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void markStopped() {
        nameText.setTextColor(Color.parseColor("#92798f"));
        // INVISIBLE rather than GONE keeps the icon's space, so the row keeps its layout when
        // toggled.
        playIcon.setVisibility(View.INVISIBLE);
        playing = false;
    }

    public void markPlaying() {
        nameText.setTextColor(Color.WHITE);
        playIcon.setVisibility(View.VISIBLE);
        playing = true;
    }

    /**
     * Returns the subtitle passed to the constructor, which callers show as the station's location
     * text.
     */
    public String getFrequency() {
        return locationText.getText().toString();
    }

    public String getName() {
        return nameText.getText().toString();
    }

    public String getUrl(){
        return url;
    }

}
