/*
 * Bundles the options for creating a link between activities: the addEvents and addDashed
 * switches, a weight, and the link definition. The private constructor is the only place the
 * fields are set. The three public constructors differ by the type of definition they accept and
 * pass null for the other two.
 */
package com.zalmelin.struct.links;

import java.io.Serializable;

/**
 * A link to create between activities, with its definition (one of NsdInfo, SequenceInfo,
 * ConsecutiveInfo; the others are null).
 */
public class CreateLink implements Serializable {
    private static final long serialVersionUID = 520L;

    private final boolean addEvents;
    private final boolean addDashed;
    /**
     * Declared as a short, so a caller passing an int literal must cast it, as in (short) 5.
     */
    private final short weight;
    private final NsdInfo nsd;
    private final SequenceInfo sequence;
    private final ConsecutiveInfo consecutive;

    /**
     * Private so that no caller can set more than one definition on the same link.
     */
    private CreateLink(boolean addEvents, boolean addDashed, short weight, NsdInfo nsd, SequenceInfo sequence,
            ConsecutiveInfo consecutive) {
        this.addEvents = addEvents;
        this.addDashed = addDashed;
        this.weight = weight;
        this.nsd = nsd;
        this.sequence = sequence;
        this.consecutive = consecutive;
    }

    public CreateLink(boolean addEvents, boolean addDashed, short weight, NsdInfo nsd) {
        this(addEvents, addDashed, weight, nsd, null, null);
    }

    public CreateLink(boolean addEvents, boolean addDashed, short weight, SequenceInfo sequence) {
        this(addEvents, addDashed, weight, null, sequence, null);
    }

    public CreateLink(boolean addEvents, boolean addDashed, short weight, ConsecutiveInfo consecutive) {
        this(addEvents, addDashed, weight, null, null, consecutive);
    }

    public boolean isAddEvents() {
        return addEvents;
    }

    public boolean isAddDashed() {
        return addDashed;
    }

    public short getWeight() {
        return weight;
    }

    public NsdInfo getNsd() {
        return nsd;
    }

    public SequenceInfo getSequence() {
        return sequence;
    }

    public ConsecutiveInfo getConsecutive() {
        return consecutive;
    }
}
