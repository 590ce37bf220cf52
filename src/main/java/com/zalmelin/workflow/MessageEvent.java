package com.zalmelin.workflow;

import java.io.Serializable;

/**
 * The state of the user's workflow messages.
 */
public class MessageEvent implements Serializable {
    private static final long serialVersionUID = 520L;

    public static final int NO_UNREAD_MESSAGE = 0;
    public static final int UNREAD_MESSAGES = 1;

    private final int eventType;

    /**
     * @param eventType {@link #UNREAD_MESSAGES} or {@link #NO_UNREAD_MESSAGE}
     */
    public MessageEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
