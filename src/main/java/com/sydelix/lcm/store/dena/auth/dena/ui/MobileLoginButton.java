/*
 * Supplies the mobile-login entry in the login picker. Its icon and label come from named
 * resources. A click collapses the picker's "more" section, then opens MobileLoginDialog with the
 * activity, the held credential callback and true.
 */
package com.sydelix.lcm.store.dena.auth.dena.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sydelix.lcm.store.dena.auth.dena.OnGetCredential;
import com.sydelix.lcm.store.dena.auth.dena.mobile.MobileLoginDialog;

public class MobileLoginButton extends LoginButton {


    public MobileLoginButton(Activity activity) {
        super(activity);
    }

    public MobileLoginButton(Activity activity, OnGetCredential onGetCredential) {
        super(activity, onGetCredential);
    }

    /**
     * Icon lookup goes through the resource holder inherited from LoginButton, by name.
     */
    @Override
    public Drawable getIconDrawable() {
        return this.resource.getDrawable("dena_store_tw_login_mobile_icon");
    }

    @Override
    public String getText() {
        return resource.getString("dena_store_tw_auth_picker_text_mobile_login");
    }

    /**
     * Collapsing first means the picker's extra rows are closed when the mobile dialog opens.
     */
    @Override
    public void onClick(View v) {
        LoginMethodPickerDialog.hideMore();
        MobileLoginDialog.showDialog(mActivity, mOnGetCredential,true);
    }

}
