/*
 * Callback scheduled by notifyDemoEndedWithFixedTime(int); on elapse, queues
 * DemoEndOnGlThreadWithDelay for the GL thread.
 */
package com.cyledor.cocosplay.client;

final class ParamDelayDemoEnd implements FixedTimeCallback {
    @Override
    public void onFixedDelayElapsed() {
        CocosPlayClient.runOnGlThread(new DemoEndOnGlThreadWithDelay(this));
    }
}
