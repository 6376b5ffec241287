package com.sydelix.lcm.tracking.core.model;

/**
 * Action section of the payload: the event's type (login, pay, common), name and description.
 */
public class Action {
    private String type;
    private String name;
    private String context;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
