/*
 * Holds, for one selection of links, the access flags, the shared name, the active, continuous and
 * overridable states and the between value, each paired with an italic flag, plus the
 * kind-specific edit data. Every value is fixed by the constructor and read through getters,
 * except list, which is a public final field. Each italic flag belongs to the value declared just
 * before it, so a reader showing a value checks that flag to know whether the selected links
 * differ.
 */
package com.zalmelin.struct.selection;

import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.struct.links.ConsecutiveInfoEdit;
import com.zalmelin.struct.links.NsdInfoEdit;
import com.zalmelin.struct.links.SequenceInfoEdit;

import java.io.Serializable;

/**
 * What the selected links have in common, and what the user may do on them.
 * The "Italic" flags tell that the value differs between the selected objects (the value
 * shown is then the first one).
 * Only the definition of the links' kind is set (the others are null).
 */
public class SelectionLinks implements Serializable {
    private static final long serialVersionUID = 520L;

    public final ListLinkInfo list;
    private final boolean wideAccess;
    private final boolean editAccess;
    private final String name;
    private final boolean nameItalic;
    private final boolean active;
    private final boolean activeItalic;
    private final boolean continuous;
    private final boolean continuousItalic;
    private final boolean overridable;
    private final boolean overridableItalic;
    /**
     * Kept as a short, so a caller holding an int must cast it, and a value outside the short
     * range changes on that narrowing cast.
     */
    private final short between;
    private final boolean betweenItalic;
    /**
     * The constructor stores these three as it receives them and checks nothing, so the kind
     * cannot be read from the types alone: a reader has to test which getter returns a non-null
     * value.
     */
    private final NsdInfoEdit infoNsd;
    private final SequenceInfoEdit infoSequence;
    private final ConsecutiveInfoEdit infoConsecutive;

    /**
     * Sixteen positional arguments with values and italic flags alternating: swapping a value with
     * its flag compiles, so callers must keep the declared order.
     */
    public SelectionLinks(ListLinkInfo list, boolean wideAccess, boolean editAccess, String name,
            boolean nameItalic, boolean active, boolean activeItalic, boolean continuous,
            boolean continuousItalic, boolean overridable, boolean overridableItalic, short between,
            boolean betweenItalic, NsdInfoEdit infoNsd, SequenceInfoEdit infoSequence,
            ConsecutiveInfoEdit infoConsecutive) {
        this.list = list;
        this.wideAccess = wideAccess;
        this.editAccess = editAccess;
        this.name = name;
        this.nameItalic = nameItalic;
        this.active = active;
        this.activeItalic = activeItalic;
        this.continuous = continuous;
        this.continuousItalic = continuousItalic;
        this.overridable = overridable;
        this.overridableItalic = overridableItalic;
        this.between = between;
        this.betweenItalic = betweenItalic;
        this.infoNsd = infoNsd;
        this.infoSequence = infoSequence;
        this.infoConsecutive = infoConsecutive;
    }

    public boolean isWideAccess() {
        return wideAccess;
    }

    public boolean isEditAccess() {
        return editAccess;
    }

    public String getName() {
        return name;
    }

    public boolean isNameItalic() {
        return nameItalic;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isActiveItalic() {
        return activeItalic;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public boolean isContinuousItalic() {
        return continuousItalic;
    }

    public boolean isOverridable() {
        return overridable;
    }

    public boolean isOverridableItalic() {
        return overridableItalic;
    }

    public short getBetween() {
        return between;
    }

    public boolean isBetweenItalic() {
        return betweenItalic;
    }

    public NsdInfoEdit getInfoNsd() {
        return infoNsd;
    }

    public SequenceInfoEdit getInfoSequence() {
        return infoSequence;
    }

    public ConsecutiveInfoEdit getInfoConsecutive() {
        return infoConsecutive;
    }
}
