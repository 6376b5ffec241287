/*
 * When its scheduled delay elapses, queues DemoEndOnGlThread through
 * CocosPlayClient.runOnGlThread.
 */
package com.cyledor.cocosplay.client;

final class FixedDelayDemoEnd implements FixedTimeCallback {
    @Override
    public void onFixedDelayElapsed() {
        CocosPlayClient.runOnGlThread(new DemoEndOnGlThread(this));
    }
}
