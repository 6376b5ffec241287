/*
 * Checks the tracking module by reading back the JSON payloads it logs under the tag "tracking
 * params". posts parses each such log line and keeps those whose action name matches; only
 * requires exactly one match, and assertPosts checks each post's number, lid and signature. Before
 * each test, freshInstall replaces the shared server and clears static singletons and flags by
 * reflection, so counters and stored ids start over. The tests drive the app through AppHarness
 * and Robolectric shadows across first and later launches, the login and pay funnel, the scheduled
 * monitor job and the crash handler.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;

import com.obtarel.utility.AndroidAdapter;
import com.sydelix.lcm.tracking.TraceManager;
import com.sydelix.lcm.tracking.aop.TraceAspect;
import com.sydelix.lcm.tracking.core.modules.crash.CrashHandler;
import com.sydelix.lcm.tracking.core.modules.monitor.MonitorJobService;
import com.sydelix.lcm.tracking.lib.utils.Preferences;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Argument to getLcmCoinLeft, with success and error request ids in the same shape that
     * doPurchase receives.
     */
    private static final String BALANCE = "{\"dsh_request_id_dict\":{\"success\":11,\"error\":12}}";

    /** Fresh tracking state of a new install: counters and stored ids in this app's preferences, no pay start. */
    @Before public void freshInstall() throws Exception {
        // Static fields can outlive a single test in the same Robolectric sandbox, so the
        // Preferences singleton, the pay-start flag and the fps monitor are cleared; otherwise
        // counters and ids from an earlier test would carry over.
        AppHarness.newServer();
        AppHarness.setStatic(Preferences.class, "mInstance", null);
        AppHarness.setStatic(TraceAspect.class, "mPayStarted", false);
        AppHarness.setStatic(TraceManager.class, "mFpsMonitor", null);
    }

    /** Init sets the crash handler, posts loginStart with base info, schedules the monitor job; ids kept on the next launch. */
    @Test public void startCachesBaseInfoAndSchedulesMonitor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and device id must both be set before launch so that imei can be read and
        // checked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("One");
        AppHarness.launch();

        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        JSONObject first = only("loginStart").getJSONObject("baseInfo");
        assertEquals("356938035643809", first.getString("imei"));
        // device is brand and model joined by a space: "Acme" and "One" give "Acme One".
        assertEquals("Acme One", first.getString("device"));
        assertFalse(first.getString("uuid_new").isEmpty());
        assertEquals("dena", first.getString("store"));
        assertEquals("1001", first.getString("productId"));
        assertEquals("lcm_tw_001", first.getString("affcode"));
        assertEquals("RC9.5.0", first.getString("sdkVersion"));
        assertEquals("game-sand", first.getString("env"));
        assertEquals("org.cocos2dx.javascript", first.getString("bundleId"));
        List<JobInfo> jobs = jobScheduler().getAllPendingJobs();
        assertEquals(1, jobs.size());
        // 300000 ms is five minutes before the monitor job first runs.
        assertEquals(300000, jobs.get(0).getMinLatencyMillis());
        assertEquals(MonitorJobService.class.getName(), jobs.get(0).getService().getClassName());

        // Next launch on a device whose ids now read differently: the stored ones are sent.
        shadowOf(tm).setDeviceId("490154203237518");
        ShadowBuild.setModel("Two");
        // Clearing the log lets only() see just the second launch's loginStart.
        ShadowLog.clear();
        AppHarness.launch();
        JSONObject second = only("loginStart").getJSONObject("baseInfo");
        for (String key : new String[] {"uuid_new", "imei", "device"}) assertEquals(first.get(key), second.get(key));
        // The loginStart counter persists across launches, so the second launch's post is numbered
        // 2.
        assertEquals("2", second.getString("number"));
        // Launching again leaves one pending job, so scheduling replaces the job instead of adding
        // a second.
        assertEquals(1, jobScheduler().getAllPendingJobs().size());
    }

    /** Each funnel event posts its own counter, the lid of the session and the signature; payInit only once after a payStart. */
    @Test public void funnelEventsCountSignAndCarryTheLid() throws Exception {
        AppHarness.startSignedIn("bob");
        String lid = AppHarness.server.userIdOf("bob");
        // Posts made before sign-in carry an empty lid; from loginSuccess on they carry the
        // server's user id for bob.
        assertPosts("loginStart", "");
        assertPosts("loginShow", "");
        assertPosts("loginSuccess", lid);
        assertPosts("payStart", lid);
        // The balance asked before isShowBalance in the game's start is no pay init.
        assertEquals(0, posts("payInit").size());

        AndroidAdapter.getLcmCoinLeft(BALANCE);
        AndroidAdapter.getLcmCoinLeft(BALANCE);
        // Waits for both balance replies so that both calls have been fully handled before payInit
        // is counted; one payInit post for two calls shows it is sent only once after a payStart.
        AppHarness.idleUntil(() -> AppHarness.nativeCalls().stream().filter(c -> c.contains("leftCoin")).count() == 2);
        assertPosts("payInit", lid);

        AppHarness.server.storePays = true;
        AndroidAdapter.doPurchase("{\"goodId\":\"coins_100\",\"dsh_request_id_dict\":{\"success\":21,\"error\":22}}");
        // The purchase's success id 21 comes back in the native reply, which marks the purchase as
        // finished.
        AppHarness.idleUntil(() -> AppHarness.nativeCalled("callNativeAdapter({\"dsh_request_id\":21"));
        assertPosts("payShow", lid);
        assertPosts("paySuccess", lid);

        // Sign out and in again: the picker shows again, and the game's start asks isShowBalance again.
        AndroidAdapter.mobageLogout("{}");
        AppHarness.signInWithAccount("bob", "pw-bob");
        // Sign-in completes asynchronously, so the test waits for the second payStart before
        // counting posts.
        AppHarness.idleUntil(() -> posts("payStart").size() == 2);
        // Each action keeps its own counter, so the two loginShow posts are numbered 1 and 2;
        // loginStart stays at one because the app was not launched again.
        assertPosts("loginShow", "", "");
        assertPosts("loginSuccess", lid, lid);
        assertPosts("payStart", lid, lid);
        AndroidAdapter.getLcmCoinLeft(BALANCE);
        assertPosts("payInit", lid, lid);
        assertEquals(1, posts("loginStart").size());
    }

    /** The scheduled job posts battery, fps and memory, and schedules its next run. */
    @Test public void monitorJobPostsPerformanceAndReschedules() throws Exception {
        // A 20 ms frame delay is 50 frames per second, which is the fps value checked below.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(20));
        AppHarness.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Level 45 of scale 50 is 90 percent, which is the battery value checked below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        // A 50 Hz display: the clock moves one frame at a time.
        for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Cancels job 315, which the launch scheduled, so the pending job found at the end must
        // have been scheduled again by onStartJob.
        jobScheduler().cancel(315);

        ServiceController<MonitorJobService> controller = Robolectric.buildService(MonitorJobService.class).create();
        JobParameters params = new JobParameters(null, null, 315, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null);
        // true means the work continues after onStartJob returns; idling the main looper then runs
        // that work.
        assertTrue(controller.get().onStartJob(params));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject data = only("performance");
        assertEquals("1", data.getJSONObject("baseInfo").getString("number"));
        JSONObject common = data.getJSONObject("common");
        assertEquals("90", common.getString("battery"));
        assertEquals("50", common.getString("fps"));
        // memory must be digits, a dot and two digits, such as "123.45" or ".50".
        assertTrue(common.getString("memory"), common.getString("memory").matches("\\d*\\.\\d\\d"));
        assertTrue(shadowOf(controller.get()).getIsJobFinished());
        assertEquals(300000, jobScheduler().getPendingJob(315).getMinLatencyMillis());
    }

    /** An uncaught exception posts the crash record before the previous handler gets it. */
    @Test public void crashIsPostedThenHandedOn() throws Exception {
        AppHarness.launch();
        final List<Object> handedOn = new ArrayList<>();
        Field previous = CrashHandler.class.getDeclaredField("mDefaultHandler");
        previous.setAccessible(true);
        // Kept so the finally block can restore the CrashHandler singleton for later tests.
        Object captured = previous.get(CrashHandler.getInstance());
        // Stands in for the runtime's handler that CrashHandler captured when it loaded.
        previous.set(CrashHandler.getInstance(), (Thread.UncaughtExceptionHandler) (t, e) -> {
            handedOn.add(t);
            handedOn.add(e);
            // Records how many crashRecord posts exist at the moment of hand-on, so a value of 1
            // proves the post came first.
            handedOn.add(posts("crashRecord").size());
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            long before = System.currentTimeMillis();
            thread.start();
            // The uncaught-exception handler runs on the dying thread before it ends, so join
            // returns only after both the post and the hand-on.
            thread.join();
            JSONObject data = only("crashRecord");
            assertEquals(thread, handedOn.get(0));
            assertEquals("boom", ((Throwable) handedOn.get(1)).getMessage());
            assertEquals(1, handedOn.get(2));
            JSONObject crash = data.getJSONObject("crash");
            assertTrue(crash.getString("crashLog").startsWith("java.lang.IllegalStateException: boom\n\tat "));
            assertTrue(Long.parseLong(crash.getString("crashTime")) >= before);
            assertEquals("common", data.getJSONObject("action").getString("type"));
            assertTrue(data.has("common"));
            assertEquals("1", data.getJSONObject("baseInfo").getString("number"));
            // After the crash no monitor job is left pending.
            assertTrue(jobScheduler().getAllPendingJobs().isEmpty());
        } finally {
            previous.set(CrashHandler.getInstance(), captured);
        }
    }

    private static JobScheduler jobScheduler() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** The tracking payloads NetUtils logged for the given action name. */
    private static List<JSONObject> posts(String name) {
        List<JSONObject> out = new ArrayList<>();
        // A log line that is not JSON, or that has no action name, fails the test with its text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tracking params")) {
            try {
                JSONObject data = new JSONObject(item.msg);
                if (name.equals(data.getJSONObject("action").getString("name"))) out.add(data);
            } catch (Exception e) {
                throw new AssertionError(item.msg, e);
            }
        }
        return out;
    }

    private static JSONObject only(String name) {
        List<JSONObject> posts = posts(name);
        // The action name is the failure message, so a missing or duplicated post names its
        // action.
        assertEquals(name, 1, posts.size());
        return posts.get(0);
    }

    /** One post per lid given, numbered 1, 2, ... by their own counter, each signed MD5(uuid + number + key). */
    private static void assertPosts(String name, String... lids) throws Exception {
        List<JSONObject> posts = posts(name);
        assertEquals(name, lids.length, posts.size());
        for (int i = 0; i < lids.length; i++) {
            JSONObject info = posts.get(i).getJSONObject("baseInfo");
            // Only the presence of the action type is checked; its value differs by action.
            assertNotNull(posts.get(i).getJSONObject("action").getString("type"));
            // Each action counts its own posts from 1, so post i must carry number i + 1.
            assertEquals(name, String.valueOf(i + 1), info.getString("number"));
            assertEquals(name, lids[i], info.getString("lid"));
            byte[] md5 = MessageDigest.getInstance("MD5").digest((info.getString("uuid_new") + (i + 1)
                    + "SIGNATURE_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so a digest whose first byte is 0x0a prints as "0a…",
            // matching 32-character lowercase hex.
            assertEquals(name, String.format("%032x", new BigInteger(1, md5)), info.getString("signature"));
        }
    }
}
