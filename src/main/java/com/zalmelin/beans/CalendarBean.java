package com.zalmelin.beans;

/**
 * The calendar side given to a Java plug-in (<code>ApiActionManager</code>): the action that runs it.
 */
public class CalendarBean {

    private String sessionId;

    /** The action (menu item) that runs the plug-in. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
