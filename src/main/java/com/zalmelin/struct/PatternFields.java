package com.zalmelin.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields displayed for one type of object (-1 for none) in the display pattern of the timetable.
 */
public final class PatternFields implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int type;
    private List fields = new ArrayList();

    public PatternFields(final int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public List getFields() {
        return fields;
    }

    public void setFields(final List fields) {
        this.fields = fields;
    }
}
