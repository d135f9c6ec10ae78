/*
 * Robolectric shadow for Toast.makeText that gives each text toast a LinearLayout holding one
 * TextView with the text, so code that looks inside a toast's view finds the message.
 */
package com.lorvemex.mandalikafm;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The system's part: below target 30 Android gives a text toast a LinearLayout holding its text. */
@Implements(Toast.class)
public class ToastViewShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The toast comes from ShadowToast.makeText, so Robolectric still records it for
        // ShadowToast.getTextOfLatestToast; the view is attached afterwards.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
