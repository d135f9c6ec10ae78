/*
 * Builds the home page: a radio name and location header, a hidden share row, and a floating
 * action menu whose five buttons open WhatsApp, the store page, a share chooser, the dialer and
 * SMS. onCreateView stores the views and context in static fields, so other classes can read or
 * set the location text through the static getters. Those getters return null until the first
 * onCreateView has run. After the view is built, delayed tasks reveal the menu button and, three
 * seconds later, call MainActivity.showNotification.
 */
package com.lorvemex.mandalikafm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends androidx.fragment.app.Fragment {

    /**
     * The static view fields hold the views from the most recent onCreateView and are replaced
     * each time the fragment view is rebuilt.
     */
    protected static FrameLayout mainView;
    private static Context context;
    private static ImageView loadingImage;
    private static TextView radioNameView;
    private static TextView locationView;
    private LinearLayout shareLayout;
    private FloatingActionMenu menu;
    /**
     * The list holds only the one menu, but the reveal loop below staggers any menus added to it.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    /**
     * Created with the fragment, this handler runs the delayed menu reveal tasks.
     */
    private Handler handler = new Handler();

    public static ImageView getLoadingImage(){
        return loadingImage;
    }

    public static TextView getLocationView(){
        return locationView;
    }

    /**
     * Requires onCreateView to have run first. Before that, locationView is null and this throws
     * NullPointerException.
     */
    public static void setLocationText(String str){
        locationView.setText(str);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_main, container, false);

        mainView = (FrameLayout) view.findViewById(R.id.mainView);
        context = view.getContext();

        loadingImage = (ImageView) view.findViewById(R.id.loading);

        radioNameView = (TextView) view.findViewById(R.id.mainRadioName);
        locationView = (TextView) view.findViewById(R.id.mainRadioLocation);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/CabinRegular.otf");
        radioNameView.setTypeface(font);
        locationView.setTypeface(font);

        shareLayout = (LinearLayout) view.findViewById(R.id.shareImage);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_url));
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // The share row is wired but hidden; sharing is reached through the menu_share button,
        // which builds the same intent.
        shareLayout.setVisibility(View.GONE);

        FloatingActionButton wa = (FloatingActionButton) view.findViewById(R.id.menu_wa);
        FloatingActionButton rate = (FloatingActionButton) view.findViewById(R.id.menu_rate);
        FloatingActionButton share = (FloatingActionButton) view.findViewById(R.id.menu_share);
        FloatingActionButton phone = (FloatingActionButton) view.findViewById(R.id.menu_phone);
        FloatingActionButton sms = (FloatingActionButton) view.findViewById(R.id.menu_sms);

        wa.setOnClickListener(menuClickListener);
        rate.setOnClickListener(menuClickListener);
        share.setOnClickListener(menuClickListener);
        phone.setOnClickListener(menuClickListener);
        sms.setOnClickListener(menuClickListener);

        menu = (FloatingActionMenu) view.findViewById(R.id.menu_right);
        // Hides the menu button at once without animation, so the delayed task below can reveal it
        // with animation.
        menu.hideMenuButton(false);
        menu.setClosedOnTouchOutside(true);

        menus.clear();
        menus.add(menu);

        // Each menu appears 150 ms after the previous one, starting at 400 ms; with the single
        // menu in the list it shows at 400 ms.
        int delay = 400;
        for (final FloatingActionMenu item : menus) {
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    item.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }

        // The header name is filled in only while playing; otherwise it keeps the text from the
        // layout.
        if (RadioController.isPlaying()) {
            radioNameView.setText(getString(R.string.radio_name));
        }

        // This runs on a separate Handler, and getActivity() is called when the task runs three
        // seconds later, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MainActivity.showNotification(getActivity().getString(R.string.title_radio), true);
            }
        }, 3000);

        return view;
    }

    /**
     * One listener is shared by all five menu buttons and dispatches on the view id. An unknown id
     * returns before menu.close(false), so the menu call runs only after a handled button.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.menu_wa:
                    try {
                        // The toast shows before the launch attempt, so when WhatsApp is missing
                        // both toasts appear in turn.
                        Toast.makeText(context,"Sedang membuka WhatsApp Messenger...",Toast.LENGTH_LONG).show();
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("whatsapp://send?phone="+context.getResources().getString(R.string.wa_info)));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context,"Whatsapp belum terinstall di android anda...",Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.menu_rate:
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.lorvemex.mandalikafm"));
                    startActivity(intent);
                    break;
                case R.id.menu_share:
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_url));
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                    break;
                case R.id.menu_phone:
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getActivity().getString(R.string.tel_info)));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                case R.id.menu_sms:
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getActivity().getString(R.string.sms_info)));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                default:
                    return;
            }
            // Closes without animation after any handled button, including when a launch failed
            // and was caught.
            menu.close(false);
        }
    };

}
