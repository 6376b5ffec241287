package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obtarel.utility.AndroidAdapter;
import com.sydelix.lcm.sdk.bank.VCBundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import platform.PlatformServer;

/** Coins and purchases, from AppActivity's start after a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    private static PlatformServer server(int paid, int free) throws Exception {
        PlatformServer server = AppHarness.newServer();
        server.paid = paid;
        server.free = free;
        AndroidAdapter.memoString = "";
        return server;
    }

    private static List<String> requests() {
        synchronized (AppHarness.server) {
            return new ArrayList<>(AppHarness.server.requests);
        }
    }

    private static boolean requested(String prefix) {
        return requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    private static long count(String prefix) {
        return AppHarness.nativeCalls().stream().filter(c -> c.startsWith(prefix)).count();
    }

    /** The game's request JSON with integer callback ids. */
    private static String ids(int success, int error) {
        return "\"dsh_request_id_dict\": {\"success\": " + success + ", \"error\": " + error + "}";
    }

    /** Sends the JSON that the native side should get back and waits for it. */
    private static void expectNative(String json) {
        AppHarness.idleUntil(() -> AppHarness.nativeCalls().contains("callNativeAdapter(" + json + ")"));
    }

    private static void buy(String sku, int success, int error) {
        AndroidAdapter.doPurchase("{\"goodId\": \"" + sku + "\", " + ids(success, error) + "}");
    }

    /** Entering the game loads the bundles, runs recover and sends the total with the show flag. */
    @Test public void enteringTheGameSendsTotalCoinsAndShowFlag() throws Exception {
        server(120, 30).showBalance = false;
        AppHarness.startSignedIn("coins1");
        AppHarness.idleUntil(() -> requested("POST bank/recover"));
        assertTrue(requested("GET bank/bundles"));
        assertEquals(List.of("nativeUpdataLcCoinNum(150, 0)"),
                AppHarness.nativeCalls().stream().filter(c -> c.startsWith("nativeUpdataLcCoinNum")).toList());
    }

    /** The balance goes back under the success id; a failed request answers the error id. */
    @Test public void coinLeftAnswersSuccessOrErrorId() throws Exception {
        server(120, 30);
        AppHarness.startSignedIn("coins2");
        AndroidAdapter.getLcmCoinLeft("{" + ids(7, 8) + "}");
        expectNative("{\"dsh_request_id\":7,\"leftCoin\":150}");

        AppHarness.server.stop();
        AndroidAdapter.getLcmCoinLeft("{" + ids(9, 10) + "}");
        expectNative("{\"dsh_request_id\":10}");
        AppHarness.server.start();
    }

    /**
     * Real-name form first, then the order with the memo; the store leaves it unpaid: error id.
     * A registration that fails (and can't be skipped) answers the error id with no order.
     */
    @Test public void purchaseAsksRealNameThenReportsUnpaid() throws Exception {
        server(0, 0).realNameRequired = true;
        AppHarness.startSignedIn("coins3");
        AndroidAdapter.setMemoString("memo-3");
        buy("coins_100", 5, 6);
        AlertDialog failed = realNameForm(null);
        AppHarness.server.stop();
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        expectNative("{\"dsh_request_id\":6}");
        AppHarness.server.start();

        buy("coins_100", 1, 2);
        AlertDialog form = realNameForm(failed);
        assertFalse(requested("POST bank/order"));

        LinearLayout fields = (LinearLayout) ((EditText) AppHarness.find(form.getWindow().getDecorView(),
                EditText.class)).getParent();
        ((EditText) fields.getChildAt(0)).setText("Lin");
        ((EditText) fields.getChildAt(1)).setText("A123456789");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        expectNative("{\"dsh_request_id\":2}");
        assertEquals("Lin", AppHarness.server.realName.getString("name"));
        assertTrue(requests().stream().anyMatch(r -> r.startsWith("POST bank/order")
                && r.contains("\"sku\":\"coins_100\"") && r.contains("\"memo\":\"memo-3\"")));
        assertTrue(requested("POST store/pay"));
        assertFalse(requested("POST bank/notify"));
        assertEquals(0, AppHarness.server.paid);
    }

    /** Waits for a real-name form other than the one given. */
    private static AlertDialog realNameForm(AlertDialog before) {
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && "Real-name registration".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Other purchase failures: an unknown sku and a failed bundle list answer the error id, with no order. */
    @Test public void unknownSkuOrFailedBundleListAnswersErrorId() throws Exception {
        server(0, 0);
        AppHarness.startSignedIn("coins4");
        buy("coins_999", 3, 4);
        expectNative("{\"dsh_request_id\":4}");

        AppHarness.server.stop();
        buy("coins_100", 5, 6);
        expectNative("{\"dsh_request_id\":6}");
        AppHarness.server.start();
        assertFalse(requested("POST bank/order"));
    }

    /**
     * Paid purchases (the only test that sets the store to paid): the success id with orderId and
     * payType, coins credited once; AppActivity's purchase then refreshes the game's balance.
     */
    @Test public void paidPurchasesCreditCoinsOnceAndRefreshBalance() throws Exception {
        PlatformServer server = server(120, 30);
        AppActivity activity = AppHarness.startSignedIn("coins5");
        server.storePays = true;
        AndroidAdapter.setMemoString("memo-5");
        buy("coins_100", 11, 12);
        expectNative("{\"dsh_request_id\":11,\"orderId\":\"order-1\",\"payType\":\"store\"}");
        assertTrue(requests().stream().anyMatch(r -> r.startsWith("POST bank/order") && r.contains("\"memo\":\"memo-5\"")));
        AppHarness.idleUntil(() -> requests().stream().filter(r -> r.startsWith("POST bank/recover")).count() == 2);
        AndroidAdapter.getLcmCoinLeft("{" + ids(13, 14) + "}");
        expectNative("{\"dsh_request_id\":13,\"leftCoin\":250}");

        List<VCBundle> bundles = new ArrayList<>();
        VCBundle.getAsList(activity, (list, error) -> bundles.addAll(list));
        AppHarness.idleUntil(() -> bundles.size() == 2);
        long shown = count("nativeUpdataLcCoinNum");
        activity.doPurchase(bundles.get(1));
        AppHarness.idleUntil(() -> count("nativeUpdataLcCoinNum") > shown);
        assertTrue(requests().stream().anyMatch(r -> r.startsWith("POST bank/order") && r.contains("\"sku\":\"coins_500\"")
                && r.contains("\"memo\":\"Test memo\"")));
        assertEquals(720, server.paid);
        List<String> calls = AppHarness.nativeCalls();
        assertEquals("nativeUpdataLcCoinNum(750, 1)", calls.get(calls.size() - 1));
    }
}
