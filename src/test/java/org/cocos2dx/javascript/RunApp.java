/*
 * Drives one first launch of AppActivity under Robolectric: it seeds the server object that
 * AppHarness keeps in a static field, answers the permission request, signs in through the login
 * picker, and waits until the native side receives a coin-count call. Every screen along the way
 * goes through show, which waits for layout, gathers visible text with collect and saves a PNG
 * named after the screen. The finally block prints what the server and the native side received
 * and stops the server, whether or not the wait succeeded.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): Robolectric is the Android host. Starts the platform server stand-in,
 * launches AppActivity and plays the host's and the player's part of a first launch, printing each
 * screen and every call that reached the native game. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test public void run() throws Exception {
        String account = System.getProperty("account", "player1");
        String password = System.getProperty("password", "secret1");
        File screens = new File(System.getProperty("screens", "target/screens"));
        screens.mkdirs();
        // newServer returns the fresh server, so its paid field is set in the same statement; the
        // next line reaches the same object through AppHarness.server.
        AppHarness.newServer().paid = 100;
        AppHarness.server.free = 20;

        // setup() takes the activity through create, start and resume, so the permission notice is
        // already the latest dialog when it is read on the next line.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        show("permission notice", notice, screens);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("== permissions asked: " + String.join(", ", asked) + " -> granted");
        notice.dismiss();
        // The request code is read back from the shadow so the activity sees an answer to its own
        // request; both entries of the grant array are PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        show("login picker", AppHarness.waitForDialog("LoginMethodPickerDialog"), screens);
        AppHarness.signInWithAccount(account, password);
        show("account dialog", ShadowDialog.getLatestDialog(), screens);
        try {
            // The nativeUpdataLcCoinNum call is taken as the sign that the game is running; if the
            // wait fails, the finally block still prints the log and stops the server.
            AppHarness.idleUntil(() -> AppHarness.nativeCalled("nativeUpdataLcCoinNum"));
            show("game", activity.getWindow().getDecorView(), screens);
        } finally {
            System.out.println("== server saw: " + AppHarness.server.requests);
            System.out.println("== calls that reached the native game (cocos2djs)");
            for (String call : AppHarness.nativeCalls()) System.out.println("  " + call);
            AppHarness.server.stop();
        }
    }

    private static void show(String name, Dialog dialog, File screens) throws Exception {
        show(name, dialog.getWindow().getDecorView(), screens);
    }

    /** Prints the words a screen shows and writes it as a PNG. */
    private static void show(String name, View root, File screens) throws Exception {
        // Waits for layout, because Bitmap.createBitmap throws for a width or height of zero.
        AppHarness.idleUntil(() -> root.getWidth() > 0);
        List<String> words = new ArrayList<>();
        collect(root, words);
        System.out.println("== screen: " + name + ": " + String.join(" | ", words));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces become underscores, so "login picker" is written as login_picker.png.
        File png = new File(screens, name.replace(' ', '_') + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   written " + png);
    }

    private static void collect(View view, List<String> words) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is tested before TextView because it is a subclass; it is listed even when
        // empty, for example "[Account: player1]", so that blank fields still show up.
        if (view instanceof EditText) {
            words.add("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            words.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, so words follow the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), words);
        }
    }
}
