/*
 * Reports uncaught exceptions to the tracking endpoint, then passes them to the handler that was
 * installed before. init installs the single instance as the default handler, and stop restores
 * the earlier one. On a crash, uncaughtException builds a Data record from TraceManager's device
 * info and metrics plus the stack trace. It then shuts down periodic monitoring and posts the
 * record with syncPost on the crashing thread.
 */
package com.sydelix.lcm.tracking.core.modules.crash;

import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import com.alibaba.fastjson.JSON;
import com.sydelix.lcm.tracking.TraceManager;
import com.sydelix.lcm.tracking.core.model.Action;
import com.sydelix.lcm.tracking.core.model.BaseInfo;
import com.sydelix.lcm.tracking.core.model.Common;
import com.sydelix.lcm.tracking.core.model.Crash;
import com.sydelix.lcm.tracking.core.model.Data;
import com.sydelix.lcm.tracking.core.modules.monitor.MonitorJobService;
import com.sydelix.lcm.tracking.core.modules.monitor.MonitorService;
import com.sydelix.lcm.tracking.lib.utils.NetUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly when the class loads, so the constructor records whichever default handler
     * is in place at that moment.
     */
    private static CrashHandler mInstance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }

    public void init() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Restores the handler saved at construction. Calling init more than once does not overwrite
     * it, because it is saved only once.
     */
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {
            BaseInfo baseInfo = TraceManager.getBaseInfo("crash_number");
            Common common = new Common();
            common.setFps(TraceManager.getFps());
            common.setMemory(TraceManager.getMemoryOverhead());
            common.setBattery(TraceManager.getBatteryLevel());
            Crash crash = new Crash();
            crash.setCrashLog(getStackTraceString(ex));
            crash.setCrashTime(System.currentTimeMillis() + "");
            Action action = new Action();
            action.setType("common");
            action.setName("crashRecord");
            action.setContext("崩溃记录");
            Data data = new Data();
            data.setBaseInfo(baseInfo);
            data.setCommon(common);
            data.setCrash(crash);
            data.setAction(action);
            // 停止JobService/Service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The monitor that is shut down depends on the API level: the JobScheduler-based
                // service on 21 and later, and below that the alarm-driven MonitorService, whose
                // stop also cancels its pending alarm.
                TraceManager.appContext.stopService(new Intent(TraceManager.appContext, MonitorJobService.class));
                TraceManager.stopJobScheduler(TraceManager.appContext);
            } else {
                TraceManager.appContext.stopService(new Intent(TraceManager.appContext, MonitorService.class));
                MonitorService.stop(TraceManager.appContext);
            }
            // 上报错误
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            // Network access is allowed in this thread's StrictMode policy because the crash may
            // have happened on the main thread, where a blocking network call would otherwise be
            // rejected.
            StrictMode.setThreadPolicy(policy);
            // Plain toJSONString leaves out null sections, unlike TraceApi, which writes them as
            // nulls.
            String jsonParams = JSON.toJSONString(data);
            NetUtils.getInstance().syncPost(TraceManager.appContext, "https://tracking.example/", jsonParams, new NetUtils.HttpCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFailure(String response, int code) {

                }
            });
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            // Runs whether or not reporting failed, so the earlier handler still receives the
            // crash and its usual handling goes ahead.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private String getStackTraceString(Throwable tr) {
        // Returned unchanged if printing the trace throws, so the report always carries some crash
        // text.
        String result = "Failed to read exception info.";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            result = sw.toString();
        } catch (Exception e) {}
        return result;
    }
}
