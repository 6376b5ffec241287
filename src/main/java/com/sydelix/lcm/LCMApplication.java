package com.sydelix.lcm;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.sdk.LCMSDK;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The application class. region and sandbox come from res/raw/appinfo.json; the push provider reads
 * them by reflection.
 */
public class LCMApplication extends Application {

    private static LCMApplication instance;

    private String region;

    private boolean sandbox;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Map<String, String> appInfo = Utils.loadAppInfo();
        region = appInfo.get("region");
        sandbox = "true".equals(appInfo.get("sandbox"));
    }

    public static LCMApplication getInstance() {
        return instance;
    }

    /**
     * appinfo's values keyed by AppInfoKeyEnum, read anew on every call.
     */
    public Map<LCMSDK.AppInfoKeyEnum, String> loadAppInfo() {
        Map<String, String> appInfo = Utils.loadAppInfo();
        Map<LCMSDK.AppInfoKeyEnum, String> map = new HashMap<LCMSDK.AppInfoKeyEnum, String>();
        map.put(LCMSDK.AppInfoKeyEnum.SANDBOX, appInfo.get("sandbox"));
        map.put(LCMSDK.AppInfoKeyEnum.AFFCODE, appInfo.get("affcode"));
        map.put(LCMSDK.AppInfoKeyEnum.STORETYPE, appInfo.get("storeType"));
        map.put(LCMSDK.AppInfoKeyEnum.REGION, appInfo.get("region"));
        return map;
    }

    /**
     * The current session's access token, or null when signed out.
     */
    public String getAccessToken() {
        return LCMSDK.getAccessToken();
    }

    /**
     * SHA-1 of the signing certificate as colon-separated upper-case hex, or "" if it cannot be read.
     */
    public String getSignatureSHA1() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                if (builder.length() > 0) {
                    builder.append(":");
                }
                builder.append(String.format(Locale.US, "%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
