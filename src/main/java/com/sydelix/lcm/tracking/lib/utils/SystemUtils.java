/*
 * Collects device, build and app identity values for tracking. Hardware and OS fields come from
 * Build, telephony-based ids are read only when READ_PHONE_STATE is granted, and the app version
 * and signing-certificate MD5 come from PackageManager. Values held by the host app (access token,
 * environment, SDK version) are reached by reflection on classes looked up by name, so each of
 * those getters falls back to an empty string when the class, member or receiver does not fit.
 * getLid builds on getAccessToken. The appinfo getters all go through loadAppInfo, which rereads
 * and reparses a bundled JSON raw resource on every call.
 */
package com.sydelix.lcm.tracking.lib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sydelix.lcm.store.dena.auth.dena.common.LCMResource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {

    private static final String ENCODING = "utf-8";
    static final int ERROR = -1;


    /**
     * Only MODEL and BRAND are mapped to an empty string when null; the other Build getters return
     * the field as it is.
     */
    public static String getModel() {
        return Build.MODEL == null ? "":Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getRom() {
        return Build.DISPLAY;
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionSdk() {
        return Build.VERSION.SDK;
    }

    public static String getCpu(Context context) {
        return Build.CPU_ABI;
    }


    /**
     * @return storage or memory card is existed
     */
    public static boolean externalMemoryAvailable() {
        // True only for MEDIA_MOUNTED, so read-only, removed or shared media all count as
        // unavailable.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the device id (IMEI), or an empty string when the context is
     * null or READ_PHONE_STATE is not granted.
     */
    public static String getDeviceID(Context context) {
        String deviceId = "";

        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            } else {
                deviceId = tm.getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * Use serial couple with imei if possibility
     *
     * Requires permission: android.permission.READ_PHONE_STATE
     *
     */
    public static String getDeviceUUID(Context ctx) {
        String uuid = "";
        if (ctx != null) {
            TelephonyManager tm = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns the empty uuid rather than throwing.
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            } else {
                final String tmDevice, tmSerial, androidId;
                // Prefixing with an empty string turns a null id into the text "null", so the
                // hashCode calls below never see null.
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
                androidId = "" + android.provider.Settings.Secure.getString(
                        ctx.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // The UUID is packed from three 32-bit string hashes: the Android ID hash forms
                // the most significant half, and the device id hash shifted left 32 is ORed with
                // the SIM serial hash for the least significant half. It stays the same only while
                // all three inputs stay the same, and it cannot be turned back into the ids.
                UUID deviceUuid = new UUID(androidId.hashCode(),
                        ((long) tmDevice.hashCode() << 32)
                                | tmSerial.hashCode());
                uuid = deviceUuid.toString();
            }
        }

        return uuid;
    }

    /**
     * Get Application version
     */
    public static String getVersionName(Context ctx) {
        // Any failure, including a null context, is caught here and leaves the empty version.
        String version = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Get version code
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails; a null context throws because getPackageManager
        // is called outside the try.
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 版本号比较 0代表相等，1代表version1大于version2，-1代表version1小于version2
     */
    public static int VersionComparison(String version1, String version2) {

        // Segments are compared left to right as ints. Example: "1.2.10" vs "1.2.9" ties on 1 and
        // 2, then 10 > 9 gives 1. An empty or non-numeric segment makes parseInt throw
        // NumberFormatException.
        if (version1 == null || version1.length() == 0 || version2 == null || version2.length() == 0)
            throw new IllegalArgumentException("Invalid parameter!");

        int index1 = 0;
        int index2 = 0;
        while (index1 < version1.length() && index2 < version2.length()) {
            int[] number1 = getValue(version1, index1);
            int[] number2 = getValue(version2, index2);

            if (number1[0] < number2[0])
                return -1;
            else if (number1[0] > number2[0])
                return 1;
            else {
                // Skips the '.' that ended each segment; at the end of a string this lands one
                // past its length, which also ends the loop.
                index1 = number1[1] + 1;
                index2 = number2[1] + 1;
            }
        }
        // When one string runs out first, the longer one wins even if the rest is zeros: "1.2" vs
        // "1.2.0" gives -1.
        if (index1 >= version1.length() && index2 >= version2.length())
            return 0;
        if (index1 < version1.length())
            return 1;
        else
            return -1;
    }

    /**
     * Reads characters from index up to the next '.' or the end and returns {parsed value, index
     * where it stopped}; for "10.3" at 0 it returns {10, 2}.
     */
    private static int[] getValue(String version, int index) {
        int[] value_index = new int[2];
        StringBuilder sb = new StringBuilder();
        while (index < version.length() && version.charAt(index) != '.') {
            sb.append(version.charAt(index));
            index++;
        }
        value_index[0] = Integer.parseInt(sb.toString());
        value_index[1] = index;
        return value_index;
    }

    public static String getAccessToken(Context context) {
        String result;
        try {
            Class<?> clazz = Class.forName("com.sydelix.lcm.LCMApplication");
            Method methodInstance = clazz.getDeclaredMethod("getAccessToken");
            // The method is invoked with context as the receiver, so it only succeeds when the
            // context is an instance of the named class; any reflection failure is logged and
            // yields an empty token.
            result  = (String) methodInstance.invoke(context);
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            Logz.e("SystemUtils", e.getMessage());
            result = "";
        }
        return result;
    }

    public static String getEnv(Context context) {
        String result;
        try {
            Class<?> clazz = Class.forName("com.sydelix.lcm.common.Utils");
            Method methodInstance = clazz.getDeclaredMethod("loadAppInfo");
            // loadAppInfo is invoked with context as receiver and its result is cast to a string
            // map.
            Map<String, String> map = (Map<String, String>) methodInstance
                    .invoke(context);
            if (map != null) {
                String env = map.get("env");
                String sandbox = map.get("sandbox");
                // Example: env "qa" with sandbox "true" gives "qa-sand"; any other sandbox value,
                // including a missing one, gives "qa-prod".
                if ("true".equals(sandbox)) {
                    result = env + "-sand";
                } else {
                    result = env + "-prod";
                }
            } else {
                result = "";
            }
        } catch (Exception e) {
            Logz.e("SystemUtils", e.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * The token is treated as a JWT. Its second dot-separated segment is Base64-decoded and parsed
     * as JSON, and the "lid" claim is returned as decimal text.
     */
    public static String getLid(Context context) {
        String token = getAccessToken(context);
        String lid = "";
        if (token == null || "".equals(token)) {
            return lid;
        }
        // The regex needs the escaped dot; with fewer than two segments there is no payload and
        // the empty lid is returned.
        String[] segs = token.split("\\.");
        if (segs.length > 1) {
            try {
                // The decoded bytes become text in the platform default charset.
                String jwt = new String(Base64.decode(
                        segs[1].getBytes()));

                if (jwt.length() > 0) {
                    JSONObject jsonObject = new JSONObject(jwt);
                    // optLong gives 0 for a missing or non-numeric claim, and only positive ids
                    // are kept, so every failure path returns the empty lid.
                    long lidLong = jsonObject.optLong("lid");
                    if (lidLong > 0) {
                        lid = lidLong + "";
                    }
                }
            } catch (Base64DecoderException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return lid;
    }

    public static String getLCMSDKVersion() {
        String result;
        try {
            Class<?> clazz = Class
                    .forName("com.sydelix.lcm.common.Version");
            // get(null) reads the static field without an instance; the value is turned into text
            // by string concatenation, and a missing class or field is logged and yields an empty
            // result.
            Object sdkVersion = clazz.getField("SDK_VERSION").get(null);
            result = sdkVersion + "";
            if (null == result) {
                result = "";
            }
        } catch (Exception e) {
            Logz.e("SystemUtils", e.getMessage());
            result = "";
        }

        return result;
    }


    private static String getAppInfoFromRaw(Context context) {
        String result = "";
        // The raw resource named "appinfo" is resolved to its id through LCMResource.
        int rawId = LCMResource.getInstance(context).getRaw("appinfo");
        // try-with-resources closes the stream on both the normal and the IOException path.
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            // The whole resource is read in one read call into a buffer sized by available(), then
            // decoded as UTF-8.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, ENCODING);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Copies each top-level key of the JSON object into a String map, casting each value to
     * String. When parsing fails, for example after a failed resource read, the map comes back
     * empty.
     */
    private static HashMap<String, String> jsonString2HashMap(String object){
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(object);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                String value = (String) jsonObject.get(key);
                data.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Nothing is cached, so every appinfo getter costs a resource read and a JSON parse.
     */
    private static Map<String, String> loadAppInfo(Context context) {
        HashMap<String, String> appinfo = jsonString2HashMap(getAppInfoFromRaw(context));
        return appinfo;
    }

    /**
     * HashMap.get returns null when appinfo lacks the key or could not be read; getAffcode and
     * getStoreType behave the same.
     */
    public static String getProductId(Context context) {
        return loadAppInfo(context).get("productId");
    }

    public static String getAffcode(Context context) {
        return loadAppInfo(context).get("affcode");
    }

    public static String getSignature(Context context) {
        String signature = getSignatureMD5(context);
        // A non-empty "md5" entry in appinfo overrides the computed certificate fingerprint;
        // otherwise the computed one is returned, which is null if the package lookup failed.
        if (!TextUtils.isEmpty(loadAppInfo(context).get("md5"))){
            signature = loadAppInfo(context).get("md5");
        }
        return signature;
    }

    private static String getSignatureMD5(Context context) {
        int flag = PackageManager.GET_SIGNATURES;
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        String sign = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, flag);

            // 指纹字符串标示签名的具体值
            sign = getMD5FromSignature(packageInfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sign;
    }

    private static String getMD5FromSignature(byte[] signature) {
        String signatureMd5 = null;
        StringBuilder builder = new StringBuilder();

        try {
            // Hashes the certificate bytes with MD5 and formats them as uppercase hex pairs joined
            // by colons.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] signatureMd5Raw = md.digest(signature);

            // BigInteger with signum 1 reads the digest as unsigned, and %032x left-pads with
            // zeros, so the text is always 32 hex digits even when the first byte is 00.
            String tempSignMd5 = String.format(
                    "%032x", new BigInteger(1, signatureMd5Raw)).toUpperCase(Locale.US);

            char[] charArr = tempSignMd5.toCharArray();

            // A colon follows every odd index, that is after each pair: 32 digits give 16 colons,
            // and the substring drops the last one, so digest bytes 0A FF ... become "0A:FF:..."
            // with 47 characters.
            for (int i = 0; i < charArr.length; i++) {
                builder.append(charArr[i]);
                if (i % 2 != 0) {
                    builder.append(":");
                }
            }
            signatureMd5 = builder.substring(0, builder.length() - 1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return signatureMd5;
    }

    public static String getStoreType(Context context) {
        return loadAppInfo(context).get("storeType");
    }
}
