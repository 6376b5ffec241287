/*
 * Drives a first launch with no permissions granted beforehand, answers the permission request by
 * hand, signs in and checks the calls that reach the native game, then launches a second activity
 * to check that the notice does not come back.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** First launch: notice once, permission request, then init, sign-in and the game's start. */
    @Test public void firstLaunchReachesTheGame() throws Exception {
        // Paid 120 and free 30 give the total of 150 that the coin call below must carry.
        AppHarness.newServer().paid = 120;
        AppHarness.server.free = 30;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("權限提示", shadowOf(notice).getTitle().toString());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // Init waits for the permission answer, so no init post can have reached the server yet.
        assertFalse(AppHarness.server.requests.stream().anyMatch(r -> r.startsWith("POST init")));

        // One grant and one denial are enough for start-up to go on to init and the login picker.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AppHarness.signInWithAccount("alice", "secret");
        AppHarness.idleUntil(() -> AppHarness.nativeCalled("nativeUpdataLcCoinNum"));

        String id = AppHarness.server.userIdOf("alice");
        assertTrue(AppHarness.nativeCalls().contains("nativeMobageLoginComplete(" + id + ", 1)"));
        assertTrue(AppHarness.nativeCalled("nativeLcmToken(ey"));
        // 150 is 120 paid plus 30 free.
        assertTrue(AppHarness.nativeCalls().contains("nativeUpdataLcCoinNum(150, 1)"));

        // The notice shows on the first launch only.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // A null latest alert also passes, since the second launch may show no alert at all.
        assertTrue(second == null || !"權限提示".equals(shadowOf(second).getTitle().toString()));
    }
}
