package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (the Facebook SDK is not part of this repository):
 * the outcome of a Facebook operation such as a share.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
