package com.zalmelin.info;

import java.io.Serializable;

/**
 * The events shown in the trash panel, by oid.
 */
public class InfoTrashList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int[] eventOids;

    public InfoTrashList(final int[] eventOids) {
        this.eventOids = eventOids;
    }

    public int[] getEventOids() {
        return eventOids;
    }
}
