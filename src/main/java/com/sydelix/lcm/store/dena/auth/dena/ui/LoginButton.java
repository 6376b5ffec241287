/*
 * A picker entry laid out vertically: a square icon above a dark gray label, with the whole view
 * acting as its own click listener. The base constructor calls getIconDrawable and getText while
 * it builds the views. That is before any subclass field initializers have run, so those two
 * methods may rely only on mActivity and resource. The credential callback is set after
 * construction, either by the two-argument constructor or by setmOnGetCredential. Subclasses read
 * it in onClick.
 */
package com.sydelix.lcm.store.dena.auth.dena.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.auth.dena.OnGetCredential;
import com.sydelix.lcm.store.dena.auth.dena.common.LCMResource;

/**
 * A login method button of the picker: the subclass's icon above its word. A click goes to the
 * subclass's onClick, which opens that method's login dialog with mOnGetCredential.
 */
public abstract class LoginButton extends LinearLayout implements View.OnClickListener {

    protected Activity mActivity;
    protected OnGetCredential mOnGetCredential;
    protected LCMResource resource;

    /**
     * The minimum width comes from a dimension resource, so every button in a row is at least that
     * wide.
     */
    public LoginButton(Activity activity) {
        super(activity);
        mActivity = activity;
        // Set before getIconDrawable and getText, which read it.
        resource = LCMResource.getInstance(activity);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setMinimumWidth(resource.getDimensionPixelSize("dena_store_tw_login_button_width"));

        int iconSize = resource.getDimensionPixelSize("dena_store_tw_login_button_icon_size");
        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(getIconDrawable());
        // The icon is square, with its side set by the icon-size dimension.
        addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView text = new TextView(activity);
        text.setText(getText());
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setOnClickListener(this);
    }

    public LoginButton(Activity activity, OnGetCredential onGetCredential) {
        this(activity);
        // Assigned only after this(activity) returns, so mOnGetCredential is still null while the
        // views are being built.
        mOnGetCredential = onGetCredential;
    }

    /**
     * Replaces the callback. The subclass's onClick uses whichever callback was set most recently.
     */
    public void setmOnGetCredential(OnGetCredential onGetCredential) {
        mOnGetCredential = onGetCredential;
    }

    public abstract Drawable getIconDrawable();

    public abstract String getText();

    @Override
    public abstract void onClick(View v);
}
