/*
 * Carries, as one serializable value, what the selected objects' time frame grids have in common:
 * which kind of grid they use, whether each kind may be edited, the first grid's id, a lunch
 * duration and the grid levels. All fields are set once by the constructor and read back through
 * getters; nothing is computed here. The FrameValues instance is kept and returned as given, so
 * level changes made through getFrameValues().setLevel reach every holder of this object and show
 * in that instance's isModified flag.
 */
package com.zalmelin.struct.selection;

import com.zalmelin.struct.timeframes.FrameValues;

import java.io.Serializable;

/**
 * The time frames of the selected objects: which grid they use (a standard one, THE default one,
 * a specific one or the inherited one), what the user may edit, and the values.
 */
public class SelectionGrid implements Serializable {
    /**
     * Java serialization checks this value when reading an instance back, so it should change only
     * when the serialized form is meant to become incompatible.
     */
    private static final long serialVersionUID = 520L;

    private final boolean canEditDefaultGrid;
    private final boolean canEditTHEDefaultGrid;
    private final boolean canEditSpecificGrid;
    private final boolean standardSelected;
    private final boolean THEStandardSelected;
    private final boolean allStandard;
    private final boolean allSpecific;
    private final boolean allInherited;
    private final boolean sameStandard;
    private final boolean sameDuration;
    private final int firstGridId;
    private final int lunchDuration;
    private final FrameValues frameValues;

    /**
     * Thirteen positional arguments, ten of them boolean in a row: swapping two booleans still
     * compiles, so callers must keep exactly the field order declared above.
     */
    public SelectionGrid(boolean canEditDefaultGrid, boolean canEditTHEDefaultGrid, boolean canEditSpecificGrid,
            boolean standardSelected, boolean THEStandardSelected, boolean allStandard, boolean allSpecific,
            boolean allInherited, boolean sameStandard, boolean sameDuration, int firstGridId, int lunchDuration,
            FrameValues frameValues) {
        this.canEditDefaultGrid = canEditDefaultGrid;
        this.canEditTHEDefaultGrid = canEditTHEDefaultGrid;
        this.canEditSpecificGrid = canEditSpecificGrid;
        this.standardSelected = standardSelected;
        this.THEStandardSelected = THEStandardSelected;
        this.allStandard = allStandard;
        this.allSpecific = allSpecific;
        this.allInherited = allInherited;
        this.sameStandard = sameStandard;
        this.sameDuration = sameDuration;
        this.firstGridId = firstGridId;
        this.lunchDuration = lunchDuration;
        this.frameValues = frameValues;
    }

    public boolean canEditDefaultGrid() {
        return canEditDefaultGrid;
    }

    public boolean canEditTHEDefaultGrid() {
        return canEditTHEDefaultGrid;
    }

    public boolean canEditSpecificGrid() {
        return canEditSpecificGrid;
    }

    public boolean isStandardSelected() {
        return standardSelected;
    }

    public boolean isTHEStandardSelected() {
        return THEStandardSelected;
    }

    public boolean isAllStandard() {
        return allStandard;
    }

    public boolean isAllSpecific() {
        return allSpecific;
    }

    public boolean isAllInherited() {
        return allInherited;
    }

    public boolean hasSameStandard() {
        return sameStandard;
    }

    public boolean hasSameDuration() {
        return sameDuration;
    }

    public int getFirstGridId() {
        return firstGridId;
    }

    public int getLunchDuration() {
        return lunchDuration;
    }

    public FrameValues getFrameValues() {
        return frameValues;
    }
}
