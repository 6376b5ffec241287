/*
 * Envelope for one upload that groups device info, sampled metrics, the event description and an
 * optional crash. Fastjson serializes it through the getters, and any section left unset stays
 * null, as crash does in performance records.
 */
package com.sydelix.lcm.tracking.core.model;

public class Data {
    private BaseInfo baseInfo;
    private Common common;
    private Action action;
    private Crash crash;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public Common getCommon() {
        return common;
    }

    public void setCommon(Common common) {
        this.common = common;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public Crash getCrash() {
        return crash;
    }

    public void setCrash(Crash crash) {
        this.crash = crash;
    }
}
