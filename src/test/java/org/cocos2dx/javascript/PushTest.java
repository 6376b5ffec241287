/*
 * Exercises the app's FCM messaging service: the device token sent to the server at start, and a
 * data message shown as a toast in the foreground, or as a notification stored in LCM_DB.db in the
 * background. It also covers the sent, send-error and deleted callbacks logged under the LCMSDK
 * tag, and a message without data that is ignored. Each test builds the service with Robolectric
 * and hands it a RemoteMessage made from a Bundle, then runs settle. toBackground changes how the
 * service sees the app by listing this process as cached in the shadow ActivityManager.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sydelix.lcm.pushmessageprovider.fcm.LCMFirebaseMessagingService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Push messages of the FCM provider that LCMSDK.init starts, from AppActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The extras string is expected back unchanged, both in the toast and in the database row.
     */
    private static final String EXTRAS = "{\"gift\":\"gems\",\"count\":5}";

    private Application app;

    @Before public void start() throws Exception {
        AppHarness.newServer();
        // The Robolectric application gives the system services and the database the tests read.
        app = RuntimeEnvironment.getApplication();
        // The Firebase stand-in keeps its app in a static list: drop the one of an earlier test.
        Field apps = FirebaseApp.class.getDeclaredField("apps");
        apps.setAccessible(true);
        ((List<?>) apps.get(null)).clear();
        // Launching after the clear leaves only this test's start in the list.
        AppHarness.launch();
    }

    @Test public void tokenAtInitReachesTheServer() throws Exception {
        settle();
        // The token reaches the server asynchronously, so the test idles until it arrives.
        AppHarness.idleUntil(() -> AppHarness.server.deviceToken != null);
        String token = FirebaseInstanceId.getInstance().getToken();
        // 36 hex digits or dashes, a colon, then the same sender number the messages below carry
        // as "from".
        assertTrue(token, token.matches("[0-9a-f-]{36}:100000000001"));
        assertEquals(token, AppHarness.server.deviceToken);
        // The request log holds the POST body as JSON, with the token under deviceToken.
        assertTrue(AppHarness.server.requests.contains("POST push/token " + new JSONObject().put("deviceToken", token)));
    }

    @Test public void foregroundMessageShowsAsToast() {
        // The process is not marked as background, so the message shows as a toast of message and
        // extras on two lines, and no notification is posted.
        service().onMessageReceived(message("Double drop weekend"));
        settle();
        assertEquals("message: Double drop weekend\nextras: " + EXTRAS, ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test public void backgroundMessageShowsNotificationAndIsStored() {
        // This must come before the message so the service sees the app as cached.
        toBackground();
        service().onMessageReceived(message("Your stamina is full"));
        settle();
        assertEquals(0, ShadowToast.shownToastCount());

        StatusBarNotification[] shown = shadowOf(notificationManager()).getActiveNotifications();
        assertEquals(1, shown.length);
        Notification notification = shown[0].getNotification();
        // The title does not come from the message; the text is the message itself.
        assertEquals("Moon Warriors", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your stamina is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The background message is also written to TB_NOTIFICATION, under the same id the
        // notification was posted with.
        SQLiteDatabase db = app.openOrCreateDatabase("LCM_DB.db", Context.MODE_PRIVATE, null);
        Cursor row = db.rawQuery("SELECT NOTIFICATION_ID, MESSAGE, EXTRAS FROM TB_NOTIFICATION", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(shown[0].getId(), row.getInt(0));
        assertEquals("Your stamina is full", row.getString(1));
        assertEquals(EXTRAS, row.getString(2));
        row.close();
        db.close();
    }

    @Test public void sentSendErrorAndDeletedReachTheListener() {
        LCMFirebaseMessagingService service = service();
        service.onMessageSent("msg-1");
        service.onSendError("msg-2", new IOException("quota exceeded"));
        service.onDeletedMessages();
        settle();
        List<String> logged = new ArrayList<>();
        // The listener's output is read from the LCMSDK log lines; the list serves as the
        // assertion message, so a failure prints everything logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LCMSDK")) logged.add(item.msg);
        assertTrue(logged.toString(), logged.contains("push message sent: msg-1"));
        assertTrue(logged.toString(), logged.contains("push message msg-2 not sent: quota exceeded"));
        assertTrue(logged.toString(), logged.contains("push messages deleted on the server"));
    }

    @Test public void messageWithoutDataDoesNothing() {
        Bundle bundle = new Bundle();
        // Only a sender, with no message or extras, in both the foreground and the background
        // case.
        bundle.putString("from", "100000000001");
        service().onMessageReceived(new RemoteMessage(bundle));
        toBackground();
        service().onMessageReceived(new RemoteMessage(bundle));
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, shadowOf(notificationManager()).size());
        // Nothing is stored, so the database file is never even created.
        assertFalse(app.getDatabasePath("LCM_DB.db").exists());
    }

    /** Runs the main looper on past the next frame, whose sync barrier holds back the broadcasts. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The messaging service as the Firebase host starts it. */
    private static LCMFirebaseMessagingService service() {
        return Robolectric.buildService(LCMFirebaseMessagingService.class).create().get();
    }

    /** A remote message as the Firebase host delivers it: sender and data payload in a Bundle. */
    private static RemoteMessage message(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "100000000001");
        bundle.putString("message", text);
        bundle.putString("extras", EXTRAS);
        return new RemoteMessage(bundle);
    }

    /** The system then lists this app's process as cached, not foreground. */
    private void toBackground() {
        // This package's own pid and name, so the entry is taken as this app's process.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(),
                new String[] {app.getPackageName()});
        // IMPORTANCE_CACHED ranks below foreground, so the app counts as in the background.
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
