package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (the Facebook SDK is not part of this repository):
 * the error handed to FacebookCallback.onError.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
