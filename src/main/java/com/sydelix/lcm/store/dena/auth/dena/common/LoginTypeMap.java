package com.sydelix.lcm.store.dena.auth.dena.common;

import com.sydelix.lcm.store.dena.auth.dena.ui.AccountLoginButton;
import com.sydelix.lcm.store.dena.auth.dena.ui.LoginButton;
import com.sydelix.lcm.store.dena.auth.dena.ui.MobileLoginButton;

import java.util.HashMap;

/**
 * The login button class for each loginName that the server's init can answer.
 */
public class LoginTypeMap extends HashMap<String, Class<? extends LoginButton>> {

    public LoginTypeMap() {
        put("account", AccountLoginButton.class);
        put("mobile", MobileLoginButton.class);
    }
}
