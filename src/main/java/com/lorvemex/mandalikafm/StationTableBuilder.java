/*
 * Fills a TableLayout with a single station built from the radio_name, radio_title and radio_url
 * string resources. Row creation is handed to RadioListView, together with the name and location
 * text views.
 */
package com.lorvemex.mandalikafm;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Populates a table with the configured radio station.
 */

public class StationTableBuilder {

    private Context context;

    public StationTableBuilder(Context context) {
        this.context = context;
    }

    public void populate(TableLayout tableLayout, ArrayList<String> uniqueStations,
                  TextView nameView, TextView locationView) {

        // Get list of stations
        ArrayList<RadioItemView> radStationList = new ArrayList<>();
        radStationList.add(new RadioItemView(
                context,
                context.getResources().getString(R.string.radio_name),
                context.getResources().getString(R.string.radio_title),
                context.getResources().getString(R.string.radio_url)));
        // Clearing first means repeated calls replace the row instead of adding another one.
        tableLayout.removeAllViews(); // reset, otherwise items are doubled

        RadioListView listView = new RadioListView(context, radStationList, tableLayout);
        listView.populate(nameView, locationView);

    }

}
