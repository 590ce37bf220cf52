package com.zalmelin.workflow;

import java.io.Serializable;

/**
 * A workflow message received or sent by the user: the request (process) it is about and
 * its state.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Process process;
    private final int state;
    private final boolean read;

    public Message(Process process, int state, boolean read) {
        this.process = process;
        this.state = state;
        this.read = read;
    }

    public Process getProcess() {
        return process;
    }

    public int getState() {
        return state;
    }

    public boolean hasRead() {
        return read;
    }
}
