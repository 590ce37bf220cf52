package com.zalmelin.struct.timeframes;

import java.io.Serializable;

/**
 * A standard time frames grid (negative ids are the client's own choices: specific, inherited...).
 */
public class StdTimeFrameInfo implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int id;
    private final String name;

    public StdTimeFrameInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
