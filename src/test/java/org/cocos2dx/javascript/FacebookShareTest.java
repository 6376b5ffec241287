package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.share.widget.ShareDialog;
import com.obtarel.fbShare.FBShareActivity;
import com.obtarel.fbShare.ShareBean;
import com.obtarel.fbShare.ShareFBProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    private AppActivity activity;

    /** FBManager keeps the first activity it sees, and ShareFBProvider its callback, in statics. */
    @Before public void start() throws Exception {
        AppHarness.setStatic(FBManager.class, "_FBManager", null);
        AppHarness.setStatic(FBManager.class, "app", null);
        AppHarness.setStatic(ShareFBProvider.class, "mProvider", null);
        AppHarness.newServer();
        activity = AppHarness.launch().get();
        while (shadowOf(activity).getNextStartedActivity() != null) { }
    }

    /** Builds the FBShareActivity that the share opened; returns it with the Facebook screen it started. */
    private FBShareActivity openShare() {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBShareActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(FBShareActivity.class, opened).setup().get();
    }

    private static Intent facebookScreen(FBShareActivity fb) {
        ShadowActivity.IntentForResult started = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals(ShareDialog.REQUEST_CODE, started.requestCode);
        assertEquals(ShareDialog.ACTION_SHARE, started.intent.getAction());
        // Robolectric also lists it among the plain starts, which the app's are read from.
        assertEquals(ShareDialog.ACTION_SHARE, shadowOf(fb).getNextStartedActivity().getAction());
        return started.intent;
    }

    /** A link shared, the Facebook app answers OK; the game hears 0 and the share screen closes. */
    @Test public void sharedLinkReachesTheGame() {
        FBManager.shareURL("https://example.com/event", "Event", "Come play", 0);
        FBShareActivity fb = openShare();
        ShareBean bean = (ShareBean) fb.getIntent().getSerializableExtra("bean");
        assertEquals(0, bean.type);
        Intent screen = facebookScreen(fb);
        assertEquals("Event", screen.getStringExtra(ShareDialog.EXTRA_TITLE));
        assertEquals("Come play", screen.getStringExtra(ShareDialog.EXTRA_DESCRIPTION));
        assertEquals(Uri.parse("https://example.com/event"), screen.getParcelableExtra(ShareDialog.EXTRA_URL));
        assertFalse(AppHarness.nativeCalled("fbShareCallBack"));

        shadowOf(fb).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        assertTrue(AppHarness.nativeCalls().contains("fbShareCallBack(0)"));
        assertTrue(fb.isFinishing());
    }

    /** A PNG written here goes out as a photo and succeeds; a missing file opens nothing. */
    @Test public void sharedPictureReachesTheGame() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        Bitmap shot = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }

        FBManager.sharePic(png.getPath(), 0);
        FBShareActivity fb = openShare();
        Intent screen = facebookScreen(fb);
        List<Bitmap> photos = screen.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS);
        assertEquals(1, photos.size());
        assertEquals(8, photos.get(0).getWidth());
        assertEquals(6, photos.get(0).getHeight());

        shadowOf(fb).receiveResult(screen, Activity.RESULT_OK, new Intent());
        assertTrue(AppHarness.nativeCalls().contains("fbShareCallBack(0)"));
        assertTrue(fb.isFinishing());

        FBManager.sharePic(new File(activity.getCacheDir(), "gone.png").getPath(), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A cancelled share and a failed one close the share screen and tell the game nothing. */
    @Test public void cancelledAndFailedSharesStaySilent() {
        FBManager.shareURL("https://example.com/a", "A", "a", 0);
        FBShareActivity cancelled = openShare();
        shadowOf(cancelled).receiveResult(facebookScreen(cancelled), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        // The Facebook app reports a failure as a result carrying an error, whatever its code.
        FBManager.shareURL("https://example.com/b", "B", "b", 0);
        FBShareActivity failed = openShare();
        shadowOf(failed).receiveResult(facebookScreen(failed), Activity.RESULT_OK,
                new Intent().putExtra(ShareDialog.EXTRA_ERROR, "network down"));
        assertTrue(failed.isFinishing());
        assertFalse(AppHarness.nativeCalled("fbShareCallBack"));
    }
}
