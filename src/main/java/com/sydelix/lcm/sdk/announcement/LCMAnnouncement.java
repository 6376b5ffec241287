/*
 * Wraps one announcement result: the text to show, whether it applies before login, and any error,
 * with a default dialog that reports its closing through a callback. The fields are set only in
 * the constructor and only read afterwards.
 */
package com.sydelix.lcm.sdk.announcement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sydelix.lcm.sdk.LCMError;

/**
 * The server's announcement, or an error of type ANNOUNCEMENT_NONE_ERROR (none) or
 * ANNOUNCEMENT_ERROR (the request failed).
 */
public class LCMAnnouncement {

    private Activity activity;
    private String title;
    private String content;
    private boolean beforeLogin;
    private LCMError lcmError;

    public LCMAnnouncement(Activity activity, String title, String content, boolean beforeLogin, LCMError lcmError) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.beforeLogin = beforeLogin;
        this.lcmError = lcmError;
    }

    public boolean isBeforeLoginAnnouncement() {
        return beforeLogin;
    }

    public LCMError getLCMError() {
        return lcmError;
    }

    /**
     * Shows title and content; the callback runs when the dialog is closed.
     */
    public void showDefaultUI(final AnnouncementCallback callback) {
        // The dialog is built on the stored activity, so that activity must still be alive when
        // this is called; the OK button gets a null listener and so only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Using the dismiss listener rather than a button listener means every way of closing the
        // dialog, including back or a touch outside, reaches the callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDismiss();
            }
        });
        dialog.show();
    }

    @Override
    public String toString() {
        return "{title:" + title + ", content:" + content + ", beforeLogin:" + beforeLogin + ", lcmError:" + lcmError + "}";
    }

    public interface AnnouncementCallback {
        void onDismiss();
    }
}
