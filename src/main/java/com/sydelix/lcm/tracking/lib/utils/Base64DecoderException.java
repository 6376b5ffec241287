package com.sydelix.lcm.tracking.lib.utils;

/**
 * Thrown by {@link Base64#decode(byte[])} on input that is not Base64.
 */
public class Base64DecoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public Base64DecoderException(String msg) {
        super(msg);
    }
}
