/*
 * Sets up and tears down device telemetry for the SDK and builds the header attached to each
 * tracking event. init stores the application context, starts logging and the crash handler,
 * caches a BaseInfo of device and app identifiers, and begins sampling battery level and frame
 * rate into static volatile fields. It then schedules background monitoring, through JobScheduler
 * on API 21 and later or by starting MonitorService before that; onDestroy undoes these steps and
 * clears the cache. The getters return sampled values as strings, empty when unknown, and
 * getBaseInfo needs the appContext that init sets.
 */
package com.sydelix.lcm.tracking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;

import com.sydelix.lcm.tracking.core.model.BaseInfo;
import com.sydelix.lcm.tracking.core.modules.crash.CrashHandler;
import com.sydelix.lcm.tracking.core.modules.monitor.MonitorJobService;
import com.sydelix.lcm.tracking.core.modules.monitor.MonitorService;
import com.sydelix.lcm.tracking.core.storage.Cache;
import com.sydelix.lcm.tracking.lib.fps.FpsHelper;
import com.sydelix.lcm.tracking.lib.fps.FpsListener;
import com.sydelix.lcm.tracking.lib.utils.Logz;
import com.sydelix.lcm.tracking.lib.utils.Preferences;
import com.sydelix.lcm.tracking.lib.utils.SecurityUtils;
import com.sydelix.lcm.tracking.lib.utils.SystemUtils;

import java.text.DecimalFormat;

public class TraceManager {

  /**
   * Holds the application context rather than the Activity, so keeping it in a static field does
   * not keep the Activity alive; every method here and the aspect read it.
   */
  public static Context appContext;

  private static final String TAG = "TraceManager";

  /**
   * start cancels this id before scheduling and stop cancels it, so both must use the same value.
   */
  private static final int JOB_ID = 315;
  /**
   * 5 * 60 * 1000 = 300000 ms, five minutes.
   */
  public static final long JOB_INTERVAL = 5 * 60 * 1000L;
  private static final String SIGNATURE_KEY = "SIGNATURE_KEY_PLACEHOLDER";

  /**
   * -1 means no sample yet, which getFps reports as an empty string; volatile so a value written
   * by the callback is visible to getters on another thread.
   */
  private static volatile int mFps = -1;

  /**
   * -1 means no usable broadcast yet, which makes getBatteryLevel try BatteryManager instead.
   */
  private static volatile int mBatteryLevel = -1;
  private static BroadcastReceiver mBatteryLevelReceiver;

  private static FpsHelper.Program mFpsMonitor;

