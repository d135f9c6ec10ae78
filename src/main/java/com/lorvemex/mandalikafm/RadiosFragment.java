package com.lorvemex.mandalikafm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RadiosFragment extends b.j.a.c_2{

    @Override
    public View Z(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout is inflated here. RadioListView inflates the same layout into itself.
        View view = inflater.inflate(R.layout.fragment_radios, container, false);

        return view;
    }


}
