/*
 * Holds the base-info section of a tracking payload. Every field is a String, null until its
 * setter is called, and is stored as given with no checks or conversion. Numeric facts such as the
 * counter and the send time travel as decimal text, so code that builds one must format numbers
 * itself and code that reads one must parse them. Nothing is derived from other fields here; the
 * signature, counter and time are all set by the caller.
 */
package com.sydelix.lcm.tracking.core.model;

/**
 * Base info section of the payload: device, app and install facts, plus the per-event counter
 * (number), login id (lid), signature and send time (epoch milliseconds as decimal text).
 */
public class BaseInfo {
    /**
     * The field and its accessors, getUuid_new and setUuid_new, share the underscore spelling.
     */
    private String uuid_new;
    private String store;
    private String sdkVersion;
    private String bundleId;
    private String imei;
    private String productId;
    private String affcode;
    private String device;
    private String system;
    private String env;
    /**
     * Kept as text. Incrementing it means parsing and formatting again, for example "41" becomes
     * 41, then 42, then "42".
     */
    private String number;
    private String lid;
    private String signature;
    /**
     * Text, not a long, so a value that is not a number is accepted without complaint.
     */
    private String time;

    public String getUuid_new() {
        return uuid_new;
    }

    public void setUuid_new(String uuid_new) {
        this.uuid_new = uuid_new;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAffcode() {
        return affcode;
    }

    public void setAffcode(String affcode) {
        this.affcode = affcode;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
