/*
 * Builds a login-method picker dialog from DenaAuth.loginTypeList, making one button per entry
 * whose loginName maps to a class in LoginTypeMap. The first four buttons fill the main row. Later
 * ones go into rows of four inside a "more" layout, which a text toggle shows or hides. showDialog
 * sets the static resource holder and records the newest dialog so other code can collapse its
 * rows (hideMore) or enable and disable all buttons (setEnable). Every button reports through one
 * wrapping callback: it forwards a token and dismisses, or re-enables the buttons and shows an
 * error toast.
 */
package com.sydelix.lcm.store.dena.auth.dena.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.auth.dena.DenaAuth;
import com.sydelix.lcm.store.dena.auth.dena.DenaAuthLog;
import com.sydelix.lcm.store.dena.auth.dena.OnGetCredential;
import com.sydelix.lcm.store.dena.auth.dena.common.LCMResource;
import com.sydelix.lcm.store.dena.auth.dena.common.LoginTypeMap;
import com.sydelix.lcm.store.dena.auth.dena.common.NetworkUtils;
import com.sydelix.lcm.store.dena.auth.dena.common.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class LoginMethodPickerDialog extends Dialog {
    private static final String TAG = LoginMethodPickerDialog.class.getSimpleName();
    /**
     * Static resource holder, assigned by showDialog before it constructs a dialog. The
     * constructor and initView read it, so an instance built without going through showDialog
     * depends on an earlier call having set it.
     */
    private static LCMResource R;
    /**
     * Most recently created dialog; each showDialog call replaces it, and hideMore and setEnable
     * act only on this instance.
     */
    private static LoginMethodPickerDialog comDialog;
    private Activity mActivity;
    private OnGetCredential mOnGetCredential;
    /**
     * Kept false, so a touch outside the dialog does not dismiss it.
     */
    private boolean caceledOnTouchOutside = false;
    /**
     * Width in pixels, used in onCreate as the content view width; both sizes come from dimension
     * resources unless the five-argument constructor overrides them.
     */
    private int DIALOG_WIDTH;
    private int DIALOG_HEIGHT;
    private View dialogView;
    private TextView moreLoginIv;
    private LinearLayout buttonLayout;
    private LinearLayout moreLayout;
    private LoginTypeMap loginTypeMap;
    /**
     * Callback handed to every generated button in place of the caller's, so the dialog can
     * dismiss on success or recover on error.
     */
    private OnGetCredential tempGetCredential;
    private RelativeLayout.LayoutParams params;

    /**
     * The context is cast to Activity, so any other Context type fails here. The view and buttons
     * are built now, before show is called.
     */
    public LoginMethodPickerDialog(Context context, OnGetCredential onGetCredential, int theme) {
        super(context, theme);
        this.mActivity = (Activity) context;
        this.mOnGetCredential = onGetCredential;
        this.DIALOG_WIDTH = getContext().getResources().getDimensionPixelSize(R.getDimenId("account_login_dialog_width"));
        this.DIALOG_HEIGHT = getContext().getResources().getDimensionPixelSize(R.getDimenId("dena_store_tw_login_dialog_max_height"));
        setCanceledOnTouchOutside(caceledOnTouchOutside);
        loginTypeMap = new LoginTypeMap();
        initView();
    }

    /**
     * Sizes are overwritten after the main constructor has run. This still works because the
     * layout params that use them are only built in onCreate.
     */
    public LoginMethodPickerDialog(Activity activity, OnGetCredential onGetCredential, int DIALOG_WIDTH, int DIALOG_HEIGHT, int theme) {
        this(activity, onGetCredential, theme);
        this.DIALOG_WIDTH = DIALOG_WIDTH;
        this.DIALOG_HEIGHT = DIALOG_HEIGHT;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width is fixed and height wraps the content.
        params = new RelativeLayout.LayoutParams(DIALOG_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, params);
        android.widget.FrameLayout.LayoutParams frameLayoutParam;
        View parent;
        View grandparent;
        View greatGrandparent;
        // The dialog's content view is wrapped by window containers. Its parent gets wrap-content
        // FrameLayout params with centre gravity, which centres the picker in its frame.
        parent = (View) dialogView.getParent();
        frameLayoutParam = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParam.gravity = Gravity.CENTER;
        grandparent = null;
        if (parent != null) {
            parent.setLayoutParams(frameLayoutParam);
            grandparent = (View) parent.getParent();
        }
        // Two levels above the parent, the background is made transparent. Each step is skipped if
        // a level is missing.
        if (grandparent != null) {
            greatGrandparent = (View) grandparent.getParent();
            if (greatGrandparent != null) {
                greatGrandparent.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    private void initView() {
        dialogView = R.getLayoutForView("dena_store_tw_auth_picker");
        moreLoginIv = (TextView) dialogView.findViewById(R.getId("dena_store_tw_login_type_more"));
        buttonLayout = (LinearLayout) dialogView.findViewById(R.getId("dena_store_tw_login_layout"));
        moreLayout = (LinearLayout) dialogView.findViewById(R.getId("dena_store_tw_login_more_layout"));
        tempGetCredential = new OnGetCredential() {
            @Override
            public void onGetToken(String token_type, String access_token) {
                DenaAuthLog.d(TAG, "=====pickerDialog tempGetCredential");
                // The caller's callback runs before dismiss, so it still sees the dialog as
                // showing.
                mOnGetCredential.onGetToken(token_type, access_token);
                dismiss();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DenaAuthLog.i(TAG, "errorCode:" + errorCode);
                DenaAuthLog.i(TAG, "errorMsg:" + errorMsg);
                // Buttons are re-enabled so another method can be tried. The toast text depends on
                // whether the device is online: a login-failed message with a long toast when it
                // is, and a no-network message with a short toast when it is not.
                setButtonEnable(true);
                if (NetworkUtils.isOnline(mActivity)) {
                    Utils.showLongToast(mActivity, R.getString("dena_store_tw_auth_picker_error_message_login_failed"));
                } else {
                    Utils.showShortToast(mActivity, R.getString("dena_store_tw_common_error_without_net"));
                }
            }
        };
        initLoginButton();
        setClickListener();
        handleBackPress();
    }

    private void handleBackPress() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first key-down of a back press, not its key-up or repeats, goes to the
                // Activity. Returning false leaves the key unconsumed, so the dialog's own back
                // handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0 && mActivity != null) {
                    mActivity.onBackPressed();
                }
                return false;
            }
        });
    }

    /**
     * The toggle checks whether the more layout is currently shown and flips it. The show and hide
     * helpers also swap the toggle's label.
     */
    private void setClickListener() {
        moreLoginIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreLayout.isShown()) {
                    hideMoreLayout();
                } else {
                    showMoreLayout();
                }
            }
        });
    }


    /**
     * The context must be an Activity, since the constructor casts it. cancelable controls whether
     * back or cancel can close the dialog.
     */
    public static void showDialog(final Context context, final OnGetCredential onGetCredential, boolean cancelable) {
        // A null callback is rejected.
        if (onGetCredential == null) {
            throw new IllegalArgumentException("OnGetCredential should not be null.");
        }
        R = LCMResource.getInstance(context);
        int theme = R.getStyle("Dena_Store_TW_TransparentDialog");
        comDialog = new LoginMethodPickerDialog(context, onGetCredential, theme);
        comDialog.setCancelable(cancelable);
        comDialog.show();
    }

    /**
     * Example with ten usable login types: indices 0–3 go in buttonLayout, 4–7 in the first row
     * added to moreLayout, and 8–9 in a second row. The toggle is visible because 10 > 4.
     */
    private void initLoginButton() {
        JSONObject loginTypeObject;
        LoginButton loginButton;
        int leftMargin = R.getDimensionPixelSize("dena_store_tw_login_button_margin");
        int topMargin;
        int index = 0;
        LinearLayout currentLayout = buttonLayout;
        for (JSONObject loginType : DenaAuth.loginTypeList) {
            loginTypeObject = loginType;
            String loginName = loginTypeObject.optString("loginName");
            int priority = loginTypeObject.optInt("priority");
            DenaAuthLog.i(TAG, "loginName:" + loginName + "   priority:" + priority);
            // Entries whose name has no mapped class are skipped without a log beyond the line
            // above.
            Class loginButtonClass = loginTypeMap.get(loginName);
            if (loginButtonClass != null) {
                try {
                    // Each mapped class needs a public constructor taking only an Activity; the
                    // callback is set afterwards instead of passed in.
                    Constructor constructor = loginButtonClass.getConstructor(Activity.class);
                    loginButton = (LoginButton) constructor.newInstance(mActivity);
                    loginButton.setmOnGetCredential(tempGetCredential);
                    // Every four buttons start a new row inside the "more" layout
                    if (index > 0 && (index % 4) == 0) {
                        currentLayout = new LinearLayout(mActivity);
                        topMargin = R.getDimensionPixelSize("dena_store_tw_login_button_layout_margin_top");
                        LinearLayout.LayoutParams currentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        currentLayoutParams.topMargin = topMargin;
                    currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    moreLayout.addView(currentLayout,currentLayoutParams);
                }
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The first button in each row has no left margin. Every later button is
                    // spaced by leftMargin.
                    if ((index % 4) != 0) {
                        buttonParams.leftMargin = leftMargin;
                    }
                    DenaAuthLog.i(TAG, "buttonNum:" + index + "   index:" + (index % 4));
                    currentLayout.addView(loginButton, buttonParams);
                    // index advances only after a button is added. A type that fails to
                    // instantiate therefore leaves no gap in the rows.
                    index += 1;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // With four or fewer buttons, no row exists in the more layout. The toggle is then hidden,
        // though INVISIBLE still keeps its space.
        if (index <= 4) {
            moreLoginIv.setVisibility(View.INVISIBLE);
        } else {
            moreLoginIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only acts when the latest dialog exists and is showing, so buttons may call it at any time.
     */
    public static void hideMore() {
        if (comDialog!=null&&comDialog.isShowing()){
            comDialog.hideMoreLayout();
        }
    }

    private void hideMoreLayout() {
        DenaAuthLog.d(TAG,"hideMoreLayout");
        moreLayout.setVisibility(View.GONE);
        moreLoginIv.setText(R.getString("dena_store_tw_auth_picker_text_more_button"));
    }

    private void showMoreLayout() {
        DenaAuthLog.d(TAG,"showMoreLayout");
        moreLayout.setVisibility(View.VISIBLE);
        moreLoginIv.setText(R.getString("dena_store_tw_auth_picker_text_hide_button"));
    }

    /**
     * Ignored when no dialog has been created; otherwise it applies to the latest one even if that
     * one is dismissed.
     */
    public static void setEnable(boolean isEnable) {
        if (comDialog != null){
            comDialog.setButtonEnable(isEnable);
        }
    }

    /**
     * Enabling covers the main row and every row inside the more layout.
     */
    public void setButtonEnable(boolean isEnable) {
        int children;
        LinearLayout child;
        setLayoutChildEnable(buttonLayout,isEnable);
        children = moreLayout.getChildCount();
        for (int i = 0; i < children; i++) {
            // The cast assumes every child of moreLayout is a LinearLayout, as the rows added by
            // initLoginButton are.
            child = (LinearLayout) moreLayout.getChildAt(i);
            setLayoutChildEnable(child,isEnable);
        }
    }

    /**
     * Only direct children are changed, which here are the login buttons of one row.
     */
    private void setLayoutChildEnable(ViewGroup layout,boolean isEnable){
        int children =  layout.getChildCount();
        for (int i = 0; i < children; i++) {
            layout.getChildAt(i).setEnabled(isEnable);
        }
    }
}
