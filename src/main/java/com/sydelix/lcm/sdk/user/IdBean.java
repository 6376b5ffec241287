package com.sydelix.lcm.sdk.user;

/**
 * One of the user's ids, as GET user/ids lists them: its type and the id.
 */
public class IdBean {

    private String type;
    private String id;

    public IdBean(String type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return "{type:" + type + ", id:" + id + "}";
    }
}
