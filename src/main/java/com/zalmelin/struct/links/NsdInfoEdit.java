package com.zalmelin.struct.links;

import java.io.Serializable;

/**
 * A NsdInfo with the fields that are changed: the fields are bits (see the link
 * property sheets), for the selected links the ones whose value differs between them,
 * for an update the ones the user modified.
 */
public class NsdInfoEdit implements Serializable {
    private static final long serialVersionUID = 520L;

    private final NsdInfo reference;
    private final int changedFields;

    public NsdInfoEdit(NsdInfo reference, int changedFields) {
        this.reference = reference;
        this.changedFields = changedFields;
    }

    public NsdInfo getReference() {
        return reference;
    }

    /**
     * @param field the bit of a field
     */
    public boolean isChanged(int field) {
        return 0 != (changedFields & field);
    }
}
