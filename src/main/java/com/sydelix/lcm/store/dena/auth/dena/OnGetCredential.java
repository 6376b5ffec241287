package com.sydelix.lcm.store.dena.auth.dena;

/**
 * Receives the result of a login dialog: the credential that the platform server issued, or the
 * reason the login failed.
 */
public interface OnGetCredential {

    /**
     * @param token_type   the kind of login, e.g. "account" or "mobile"
     * @param access_token the token the server issued for it
     */
    void onGetToken(String token_type, String access_token);

    /**
     * @param errorCode the HTTP status of the refusal, or 903 when no response arrived
     * @param errorMsg  the server's error text, or the failure's message
     */
    void onError(int errorCode, String errorMsg);
}
