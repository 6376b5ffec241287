/*
 * Toast helpers: each one builds a Toast for the given context and message and shows it at once,
 * either long or short.
 */
package com.sydelix.lcm.store.dena.auth.dena.common;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
