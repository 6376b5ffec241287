/*
 * Holds one crash report as two strings: the printed stack trace and the crash time, which
 * CrashHandler fills with epoch milliseconds.
 */
package com.sydelix.lcm.tracking.core.model;

public class Crash {
    private String crashLog;
    private String crashTime;

    public String getCrashLog() {
        return crashLog;
    }

    public void setCrashLog(String crashLog) {
        this.crashLog = crashLog;
    }

    public String getCrashTime() {
        return crashTime;
    }

    public void setCrashTime(String crashTime) {
        this.crashTime = crashTime;
    }
}
