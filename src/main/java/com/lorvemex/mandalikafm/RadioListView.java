/*
 * Adds station rows to a given table and tracks the selected station through each row's playing
 * flag. The row list is static, so the static methods act on the list from the most recently
 * constructed view and fail until one exists. switchRadio moves the selection one step, updates
 * the caller's views and starts playback.
 */
package com.lorvemex.mandalikafm;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RadioListView extends LinearLayout {

    private static ArrayList<RadioItemView> radioItems;
    private TableLayout table;
    private static RadioController radioController;

    public RadioListView(Context context, ArrayList<RadioItemView> items, TableLayout tableLayout) {
        super(context);

        View.inflate(context, R.layout.fragment_radios, this);

        // Creating a RadioController sets its static context, which RadioController.startPlayback
        // needs.
        radioController = new RadioController(context);

        radioItems = items;
        table = tableLayout;

    }

    public void populate(final TextView nameView, final TextView locationView) {
        for (RadioItemView item : radioItems) {
            table.addView(item);
        }

        try{
            // A name with no matching row makes playRadioByName throw; this catch lets populate
            // finish with no row marked.
            playRadioByName(nameView);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void playRadioByName(TextView name) {
        int selectedRadio = -1;

        for(RadioItemView item: radioItems){
            // If several rows match, the last one wins; with no match the index stays -1 and
            // get(-1) below throws IndexOutOfBoundsException.
            if(item.getName().equals(name.getText())) selectedRadio = radioItems.indexOf(item);
        }

        radioItems.get(selectedRadio).markPlaying();
    }

    public static void switchRadio(int radioDirection, TextView locationView, TextView nameView) {
        int selectedRadio = -1;

        for(RadioItemView item: radioItems){
            if(item.isPlaying()) selectedRadio = radioItems.indexOf(item);
        }

        // Example with three rows and row 1 playing: direction 1 moves to row 2, and from row 2 it
        // returns unchanged. With no row playing, 1 selects row 0, while -1 returns since -2 < 0.
        // Direction 0 still starts playback; other values don't.
        switch (radioDirection) {
            case -1:
                if(selectedRadio - 1 < 0) return;
                stopAllRadios();
                selectedRadio = selectedRadio - 1;
                radioItems.get(selectedRadio).markPlaying();
                locationView.setText(radioItems.get(selectedRadio).getFrequency());
                nameView.setText(radioItems.get(selectedRadio).getName());
                break;
            case 0:
                break;
            case 1:
                if(selectedRadio+1 == radioItems.size()) return;
                stopAllRadios();
                selectedRadio = selectedRadio + 1;
                radioItems.get(selectedRadio).markPlaying();
                locationView.setText(radioItems.get(selectedRadio).getFrequency());
                nameView.setText(radioItems.get(selectedRadio).getName());
                break;
            default:
                return;
        }
        RadioController.startPlayback();
    }

    public static void stopAllRadios() {
        for (RadioItemView item : radioItems) {
            if (item.isPlaying()) {
                item.markStopped();
            }
        }
    }
}
