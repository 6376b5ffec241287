package com.sydelix.lcm.store.dena.auth.dena.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks up the app's resources by name, so that this module needs no R class.
 */
public class LCMResource {

    private Context mContext;

    protected LCMResource(Context context) {
        mContext = context;
    }

    /**
     * Layouts are inflated with the given context, so pass the Activity for views.
     */
    public static LCMResource getInstance(Context context) {
        return new LCMResource(context);
    }

    protected int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public String getString(String name) {
        return mContext.getResources().getString(getIdentifier(name, "string"));
    }

    public Drawable getDrawable(String name) {
        return mContext.getResources().getDrawable(getIdentifier(name, "drawable"));
    }

    public int getDimenId(String name) {
        return getIdentifier(name, "dimen");
    }

    public int getDimensionPixelSize(String name) {
        return mContext.getResources().getDimensionPixelSize(getDimenId(name));
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    /**
     * Inflates the named layout without a parent.
     */
    public View getLayoutForView(String name) {
        return LayoutInflater.from(mContext).inflate(getIdentifier(name, "layout"), null);
    }

    public int getRaw(String name) {
        return getIdentifier(name, "raw");
    }
}
