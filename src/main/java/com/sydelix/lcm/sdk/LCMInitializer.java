package com.sydelix.lcm.sdk;

/**
 * Handed to EventHandler.onInitComplete: the error of a failed init, or null; after a good init
 * hideSplash() and continueProcessing() (sign-in) go on with the start.
 */
public class LCMInitializer {

    private LCMError lcmError;

    LCMInitializer(LCMError lcmError) {
        this.lcmError = lcmError;
    }

    public LCMError getLcmError() {
        return lcmError;
    }

    public void hideSplash() {
        LCMSDK.hideSplash();
    }

    public void continueProcessing() {
        LCMSDK.login();
    }

    @Override
    public String toString() {
        return "{lcmError:" + lcmError + "}";
    }
}
