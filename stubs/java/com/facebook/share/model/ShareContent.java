package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareContent (the Facebook SDK is not part of this repository): the
 * common base of what a ShareDialog can share.
 */
public abstract class ShareContent {
}
