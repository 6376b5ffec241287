/*
 * Drives the login dialogs AppActivity shows at launch: the method picker, the account and mobile
 * sign-in dialogs, and the back key on the picker. Each test sets up the AppHarness server first,
 * launches or signs in, waits for a dialog by name, and then finds views by resource name and
 * clicks them. After each click it idles the main looper until the server's answer shows as a
 * toast, a closed dialog or a native call. count reads the server's request log to show how many
 * logins and sessions were actually posted, and png saves three of the dialogs as images under
 * target/screens.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.utility.AndroidAdapter;
import com.sydelix.lcm.store.dena.auth.dena.ui.AccountLoginButton;
import com.sydelix.lcm.store.dena.auth.dena.ui.MobileLoginButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /** Five known names of six: four buttons in the main row in order, the fifth in the more layout. */
    @Test public void pickerPutsTheFifthButtonInTheMoreLayout() throws Exception {
        // loginTypes is the server's list of sign-in methods; "unknown" is dropped, leaving
        // account, mobile, account, mobile, account, and only the first four fit in the main row.
        AppHarness.newServer().loginTypes = Arrays.asList("account", "mobile", "account", "unknown", "mobile", "account");
        AppHarness.launch();
        Dialog picker = AppHarness.waitForDialog("LoginMethodPickerDialog");
        LinearLayout row = AppHarness.view(picker, "dena_store_tw_login_layout");
        List<Class<?>> order = Arrays.asList(AccountLoginButton.class, MobileLoginButton.class, AccountLoginButton.class, MobileLoginButton.class);
        assertEquals(4, row.getChildCount());
        for (int i = 0; i < 4; i++) assertEquals(order.get(i), row.getChildAt(i).getClass());
        LinearLayout more = AppHarness.view(picker, "dena_store_tw_login_more_layout");
        assertEquals(1, more.getChildCount());
        // The more layout holds rows of its own; the fifth button sits alone in its first row.
        ViewGroup moreRow = (ViewGroup) more.getChildAt(0);
        assertEquals(1, moreRow.getChildCount());
        assertEquals(AccountLoginButton.class, moreRow.getChildAt(0).getClass());

        // With an overflow the toggle is visible and the more layout starts hidden; each click
        // flips that layout and swaps the label between "Hide" and "More".
        TextView toggle = AppHarness.view(picker, "dena_store_tw_login_type_more");
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(View.GONE, more.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("Hide", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.GONE, more.getVisibility());
        assertEquals("More", toggle.getText().toString());
    }

    /** Two buttons (toggle invisible); account sign-in hands the token on and the session reaches the game. */
    @Test public void accountSignInStartsTheSession() throws Exception {
        // The default server offers two methods, as the row count below shows, so the toggle is
        // INVISIBLE, keeping its space, rather than GONE.
        AppHarness.newServer();
        AppHarness.launch();
        Dialog picker = AppHarness.waitForDialog("LoginMethodPickerDialog");
        assertEquals(2, AppHarness.<LinearLayout>view(picker, "dena_store_tw_login_layout").getChildCount());
        assertEquals(View.INVISIBLE, AppHarness.view(picker, "dena_store_tw_login_type_more").getVisibility());
        png(picker, "picker");
        // Clicking the account button opens AccountLoginDialog on top of the picker.
        AppHarness.find(picker.getWindow().getDecorView(), AccountLoginButton.class).performClick();
        Dialog dialog = AppHarness.waitForDialog("AccountLoginDialog");
        png(dialog, "account_login");
        AppHarness.<EditText>view(dialog, "dena_store_tw_account_login_account").setText("carol");
        AppHarness.<EditText>view(dialog, "dena_store_tw_account_login_password").setText("pw-carol");
        AppHarness.view(dialog, "dena_store_tw_account_login_button").performClick();
        // Sign-in goes through the server, so the test idles until the game is told of the login.
        AppHarness.idleUntil(() -> AppHarness.nativeCalled("nativeMobageLoginComplete"));
        String id = AppHarness.server.userIdOf("carol");
        // The game receives the server's id for carol followed by 1, and both dialogs close once
        // it does.
        assertTrue(AppHarness.nativeCalls().contains("nativeMobageLoginComplete(" + id + ", 1)"));
        assertFalse(picker.isShowing());
        assertFalse(dialog.isShowing());
    }

    /** After a logout, an empty password sends nothing; a wrong one is refused and the picker stays for a retry. */
    @Test public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        AppHarness.newServer();
        // bob is signed in first, so the picker seen here is the one the logout raises.
        AppHarness.startSignedIn("bob");
        AndroidAdapter.mobageLogout("{}");
        Dialog picker = AppHarness.waitForDialog("LoginMethodPickerDialog");
        View button = AppHarness.find(picker.getWindow().getDecorView(), AccountLoginButton.class);

        // The empty password is refused locally: the only login counted is the one startSignedIn
        // made.
        AppHarness.signInWithAccount("bob", "");
        assertEquals("Please enter your account and password.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("POST store/account/login"));

        // The account dialog opened by signInWithAccount is the latest dialog, and the wrong
        // password is typed into it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHarness.<EditText>view(dialog, "dena_store_tw_account_login_password").setText("wrong");
        AppHarness.view(dialog, "dena_store_tw_account_login_button").performClick();
        // The picker's button stays disabled while the request is out and is enabled again when
        // the answer comes, which the test waits on.
        assertFalse(button.isEnabled());
        AppHarness.idleUntil(() -> button.isEnabled());
        assertEquals("Login failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        assertTrue(dialog.isShowing());
        // Two logins were posted, the start and the wrong password, but only one session: the
        // failed login opens none.
        assertEquals(2, count("POST store/account/login"));
        assertEquals(1, count("POST session"));
    }

    /** Mobile: Send code, a wrong code refused, then the code the server made signs in. */
    @Test public void mobileSignInWithTheSentCode() throws Exception {
        AppHarness.newServer();
        AppHarness.launch();
        Dialog picker = AppHarness.waitForDialog("LoginMethodPickerDialog");
        AppHarness.find(picker.getWindow().getDecorView(), MobileLoginButton.class).performClick();
        Dialog dialog = AppHarness.waitForDialog("MobileLoginDialog");
        png(dialog, "mobile_login");
        AppHarness.<EditText>view(dialog, "dena_store_tw_mobile_login_mobile").setText("0912345678");
        AppHarness.view(dialog, "dena_store_tw_mobile_login_send_code_button").performClick();
        AppHarness.idleUntil(() -> "The verification code has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the code it generated for each number in mobileCodes.
        String code = AppHarness.server.mobileCodes.get("0912345678");

        // A code sure to differ from the real one: 111111 if the server made 000000, otherwise
        // 000000.
        AppHarness.<EditText>view(dialog, "dena_store_tw_mobile_login_code").setText(code.equals("000000") ? "111111" : "000000");
        AppHarness.view(dialog, "dena_store_tw_mobile_login_button").performClick();
        AppHarness.idleUntil(() -> "Login failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(picker.isShowing());
        assertFalse(AppHarness.nativeCalled("nativeMobageLoginComplete"));

        // Same dialog, now with the real code; the picker and the dialog close once the game hears
        // of the login.
        AppHarness.<EditText>view(dialog, "dena_store_tw_mobile_login_code").setText(code);
        AppHarness.view(dialog, "dena_store_tw_mobile_login_button").performClick();
        AppHarness.idleUntil(() -> AppHarness.nativeCalled("nativeMobageLoginComplete"));
        assertFalse(picker.isShowing());
        assertFalse(dialog.isShowing());
    }

    /** Back (down, then up) on the picker goes once to the activity's onBackPressed: the game logs out and the activity finishes. */
    @Test public void backOnThePickerQuits() throws Exception {
        AppHarness.newServer();
        AppActivity activity = AppHarness.launch().get();
        Dialog picker = AppHarness.waitForDialog("LoginMethodPickerDialog");
        // Both the down and the up event are sent, yet the count below allows only one logout.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Matching by prefix counts the logout whatever arguments its call carries.
        assertEquals(1, AppHarness.nativeCalls().stream().filter(c -> c.startsWith("nativeMobageLogout")).count());
        assertTrue(activity.isFinishing());
    }

    private static long count(String prefix) {
        // Each logged request begins with its method and path, so a prefix selects one endpoint.
        return AppHarness.server.requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    /** Draws the dialog's window decor view into target/screens/NAME.png. */
    private static void png(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        // A dialog not yet laid out has width 0, which createBitmap rejects; it is measured at
        // most the screen size and laid out at its measured size.
        if (root.getWidth() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
            root.measure(spec, View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative, so the file lands under the working directory of the test run.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
    }
}
