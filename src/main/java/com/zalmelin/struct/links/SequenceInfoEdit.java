package com.zalmelin.struct.links;

import java.io.Serializable;

/**
 * A SequenceInfo with the fields that are changed: the fields are bits (see the link
 * property sheets), for the selected links the ones whose value differs between them,
 * for an update the ones the user modified.
 */
public class SequenceInfoEdit implements Serializable {
    private static final long serialVersionUID = 520L;

    private final SequenceInfo reference;
    private final int changedFields;

    public SequenceInfoEdit(SequenceInfo reference, int changedFields) {
        this.reference = reference;
        this.changedFields = changedFields;
    }

    public SequenceInfo getReference() {
        return reference;
    }

    /**
     * @param field the bit of a field
     */
    public boolean isChanged(int field) {
        return 0 != (changedFields & field);
    }
}
