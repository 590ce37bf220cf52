package com.zalmelin.info;

import java.io.Serializable;

/**
 * An event of the trash, by oid.
 */
public class InfoTrash implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int oid;

    public InfoTrash(final int oid) {
        this.oid = oid;
    }

    public int getOid() {
        return oid;
    }
}
