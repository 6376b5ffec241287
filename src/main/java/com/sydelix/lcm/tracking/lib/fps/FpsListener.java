package com.sydelix.lcm.tracking.lib.fps;

/**
 * Receives the measured frame rate, about once a second, on the main thread.
 */
public interface FpsListener {
    void fpsCallback(double fps);
}
