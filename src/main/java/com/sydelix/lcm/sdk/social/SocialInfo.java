package com.sydelix.lcm.sdk.social;

/**
 * A linked social account. The app only declares a list of these; no social provider fills it in
 * this build.
 */
public class SocialInfo {
}
