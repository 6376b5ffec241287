package com.sydelix.lcm.tracking.core.model;

/**
 * Performance section of the payload: frame rate, memory in MB and battery percent, as text.
 */
public class Common {
    private String fps;
    private String memory;
    private String battery;

    public String getFps() {
        return fps;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }
}
