package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtarel.utility.AndroidAdapter;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CoreSdkTest {
    @org.junit.Before public void dbg() { ShadowLog.stream = System.out; }

    /** The latest AlertDialog once one with this title shows. */
    private static AlertDialog alert(String title) {
        AppHarness.idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    private static long count(String prefix) {
        return AppHarness.nativeCalls().stream().filter(c -> c.startsWith(prefix)).count();
    }

    private static void signIn(String account, String nativePrefix) {
        long before = count(nativePrefix);
        AppHarness.signInWithAccount(account, "pw-" + account);
        AppHarness.idleUntil(() -> count(nativePrefix) > before);
    }

    private static View menu(AppActivity a) {
        return AppHarness.find(a.getWindow().getDecorView(), Button.class);
    }

    /** Job 1: only the permissions not granted are asked for; the denied ones reach the listener, then init runs. */
    @Test public void permissionsAskOnlyMissing() throws Exception {
        AppHarness.newServer();
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.GET_ACCOUNTS}, asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(logged("AppActivity", "str:" + Manifest.permission.GET_ACCOUNTS));
        AppHarness.waitForDialog("LoginMethodPickerDialog");
    }

    /** Job 2: server stopped, then refusing init: the retry dialog's texts; Retry initialises again; the splash goes after a good init. */
    @Test public void initFailuresOfferRetry() throws Exception {
        AppHarness.newServer().stop();
        AppActivity activity = AppHarness.launch().get();
        AlertDialog retry = alert("Notice");
        assertEquals("Network unavailable. Retry?", message(retry));
        assertTrue(logged("AppActivity", "errorCode: 903") && logged("AppActivity", "LCM_NETWORK_ERROR"));
        View content = activity.findViewById(android.R.id.content);
        assertNotNull(AppHarness.find(content, ImageView.class));

        AppHarness.server.start().refuse.put("init", 403);
        click(retry, AlertDialog.BUTTON_POSITIVE);
        retry = alert("Notice");
        assertEquals("Auth error. Retry?", message(retry));
        assertTrue(logged("AppActivity", "AUTH_STORE_ACCOUNT_ERROR"));

        AppHarness.server.refuse.clear();
        click(retry, AlertDialog.BUTTON_POSITIVE);
        AppHarness.waitForDialog("LoginMethodPickerDialog");
        assertNull(AppHarness.find(content, ImageView.class));
        assertEquals(2, AppHarness.server.requests.stream().filter(r -> r.startsWith("POST init")).count());
    }

    /** Job 2: a required version: Update opens its url; forced has no Later; Later goes on to sign-in. */
    @Test public void requiredVersion() throws Exception {
        AppHarness.newServer().update = new JSONObject().put("version", "2.0").put("url", "http://example.com/app").put("force", true);
        AppActivity activity = AppHarness.launch().get();
        AlertDialog update = alert("Update");
        assertTrue(message(update).contains("2.0"));
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(update, AlertDialog.BUTTON_POSITIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/app", view.getDataString());

        AppHarness.server.update.put("force", false);
        AppHarness.launch();
        click(alert("Update"), AlertDialog.BUTTON_NEGATIVE);
        AppHarness.waitForDialog("LoginMethodPickerDialog");
    }

    /** Jobs 3, 7, 8, 13: two accounts, logout between them, app info, Back quits. */
    @Test public void twoAccountsLogoutAppInfoAndQuit() throws Exception {
        AppHarness.newServer();
        AppActivity.regionStr = "";
        AppActivity activity;
        try { activity = AppHarness.startSignedIn("alice"); } catch (AssertionError e) {
            System.out.println("DBG requests " + AppHarness.server.requests);
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                System.out.println("DBG THREAD " + t.getKey().getName() + " " + t.getKey().getState());
                for (StackTraceElement el : t.getValue()) System.out.println("DBG   " + el);
            }
            throw e;
        }
        String alice = AppHarness.server.userIdOf("alice");
        assertTrue(AppHarness.nativeCalls().contains("nativeMobageLoginComplete(" + alice + ", 1)"));
        assertEquals("nativeLcmToken(" + LCMSDK.getAccessToken() + ")", AppHarness.nativeCalls().get(
                AppHarness.nativeCalls().indexOf("nativeMobageLoginComplete(" + alice + ", 1)") + 1));
        assertEquals("TW", AppActivity.getRegion());
        assertEquals("lcm_tw_001", AppActivity.getAffcode());
        assertEquals("{SANDBOX=true, AFFCODE=lcm_tw_001, STORETYPE=dena, REGION=TW}",
                new java.util.TreeMap<>(((LCMApplication) activity.getApplication()).loadAppInfo()).toString());

        AndroidAdapter.mobageLogout("{}");
        assertNull(((LCMApplication) activity.getApplication()).getAccessToken());
        signIn("bob", "nativeMobageLoginComplete");
        assertTrue(AppHarness.nativeCalls().contains("nativeMobageLogout()"));
        String bob = AppHarness.server.userIdOf("bob");
        assertNotEquals(alice, bob);
        assertTrue(AppHarness.nativeCalls().contains("nativeMobageLoginComplete(" + bob + ", 1)"));

        activity.onBackPressed();
        assertEquals(2, count("nativeMobageLogout()"));
        assertTrue(activity.isFinishing());
    }

    /** Job 3: refused store token, no answer, another failure: toast and retry dialog; Retry shows the picker. */
    @Test public void signInErrorsOfferRetry() throws Exception {
        AppHarness.newServer();
        AppHarness.launch();
        Object[][] cases = {{401, "Auth error. Retry?", "AUTH_STORE_CREDENTIAL_ERROR"},
                {0, "Network unavailable. Retry?", "errorCode: 903"}, {500, "Network unavailable. Retry?", "AUTH_SESSION_ERROR"}};
        for (Object[] c : cases) {
            AppHarness.server.refuse.put("session", (Integer) c[0]);
            AppHarness.signInWithAccount("alice", "pw-alice");
            AlertDialog retry = alert("Notice");
            assertEquals(c[1], message(retry));
            assertTrue(ShadowToast.getTextOfLatestToast().contains((String) c[2]));
            click(retry, AlertDialog.BUTTON_POSITIVE);
        }
        AppHarness.server.refuse.clear();
        signIn("alice", "nativeMobageLoginComplete");
    }

    /** Job 4: an activation code typed wrong asks again; right completes the sign-in. */
    @Test public void activationWrongThenRight() throws Exception {
        AppHarness.newServer().activationCode = "ABC123";
        AppHarness.launch();
        signIn("alice", "nativeAutoCodeUI()");
        AppActivity.setAutoCode("WRONG");
        AppHarness.idleUntil(() -> count("nativeAutoCodeUI()") == 2);
        assertEquals(0, count("nativeMobageLoginComplete"));
        AppActivity.setAutoCode("ABC123");
        AppHarness.idleUntil(() -> AppHarness.nativeCalls().contains(
                "nativeMobageLoginComplete(" + AppHarness.server.userIdOf("alice") + ", 1)"));
    }

    /** Jobs 3 and 5: resume refreshes the session; occupied is only logged; frozen on refresh and at sign-in: freeze dialog, Close finishes. */
    @Test public void sessionUpdateAndErrors() throws Exception {
        AppHarness.newServer();
        ActivityController<AppActivity> c = AppHarness.launch();
        signIn("alice", "nativeUpdataLcCoinNum");
        long id = Long.parseLong(AppHarness.server.userIdOf("alice"));
        String token = LCMSDK.getAccessToken();
        c.pause().resume();
        AppHarness.idleUntil(() -> !token.equals(LCMSDK.getAccessToken()));

        AppHarness.server.occupied.add(id);
        c.pause().resume();
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        AppHarness.idleUntil(() -> logged("AppActivity", "AUTH_SESSION_OCCUPIED"));
        assertSame(shown, ShadowDialog.getLatestDialog());

        AppHarness.server.occupied.clear();
        AppHarness.server.frozen.put(id, "freeze_temporary");
        c.pause().resume();
        AlertDialog frozen = alert("Account frozen");
        assertEquals("This account is frozen: temporarily, please try again later.", message(frozen));
        frozen.dismiss();

        AndroidAdapter.mobageLogout("{}");
        AppHarness.server.frozen.put(id, "freeze_permanent");
        AppHarness.signInWithAccount("alice", "pw-alice");
        frozen = alert("Account frozen");
        assertEquals("This account is frozen: permanently.", message(frozen));
        click(frozen, AlertDialog.BUTTON_POSITIVE);
        assertTrue(c.get().isFinishing());
    }

    /** Job 6: an announcement shows before the game starts; a failed check and a before-login one. */
    @Test public void announcements() throws Exception {
        AppHarness.newServer().announcement = new JSONObject().put("title", "News").put("content", "Maintenance at 5").put("beforeLogin", false);
        AppHarness.launch();
        AppHarness.signInWithAccount("alice", "pw-alice");
        AlertDialog news = alert("News");
        assertEquals("Maintenance at 5", message(news));
        assertFalse(AppHarness.nativeCalled("nativeUpdataLcCoinNum"));
        click(news, AlertDialog.BUTTON_POSITIVE);
        AppHarness.idleUntil(() -> AppHarness.nativeCalled("nativeUpdataLcCoinNum"));

        AppHarness.server.refuse.put("announcement", 500);
        AndroidAdapter.mobageLogout("{}");
        signIn("alice", "nativeUpdataLcCoinNum");
        assertTrue(logged("AppActivity", "Check announcement error"));

        AppHarness.server.refuse.clear();
        AppHarness.server.announcement.put("beforeLogin", true);
        AndroidAdapter.mobageLogout("{}");
        AppHarness.signInWithAccount("alice", "pw-alice");
        click(alert("News"), AlertDialog.BUTTON_POSITIVE);
        long coins = count("nativeUpdataLcCoinNum");
        Thread.sleep(500);
        AppHarness.idleUntil(() -> true);
        assertEquals(coins, count("nativeUpdataLcCoinNum"));
    }

    /** Jobs 9, 10: account screen (Logout), customer service url, the menu bar at its corners. */
    @Test public void accountCsAndMenuBar() throws Exception {
        AppHarness.newServer();
        AppActivity activity = AppHarness.startSignedIn("alice");
        String id = AppHarness.server.userIdOf("alice");
        AppActivity.LCMshowCS();
        Intent cs = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cs.getAction());
        assertEquals("http://127.0.0.1:" + PlatformServer.port() + "/cs?userId=" + id, cs.getDataString());

        AndroidAdapter.changeMenuBarVisible("{\"visible\":\"{\\\"visible\\\":1}\"}");
        View menu = menu(activity);
        assertEquals("Menu", ((Button) menu).getText().toString());
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) menu.getLayoutParams()).gravity);
        LCMSDK.showMenubar(activity, 1);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) menu(activity).getLayoutParams()).gravity);
        assertNull(menu.getParent());
        menu(activity).performClick();
        AlertDialog account = alert("Account");
        assertEquals("User ID: " + id + "\nNickname: alice", message(account));
        AndroidAdapter.changeMenuBarVisible("{\"visible\":\"{\\\"visible\\\":0}\"}");
        assertNull(menu(activity));

        AppActivity.LCMshowAccount();
        click(alert("Account"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHarness.nativeCalls().contains("nativeMobageLogout()"));
        AppHarness.waitForDialog("LoginMethodPickerDialog");
    }

    /** Jobs 11, 12: extra data, all user ids (and their error), real-name form Submit and Cancel. */
    @Test public void userDataAndRealName() throws Exception {
        AppHarness.newServer().realNameRequired = true;
        AppActivity activity = AppHarness.startSignedIn("alice");
        AndroidAdapter.setExtData("{\"userInfo\":\"{\\\"_id\\\":\\\"p7\\\",\\\"level\\\":3}\"}");
        AppHarness.idleUntil(() -> AppHarness.server.extras.containsKey("p7"));
        assertEquals(3, new JSONObject(AppHarness.server.extras.get("p7")).getInt("level"));

        Object[] got = new Object[2];
        LCMSDK.getAllUserIds(activity, (ids, error) -> { got[0] = ids; got[1] = error; });
        AppHarness.idleUntil(() -> got[0] != null);
        assertEquals("[{type:user, id:" + AppHarness.server.userIdOf("alice") + "}, {type:account, id:alice}]", got[0].toString());

        assertTrue(LCMSDK.isUserNeedRealNameRegister(activity));
        LCMSDK.doRealNameAuth(activity, (message, error) -> { got[0] = message; got[1] = error; });
        AlertDialog form = alert("Real-name registration");
        EditText name = (EditText) AppHarness.find(form.getWindow().getDecorView(), EditText.class);
        name.setText("Lin Mei");
        ((EditText) ((LinearLayout) name.getParent()).getChildAt(1)).setText("A123456789");
        got[0] = null;
        click(form, AlertDialog.BUTTON_POSITIVE);
        AppHarness.idleUntil(() -> got[0] != null);
        assertEquals("Real name registered", got[0]);
        assertEquals("A123456789", AppHarness.server.realName.getString("idNumber"));
        assertFalse(LCMSDK.isUserNeedRealNameRegister(activity));

        LCMSDK.doRealNameAuth(activity, (message, error) -> { got[0] = message; got[1] = error; });
        click(alert("Real-name registration"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(got[0]);
        assertEquals(LCMError.ErrorType.REAL_NAME_CANCEL_AND_CAN_SKIP, ((LCMError) got[1]).getErrorType());

        AndroidAdapter.mobageLogout("{}");
        got[1] = null;
        LCMSDK.getAllUserIds(activity, (ids, error) -> { got[0] = ids; got[1] = error; });
        AppHarness.idleUntil(() -> got[1] != null);
        assertEquals(LCMError.ErrorType.AUTH_GET_ALL_USER_IDS_ERROR, ((LCMError) got[1]).getErrorType());
    }
}
