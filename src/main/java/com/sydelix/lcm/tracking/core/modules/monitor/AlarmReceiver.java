package com.sydelix.lcm.tracking.core.modules.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm MonitorService sets; starts MonitorService again, which reports and sets the
 * next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MonitorService.class));
    }
}
