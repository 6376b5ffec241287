package com.sydelix.lcm.sdk.activation;

import com.sydelix.lcm.sdk.LCMSDK;

/**
 * Handed to EventHandler.onActivation when the account needs an activation code. Set the code with
 * LCMSDK.setAuthCode, then continueProcessing() sends it.
 */
public class LCMActivation {

    public void continueProcessing() {
        LCMSDK.activate(this);
    }
}
