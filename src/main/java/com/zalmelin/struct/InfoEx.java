package com.zalmelin.struct;

import java.io.Serializable;

/**
 * The values of some fields of some objects (<code>Project.getInfoEx(id, oids, fieldIds)</code>): a flat
 * Object[] holding, object after object, the value of each field, as <code>HtmlExport</code> reads it.
 */
public final class InfoEx implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Object object;

    public InfoEx(final Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
