package com.lorvemex.mandalikafm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tap target of KillNotificationsService's notification: brings back the main screen and finishes.
 */
public class NotificationTargetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
