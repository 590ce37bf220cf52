package com.zalmelin.linkgraph;

import com.zalmelin.struct.links.ConsecutiveInfo;
import com.zalmelin.struct.links.NsdInfo;
import com.zalmelin.struct.links.SequenceInfo;

import java.io.Serializable;

/**
 * A link between activities, as the link graph gives it: the client draws it as one {@link Edge} from its first
 * activity to each other one (or from each to the next, see {@link #isInSequence()}), or as a loop on its only
 * activity.
 */
public class GraphEdgeLink implements Serializable {

    private static final long serialVersionUID = 520L;

    private final int oid;

    private final int linkType;

    private final int[] coursesOids;

    private final boolean active;

    private final NsdInfo nsd;

    private final SequenceInfo sequence;

    private final ConsecutiveInfo consecutive;

    private final boolean inSequence;

    private final boolean reverseEdges;

    /**
     * @param oid the oid of the link
     * @param linkType 0 undefined, 1 NSD (same or different slot, day ...), 2 alignment, 3 sequence,
     *            4 consecutive
     * @param coursesOids the oids of the linked activities, in the order of the link
     * @param active true if the link is active
     * @param nsd the definition of an NSD link, else null
     * @param sequence the definition of a sequence link, else null
     * @param consecutive the definition of a consecutive link, else null
     * @param inSequence true to draw an edge from each activity to the next one, false from the first one to each
     *            other one
     * @param reverseEdges true to draw the edges the other way (towards the first activity)
     */
    public GraphEdgeLink(int oid, int linkType, int[] coursesOids, boolean active, NsdInfo nsd,
            SequenceInfo sequence, ConsecutiveInfo consecutive, boolean inSequence, boolean reverseEdges) {
        this.oid = oid;
        this.linkType = linkType;
        this.coursesOids = coursesOids;
        this.active = active;
        this.nsd = nsd;
        this.sequence = sequence;
        this.consecutive = consecutive;
        this.inSequence = inSequence;
        this.reverseEdges = reverseEdges;
    }

    public int getOid() {
        return oid;
    }

    public int getLinkType() {
        return linkType;
    }

    public int[] getCoursesOids() {
        return coursesOids;
    }

    public boolean isActive() {
        return active;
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

    public boolean isInSequence() {
        return inSequence;
    }

    public boolean isReverseEdges() {
        return reverseEdges;
    }
}
