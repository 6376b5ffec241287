/*
 * Launches AppActivity against the test server and walks through each platform job in turn:
 * permissions, init and its retries, required versions, sign-in and its errors, activation codes,
 * session refresh and freezes, announcements, customer support and the menu bar, user data and
 * real-name registration. Failures come from stopping the server or from filling its refuse,
 * occupied and frozen tables. Outcomes are read from alerts, toasts, started intents, the
 * AppActivity log tag and the native calls the harness collects. The helpers build on the
 * harness's idle loop, so checks wait on the main looper's progress.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** Platform SDK core: each job from AppActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class CoreSdkTest {

    /**
     * Button ids for the retry, update, freeze and real-name alerts, which use positive for go on
     * and negative for cancel.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    private static final int NO = AlertDialog.BUTTON_NEGATIVE;

    /** The latest AlertDialog once one of this title shows. */
    private static AlertDialog alert(String title) {
        // The alert must be both showing and titled as asked. A dismissed alert with the same
        // title, still the latest one, must not end the wait.
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /**
     * The idle call with an always-true condition runs one 16 ms looper step, so work that the
     * click posts has run before the caller goes on.
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idleUntil(() -> true);
    }

    /**
     * These are AppActivity's own log lines, not the native calls, which the harness reads under a
     * separate tag.
     */
    private static boolean logged(String part) {
        return ShadowLog.getLogsForTag("AppActivity").stream().anyMatch(l -> l.msg.contains(part));
    }

    private static long count(String prefix) {
        return nativeCalls().stream().filter(c -> c.startsWith(prefix)).count();
    }

    /**
     * The count is taken before signing in, so a second sign-in waits for a new native call and is
     * not satisfied by one left over from an earlier session.
     */
    private static void signIn(String account, String nativePrefix) {
        long before = count(nativePrefix);
        signInWithAccount(account, "pw-" + account);
        idleUntil(() -> count(nativePrefix) > before);
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the next
     * started activity and a repeated check needs a new start.
     */
    private static String viewed(AppActivity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * The menu bar is taken to be the first Button in the activity's window; null means it is not
     * shown.
     */
    private static View menu(AppActivity a) {
        return find(a.getWindow().getDecorView(), Button.class);
    }

    private static int corner(AppActivity a) {
        return ((FrameLayout.LayoutParams) menu(a).getLayoutParams()).gravity;
    }

    /** Only missing permissions asked; denied ones reach the listener; init. */
    @Test public void permissionsAskOnlyMissing() throws Exception {
        newServer();
        ShadowChoreographer.setPaused(true);
        // With only storage granted beforehand, the request below must list the accounts
        // permission alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.GET_ACCOUNTS}, asked.requestedPermissions);
        // The denial is answered directly, as the system would after a refusal.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // The denied permission's name reaches AppActivity's log with a str: prefix.
        assertTrue(logged("str:" + Manifest.permission.GET_ACCOUNTS));
        // A denial does not stop start-up: init still runs and the login picker appears.
        waitForDialog("LoginMethodPickerDialog");
    }

    /** Server stopped, init refused: retry texts; Retry inits again; splash. */
    @Test public void initFailuresOfferRetry() throws Exception {
        // With the server stopped, init gets no answer and fails as a network error, code 903.
        newServer().stop();
        AppActivity activity = launch().get();
        AlertDialog retry = alert("Notice");
        assertEquals("Network unavailable. Retry?", text(retry));
        assertTrue(logged("errorCode: 903") && logged("LCM_NETWORK_ERROR"));
        View content = activity.findViewById(android.R.id.content);
        // The splash image stays in the content view while init has not succeeded.
        assertNotNull(find(content, ImageView.class));

        // Refusing init with 403 turns the next failure into an auth error with its own retry
        // text.
        server.start().refuse.put("init", 403);
        click(retry, OK);
        retry = alert("Notice");
        assertEquals("Auth error. Retry?", text(retry));
        assertTrue(logged("AUTH_STORE_ACCOUNT_ERROR"));

        server.refuse.clear();
        click(retry, OK);
        // Once init succeeds, the picker shows and the splash image is removed from the content
        // view.
        waitForDialog("LoginMethodPickerDialog");
        assertNull(find(content, ImageView.class));
        // The server receives two init posts, the one refused with 403 and the one that succeeded;
        // the attempt made while it was stopped never reached it.
        assertEquals(2, server.requests.stream().filter(q -> q.startsWith("POST init")).count());
    }

    /** Required version, forced and not. */
    @Test public void requiredVersion() throws Exception {
        newServer().update = new JSONObject().put("version", "2.0").put("url", "http://example.com/app").put("force", true);
        AppActivity activity = launch().get();
        AlertDialog update = alert("Update");
        assertTrue(text(update).contains("2.0"));
        // A forced update hides the negative button, so the only way on is to update.
        assertEquals(View.GONE, update.getButton(NO).getVisibility());
        click(update, OK);
        // Confirming opens the update URL as an ACTION_VIEW intent.
        assertEquals("http://example.com/app", viewed(activity));

        server.update.put("force", false);
        // A new launch reads the same update data, now not forced; declining it lets start-up go
        // on to the login picker.
        launch();
        click(alert("Update"), NO);
        waitForDialog("LoginMethodPickerDialog");
    }

    @Test public void twoAccountsLogoutAppInfoAndQuit() throws Exception {
        newServer();
        // Region is cleared before sign-in; getRegion still yields TW below, the same as REGION in
        // the app info.
        AppActivity.regionStr = "";
        AppActivity activity = startSignedIn("alice");
        assertTrue(nativeCalls().contains("nativeMobageLoginComplete(" + server.userIdOf("alice") + ", 1)"));
        assertTrue(nativeCalls().contains("nativeLcmToken(" + LCMSDK.getAccessToken() + ")"));
        assertEquals("TW", AppActivity.getRegion());
        assertEquals("lcm_tw_001", AppActivity.getAffcode());
        LCMApplication app = (LCMApplication) activity.getApplication();
        // A TreeMap sorts the keys, so the string does not depend on the map's iteration order.
        assertEquals("{SANDBOX=true, AFFCODE=lcm_tw_001, STORETYPE=dena, REGION=TW}", new TreeMap<>(app.loadAppInfo()).toString());

        // Logging out through the adapter clears the access token at once and tells the native
        // game.
        AndroidAdapter.mobageLogout("{}");
        assertNull(app.getAccessToken());
        assertTrue(nativeCalls().contains("nativeMobageLogout()"));
        // The second account signs in on the same activity with no new launch.
        signIn("bob", "nativeMobageLoginComplete");
        assertTrue(nativeCalls().contains("nativeMobageLoginComplete(" + server.userIdOf("bob") + ", 1)"));

        activity.onBackPressed();
        // The back press logs out a second time before the activity finishes.
        assertEquals(2, count("nativeMobageLogout()"));
        assertTrue(activity.isFinishing());
    }

    /** Refused store token, no answer, other failure; Retry. */
    @Test public void signInErrorsOfferRetry() throws Exception {
        newServer();
        launch();
        String net = "Network unavailable. Retry?";
        // Each row holds the session refusal status, the expected retry text and a part of the
        // toast. Status 0 gets the same network text and code 903 as a stopped server, and 500
        // also gets the network text but a session error toast.
        Object[][] cases = {{401, "Auth error. Retry?", "AUTH_STORE_CREDENTIAL_ERROR"}, {0, net, "errorCode: 903"}, {500, net, "AUTH_SESSION_ERROR"}};
        for (Object[] c : cases) {
            server.refuse.put("session", (Integer) c[0]);
            signInWithAccount("alice", "pw-alice");
            AlertDialog retry = alert("Notice");
            assertEquals(c[1], text(retry));
            assertTrue(ShadowToast.getTextOfLatestToast().contains((String) c[2]));
            // Retry goes back to the login picker, where the next case's sign-in starts.
            click(retry, OK);
        }
        server.refuse.clear();
        // With refusals cleared, the same account signs in and reaches login complete.
        signIn("alice", "nativeMobageLoginComplete");
    }

    @Test public void activationWrongThenRight() throws Exception {
        // With an activation code set, a sign-in ends in the native code screen instead of login
        // complete.
        newServer().activationCode = "ABC123";
        launch();
        signIn("alice", "nativeAutoCodeUI()");
        AppActivity.setAutoCode("WRONG");
        // A wrong code opens the code screen a second time and still does not complete the login.
        idleUntil(() -> count("nativeAutoCodeUI()") == 2);
        assertEquals(0, count("nativeMobageLoginComplete"));
        AppActivity.setAutoCode("ABC123");
        idleUntil(() -> nativeCalls().contains(
                "nativeMobageLoginComplete(" + server.userIdOf("alice") + ", 1)"));
    }

    /** Refresh; occupied only logged; frozen on refresh and at sign-in. */
    @Test public void sessionUpdateAndErrors() throws Exception {
        newServer();
        ActivityController<AppActivity> c = launch();
        signIn("alice", "nativeUpdataLcCoinNum");
        long id = Long.parseLong(server.userIdOf("alice"));
        String token = LCMSDK.getAccessToken();
        // Pause and resume refresh the session, which gives a new access token.
        c.pause().resume();
        idleUntil(() -> !token.equals(LCMSDK.getAccessToken()));

        server.occupied.add(id);
        Dialog shown = ShadowDialog.getLatestDialog();
        c.pause().resume();
        idleUntil(() -> logged("AUTH_SESSION_OCCUPIED"));
        // An occupied session is only logged: the latest dialog is still the one from before.
        assertSame(shown, ShadowDialog.getLatestDialog());

        server.occupied.clear();
        server.frozen.put(id, "freeze_temporary");
        // A temporary freeze is found on the refresh that resume triggers.
        c.pause().resume();
        AlertDialog frozen = alert("Account frozen");
        String temporary = text(frozen);
        frozen.dismiss();

        AndroidAdapter.mobageLogout("{}");
        server.frozen.put(id, "freeze_permanent");
        // A permanent freeze is found at sign-in, and confirming its alert finishes the activity.
        signInWithAccount("alice", "pw-alice");
        frozen = alert("Account frozen");
        String permanent = text(frozen);
        click(frozen, OK);
        assertTrue(c.get().isFinishing());
        // Fails until res/values/strings.xml keeps freezing_txt's trailing space (aapt trims it unless quoted).
        assertEquals("This account is frozen: temporarily, please try again later.", temporary);
        assertEquals("This account is frozen: permanently.", permanent);
    }

    /** Shown before the game; failed check; before-login one. */
    @Test public void announcements() throws Exception {
        // With beforeLogin false, the announcement shows after sign-in and the coin total waits
        // until it is closed.
        newServer().announcement = new JSONObject().put("title", "News").put("content", "At 5").put("beforeLogin", false);
        launch();
        signInWithAccount("alice", "pw-alice");
        AlertDialog news = alert("News");
        assertEquals("At 5", text(news));
        assertFalse(nativeCalled("nativeUpdataLcCoinNum"));
        click(news, OK);
        idleUntil(() -> nativeCalled("nativeUpdataLcCoinNum"));

        // A failed announcement check is logged and does not block the sign-in from reaching the
        // coin total.
        server.refuse.put("announcement", 500);
        AndroidAdapter.mobageLogout("{}");
        signIn("alice", "nativeUpdataLcCoinNum");
        assertTrue(logged("Check announcement error"));

        server.refuse.clear();
        server.announcement.put("beforeLogin", true);
        AndroidAdapter.mobageLogout("{}");
        signInWithAccount("alice", "pw-alice");
        click(alert("News"), OK);
        long coins = count("nativeUpdataLcCoinNum");
        // Half a second of real time and then one looper step: no new coin total may arrive after
        // a before-login announcement is closed.
        Thread.sleep(500);
        idleUntil(() -> coins == count("nativeUpdataLcCoinNum"));
    }

    @Test public void accountCsAndMenuBar() throws Exception {
        newServer();
        AppActivity activity = startSignedIn("alice");
        String id = server.userIdOf("alice");
        AppActivity.LCMshowCS();
        // The support page opens as a URL on the test server's port carrying the signed-in user
        // id.
        assertEquals("http://127.0.0.1:" + PlatformServer.port() + "/cs?userId=" + id, viewed(activity));

        // The visibility value is JSON nested inside a JSON string; 1 shows the menu bar in the
        // bottom-left corner.
        AndroidAdapter.changeMenuBarVisible("{'visible':'{\"visible\":1}'}");
        View menu = menu(activity);
        assertEquals("Menu", ((Button) menu).getText().toString());
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, corner(activity));
        // Moving the bar to the top-right replaces the button, so the earlier one is detached from
        // the window.
        LCMSDK.showMenubar(activity, 1);
        assertEquals(Gravity.TOP | Gravity.RIGHT, corner(activity));
        assertNull(menu.getParent());
        menu(activity).performClick();
        assertEquals("User ID: " + id + "\nNickname: alice", text(alert("Account")));
        AndroidAdapter.changeMenuBarVisible("{'visible':'{\"visible\":0}'}");
        assertNull(menu(activity));

        AppActivity.LCMshowAccount();
        // Confirming the account alert opened by LCMshowAccount logs out, and the login picker
        // comes back.
        click(alert("Account"), OK);
        assertTrue(nativeCalls().contains("nativeMobageLogout()"));
        waitForDialog("LoginMethodPickerDialog");
    }

    @Test public void userDataAndRealName() throws Exception {
        newServer().realNameRequired = true;
        AppActivity activity = startSignedIn("alice");
        // The user info is stored on the server under its _id, p7.
        AndroidAdapter.setExtData("{'userInfo':'{\"_id\":\"p7\",\"level\":3}'}");
        idleUntil(() -> server.extras.containsKey("p7"));
        assertEquals(3, new JSONObject(server.extras.get("p7")).getInt("level"));

        Object[] got = new Object[2];
        LCMSDK.getAllUserIds(activity, (ids, error) -> { got[0] = ids; got[1] = error; });
        idleUntil(() -> got[0] != null);
        assertEquals("[{type:user, id:" + server.userIdOf("alice") + "}, {type:account, id:alice}]", got[0].toString());

        assertTrue(LCMSDK.isUserNeedRealNameRegister(activity));
        LCMSDK.doRealNameAuth(activity, (message, error) -> { got[0] = message; got[1] = error; });
        AlertDialog form = alert("Real-name registration");
        EditText name = (EditText) find(form.getWindow().getDecorView(), EditText.class);
        // The ID number field is the name field's next sibling in the same layout.
        name.setText("Lin Mei");
        ((EditText) ((LinearLayout) name.getParent()).getChildAt(1)).setText("A123456789");
        // got[0] still holds the id list, so it is cleared before waiting for the registration
        // message.
        got[0] = null;
        click(form, OK);
        idleUntil(() -> got[0] != null);
        assertEquals("Real name registered", got[0]);
        assertEquals("A123456789", server.realName.getString("idNumber"));
        assertFalse(LCMSDK.isUserNeedRealNameRegister(activity));

        LCMSDK.doRealNameAuth(activity, (message, error) -> { got[0] = message; got[1] = error; });
        // Cancelling passes no message and an error that marks the step as one that may be
        // skipped.
        click(alert("Real-name registration"), NO);
        assertNull(got[0]);
        assertEquals(LCMError.ErrorType.REAL_NAME_CANCEL_AND_CAN_SKIP, ((LCMError) got[1]).getErrorType());

        AndroidAdapter.mobageLogout("{}");
        // got[1] still holds the cancel error, so it is cleared before waiting for a new one.
        got[1] = null;
        LCMSDK.getAllUserIds(activity, (ids, error) -> got[1] = error);
        idleUntil(() -> got[1] != null);
        // After logout, listing user ids fails with its own error type.
        assertEquals(LCMError.ErrorType.AUTH_GET_ALL_USER_IDS_ERROR, ((LCMError) got[1]).getErrorType());
    }
}
