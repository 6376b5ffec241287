/*
 * Holds the update offer from the server and shows it as a dialog. Update opens the url through a
 * view intent; only a non-forced update also gets Later, which resumes the SDK init through
 * LCMSDK.initComplete.
 */
package com.sydelix.lcm.sdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sydelix.lcm.sdk.LCMSDK;

/**
 * Handed to EventHandler.onUpdate when the server asks for a newer version.
 */
public class LCMUpdater {

    private Activity activity;
    private String version;
    private String url;
    private boolean force;

    public LCMUpdater(Activity activity, String version, String url, boolean force) {
        this.activity = activity;
        this.version = version;
        this.url = url;
        this.force = force;
    }

    /**
     * Shows the version with Update (opens the url) and, unless the update is forced, Later, which
     * goes on with the init.
     */
    public void showDefaultUI() {
        // setCancelable(false) stops back and outside touches from closing the dialog, so the user
        // leaves it only through its buttons; with force set, Update is the only one.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Update")
                .setMessage("Version " + version + " is available.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Update does not call initComplete, so init stays paused after the url
                        // opens.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
        if (!force) {
            builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LCMSDK.initComplete();
                }
            });
        }
        builder.show();
    }

    @Override
    public String toString() {
        return "{version:" + version + ", url:" + url + ", force:" + force + "}";
    }
}
