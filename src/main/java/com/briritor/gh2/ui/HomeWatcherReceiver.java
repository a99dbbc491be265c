package com.briritor.gh2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briritor.gh2.event.KeyValuePair;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by the camera screen for screen-off: a recording running then is stopped, so that its
 * file is closed before the phone sleeps.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    public HomeWatcherReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            EventBus.getDefault().post(new KeyValuePair<>("event_bus_stop_record", ""));
        }
    }
}