  /**
   * appContext must be set first because each later step reads it, and base info is cached before
   * any event is built.
   */
  public static void init(Activity activity) {
    appContext = activity.getApplicationContext();
    //init logz
    Logz.init(appContext);
    Logz.i(TAG, "--do init");

    // register crash handler
    CrashHandler.getInstance().init();

    // build base info
    initBaseInfo(appContext);

    // register battery level monitor
    startBatteryMonitor();

    // start fps monitor
    startFpsMonitor();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      startJobScheduler(appContext);
    } else {
      // MonitorService.init runs before the service is started.
      MonitorService.init();
      Intent intent = new Intent(appContext, MonitorService.class);
      appContext.startService(intent);
    }

  }

  /**
   * Requires a prior init, because appContext is dereferenced on both branches.
   */
  public static void onDestroy() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      appContext.stopService(new Intent(appContext, MonitorJobService.class));
      stopJobScheduler(appContext);
    } else {
      appContext.stopService(new Intent(appContext, MonitorService.class));
      MonitorService.stop(appContext);
    }

    stopFpsMonitor();
    stopBatteryMonitor();

    // With the cache empty, the next getBaseInfo rebuilds the header through initBaseInfo.
    Cache.instance().clear();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void stopJobScheduler(Context context) {
    if (context == null) return;
    JobScheduler jobScheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler == null) return;
    jobScheduler.cancel(JOB_ID);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void startJobScheduler(Context context) {
    if (context == null) return;
    JobScheduler jobScheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler == null) return;
    // Drops any pending job with this id before the new one is scheduled.
    jobScheduler.cancel(JOB_ID);

    JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
        new ComponentName(context.getPackageName(), MonitorJobService.class.getName()));

    // From API 24 the minimum latency equals the deadline, so the job runs once at five minutes
    // unless scheduled again; older versions use a repeating five-minute period.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      builder.setMinimumLatency(JOB_INTERVAL); // wait at least
      builder.setOverrideDeadline(JOB_INTERVAL); // maximum delay
    } else {
      builder.setPeriodic(JOB_INTERVAL);
    }

    // The job waits until some network connection is available.
    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

    jobScheduler.schedule(builder.build());
  }

  private static void startFpsMonitor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // The helper is built once and reused until stopFpsMonitor clears it.
      if (mFpsMonitor == null) {
        mFpsMonitor = FpsHelper.init(appContext)
            .setFpsListener(new FpsListener() {
              @Override
              public void fpsCallback(double fps) {
                // Rounds the reported rate, so 59.6 is stored as 60.
                mFps = (int) Math.round(fps);
              }
            });
      }
      mFpsMonitor.play();
    }
  }

  private static void stopFpsMonitor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      if (mFpsMonitor != null) {
        mFpsMonitor.stop();
        // Cleared so a later start builds a fresh helper.
        mFpsMonitor = null;
      }
    }
  }

  private static void stopBatteryMonitor() {
    if (mBatteryLevelReceiver != null) {
      appContext.unregisterReceiver(mBatteryLevelReceiver);
      mBatteryLevelReceiver = null;
    }
  }

  // register receiver for get battery level
  private static void startBatteryMonitor() {
    // The receiver object is created once, but it is registered on every call.
    if (mBatteryLevelReceiver == null) {
      mBatteryLevelReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
          int current = intent.getIntExtra("level", -1);
          int total = intent.getIntExtra("scale", -1);
          int level = -1;
          if (current >= 0 && total > 0) {
            // Integer percentage: level 45 with scale 50 gives 90, and 1 of 3 truncates to 33.
            level = (current * 100) / total;
          }
          Logz.i(TAG, level + "%");
          mBatteryLevel = level;
        }
      };
    }
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // ACTION_BATTERY_CHANGED is sticky, so the current state is delivered right after
    // registration.
    appContext.registerReceiver(mBatteryLevelReceiver, filter);
  }

  public static String getBatteryLevel() {
    int level = mBatteryLevel;
    // Fallback when no broadcast has given a level yet.
    if (level < 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      BatteryManager batteryManager =
          (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
      if (batteryManager != null) {
        level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        Logz.i(TAG, "BATTERY_PROPERTY_CAPACITY:" + level);
      }
    }
    // Unknown levels become an empty string rather than a negative number.
    return level < 0 ? "" : level + "";
  }

  public static String getFps() {
    int fps = -1;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      fps = mFps;
    }
    return fps < 0 ? "" : fps + "";
  }

  public static String getMemoryOverhead() {
    String out = "";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Debug.MemoryInfo mi = new Debug.MemoryInfo();
      Debug.getMemoryInfo(mi);
      int privateClean = mi.getTotalPrivateClean();
      int privateDirty = mi.getTotalPrivateDirty();
      int pss = mi.getTotalPss();
      int shareClean = mi.getTotalSharedClean();
      int shareDirty = mi.getTotalSharedDirty();
      int swappablePss = mi.getTotalSwappablePss();
      // Sums six totals reported in KB and converts to MB; a total of 51200 formats as "50.00",
      // and under 1 MB the "#.00" pattern drops the leading zero, as in ".50".
      int total = privateClean + privateDirty + pss + shareClean + shareDirty + swappablePss;
      double mb = total / 1024.0;
      out = (new DecimalFormat("#.00")).format(mb);
    }
    return out;
  }

  /**
   * uuid, imei and device name are computed only while their stored preference is null, then
   * saved, so later runs reuse the first values.
   */
  private static void initBaseInfo(Context context) {
    String uid = Preferences.getInstance(context).getString("uuid");
    if (uid == null) {
      uid = SystemUtils.getDeviceUUID(context);
      Preferences.getInstance(context).setString("uuid", uid);
    }

    // trimNull turns a null store, product id or affcode into an empty string.
    String store = trimNull(SystemUtils.getStoreType(context));
    String sdkVersion = SystemUtils.getLCMSDKVersion();
    String bundleId = context.getPackageName();
    String imei = Preferences.getInstance(context).getString("imei");
    if (imei == null) {
      imei = SystemUtils.getDeviceID(context);
      Preferences.getInstance(context).setString("imei", imei);
    }
    String productId = trimNull(SystemUtils.getProductId(context));
    String affcode = trimNull(SystemUtils.getAffcode(context));
    String deviceName = Preferences.getInstance(context).getString("device");
    if (deviceName == null) {
      deviceName = SystemUtils.getBrand() + " " + SystemUtils.getModel();
      Preferences.getInstance(context).setString("device", deviceName);
    }
    String sysVersion = "Android " + SystemUtils.getOsVersion();
    String env = SystemUtils.getEnv(context);

    BaseInfo baseInfo = new BaseInfo();
    baseInfo.setUuid_new(uid);
    baseInfo.setStore(store);
    baseInfo.setSdkVersion(sdkVersion);
    baseInfo.setBundleId(bundleId);
    baseInfo.setImei(imei);
    baseInfo.setProductId(productId);
    baseInfo.setAffcode(affcode);
    baseInfo.setDevice(deviceName);
    baseInfo.setSystem(sysVersion);
    baseInfo.setEnv(env);

    Cache.instance().addBaseInfo(baseInfo);
  }

  /**
   * Rebuilds the cached header when it is missing, as after onDestroy, then stamps it with this
   * event's counter, lid, signature and time.
   */
  public static BaseInfo getBaseInfo(String numberKey) {
    BaseInfo baseInfo = Cache.instance().getBaseInfo();
    if (baseInfo == null) {
      initBaseInfo(appContext);
      baseInfo = Cache.instance().getBaseInfo();
    }

    // operate number
    String numberStr = Preferences.getInstance(appContext).getString(numberKey);
    // A missing key counts from 0, so the first event for a key gets number 1; a stored "4"
    // becomes 5 and is written back.
    long number = numberStr == null ? 0 : Long.parseLong(numberStr);
    number += 1;
    baseInfo.setNumber(number + "");
    Preferences.getInstance(appContext).setString(numberKey, number + "");

    // operate lid
    baseInfo.setLid(SystemUtils.getLid(appContext));

    // operate signature
    String signature =
        SecurityUtils.MD5.get32MD5String(baseInfo.getUuid_new() + baseInfo.getNumber() + SIGNATURE_KEY);
    // The signature is the MD5 of uuid, number and key concatenated; a null result is stored as an
    // empty string.
    baseInfo.setSignature(signature == null ? "" : signature);

    // operate time
    baseInfo.setTime("" + System.currentTimeMillis());

    return baseInfo;
  }

  private static String trimNull(String str) {
    return str == null ? "" : str;
  }
}
