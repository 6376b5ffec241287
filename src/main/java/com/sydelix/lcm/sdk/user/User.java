/*
 * Holds the signed-in player's numeric id and nickname, set only by the constructor and exposed
 * through getters and toString.
 */
package com.sydelix.lcm.sdk.user;

/**
 * The signed-in player, from the session's "user" object.
 */
public class User {

    private long userId;
    private String nickname;

    public User(long userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "{userId:" + userId + ", nickname:" + nickname + "}";
    }
}
