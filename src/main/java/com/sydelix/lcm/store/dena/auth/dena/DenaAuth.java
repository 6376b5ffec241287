package com.sydelix.lcm.store.dena.auth.dena;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DenaAuth {

    /**
     * The login types that the server's init answered, as its {loginName, priority} objects in
     * their order. The SDK core fills it; the login picker shows one button for each.
     */
    public static List<JSONObject> loginTypeList = new ArrayList<JSONObject>();
}
