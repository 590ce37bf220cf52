package com.zalmelin.info;

import com.zalmelin.struct.Field;

import java.io.Serializable;

/**
 * The costs of a project: for each, its id and the field of its column.
 */
public class InfoCosts implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int[] costIds;

    private final Field[] costFields;

    public InfoCosts(final int[] costIds, final Field[] costFields) {
        this.costIds = costIds;
        this.costFields = costFields;
    }

    public int getCount() {
        return costIds.length;
    }

    public int getCostId(final int index) {
        return costIds[index];
    }

    public Field getCostField(final int index) {
        return costFields[index];
    }
}
