/*
 * Builds the agreement endpoint from the appinfo server URL, failing with LCMException when that
 * setting is absent or empty.
 */
package com.sydelix.lcm.sdk.agreement;

import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.exception.LCMException;

public class AgreementApiConst {

    /**
     * serverUrl from appinfo + "agreement".
     */
    public static String getFetchAgreementApi() throws LCMException {
        String serverUrl = Utils.loadAppInfo().get("serverUrl");
        if (serverUrl == null || serverUrl.length() == 0) {
            throw new LCMException("No server URL set in appinfo.");
        }
        // No slash is inserted here, so the configured URL must end with one for the path to come
        // out right.
        return serverUrl + "agreement";
    }
}
