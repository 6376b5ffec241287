/*
 * Alarm-driven counterpart of MonitorJobService. Each start sends one "performance" record of
 * battery, FPS and memory, then sets a one-shot alarm five minutes ahead that broadcasts to
 * AlarmReceiver. onStartCommand and stop share mStop and the static PendingIntent under the
 * MonitorService class lock. After stop, init must run before monitoring resumes; until then each
 * start still sends its record but sets no further alarm.
 */
package com.sydelix.lcm.tracking.core.modules.monitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.sydelix.lcm.tracking.TraceManager;
import com.sydelix.lcm.tracking.core.model.Action;
import com.sydelix.lcm.tracking.core.model.BaseInfo;
import com.sydelix.lcm.tracking.core.model.Common;
import com.sydelix.lcm.tracking.core.model.Data;
import com.sydelix.lcm.tracking.lib.utils.Logz;
import com.sydelix.lcm.tracking.lib.utils.NetUtils;

import java.io.UnsupportedEncodingException;

public class MonitorService extends Service {

    /**
     * Set to true by stop, which prevents any further alarm from being set. It is volatile so that
     * writes are visible across threads.
     */
    private static volatile boolean mStop;
    /**
     * Static, so that stop called from other components, such as CrashHandler, can cancel the
     * alarm this service set.
     */
    private static PendingIntent mPendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logz.i("MonitorService", "do monitor service");
        if (TraceManager.appContext == null) {
            // Without an application context nothing can be sent, so any pending alarm is
            // cancelled, mStop becomes true and the service stops.
            stop(this);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // 耗时代码需要放在线程或者IntentService类中处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseInfo baseInfo = TraceManager.getBaseInfo("common_number");
                Common common = new Common();
                common.setBattery(TraceManager.getBatteryLevel());
                common.setFps(TraceManager.getFps());
                common.setMemory(TraceManager.getMemoryOverhead());
                Action action = new Action();
                action.setType("common");
                action.setName("performance");
                action.setContext("性能监控");
                Data data = new Data();
                data.setBaseInfo(baseInfo);
                data.setCommon(common);
                data.setAction(action);
                String jsonParams = JSON.toJSONString(data);
                try {
                    NetUtils.getInstance().syncPost(TraceManager.appContext, "https://tracking.example/", jsonParams, new NetUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onFailure(String response, int code) {

                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // 5分钟后通过闹钟再次启动
        // Locked with stop, so a stop from another thread can't fall between the check and the set.
        synchronized (MonitorService.class) {
            if (!mStop) {
                AlarmManager am = (AlarmManager) TraceManager.appContext.getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    Intent i = new Intent(TraceManager.appContext, AlarmReceiver.class);
                    // Each start replaces the stored PendingIntent. Because it has the same
                    // request code and Intent, am.set replaces an alarm that is still pending
                    // instead of adding a second one.
                    mPendingIntent = PendingIntent.getBroadcast(TraceManager.appContext, 0, i, 0);
                    // 1000 * 60 * 5 = 300000 ms on the elapsed-realtime clock, so wall-clock
                    // changes do not shift it. The WAKEUP type also fires while the device sleeps.
                    long triggerAtTime = SystemClock.elapsedRealtime() + 1000 * 60 * 5;
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mPendingIntent);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only clears the flag and sets no alarm, so monitoring resumes on the next onStartCommand.
     */
    public static void init() {
        mStop = false;
    }

    public static synchronized void stop(Context context) {
        // The flag is set before the alarm is cancelled, so a run already in progress does not set
        // a new alarm. The PendingIntent is built again when this process set none, as after a
        // restart with an alarm still pending; it matches the alarm's.
        mStop = true;
        if (context != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(mPendingIntent != null ? mPendingIntent
                        : PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0));
                mPendingIntent = null;
            }
        }
    }

}
