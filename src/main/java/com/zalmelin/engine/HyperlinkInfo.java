package com.zalmelin.engine;

import java.io.Serializable;

/**
 * A piece of the engine progress that names a project object, shown as an HTML link to it (its oid).
 */
public abstract class HyperlinkInfo implements Serializable {

    private static final long serialVersionUID = 520L;

    protected int oid;

    protected String name;

    protected HyperlinkInfo(int oid, String name) {
        this.oid = oid;
        this.name = name;
    }

    /** The oid of the object, -1 if none. */
    public int getOid() {
        return oid;
    }

    /** The name shown for the object, "" if none. */
    public String getName() {
        return name;
    }
}
