/*
 * Runs one game activity's start-up, sign-in and session, keeping the activity, the game's
 * EventHandler and the session in static fields. init must come first: it stores the activity
 * whose context the request queue uses and the handler that every reply is sent to, then posts to
 * init. That reply leads to onUpdate or onInitComplete, after which
 * LCMInitializer.continueProcessing calls login; the picker's credential is posted to session,
 * whose reply opens the session or asks for activation. While signed in, each resume posts to
 * session/refresh, and logout only clears the fields on this device.
 */
package com.sydelix.lcm.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.pushmessageprovider.fcm.FCMPushMessageProvider;
import com.sydelix.lcm.pushmessageprovider.fcm.PushMessageListener;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;
import com.sydelix.lcm.store.dena.auth.dena.DenaAuth;
import com.sydelix.lcm.store.dena.auth.dena.OnGetCredential;
import com.sydelix.lcm.store.dena.auth.dena.ui.LoginMethodPickerDialog;
import com.sydelix.lcm.tracking.TraceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform SDK's facade: start-up, sign-in, sessions, announcements, the SDK's own screens and
 * the lifecycle hooks. It talks to the platform server (appinfo's serverUrl) with JSON requests;
 * Volley delivers every answer, and so every EventHandler callback, on the main thread.
 */
public class LCMSDK {

    private static final String TAG = LCMSDK.class.getSimpleName();

    /**
     * Tags the permission request so that onRequestPermissionsResult ignores results for any other
     * code the activity forwards.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 2001;

    /**
     * Set by init; the first request builds the shared queue from this activity, and login, showCS
     * and the announcements use it too, so init has to run before any of them.
     */
    private static Activity sActivity;
    private static EventHandler sEventHandler;
    private static FCMPushMessageProvider sPushProvider;
    /**
     * At most one splash and one menu button are kept: showSplash and showMenubar remove the
     * previous view before adding a new one.
     */
    private static View sSplash;
    private static View sMenubar;
    /**
     * Held only between requestPermissions and its result, and cleared before the listener is
     * called so each request reports once.
     */
    private static OnRegisterPermissionListener sPermissionListener;

    /** The session: token and user while signed in, null otherwise. */
    private static String sAccessToken;
    private static User sUser;
    /**
     * Taken from the session reply, and cleared once a real-name registration is accepted.
     */
    private static boolean sRealNameRequired;
    /**
     * Set by the game through setAuthCode; activate sends whatever was set last.
     */
    private static String sAuthCode;

    /**
     * The keys of the map that LCMApplication.loadAppInfo builds from appinfo.
     */
    public enum AppInfoKeyEnum {
        SANDBOX, AFFCODE, STORETYPE, REGION
    }

    /**
     * Each callback reads sEventHandler when the reply arrives, so after a second init the replies
     * to requests already sent go to the new handler.
     */
    public interface EventHandler {
        void onInitComplete(LCMInitializer lcmInitialization);

        void onRemoteMessage(String message, String extras);

        void onSessionError(LCMError error);

        void onSessionUpdate(String accessToken, User user);

        void onUpdate(LCMUpdater updater);

        void onAnnouncement(LCMAnnouncement announcement);

        void onActivation(LCMActivation activation);

        void onLogoutComplete(String extra);

        void onLoginComplete(String accessToken, User user);

        void onQuitComplete(String extra);
    }

    public interface OnRegisterPermissionListener {
        void onRegisterPermissionsComplete(String... unPermssions);
    }

    public interface OnGetAllUserIdsComplete {
        void onComplete(List<IdBean> idBeanList, LCMError error);
    }

    public interface OnRealNameListener {
        void onComplete(String message, LCMError error);
    }

    public interface OnRepayListener {
        void onError(int errorCode, String errorMsg);

        void onComplete(String message, JSONObject customData);
    }

    public static String getAccessToken() {
        return sAccessToken;
    }

    /**
     * Sends a request to serverUrl + path: a GET when body is null, else a POST of body.
     */
    public static void request(String path, JSONObject body, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        // serverUrl is read from appinfo on every call and joined to path with no separator, so it
        // has to end with a slash: a serverUrl ending in /api/ with path init gives /api/init.
        String url = Utils.loadAppInfo().get("serverUrl") + path;
        LCMLog.d(TAG, (body == null ? "GET " : "POST ") + url + (body == null ? "" : " " + body));
        // A null body makes the JsonObjectRequest a GET and any other body a POST; the request
        // adds the current token as a header, so sign-in state is read when Volley builds the
        // headers, not here.
        VolleyManager.getInstance(sActivity).onRunHttp(new LCMJsonObjectRequest(url, body, listener, errorListener));
    }

    /**
     * A JSON object of the given key and value pairs.
     */
    public static JSONObject body(Object... keysAndValues) {
        // Arguments alternate key and value: body("a", 1, "b", null) gives {"a":1}, because put
        // with a null value removes the key. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key, and a key that is not a String throws ClassCastException.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException from put, such as one for a NaN or infinite number, is rethrown
            // unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static int statusOf(VolleyError error) {
        // 0 stands for no HTTP answer at all, as after a timeout or with no connection, and
        // matches none of the statuses the error handlers test for.
        return error.networkResponse == null ? 0 : error.networkResponse.statusCode;
    }

    // ---------------------------------------------------------------- permissions

    public static void initPermissionDescriptionDialog(Activity activity, String title, String message, String button) {
        // Only shows the text; its button just closes the dialog, and the dialog has no link to
        // registerPermissions.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    /**
     * Asks for the map's permissions that are not granted yet; the listener gets the denied ones when
     * the result comes, or none at once when all are granted.
     */
    public static void registerPermissions(Activity activity, Map<String, Boolean> permissions,
                                           OnRegisterPermissionListener listener) {
        List<String> missing = new ArrayList<String>();
        // Each key is checked, and permissions already granted are left out, so the system dialog
        // lists only what is still missing.
        for (String permission : permissions.keySet()) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // With nothing to ask, the listener is called at once with no arguments, an empty
            // denied list, before this method returns.
            listener.onRegisterPermissionsComplete();
        } else {
            // A second call before the first result arrives replaces the stored listener, so only
            // the latest one gets the result.
            sPermissionListener = listener;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The activity has to forward its onRequestPermissionsResult here; a result with another
        // request code, or with no listener waiting, is ignored.
        if (requestCode != REQUEST_CODE_PERMISSIONS || sPermissionListener == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        // Walks the two parallel arrays; an interrupted request comes back with both empty and so
        // reports nothing denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        OnRegisterPermissionListener listener = sPermissionListener;
        // Cleared before the call, so a listener that asks again from inside its callback keeps
        // the new listener it stores.
        sPermissionListener = null;
        listener.onRegisterPermissionsComplete(denied.toArray(new String[0]));
    }

    // ---------------------------------------------------------------- init

    /**
     * Shows the splash, starts tracking and push, then asks the server for the login types and any
     * required update.
     */
    public static void init(final Activity activity, EventHandler eventHandler) {
        // Worked out before sActivity is overwritten; it is also true on the first call, when
        // sActivity is still null.
        boolean newActivity = sActivity != activity;
        sActivity = activity;
        sEventHandler = eventHandler;
        // Logging is set up first, so the init request below is logged or not according to
        // debugLog.
        LCMLog.init(activity);
        // The splash covers the game until hideSplash, which LCMInitializer offers the game after
        // onInitComplete.
        showSplash(activity);
        TraceManager.init(activity);
        // One push provider per activity; a retried init keeps it.
        if (newActivity) {
            sPushProvider = new FCMPushMessageProvider(activity);
            sPushProvider.onCreate(activity);
            // New device tokens are posted to push/token with no listeners, so the reply is not
            // used, and messages that arrive in the foreground go to the game.
            sPushProvider.initPushNotification(activity, new PushMessageListener() {
                @Override
                public void onDeviceTokenRefresh(String token) {
                    request("push/token", body("deviceToken", token), null, null);
                }

                @Override
                public void onMessageReceived(String from, String message, String extras) {
                    // Reads the handler at delivery time, so a handler set by a later init gets
                    // messages from a provider built earlier.
                    sEventHandler.onRemoteMessage(message, extras);
                }

                @Override
                public void onMessageSent(String msgId) {
                    LCMLog.i(TAG, "push message sent: " + msgId);
                }

                @Override
                public void onSendError(String msgId, String error) {
                    LCMLog.e(TAG, "push message " + msgId + " not sent: " + error);
                }

                @Override
                public void onDeletedMessages() {
                    LCMLog.i(TAG, "push messages deleted on the server");
                }
            });
        }
        // productId, affcode, storeType and region come from appinfo; a key missing there is left
        // out of the body, since put drops null values.
        Map<String, String> appInfo = Utils.loadAppInfo();
        request("init", body("productId", appInfo.get("productId"), "affcode", appInfo.get("affcode"),
                "storeType", appInfo.get("storeType"), "region", appInfo.get("region"),
                "appVersion", appVersion(activity)), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<JSONObject> loginTypes = new ArrayList<JSONObject>();
                JSONArray array = response.optJSONArray("loginTypes");
                // A missing loginTypes array gives an empty list, which still replaces the list
                // DenaAuth held from an earlier init.
                for (int i = 0; array != null && i < array.length(); i++) {
                    loginTypes.add(array.optJSONObject(i));
                }
                DenaAuth.loginTypeList = loginTypes;
                JSONObject update = response.optJSONObject("update");
                // With an update object the game gets onUpdate and not onInitComplete; the start
                // only goes on once initComplete is called. force reads false when absent.
                if (update != null) {
                    sEventHandler.onUpdate(new LCMUpdater(activity, update.optString("version"),
                            update.optString("url"), update.optBoolean("force")));
                } else {
                    initComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No HTTP answer is a network error; any HTTP error status, 500 included, is
                // reported as AUTH_STORE_ACCOUNT_ERROR.
                LCMError.ErrorType type = error.networkResponse == null ? LCMError.ErrorType.LCM_NETWORK_ERROR
                        : LCMError.ErrorType.AUTH_STORE_ACCOUNT_ERROR;
                sEventHandler.onInitComplete(new LCMInitializer(new LCMError(error, type)));
            }
        });
    }

    public static void initComplete() {
        // A null error tells the game that the start went well.
        sEventHandler.onInitComplete(new LCMInitializer(null));
    }

    private static String appVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version is sent as "" if the package info cannot be read.
            return "";
        }
    }

    private static void showSplash(Activity activity) {
        // Removes an earlier splash first, so a repeated init does not leave two on screen.
        hideSplash();
        ImageView splash = new ImageView(activity);
        splash.setBackgroundColor(Color.BLACK);
        splash.setScaleType(ImageView.ScaleType.CENTER);
        // The app icon, centred on black, over the whole content view until hideSplash.
        splash.setImageResource(activity.getApplicationInfo().icon);
        activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        sSplash = splash;
    }

    static void hideSplash() {
        if (sSplash != null) {
            ((ViewGroup) sSplash.getParent()).removeView(sSplash);
            sSplash = null;
        }
    }

    // ---------------------------------------------------------------- sign-in and session

    /**
     * Shows the login method picker; the credential it hands back opens a session.
     */
    public static void login() {
        LoginMethodPickerDialog.showDialog(sActivity, new OnGetCredential() {
            @Override
            public void onGetToken(String token_type, String access_token) {
                // The store's token type and token go to createSession, which trades them for a
                // platform session.
                createSession(token_type, access_token);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A credential error is only logged; no EventHandler method is called, so the game
                // hears nothing of it.
                LCMLog.e(TAG, "store credential error " + errorCode + ": " + errorMsg);
            }
        }, false);
    }

    private static void createSession(String tokenType, String storeToken) {
        request("session", body("token_type", tokenType, "access_token", storeToken), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String status = response.optString("status");
                // Any status but normal, a missing one included (optString gives ""), is reported
                // as a freeze: freeze_permanent is permanent and every other status, "" as well,
                // is temporary.
                if (!"normal".equals(status)) {
                    sEventHandler.onSessionError(new LCMError(freezeType(status)));
                    return;
                }
                // The session is kept before the activation check, so during activation
                // getAccessToken already returns the new token and the activation request carries
                // it.
                keepSession(response);
                sRealNameRequired = response.optBoolean("realNameRequired");
                // With activationRequired the game must call setAuthCode and then activate;
                // onLoginComplete only comes once activate succeeds.
                if (response.optBoolean("activationRequired")) {
                    sEventHandler.onActivation(new LCMActivation());
                } else {
                    sEventHandler.onLoginComplete(sAccessToken, sUser);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LCMError.ErrorType type = LCMError.ErrorType.AUTH_SESSION_ERROR;
                // No HTTP answer is a network error, 401 is a refused store credential, and any
                // other status is a session error, so 500 gives AUTH_SESSION_ERROR.
                if (error.networkResponse == null) {
                    type = LCMError.ErrorType.LCM_NETWORK_ERROR;
                } else if (statusOf(error) == 401) {
                    type = LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR;
                }
                sEventHandler.onSessionError(new LCMError(error, type));
            }
        });
    }

    private static void keepSession(JSONObject response) {
        JSONObject user = response.optJSONObject("user");
        // A missing accessToken is stored as "", not null, which resume still counts as signed in.
        sAccessToken = response.optString("accessToken");
        // The user is rebuilt from each reply, so the refresh in resume replaces it as well;
        // userId reads 0 and nickname "" when absent.
        sUser = new User(user.optLong("userId"), user.optString("nickname"));
    }

    private static LCMError.ErrorType freezeType(String status) {
        // Only the exact text freeze_permanent is permanent; any other status or error text gives
        // the temporary freeze.
        return "freeze_permanent".equals(status) ? LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT
                : LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY;
    }

    public static void setAuthCode(String code) {
        // Kept until the next call; if it was never set the code is null, and body leaves it out
        // of the request.
        sAuthCode = code;
    }

    /**
     * Sends the code set with setAuthCode: accepted, the sign-in completes; refused, the game is
     * asked for the code again.
     */
    public static void activate(final LCMActivation activation) {
        request("activation", body("code", sAuthCode), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply is not parsed; the game gets the token and user that createSession
                // kept.
                sEventHandler.onLoginComplete(sAccessToken, sUser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LCMLog.e(TAG, "activation refused: " + Utils.getErrorMsgFromVolleyError(error));
                // The same LCMActivation goes back to the game, so it can set another code and
                // call activate again; this code puts no limit on retries.
                sEventHandler.onActivation(activation);
            }
        });
    }

    private static void refreshSession() {
        // An empty JSON object still makes this a POST; the current token goes in the
        // Authorization header.
        request("session/refresh", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                keepSession(response);
                sEventHandler.onSessionUpdate(sAccessToken, sUser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LCMError.ErrorType type = LCMError.ErrorType.AUTH_SESSION_ERROR;
                // 409 means the session is in use elsewhere; a 403 carries the freeze kind in its
                // error text, so {"error":"freeze_permanent"} gives the permanent type. No answer
                // or any other status is a session error, and the stored token and user stay as
                // they were.
                if (statusOf(error) == 409) {
                    type = LCMError.ErrorType.AUTH_SESSION_OCCUPIED;
                } else if (statusOf(error) == 403) {
                    type = freezeType(Utils.getErrorMsgFromVolleyError(error));
                }
                sEventHandler.onSessionError(new LCMError(error, type));
            }
        });
    }

    public static void checkAnnouncement() {
        request("announcement", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject a = response.optJSONObject("announcement");
                if (a == null) {
                    // Having no announcement still ends in onAnnouncement, with
                    // ANNOUNCEMENT_NONE_ERROR, so each check ends in one onAnnouncement whatever
                    // the outcome.
                    sEventHandler.onAnnouncement(new LCMAnnouncement(sActivity, null, null, false,
                            new LCMError(LCMError.ErrorType.ANNOUNCEMENT_NONE_ERROR)));
                } else {
                    // Missing title and content read "" and a missing beforeLogin reads false.
                    sEventHandler.onAnnouncement(new LCMAnnouncement(sActivity, a.optString("title"),
                            a.optString("content"), a.optBoolean("beforeLogin"), null));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sEventHandler.onAnnouncement(new LCMAnnouncement(sActivity, null, null, false,
                        new LCMError(error, LCMError.ErrorType.ANNOUNCEMENT_ERROR)));
            }
        });
    }

    /**
     * Ends the session on this device, then tells the game.
     */
    public static void logout() {
        // No request is sent; clearing the token stops resume from refreshing and drops the
        // Authorization header from later requests.
        sAccessToken = null;
        sUser = null;
        sEventHandler.onLogoutComplete("");
    }

    public static void quit() {
        // Nothing is torn down; the game only gets onQuitComplete.
        sEventHandler.onQuitComplete("");
    }

    public static String getAffcode() {
        // Read from appinfo again on each call.
        return Utils.loadAppInfo().get("affcode");
    }

    // ---------------------------------------------------------------- the SDK's own screens

    /**
     * The signed-in user's id and nickname, with Logout and Close.
     */
    public static void showAccount(Activity activity) {
        String message = sUser == null ? "Not signed in."
                : "User ID: " + sUser.getUserId() + "\nNickname: " + sUser.getNickname();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Account")
                .setMessage(message)
                .setNegativeButton("Close", null);
        // Logout is offered only while signed in, and it runs logout, which ends in
        // onLogoutComplete.
        if (sUser != null) {
            builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            });
        }
        builder.show();
    }

    /**
     * Opens the customer service page for the signed-in user in a browser.
     */
    public static void showCS(Activity activity) {
        // The user id is appended to serverUrl as is; while signed out the page gets an empty
        // userId.
        String url = Utils.loadAppInfo().get("serverUrl") + "cs?userId=" + (sUser == null ? "" : sUser.getUserId());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A small floating "Menu" button at a corner (0 top-left, 1 top-right, 2 bottom-left,
     * 3 bottom-right) that opens the account screen.
     */
    public static void showMenubar(final Activity activity, int position) {
        hideMenubar(activity);
        Button menu = new Button(activity);
        menu.setText("Menu");
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccount(activity);
            }
        });
        // position 3: 3 < 2 is false, so BOTTOM, and 3 % 2 is 1, so RIGHT, which is the
        // bottom-right corner; 5 acts like 3, and -1 gives top-right because -1 % 2 is -1.
        int vertical = position < 2 ? Gravity.TOP : Gravity.BOTTOM;
        int horizontal = position % 2 == 0 ? Gravity.LEFT : Gravity.RIGHT;
        // The gravity takes effect because addContentView puts the button in the activity's
        // content frame, above the game.
        activity.addContentView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, vertical | horizontal));
        // Only the newest button is kept; hideMenubar removes this one.
        sMenubar = menu;
    }

    public static void hideMenubar(Activity activity) {
        if (sMenubar != null) {
            ((ViewGroup) sMenubar.getParent()).removeView(sMenubar);
            sMenubar = null;
        }
    }

    // ---------------------------------------------------------------- user data

    public static void setExtra(String id, String extra) {
        // The outcome is only logged; the caller gets no callback.
        request("user/extra", body("id", id, "extra", extra), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LCMLog.i(TAG, "setExtra done");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LCMLog.e(TAG, "setExtra failed: " + Utils.getErrorMsgFromVolleyError(error));
            }
        });
    }

    public static void getAllUserIds(Activity activity, final OnGetAllUserIdsComplete listener) {
        request("user/ids", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<IdBean> ids = new ArrayList<IdBean>();
                JSONArray array = response.optJSONArray("ids");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject id = array.optJSONObject(i);
                    // Each entry's type and id become an IdBean, with "" for a missing field.
                    ids.add(new IdBean(id.optString("type"), id.optString("id")));
                }
                // Only one of the two arguments is set: the list on success and the error on
                // failure; a reply without ids gives an empty list.
                listener.onComplete(ids, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onComplete(null, new LCMError(error, LCMError.ErrorType.AUTH_GET_ALL_USER_IDS_ERROR));
            }
        });
    }

    public static boolean isUserNeedRealNameRegister(Activity activity) {
        // Only the flag cached from the last session reply or registration; no request is made,
        // and it is false before any sign-in.
        return sRealNameRequired;
    }

    /**
     * A name and ID-number form. Submit registers them; Cancel reports
     * REAL_NAME_CANCEL_AND_CAN_SKIP.
     */
    public static void doRealNameAuth(Activity activity, final OnRealNameListener listener) {
        final EditText name = new EditText(activity);
        name.setHint("Name");
        final EditText idNumber = new EditText(activity);
        idNumber.setHint("ID number");
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(name);
        form.addView(idNumber);
        // setCancelable(false) stops back presses and outside taps from closing the form, so the
        // listener is only called through Submit or Cancel.
        new AlertDialog.Builder(activity)
                .setTitle("Real-name registration")
                .setView(form)
                .setCancelable(false)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both fields are sent as typed, empty ones as "", and the dialog has
                        // already closed, so a refused registration reaches the listener with no
                        // form left open.
                        request("user/realname", body("name", name.getText().toString(),
                                "idNumber", idNumber.getText().toString()), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Cleared only when the server accepts, so
                                // isUserNeedRealNameRegister stays true after a cancel or a
                                // failure.
                                sRealNameRequired = false;
                                listener.onComplete(response.optString("message"), null);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                listener.onComplete(null, new LCMError(error, LCMError.ErrorType.LCM_ERROR));
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sends no request and leaves the real-name flag set.
                        listener.onComplete(null, new LCMError(LCMError.ErrorType.REAL_NAME_CANCEL_AND_CAN_SKIP));
                    }
                })
                .show();
    }

    // ---------------------------------------------------------------- bank

    /**
     * Asks the server to finish orders that were paid but not delivered.
     */
    public static void recover(Activity activity, List<VCBundle> vcBundles, final OnRepayListener listener) {
        request("bank/recover", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // message reads "" and customData null when the reply lacks them.
                listener.onComplete(response.optString("message"), response.optJSONObject("customData"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure reports BANK_REPAY_ERROR's code, with the server's error text or
                // the exception's message.
                listener.onError(LCMError.ErrorType.BANK_REPAY_ERROR.getErrorCode(), Utils.getErrorMsgFromVolleyError(error));
            }
        });
    }

    // ---------------------------------------------------------------- lifecycle

    /** No part of the SDK has a pause hook. */
    public static void pause(Activity activity) {
        LCMLog.d(TAG, "pause");
    }

    /**
     * Resumes the push provider and, while signed in, refreshes the session.
     */
    public static void resume(Activity activity) {
        // The provider is null until the first init, so a resume before that skips push.
        if (sPushProvider != null) {
            sPushProvider.onResume(activity);
        }
        // Refreshes on every resume while a token is held, the first resume after sign-in
        // included.
        if (sAccessToken != null) {
            refreshSession();
        }
    }

    /** No part of the SDK has a stop hook. */
    public static void onStop(Activity activity) {
        LCMLog.d(TAG, "onStop");
    }

    /** No part of the SDK has a restart hook. */
    public static void onRestart(Activity activity) {
        LCMLog.d(TAG, "onRestart");
    }

    /**
     * sActivity, the handler and the session are kept; a later init with a new activity builds a
     * new push provider.
     */
    public static void onDestroy(Activity activity) {
        if (sPushProvider != null) {
            sPushProvider.onDestroy(activity);
        }
        TraceManager.onDestroy();
    }

    /** No part of the SDK reads new intents. */
    public static void onNewIntent(Activity activity, Intent intent) {
        LCMLog.d(TAG, "onNewIntent " + intent);
    }

    /** No part of the SDK starts activities for a result. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LCMLog.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** No part of the SDK depends on the configuration. */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LCMLog.d(TAG, "onConfigurationChanged " + newConfig);
    }
}
