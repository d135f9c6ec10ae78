package com.lorvemex.mandalikafm;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastHelper{
    private Context context;

    public ToastHelper(Context context){
        this.context = context;
    }

    public void showImageToast(int imageId, String text){
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0,0);
        // Assumes the toast's view is a LinearLayout, and the cast fails otherwise.
        // A text toast has no view from target 30 on, and then shows its text alone.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        ImageView image = new ImageView(context);
        image.setImageResource(imageId);
        // Index 0 places the image before the toast's own text.
        if (toastLayout != null)
            toastLayout.addView(image, 0);
        toast.show();
    }
}
