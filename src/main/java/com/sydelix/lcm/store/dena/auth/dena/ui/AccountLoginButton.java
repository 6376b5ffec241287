/*
 * Supplies the account-login entry in the login picker. Its icon and label come from named
 * resources. A click collapses the picker's "more" section, then opens AccountLoginDialog with the
 * activity and the credential callback this button holds.
 */
package com.sydelix.lcm.store.dena.auth.dena.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sydelix.lcm.store.dena.auth.dena.OnGetCredential;
import com.sydelix.lcm.store.dena.auth.dena.account.AccountLoginDialog;

public class AccountLoginButton extends LoginButton {

    public AccountLoginButton(Activity activity) {
        super(activity);
    }

    public AccountLoginButton(Activity activity, OnGetCredential onGetCredential) {
        super(activity, onGetCredential);
    }

    /**
     * Icon lookup goes through the resource holder inherited from LoginButton, by name.
     */
    @Override
    public Drawable getIconDrawable() {
        return this.resource.getDrawable("dena_store_tw_login_account_icon");
    }

    @Override
    public String getText() {
        return resource.getString("dena_store_tw_auth_picker_text_account_login");
    }

    /**
     * Collapsing first means the picker's extra rows are closed when the login dialog takes over.
     */
    @Override
    public void onClick(View v) {
        LoginMethodPickerDialog.hideMore();
        AccountLoginDialog.showDialog(mActivity, mOnGetCredential);
    }
}
