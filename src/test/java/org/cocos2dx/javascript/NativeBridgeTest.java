/*
 * Covers the static entry points the native game calls on AppActivity and AndroidAdapter: URLs,
 * app info, the customer-service and account views, file and resource helpers, the toast handler,
 * key handling, full-screen and wake-lock state, the menu bar, extra data, the engine message and
 * logout. Each test starts a server through AppHarness, launches or signs in, and checks the
 * effects through Robolectric shadows: started intents, dialogs, toasts, audio volume, the wake
 * lock, and the native calls AppHarness records. ShadowLog.clear comes before each step whose
 * native calls are compared as a whole list, so only that step's calls are left.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.obtarel.utility.AndroidAdapter;
import com.sydelix.lcm.sdk.LCMSDK;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    /** The static helpers the native game calls, on a signed-in session. */
    @Test public void helpersAnswerTheGame() throws Exception {
        AppHarness.newServer();
        AppActivity activity = AppHarness.startSignedIn("bob");
        String id = AppHarness.server.userIdOf("bob");
        // Drains the intents the launch and sign-in started, so the next read sees only what
        // openUrl starts.
        while (shadowOf(activity).getNextStartedActivity() != null) { }

        // An empty URL must start nothing.
        AppActivity.openUrl("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppActivity.openUrl("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        assertEquals("1.0.0", AppActivity.getAppVersion());
        assertEquals("1", AppActivity.getAppBuild());
        assertEquals("lcm_tw_001", AppActivity.getAffcode());
        assertEquals("TW", AppActivity.getRegion());

        AppActivity.LCMshowCS();
        // The customer-service page is served by the local PlatformServer, with the signed-in
        // user's id as a query parameter.
        assertEquals("http://127.0.0.1:" + PlatformServer.port() + "/cs?userId=" + id, shadowOf(activity).getNextStartedActivity().getDataString());
        AppActivity.LCMshowAccount();
        AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(account.isShowing());
        // The account dialog's message must name the signed-in user's id.
        assertTrue(shadowOf(account).getMessage().toString().contains("User ID: " + id));

        // A tree with a nested directory and files at two depths; deleteDir must remove the root
        // with everything under it.
        File root = new File(activity.getCacheDir(), "patch");
        assertTrue(new File(root, "a/b").mkdirs());
        assertTrue(new File(root, "a/b/f.txt").createNewFile());
        assertTrue(new File(root, "g.txt").createNewFile());
        AppActivity.deleteDir(root.getPath());
        assertFalse(root.exists());

        assertNotEquals(0, AppActivity.getResID(activity, "icon", "drawable"));
        assertEquals(0, AppActivity.getResID(activity, "no_such_icon", "drawable"));

        // A message with what MY_DEF_Toast_ID names and its text under MY_DEF_Toast_STR makes the
        // handler show that text as a toast.
        Message msg = activity.handler.obtainMessage(AppActivity.MY_DEF_Toast_ID);
        Bundle data = new Bundle();
        data.putString(AppActivity.MY_DEF_Toast_STR, "saved");
        msg.setData(data);
        activity.handler.sendMessage(msg);
        AppHarness.idleUntil(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));

        ShadowLog.clear();
        AppActivity.exitGame();
        // exitGame makes exactly one native call, the logout, and finishes the activity.
        assertEquals(Arrays.asList("nativeMobageLogout()"), AppHarness.nativeCalls());
        assertTrue(activity.isFinishing());

        // Quitting through the SDK: the same logout and finish, on a fresh start.
        AppActivity second = AppHarness.launch().get();
        ShadowLog.clear();
        AppActivity.quitLcmSdk();
        assertEquals(Arrays.asList("nativeMobageLogout()"), AppHarness.nativeCalls());
        assertTrue(second.isFinishing());
    }

    private static boolean press(AppActivity activity, int keyCode) {
        // Only a down event is sent; the result tells whether the activity consumed the key.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Back by scene, and the volume keys on the music stream. */
    @Test public void keysReachTheGame() throws Exception {
        AppHarness.newServer();
        AppActivity activity = AppHarness.launch().get();
        ShadowLog.clear();

        // Before any scene is set, back is consumed but tells the game nothing and does not
        // finish.
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(), AppHarness.nativeCalls());
        assertFalse(activity.isFinishing());

        AppActivity.setCurScene(AppActivity.loginScene);
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK));
        // In the login scene back also asks the game for its exit tip, after the same two calls
        // the game scene makes.
        assertEquals(Arrays.asList("nativeLocalNotice()", "androidKeyBack()", "nativeExitGameTip()"), AppHarness.nativeCalls());

        ShadowLog.clear();
        AppActivity.setCurScene(AppActivity.gameScene);
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("nativeLocalNotice()", "androidKeyBack()"), AppHarness.nativeCalls());
        assertFalse(activity.isFinishing());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_UP));
        // Each key moves the music stream by one step: 5 up to 6, then down twice to 4.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Volume keys the system handles itself also act on the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    /** Full screen at start and on regaining focus; a bright wake lock only while resumed. */
    @Test public void screenStaysFullAndBright() throws Exception {
        AppHarness.newServer();
        ActivityController<AppActivity> controller = AppHarness.launch();
        // The picker is up first, so no window comes or goes during the focus changes below.
        AppHarness.waitForDialog("LoginMethodPickerDialog");
        View decor = controller.get().getWindow().getDecorView();
        // The mask keeps only the three immersive full-screen flags, so other visibility bits do
        // not matter.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

        // Another window brings the bars back; with focus lost they stay, when it returns they go.
        // Frames come only as the clock moves (AppHarness), and focus changes are handled in a frame.
        decor.setSystemUiVisibility(0);
        // With focus lost the bars must stay shown, so the visibility stays 0.
        controller.windowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, decor.getSystemUiVisibility());
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

        // The latest wake lock is the one taken on resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        int flags = ReflectionHelpers.getField(lock, "mFlags");
        // A bright screen lock that also keeps the screen on for a while after its release.
        assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, flags);
        controller.pause();
        // Pausing releases the lock; resuming takes a new lock object rather than reacquiring the
        // old one.
        assertFalse(lock.isHeld());
        controller.resume();
        assertNotSame(lock, ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static Button menuButton(AppActivity activity) {
        // The menu bar is a Button under the content view; null means the bar is gone.
        return (Button) AppHarness.find(activity.findViewById(android.R.id.content), Button.class);
    }

    /** AndroidAdapter's menu bar, extra data, engine message and logout. */
    @Test public void adapterServesTheGame() throws Exception {
        AppHarness.newServer();
        AppActivity activity = AppHarness.startSignedIn("carol");

        // visible is itself a JSON string, {"visible":1}; 1 adds the Menu button and 0 removes it.
        AndroidAdapter.changeMenuBarVisible("{\"visible\":\"{\\\"visible\\\":1}\"}");
        assertEquals("Menu", menuButton(activity).getText().toString());
        AndroidAdapter.changeMenuBarVisible("{\"visible\":\"{\\\"visible\\\":0}\"}");
        assertNull(menuButton(activity));

        // userInfo is also a JSON string; the server stores it as sent, keyed by its _id, 7.
        AndroidAdapter.setExtData("{\"userInfo\":\"{\\\"_id\\\":\\\"7\\\",\\\"level\\\":3}\"}");
        AppHarness.idleUntil(() -> AppHarness.server.extras.containsKey("7"));
        assertEquals("{\"_id\":\"7\",\"level\":3}", AppHarness.server.extras.get("7"));

        AndroidAdapter.closeCocos2dxThread();
        // closeCocos2dxThread sends the game a message without a callback, carrying request id
        // 123.
        assertTrue(AppHarness.nativeCalls().contains("callNativeAdapterNonCallback({\"dsh_request_id\":123})"));

        // The dialog before logout is kept to show that the picker afterwards is a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        ShadowLog.clear();
        AndroidAdapter.mobageLogout("{}");
        assertTrue(AppHarness.nativeCalls().contains("nativeMobageLogout()"));
        // Logout clears the SDK's access token and raises a fresh picker.
        assertNull(LCMSDK.getAccessToken());
        Dialog picker = AppHarness.waitForDialog("LoginMethodPickerDialog");
        assertNotSame(before, picker);
    }
}
