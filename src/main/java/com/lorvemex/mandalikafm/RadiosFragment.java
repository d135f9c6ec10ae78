/*
 * Supplies the second pager page by inflating the fragment_radios layout; this fragment adds no
 * rows or listeners of its own.
 */
package com.lorvemex.mandalikafm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RadiosFragment extends androidx.fragment.app.Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radios, container, false);

        return view;
    }


}
