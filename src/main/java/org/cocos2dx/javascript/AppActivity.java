/*
 * AppActivity hosts the Cocos2d-x GL view and connects the LCMSDK login, announcement and wallet
 * flow to the native game through Cocos2dxHelper calls. In onCreate it builds one
 * LCMSDK.EventHandler and registers permissions, and that permission callback starts LCMSDK.init
 * with the handler. After that the SDK callbacks drive control in order: init completes and
 * processing continues, login complete hands the user id and token to native code and requests
 * announcements, and the announcement step triggers bundle recovery plus balance and user-id
 * refreshes. The static mAppActivity, curActivation and regionStr let static entry points such as
 * setAutoCode, quitLcmSdk, openUrl and exitGame reach the live activity. Those entry points
 * therefore depend on onCreate, and for setAutoCode also onActivation, having run first. Lifecycle
 * overrides forward to LCMSDK and hold a screen wake lock only between onResume and onPause.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obtarel.utility.AndroidAdapter;
import com.sydelix.lcm.tracking.lib.utils.Base64;
import com.sydelix.lcm.tracking.lib.utils.Base64DecoderException;
import com.obtarel.utility.ResourceManager;
import com.obtarel.utility.Utils;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMInitializer;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.bank.Wallet;
import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

/**
 * onCreate overwrites mAppActivity, so every static helper below acts on the most recently created
 * instance, and after onDestroy the process exits through System.exit.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    /**
     * Set at the start of onCreate. The static methods dereference it without a null check, so
     * native code must not call them before the activity is created.
     */
    private static AppActivity mAppActivity;
    private static Context s_context;
    private User mUser;
    private LCMSDK.EventHandler lcmEventHandler;
    private List<IdBean> mIdBeanList;
    private List<SocialInfo> mLinkInfo;
    private List<VCBundle> vcBundleList;
    private boolean isFirstToLinkOrLoad = false;
    private TextView onSessionUpdateTextView;
    private TextView onSessionErrorTextView;
    private TextView onRemoteMessageTextView;
    /**
     * These strings hold the text last built by the callbacks. The toast runnable in
     * onRemoteMessage reads lastOnRemoteMessage when it runs, not when it is posted, so a newer
     * message arriving in between is the one shown.
     */
    private String lastOnSessionUpdate;
    private String lastOnSessionError;
    private String lastOnRemoteMessage;
    /**
     * Holds the retry dialog built by onInitComplete errors and by generic onSessionError errors.
     * Each later SDK callback calls dissmissOnSessionErrorDialog first, so a stale retry prompt
     * closes once the SDK makes progress.
     */
    private Dialog sampleOnSessionErrorDialog;
    private String myEnv;
    private static LCMInitializer curLCMInitializer;
    /**
     * A value of -1 means native code has not reported a scene through setCurScene yet, and
     * onKeyDown then swallows the back key. Only loginScene (0) gets the exit tip.
     */
    public static int cur_scene = -1;
    public static int loginScene = 0;
    public static int gameScene = 1;
    public static int battlescene = 2;

    private LCMApplication lcmApplication;

    /**
     * Empty until onLoginComplete copies the REGION app-info value, so getRegion returns "" before
     * the first login.
     */
    public static String regionStr = "";
    /**
     * Written by onActivation on the UI thread and read by setAutoCode, which continues the
     * pending activation once native code supplies the code.
     */
    private static LCMActivation curActivation;

    private String paid;
    private String free;
    private String strIsShowBalance;
    /**
     * Paid plus free balance as decimal text. It stays "0" until the first successful
     * getCurrentBalance callback and is pushed to native code only from sampleSaveIsShowBalance.
     */
    private String str_TotalCoin = "0";

    private ResourceManager R;

    /**
     * A new wake lock is created in every onResume and released in onPause, so the lock is held
     * only while the activity is in the foreground.
     */
    public PowerManager pManager = null;
    public PowerManager.WakeLock mWakeLock = null;

    /**
     * Combines the layout flags, which let content draw behind the bars, with the flags that hide
     * the navigation and status bars. Because the system drops these flags when the window loses
     * focus, this runs both from onCreate and from onWindowFocusChanged.
     */
    public void hideNavigationBar() {
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // From KitKat on, immersive sticky lets a swipe reveal the bars only transiently. Older
        // releases get low-profile mode, which dims the bars instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Setup order matters: the statics and helpers are set before any SDK call, the handler is
     * built before registerPermissions, and LCMSDK.init runs only from the permission callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are assigned before the handler exists because every callback, and AndroidAdapter,
        // reaches the activity through them.
        R = ResourceManager.getInstance(this);
        mAppActivity = this;
        s_context = getApplication().getApplicationContext();
        AndroidAdapter.setMainActivity(this, s_context, R);

        // The permitAll thread policy stops StrictMode from flagging disk or network work done on
        // the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        hideNavigationBar();

        Log.i(TAG, "#### on create");
        // This cast requires the manifest's Application class to be an LCMApplication, otherwise
        // onCreate throws ClassCastException. lcmApplication is later used for loadAppInfo.
        lcmApplication = (LCMApplication) getApplication();
        lcmEventHandler = new LCMSDK.EventHandler() {
            @Override
            public void onInitComplete(LCMInitializer lcmInitialization) {
                Log.d(TAG, "onInitComplete.");

                // A null error means initialisation succeeded. In that case the splash is hidden
                // and the SDK continues on to login.
                LCMError error = lcmInitialization.getLcmError();
                if (error == null) {
                    // Hide splash page here, prepare for loading.
                    lcmInitialization.hideSplash();

                    // Tell LCM SDK to continue to process.
                    lcmInitialization.continueProcessing();
                } else {
                    // Any earlier retry dialog is closed first, so a repeated init failure never
                    // stacks two dialogs.
                    dissmissOnSessionErrorDialog();
                    lastOnSessionError = "errorCode: " + error.getErrorCode() + "\n" +
                            "errorMsg: " + error.getErrorMsg() + "\n" +
                            "errorType: " + error.getErrorType();
                    Log.e(TAG, lastOnSessionError);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The message defaults to the network_unavailable string. Only
                            // AUTH_STORE_ACCOUNT_ERROR switches it to the auth retry text.
                            String msg = R.getString("network_unavailable");
                            if (error.getErrorType() == LCMError.ErrorType.AUTH_STORE_ACCOUNT_ERROR) {
                                msg = "Auth error. Retry?";
                            }
                            try {
                                // Yes reruns LCMSDK.init with the same handler, so onInitComplete
                                // fires again and may rebuild this dialog. No finishes the
                                // activity.
                                sampleOnSessionErrorDialog = new AlertDialog.Builder(mAppActivity)
                                        .setTitle(R.getString("dialog_title_text"))
                                        .setMessage(msg)
                                        .setPositiveButton(R.getString("dialog_exit_yes_text"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LCMSDK.init(mAppActivity, lcmEventHandler);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(R.getString("dialog_exit_no_text"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mAppActivity.finish();
                                            }
                                        })
                                        .create();
                                // The dialog is not cancelable, so the back key cannot dismiss it
                                // and the user must pick retry or exit.
                                sampleOnSessionErrorDialog.setCancelable(false);
                                sampleOnSessionErrorDialog.show();
                            } catch (Exception e) {
                                // Exceptions from building or showing the dialog are printed and
                                // not rethrown, so in that case no retry prompt appears.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onRemoteMessage(String message, String extras) {
                // The message and extras are joined on two lines and logged before the UI-thread
                // toast shows them.
                lastOnRemoteMessage = "message: " + message + "\n" +
                        "extras: " + extras;
                Log.d(TAG, lastOnRemoteMessage);
                // Show last message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLongToast(mAppActivity, lastOnRemoteMessage);
                    }
                });
            }

            // Errors take one of four routes. AUTH_SESSION_OCCUPIED is only logged. The two freeze
            // types show a dialog that finishes the activity. A missing Google account shows a
            // dialog that also finishes it. Any other type shows a toast plus a retry dialog that
            // calls LCMSDK.login, not init.
            @Override
            public void onSessionError(LCMError error) {
                dissmissOnSessionErrorDialog();
                lastOnSessionError = "errorCode: " + error.getErrorCode() + "\n" +
                        "errorMsg: " + error.getErrorMsg() + "\n" +
                        "errorType: " + error.getErrorType();
                Log.e(TAG, lastOnSessionError);
                if (error.getErrorType() == LCMError.ErrorType.AUTH_SESSION_OCCUPIED) {
                    // No handling for an occupied session.
                } else if (error.getErrorType() == LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY ||
                        error.getErrorType() == LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT) {
                    String msg;
                    // The enclosing condition admits only the two freeze types, so the default
                    // branch is not reached.
                    switch (error.getErrorType()) {
                        case AUTH_USER_FREEZE_TEMPORARY:
                            msg = R.getString("freezing_temporary");
                            break;
                        case AUTH_USER_FREEZE_PERMANENT:
                            msg = R.getString("freezing_permanent");
                            break;
                        default:
                            msg = R.getString("freezing_temporary");
                            break;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(mAppActivity);
                    builder.setTitle(R.getString("freezing_message"));
                    // The message is freezing_txt followed directly by the temporary or permanent
                    // text, with no separator added.
                    builder.setMessage(R.getString("freezing_txt")+msg);
                    builder.setIcon(R.getDrawableForId("ic_launcher"));
                    builder.setPositiveButton(R.getString("freezing_close"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing finishes the activity, and onDestroy then ends the process.
                            mAppActivity.finish();
                        }
                    }).create().show();
                } else if (error.getErrorType() == LCMError.ErrorType.AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mAppActivity);
                    builder.setTitle("no google account");
                    builder.setMessage("no google account, please login google account");

                    // The user's only choice is OK, which dismisses the dialog and finishes the
                    // activity.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mAppActivity.finish();
                        }
                    });
                    builder.show();
                } else {
                    // The raw error text appears as a toast before the retry dialog, so the user
                    // sees both the code and the friendly message.
                    Utils.showLongToastOnUiThread(mAppActivity, lastOnSessionError);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = R.getString("network_unavailable");
                            // This branch checks AUTH_STORE_CREDENTIAL_ERROR, while the init path
                            // checks AUTH_STORE_ACCOUNT_ERROR. Each path swaps in the retry text
                            // only for its own type.
                            if (error.getErrorType() == LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR) {
                                msg = "Auth error. Retry?";
                            }
                            try {
                                sampleOnSessionErrorDialog = new AlertDialog.Builder(mAppActivity)
                                        .setTitle(R.getString("dialog_title_text"))
                                        .setMessage(msg)
                                        .setPositiveButton(R.getString("dialog_exit_yes_text"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Retrying here restarts login rather than the whole
                                                // SDK init.
                                                LCMSDK.login();
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(R.getString("dialog_exit_no_text"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mAppActivity.finish();
                                            }
                                        })
                                        .create();
                                sampleOnSessionErrorDialog.setCancelable(false);
                                sampleOnSessionErrorDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            // The token is decoded only for the stored and logged text. After that the id list
            // refresh starts and the user replaces mUser.
            @Override
            public void onSessionUpdate(String accessToken, User user) {
                dissmissOnSessionErrorDialog();
                String decodedAccessToken = "";

                // The token is decoded only when it splits into exactly three dot-separated parts.
                // For "a.b.c", parts a and b are Base64-decoded and appended. Two or four parts,
                // or a decoding failure, leave decodedAccessToken empty.
                if (accessToken != null && accessToken.length() > 0) {
                    String[] atArray = accessToken.split("\\.");
                    if (atArray != null && atArray.length == 3) {
                        try {
                            String p1 = new String(Base64.decode(atArray[0].getBytes()));
                            String p2 = new String(Base64.decode(atArray[1].getBytes()));
                            decodedAccessToken = "\n\n" +
                                    "decodedAccessToken:\n" +
                                    p1 + "\n" +
                                    p2;
                        } catch (Base64DecoderException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // user.toString() is called here, so this callback relies on the SDK passing a
                // non-null user.
                lastOnSessionUpdate = "accessToken: " + accessToken + "\n\n" +
                        "user:\n" + user.toString() + decodedAccessToken;
                Log.d(TAG, "user:\n" + user.toString());

                // The id refresh is asynchronous, so mUser is assigned before mIdBeanList changes.
                sampleUpdateIdBean();
                mAppActivity.mUser = user;
            }

            @Override
            public void onUpdate(final LCMUpdater updater) {
                Log.d(TAG, "onUpdate. updater:" + updater.toString());
                dissmissOnSessionErrorDialog();
                // The SDK's own update UI handles the update. This activity only closes its retry
                // dialog beforehand.
                updater.showDefaultUI();
            }

            @Override
            public void onAnnouncement(LCMAnnouncement announcement) {
                Log.d(TAG, "onAnnouncement. announcement:" + announcement);
                // Before-login announcements show with an empty dismiss callback. After login,
                // either the listed error types or the dismissal of the shown UI lead to
                // sampleStartToLoggingInToGame. Error types other than ANNOUNCEMENT_NONE_ERROR and
                // ANNOUNCEMENT_ERROR do not continue at all.
                if (announcement.isBeforeLoginAnnouncement()) {
                    announcement.showDefaultUI(new LCMAnnouncement.AnnouncementCallback() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                } else {
                    if (announcement.getLCMError() != null) {
                        // ANNOUNCEMENT_NONE_ERROR means there is nothing to show, so the game flow
                        // continues at once, as it also does when the check fails.
                        if (announcement.getLCMError().getErrorType() == LCMError.ErrorType.ANNOUNCEMENT_NONE_ERROR) {
                            Log.d(TAG, "No announcement");
                            sampleStartToLoggingInToGame();
                        } else if (announcement.getLCMError().getErrorType() == LCMError.ErrorType.ANNOUNCEMENT_ERROR) {
                            Log.d(TAG, "Check announcement error");
                            sampleStartToLoggingInToGame();
                        }
                    } else {
                        announcement.showDefaultUI(new LCMAnnouncement.AnnouncementCallback() {
                            @Override
                            public void onDismiss() {
                                sampleStartToLoggingInToGame();
                            }
                        });
                    }
                }
            }

            // The activation is kept in curActivation, and native code is asked to show its
            // code-entry UI. Native code then calls setAutoCode, which passes the code and
            // continues this activation.
            @Override
            public void onActivation(LCMActivation activation) {
                Log.d(TAG, "onActivation. activation:" + activation);
                dissmissOnSessionErrorDialog();
                final LCMActivation curActiv = activation;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            curActivation = curActiv;
                            Cocos2dxHelper.nativeAutoCodeUI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onLogoutComplete(String extra) {
                Log.i(TAG, "onLogoutComplete:" + extra);
                // The cached id list is cleared so stale ids are not kept across accounts. Native
                // logout then runs before LCMSDK.login immediately prompts for a new login.
                mIdBeanList = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.nativeMobageLogout();
                        LCMSDK.login();
                    }
                });
            }

            // Order matters: the user id and sandbox flag go to native code first, then the token,
            // and only then does checkAnnouncement start the announcement step that leads into the
            // game.
            @Override
            public void onLoginComplete(String accessToken, User user) {
                dissmissOnSessionErrorDialog();
                String decodedAccessToken = "";

                if (accessToken != null && accessToken.length() > 0) {
                    String[] atArray = accessToken.split("\\.");
                    if (atArray != null && atArray.length == 3) {
                        try {
                            String p1 = new String(Base64.decode(atArray[0].getBytes()));
                            String p2 = new String(Base64.decode(atArray[1].getBytes()));
                            decodedAccessToken = "\n\n" +
                                    "decodedAccessToken:\n" +
                                    p1 + "\n" +
                                    p2;
                        } catch (Base64DecoderException e) {
                            e.printStackTrace();
                        }
                    }
                }

                lastOnSessionUpdate = "accessToken: " + accessToken + "\n\n" +
                        "user:\n" + user.toString() + decodedAccessToken;
                Log.d(TAG, "user:\n" + user.toString());

                mAppActivity.mUser = user;
                // The numeric user id is passed to native code as decimal text, so for example
                // 12345 becomes "12345".
                long lUserId = user.getUserId();
                String strSdkId = String.valueOf(lUserId);
                // Each loadAppInfo call is a separate lookup of one key. REGION is stored in the
                // static regionStr for getRegion.
                String strIsSandbox = lcmApplication.loadAppInfo()
                        .get(LCMSDK.AppInfoKeyEnum.SANDBOX);
                String strAffcode = lcmApplication.loadAppInfo().get(
                        LCMSDK.AppInfoKeyEnum.AFFCODE);
                String strStoreType = lcmApplication.loadAppInfo().get(
                        LCMSDK.AppInfoKeyEnum.STORETYPE);
                regionStr = lcmApplication.loadAppInfo().get(
                        LCMSDK.AppInfoKeyEnum.REGION);

                // The comparison is exact and case-sensitive: "true" becomes "1", while "TRUE",
                // "false" or any other text becomes "0". A missing SANDBOX entry would throw here.
                if (strIsSandbox.equals("true")) {
                    strIsSandbox = "1";
                } else {
                    strIsSandbox = "0";
                }

                Cocos2dxHelper.nativeMobageLoginComplete(strSdkId, strIsSandbox);
                Cocos2dxHelper.nativeLcmToken(accessToken);
                // This triggers onAnnouncement, which continues the post-login flow.
                LCMSDK.checkAnnouncement();
            }

            @Override
            public void onQuitComplete(String extra) {
                Cocos2dxHelper.nativeMobageLogout();
                mAppActivity.finish();
            }
        };
        // 权限弹框提示
        preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = preferences.edit();
        String name = preferences.getString("userName", null);
        if (name == null) {
            // onCreate already runs on the UI thread, so this runnable executes immediately rather
            // than being queued.
            mAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LCMSDK.initPermissionDescriptionDialog(mAppActivity, "權限提示", "遊戲將取用您此裝置的儲存、聯絡人權限，以確保遊戲能夠正常進行", "確定");
                    editor.putString("userName", "1");
                    editor.commit();
                }
            });
        }
        // Both permissions are registered with the value false. The SDK reports any it did not get
        // through the listener below.
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        map.put(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        map.put(Manifest.permission.GET_ACCOUNTS, false);
        LCMSDK.registerPermissions(this, map, new LCMSDK.OnRegisterPermissionListener() {
            @Override
            public void onRegisterPermissionsComplete(String... unPermssions) {
                // Permissions that were not granted are only logged. LCMSDK.init runs whatever the
                // result, so the SDK flow starts even when permissions are denied.
                if (unPermssions != null) {
                    for (String str : unPermssions) {
                        Log.i(TAG, "str:" + str);
                    }
                }
                LCMSDK.init(mAppActivity, lcmEventHandler);
            }
        });
    }

    /**
     * Native code calls this after onActivation. curActivation must already be set, because
     * continueProcessing is called on it directly.
     */
    public static void setAutoCode(final String strCode) {
        Log.e(TAG, "setAutoCode");
        LCMSDK.setAuthCode(strCode);
        curActivation.continueProcessing();
    }

    /**
     * The refresh is asynchronous. On error the previous mIdBeanList stays in place and only the
     * message is logged.
     */
    private void sampleUpdateIdBean() {
        Log.d(TAG, "Update IdBeanList because status in IdBean has changed");
        LCMSDK.getAllUserIds(mAppActivity, new LCMSDK.OnGetAllUserIdsComplete() {
            @Override
            public void onComplete(List<IdBean> idBeanList, LCMError error) {
                if (error == null) {
                    mIdBeanList = idBeanList;
                } else {
                    Log.d(TAG, "getAllUserIds error, " + error.getErrorMsg());
                }
            }
        });
    }


    /**
     * The two balances are summed as int and stored as text: 120 paid plus 30 free gives "150".
     */
    private void sampleSavePaidAndFree(int paidVC, int freeVC) {
        str_TotalCoin = String.valueOf(paidVC + freeVC);
    }

    /**
     * The visibility flag is sent to native code as "1" or "0" together with the current total
     * string.
     */
    private void sampleSaveIsShowBalance(boolean isBalanceVisible) {
        if (isBalanceVisible) {
            Cocos2dxHelper.nativeUpdataLcCoinNum(str_TotalCoin, "1");
        } else {
            Cocos2dxHelper.nativeUpdataLcCoinNum(str_TotalCoin, "0");
        }

    }

    private void sampleStartToLoggingInToGame() {
        sampleFirstlLoggingInToGame();
    }

    /**
     * Three asynchronous requests start together and can finish in any order: bundle listing
     * followed by recovery, balance and visibility, and user ids. Only recovery waits for the
     * bundle list.
     */
    private void sampleFirstlLoggingInToGame() {
        VCBundle.getAsList(mAppActivity, new VCBundle.VCBundleCallback() {
            @Override
            public void onComplete(List<VCBundle> vcBundles, LCMError error) {
                if (error == null) {
                    vcBundleList = vcBundles;
                    // Recovery receives the freshly fetched bundle list. Both of its callbacks
                    // ignore their results.
                    LCMSDK.recover(mAppActivity, vcBundleList, new LCMSDK.OnRepayListener() {

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }

                        @Override
                        public void onComplete(String message, JSONObject customData) {
                        }
                    });
                } else {
                    // A bundle-list failure skips recovery and shows the SDK message. The balance
                    // and id refreshes below still run.
                    Toast.makeText(mAppActivity, "getVCBundles error, " + error.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
        sampleUpdateBalance();
        sampleUpdateIdBean();
    }

    /**
     * Purchases always use the fixed memo. On success the balance is fetched again so native code
     * gets the new total. Of the errors, only BANK_PURCHASE_NO_GOOGLE_ACCOUNT shows a dialog, and
     * the rest are only logged.
     */
    public void doPurchase(VCBundle vcBundle) {
        String purchaseMemo = "Test memo";
        vcBundle.purchase(mAppActivity, purchaseMemo,
                new VCBundle.PurchaseCallback() {
                    @Override
                    public void onComplete(Wallet newWallet, JSONObject payRet,
                                           String purchaseMemo, LCMError error) {
                        if (error != null) {
                            String msg = "Purchase error. \n" +
                                    "error: " + error;
                            Log.e(TAG, msg);

                            if(error.getErrorType() == LCMError.ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mAppActivity);
                                builder.setTitle("no google account");
                                builder.setMessage("no google account, please login google account");

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        } else {
                            sampleUpdateBalance();
                            // payRet may be null. optString returns "" for missing keys rather
                            // than throwing.
                            if (payRet != null) {
                                String orderId = payRet.optString("orderId");
                                String payType = payRet.optString("payType");
                            }
                        }
                    }
                });
    }

    /**
     * Both wallet requests run independently. The visibility callback sends whatever str_TotalCoin
     * holds when it fires, so if it completes before getCurrentBalance native code receives the
     * previous total, or "0" on the first run.
     */
    private void sampleUpdateBalance() {
        Wallet.getCurrentBalance(mAppActivity, new Wallet.WalletCallback() {
            @Override
            public void onComplete(Wallet wallet, LCMError error) {
                Log.d(TAG, "getCurrentBalance complete");
                if (error == null) {
                    Log.d(TAG, "wallet,wallet: " + wallet);
                    sampleSavePaidAndFree(wallet.getPaidBalance(), wallet.getFreeBalance());
                } else {
                    Log.e(TAG, "LCMError: " + error);
                    Utils.showLongToast(getApplicationContext(), "get current balance error.\n" + error.toString());
                }
            }
        });

        Wallet.isShowBalance(mAppActivity, new Wallet.OnShowBalanceCallback() {
            @Override
            public void onComplete(Wallet wallet, boolean isShow, LCMError error) {
                Log.i(TAG, "setBalanceVisible onComplete.");
                if (error != null) {
                    Log.i(TAG, "setBalanceVisible failed.");
                    Utils.showLongToastOnUiThread(mAppActivity, error.getErrorMsg());
                } else {
                    sampleSaveIsShowBalance(isShow);
                }
            }
        });
    }

    static {
        // The native library loads when the class loads, before any Cocos2dxHelper native method
        // can be called from this activity.
        System.loadLibrary("cocos2djs");
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The arguments request red 5, green 6, blue 5 and alpha 0 bits (RGB565 with no alpha), a
        // 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    private void dissmissOnSessionErrorDialog() {
        // The null and isShowing checks let callers run this when no dialog was ever built or
        // after it was already closed.
        if (sampleOnSessionErrorDialog != null && sampleOnSessionErrorDialog.isShowing()) {
            sampleOnSessionErrorDialog.dismiss();
        }
    }


    @Override
    public void onStart() {
        Log.e(TAG, "onStart called");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause called");
        super.onPause();
        // SDK pause runs after the framework pause. The wake lock taken in onResume is released
        // here.
        LCMSDK.pause(this);
        if (mWakeLock != null)
            mWakeLock.release();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume called");
        // LCMSDK.resume runs before super.onResume. Each resume then takes a fresh bright-screen
        // wake lock. ON_AFTER_RELEASE makes release reset the user-activity timer, so the screen
        // stays on briefly after onPause.
        LCMSDK.resume(this);
        super.onResume();
        pManager = ((PowerManager) getSystemService(POWER_SERVICE));
        mWakeLock = this.pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire();
    }

    /**
     * Native code reports the active scene here. onKeyDown compares it against -1 and loginScene.
     */
    public static void setCurScene(int scene) {
        cur_scene = scene;
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed:");
        // Back presses do not finish the activity directly. LCMSDK.quit leads to onQuitComplete,
        // which logs out natively and finishes.
        quitLcmSdk();
    }

    public static void quitLcmSdk() {
        // The call is posted to the UI thread so native or GL-thread callers can use it.
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LCMSDK.quit();
            }
        });

    }

    public static void quitGameTip() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOK = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Before native code sets a scene, the back key is consumed and does nothing.
                if (cur_scene == -1) {
                    Log.e(TAG, "no go loginScene...onKeyDown....return  ........");
                    break;
                }

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Process.killProcess(Process.myPid());
                    }
                };


                // Native code is notified of the back press in every scene. Only the login scene
                // additionally shows the native exit prompt.
                Cocos2dxHelper.nativeLocalNotice();
                Cocos2dxHelper.androidKeyBack();

                if (cur_scene == loginScene) {
                    mAppActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxHelper.nativeExitGameTip();
                        }
                    });

                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // The music stream is selected and adjusted by one step with the system volume UI,
                // because the key is consumed here.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                AudioManager pkAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                pkAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                AudioManager pkAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                pkAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
        return isOK;
    }


    @Override
    public void onStop() {
        Log.e(TAG, "onStop called");
        super.onStop();
        LCMSDK.onStop(this);
    }

    /**
     * Native cleanup runs first, then the framework and SDK teardown. System.exit then ends the
     * whole process, so static fields never survive into a new activity instance.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy called");
        Cocos2dxHelper.end();
        super.onDestroy();
        LCMSDK.onDestroy(this);
        System.exit(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system clears immersive flags when, for example, a dialog takes focus, so they are
        // reapplied every time focus returns.
        if (hasFocus) hideNavigationBar();
    }

    @Override
    public void onRestart() {
        Log.e(TAG, "onRestart called");
        super.onRestart();
        LCMSDK.onRestart(this);
    }

    public static void openUrl(String url) {
        // An empty URL returns without doing anything. Otherwise the system picks an app to view
        // the URI.
        if (url.length() <= 0) return;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mAppActivity.startActivity(browserIntent);
    }

    /**
     * Returns the manifest versionName, or "" if the package lookup fails.
     */
    public static String getAppVersion() {
        PackageManager manager;
        String version = "";
        try {
            manager = mAppActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mAppActivity.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns versionCode as decimal text, so 42 becomes "42", or "" if the lookup fails.
     */
    public static String getAppBuild() {
        PackageManager manager;
        String build = "";
        try {
            manager = mAppActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mAppActivity.getPackageName(), 0);
            build = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return build;
    }

    public static String getAffcode() {
        return LCMSDK.getAffcode();
    }

    public static String getRegion() {
        return regionStr;
    }

    public static void LCMshowCS() {
        LCMSDK.showCS(mAppActivity);
    }

    public static void LCMshowAccount() {
        LCMSDK.showAccount(mAppActivity);
    }

    public static void exitGame() {
        Cocos2dxHelper.nativeMobageLogout();
        mAppActivity.finish();
    }

    /**
     * The given path is deleted recursively. The boolean result of doDeleteDir is discarded here.
     */
    public static void deleteDir(String path) {
        doDeleteDir(new File(path));
    }

    /**
     * Children are deleted depth-first before their parent, because File.delete removes only empty
     * directories. The first failure returns false and leaves the remaining entries in place. A
     * plain file is deleted directly, and a missing path returns false.
     */
    public static boolean doDeleteDir(File file) {
        //递归删除目录中的子目录下
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = doDeleteDir(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // 目录此时为空，可以删除
        return file.delete();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lifecycle and result events from here on go to the framework first and are then
        // forwarded to LCMSDK.
        LCMSDK.onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to LCMSDK. The superclass is not called.
        LCMSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LCMSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LCMSDK.onConfigurationChanged(this, newConfig);
    }

    public static AppActivity getApp() {
        return mAppActivity;
    }

    /**
     * getIdentifier returns 0 when no resource matches the name and type in this package. The
     * method synchronizes on the class.
     */
    public static synchronized int getResID(Context ctx, String resName, String resType) {
        return ctx.getResources().getIdentifier(resName,
                resType, ctx.getPackageName());
    }

    static final int MY_DEF_Toast_ID = 1;
    static final String MY_DEF_Toast_STR = "MY_DEF_Toast_STR";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so toasts posted with what MY_DEF_Toast_ID and text under MY_DEF_Toast_STR show
     * there. Other what values are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case MY_DEF_Toast_ID: {
                        String Str = msg.getData().getString(MY_DEF_Toast_STR);
                        Toast.makeText(mAppActivity, Str, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Both fields are assigned in onCreate before the first-launch check uses them.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

}
