/*
 * Wraps the Facebook Android SDK login and the Graph /me request into one callback-based flow that
 * yields the user's profile as JSON. The constructor sets up logging, initializes the SDK and
 * registers one login callback on a CallbackManager. getSocialAccount stores the listener and
 * starts a fresh login. The host activity must forward onActivityResult so the CallbackManager can
 * fire that callback, whose success path fetches the profile and reports through the stored
 * listener. The remaining lifecycle methods only log.
 */
package com.sydelix.lcm.socialprovider.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookSocialProvider {

    private static final String TAG = FacebookSocialProvider.class.getSimpleName();

    private static final String[] PERMISSION_ARRAY = new String[]{
            "public_profile",
            "user_birthday",
            "email"
    };

    /**
     * Read permissions asked for at login; Arrays.asList gives a fixed-size view over the array.
     */
    private List<String> permissions = Arrays.asList(PERMISSION_ARRAY);

    /**
     * Created in init and fed by onActivityResult; it routes login results to the callback
     * registered in init.
     */
    private CallbackManager callbackManager;

    /**
     * Listener from the most recent getSocialAccount call; the login and Graph callbacks read this
     * field when they fire, so a later call changes who receives a pending result.
     */
    private OnGetSocialAccount onGetSocialAccount;

    public FacebookSocialProvider(Activity activity) {
        // Logging flags are set before init runs, so init's debug line already follows the
        // configured mode.
        SPLog.init(activity);
        init(activity);
    }

    public void getSocialAccount(Activity activity, String appid, OnGetSocialAccount onGetSocialAccount) {
        SPLog.d(TAG, "invoke getSocialAccount()");

        this.onGetSocialAccount = onGetSocialAccount;
        // A null listener leads to neither a login nor any report; a null activity with a listener
        // gets PARAM_ERROR (701) instead of a login.
        if (activity != null && this.onGetSocialAccount != null) {
            doLogin(activity);
        } else if (this.onGetSocialAccount != null) {
            this.onGetSocialAccount.onGetSocialAccountError(ErrorCode.PARAM_ERROR, "activity & onGetSocialAccount could not bu null.");
        }
    }

    private void init(final Activity activity) {
        SPLog.d(TAG, "do init");

        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        this.callbackManager = CallbackManager.Factory.create();
        // The callback is bound to this instance's callbackManager, so results reach it only when
        // onActivityResult is called on this same instance.
        LoginManager.getInstance().registerCallback(this.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResults) {
                        // Success is not reported yet; the listener hears back only after the
                        // Graph profile request completes.
                        requestFacebookUserInfo(loginResults.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        SPLog.w(TAG, "facebook login canceled");
                        onGetSocialAccount.onGetSocialAccountError(ErrorCode.LOGIN_CANCELED, "User canceled login.");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        SPLog.e(TAG, "facebook login failed error", e);
                        onGetSocialAccount.onGetSocialAccountError(ErrorCode.LOGIN_FAILED, e.getMessage());
                    }
                });
    }


    private void doLogin(final Activity activity) {
        SPLog.d(TAG, "do login");

        // Any previous session is cleared first, so each call starts a new login.
        LoginManager.getInstance().logOut();
        // The login is posted 200 ms later on the looper of the calling thread, so this must run
        // on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
            }
        }, 200);
    }

    private void requestFacebookUserInfo(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                        SPLog.d(TAG, response.toString());

                        // Only the response error picks the path; the profile comes from
                        // response.getJSONObject(), and optString turns any missing field into an
                        // empty string.
                        if (response.getError() == null) {
                            JSONObject urJson = response.getJSONObject();
                            FacebookGraphUser gUser = new FacebookGraphUser(
                                    accessToken,
                                    urJson.optString("id"),
                                    urJson.optString("birthday"),
                                    urJson.optString("name"),
                                    urJson.optString("gender"),
                                    urJson.optString("link"),
                                    urJson.optString("locale")
                            );
                            onGetSocialAccount.onGetSocialAccountSuccess(gUser.toJson());
                        } else {
                            String errorMsg = "Fetching facebook user profile failed";
                            SPLog.e(TAG, errorMsg);
                            SPLog.e(TAG, response.getError().toString());
                            onGetSocialAccount.onGetSocialAccountError(ErrorCode.FETCH_USER_INFO_FAILED, response.getError().toString());
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Names the profile fields the /me request returns; executeAsync delivers the reply to
        // onCompleted above.
        parameters.putString("fields", "id,name,email,gender,birthday,link,locale");
        request.setParameters(parameters);
        request.executeAsync();
    }


    // ============================================
    // Life Cycle of activity
    // ============================================
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        SPLog.d(TAG, "onActivityResult");
        if (this.callbackManager != null) {
            // The host activity's onActivityResult must call this, or the login callback
            // registered in init never fires and the listener gets no answer.
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This hook and the two below only write a debug log line.
     */
    public void onSaveInstanceState(Activity activity, Bundle outState) {

        SPLog.d(TAG, "onSaveInstanceState");
    }

    public void onResume(Activity activity) {
        SPLog.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        SPLog.d(TAG, "onPause");
    }

    /**
     * Codes passed as the first argument of onGetSocialAccountError, one per failure path: bad
     * arguments, SDK login error, Graph request error and user cancel.
     */
    public static class ErrorCode {
        public static int PARAM_ERROR   = 701;
        public static int LOGIN_FAILED  = 702;
        public static int FETCH_USER_INFO_FAILED = 703;
        public static int LOGIN_CANCELED = 704;
    }
}
