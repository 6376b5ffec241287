package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.store.dena.auth.dena.ui.AccountLoginButton;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/** Starts the app as Android would, against a fresh platform server stand-in, and reads what reached the native side. */
public final class AppHarness {
    private AppHarness() {}

    public static PlatformServer server;

    /** A fresh server stand-in, and the SDK's static state of an earlier test (session, requests in flight) dropped. */
    public static PlatformServer newServer() throws Exception {
        if (server != null) server.stop();
        Field instance = VolleyManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field queue = VolleyManager.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            RequestQueue requests = (RequestQueue) queue.get(instance.get(null));
            requests.cancelAll(request -> true);
            requests.stop();
            instance.set(null, null);
        }
        server = new PlatformServer().start();
        setStatic(com.sydelix.lcm.sdk.LCMSDK.class, "sAccessToken", null);
        setStatic(com.sydelix.lcm.sdk.LCMSDK.class, "sUser", null);
        setStatic(com.sydelix.lcm.sdk.LCMSDK.class, "sRealNameRequired", false);
        AppActivity.cur_scene = -1;
        ShadowLog.clear();
        // Frames come only as the clock moves, as on a device; else the fps monitor's frame loop never idles.
        ShadowChoreographer.setPaused(true);
        return server;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Launches AppActivity with its two permissions granted (no request), as on a device that granted them before. */
    public static ActivityController<AppActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Runs main-looper tasks (Volley answers, and a frame each 16 ms of the looper's clock) until cond holds. */
    public static void idleUntil(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The dialog shown last, once one of the given class shows. */
    public static Dialog waitForDialog(String simpleName) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals(simpleName));
        return ShadowDialog.getLatestDialog();
    }

    /** The view of the given id name inside the dialog. */
    public static <T extends View> T view(Dialog dialog, String idName) {
        Context c = dialog.getContext();
        return dialog.findViewById(c.getResources().getIdentifier(idName, "id", c.getPackageName()));
    }

    /** The first view of the given class in the tree. */
    public static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** On the login picker: taps the account button, types account and password, taps Login. */
    public static void signInWithAccount(String account, String password) {
        Dialog picker = waitForDialog("LoginMethodPickerDialog");
        find(picker.getWindow().getDecorView(), AccountLoginButton.class).performClick();
        Dialog dialog = waitForDialog("AccountLoginDialog");
        AppHarness.<EditText>view(dialog, "dena_store_tw_account_login_account").setText(account);
        AppHarness.<EditText>view(dialog, "dena_store_tw_account_login_password").setText(password);
        view(dialog, "dena_store_tw_account_login_button").performClick();
    }

    /** Launch, then sign in with a new account and wait until the game has its coin total. */
    public static AppActivity startSignedIn(String account) {
        AppActivity activity = launch().get();
        signInWithAccount(account, "pw-" + account);
        idleUntil(() -> nativeCalled("nativeUpdataLcCoinNum"));
        return activity;
    }

    /** Every call that reached the native game, as the engine stand-in logged it (tag cocos2djs). */
    public static List<String> nativeCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2djs")) calls.add(item.msg);
        return calls;
    }

    public static boolean nativeCalled(String prefix) {
        for (String call : nativeCalls()) if (call.startsWith(prefix)) return true;
        return false;
    }
}
