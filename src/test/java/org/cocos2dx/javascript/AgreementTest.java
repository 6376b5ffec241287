package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.agreement.LCMAgreementTask;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agreement fetch, called as the game would after init. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    /** What the listener got: a JSONObject or an LCMError. */
    private static final Object[] result = new Object[1];

    private static LCMAgreementTask startAndGetTask() throws Exception {
        AppHarness.newServer();
        // Installed as a device would have it: signed (Robolectric's package has no certificate).
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        AppActivity activity = AppHarness.launch().get();
        AppHarness.waitForDialog("LoginMethodPickerDialog");
        // The task keeps the first caller's context: drop an earlier test's.
        AppHarness.setStatic(LCMAgreementTask.class, "mInstance", null);
        return LCMAgreementTask.getInstance(activity);
    }

    private static Object fetch(LCMAgreementTask task, int version) {
        result[0] = null;
        task.fetchAgreement(version, new LCMAgreementTask.FetchAgreementListener() {
            @Override public void onSuccess(JSONObject response) {
                result[0] = response;
            }

            @Override public void onError(LCMError error) {
                result[0] = error;
            }
        });
        AppHarness.idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** Version 3 gives the server's terms; the request names the app, its certificate's SHA-1 and the language. */
    @Test public void fetchAgreementGivesServersTerms() throws Exception {
        LCMAgreementTask task = startAndGetTask();
        JSONObject terms = (JSONObject) fetch(task, 3);
        assertEquals(3, terms.getInt("version"));
        assertEquals("Terms of service, version 3.", terms.getString("content"));
        Map<String, String> query = AppHarness.server.lastQuery;
        assertEquals("3", query.get("agreementVersion"));
        assertEquals("org.cocos2dx.javascript", query.get("bundleId"));
        assertEquals(Locale.getDefault().getLanguage(), query.get("deviceLanguage"));
        // SHA-1 of the certificate bytes {1, 2, 3}.
        assertEquals("70:37:80:71:98:C2:2A:7D:2B:08:07:37:1D:76:37:79:A8:4F:DF:CF", query.get("signatureSHA1"));
    }

    /** No server gives AUTH_FETCH_AGREEMENT_ERROR with 903; an unknown version the 404 and its message. */
    @Test public void fetchErrorsCarryNetworkCodeOrHttpStatus() throws Exception {
        LCMAgreementTask task = startAndGetTask();
        AppHarness.server.stop();
        LCMError down = (LCMError) fetch(task, 3);
        AppHarness.server.start();
        assertEquals(LCMError.ErrorType.AUTH_FETCH_AGREEMENT_ERROR, down.getErrorType());
        assertEquals(903, down.getErrorCode());

        LCMError missing = (LCMError) fetch(task, 7);
        assertEquals(LCMError.ErrorType.AUTH_FETCH_AGREEMENT_ERROR, missing.getErrorType());
        assertEquals(404, missing.getErrorCode());
        assertEquals("No agreement of version 7", missing.getErrorMsg());
    }
}
