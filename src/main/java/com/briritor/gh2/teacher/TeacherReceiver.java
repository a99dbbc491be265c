/*
 * Forwards each network change reported to onNetworkChanged to EventBus under
 * AppConfig.noMobileNetKey, where TeacherPlayActivity.netNotWork receives it on the main thread.
 */
package com.briritor.gh2.teacher;

import android.content.Context;

import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.receiver.NetworkStateReceiver;

import org.greenrobot.eventbus.EventBus;

public class TeacherReceiver extends NetworkStateReceiver {
    @Override
    public void onNetworkChanged(NetworkState networkState, Context context) {
        EventBus.getDefault().post(new KeyValuePair<NetworkState>(AppConfig.noMobileNetKey,networkState));
    }
}
