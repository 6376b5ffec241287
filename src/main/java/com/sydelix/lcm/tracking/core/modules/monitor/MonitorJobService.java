/*
 * JobScheduler job that samples battery, FPS and memory through TraceManager and posts them as a
 * "performance" record. onStartJob hands the job parameters to a Handler, and handleMessage does
 * the work and then finishes the job. If TraceManager.appContext is null, it cancels scheduling
 * and stops the service instead.
 */
package com.sydelix.lcm.tracking.core.modules.monitor;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.sydelix.lcm.tracking.TraceManager;
import com.sydelix.lcm.tracking.core.model.Action;
import com.sydelix.lcm.tracking.core.model.BaseInfo;
import com.sydelix.lcm.tracking.core.model.Common;
import com.sydelix.lcm.tracking.core.model.Data;
import com.sydelix.lcm.tracking.lib.utils.Logz;
import com.sydelix.lcm.tracking.lib.utils.NetUtils;

import java.io.UnsupportedEncodingException;

/**
 * MonitorJobService
 *
 * 轮询FPS/电池/内存:
 * 1. Android 5.0之前用Service
 * 2. Android 5.0之后用JobScheduler替换Service
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MonitorJobService extends JobService {

    private static final String TAG = "MonitorJobService";

    /**
     * The Handler uses the looper of the thread that constructs the service, normally the main
     * thread, so handleMessage runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logz.i(TAG, "do monitor job");
            if (TraceManager.appContext == null) {
                TraceManager.stopJobScheduler(MonitorJobService.this);
                stopSelf();
            } else {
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
                    NetUtils.getInstance().post(TraceManager.appContext, "https://tracking.example/", jsonParams, new NetUtils.HttpCallback() {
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
                // The job is started again from here only on API 24 and later. Below that, nothing
                // in this method schedules the next run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    TraceManager.startJobScheduler(TraceManager.appContext);
                }
                JobParameters param = (JobParameters) msg.obj;
                // Passing false asks JobScheduler not to retry this run.
                jobFinished(param, false);
            }
            return true;
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY matters only if this class is started as an ordinary service. It asks the
        // system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Message m = Message.obtain();
        m.obj = params;
        handler.sendMessage(m);
        // Returning true tells JobScheduler the work continues asynchronously, so the job stays
        // active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Removes every pending message, not only this job's. Returning false asks JobScheduler
        // not to reschedule the stopped job.
        handler.removeCallbacksAndMessages(null);
        return false;
    }
}
