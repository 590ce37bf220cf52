package com.zalmelin.struct;

import com.zalmelin.struct.participants.NodeAndOr;
import com.zalmelin.struct.participants.NodeOrEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the quantities of resources booked for the dates of an activity: the quantity of each resource of
 * the participant tree (AND nodes type 1, OR nodes type 2, resources type 3) on each date. The quantities
 * are held in the <code>ResourceAffect</code> of the dates, which are then sent to the server.
 * <p>
 * A resource of an OR group takes at most its own quantity, and no more than the group still needs; a
 * group is filled on a date when its resources add up to its quantity. In linked mode, a quantity set
 * applies to every date.
 */
public final class ResourcesEditorManager {
    /**
     * Node type of an OR group; AND is 1 and a resource 3.
     */
    private static final int OR = 2;

    private final NodeAndOr root;
    private final DateQuantity[] dateQuantities;
    private final Map<DateQuantity, Map<Integer, Integer>> initialValues;
    private DateQuantity[] displayable;
    private boolean linked;

    /**
     * @param root the participant tree
     * @param dateQuantities the dates of the activity and their resources
     * @param settings the calendar of the project; the dates come already formatted, so it is not read
     */
    public ResourcesEditorManager(final NodeAndOr root, final DateQuantity[] dateQuantities, final Settings settings) {
        this.root = root;
        // A null array is treated as no dates, so the loops below need no null check.
        this.dateQuantities = null == dateQuantities ? new DateQuantity[0] : dateQuantities;
        // Every date shows until setDisplayableDateQuantityMode(false) filters them.
        this.displayable = this.dateQuantities;
        this.initialValues = new HashMap<DateQuantity, Map<Integer, Integer>>();

        // Snapshot of each date's non-zero quantities, taken before any edit; isResourcesModified
        // and resetValues compare with it.
        for (final DateQuantity dq : this.dateQuantities) {
            initialValues.put(dq, getValues(dq));
        }
    }

    public NodeAndOr getRootNode() {
        return root;
    }

    public DateQuantity[] getDateQuantities() {
        return dateQuantities;
    }

    public int getDateQuantityCount() {
        return dateQuantities.length;
    }

    public DateQuantity getDateQuantity(final int index) {
        return dateQuantities[index];
    }

    /**
     * In input mode every date is shown; otherwise only the dates that have resources booked.
     * @param inputMode true for the input (or closing) of a request, false to look at it
     */
    public void setDisplayableDateQuantityMode(final boolean inputMode) {
        if (inputMode) {
            displayable = dateQuantities;
        } else {
            final List<DateQuantity> list = new ArrayList<DateQuantity>();

            for (final DateQuantity dq : dateQuantities) {
                if (!getValues(dq).isEmpty()) {
                    list.add(dq);
                }
            }

            // The filtered array is fixed: later quantity changes show only once the mode is set
            // again.
            displayable = list.toArray(new DateQuantity[list.size()]);
        }
    }

    public int getDisplayableDateQuantityCount() {
        return displayable.length;
    }

    public DateQuantity getDisplayableDateQuantity(final int index) {
        return displayable[index];
    }

    public boolean isLinked() {
        return linked;
    }

    /**
     * Only recorded here; setCurrentQuantity changes every date through its allDates argument.
     */
    public void setLinked(final boolean linked) {
        this.linked = linked;
    }

    /**
     * @return the quantity of a resource on the date, or the sum of the quantities of the resources of a
     *         group
     */
    public int getQuantity(final DateQuantity dq, final NodeAndOr node) {
        // A resource reads its own booking, 0 if it has none on the date; any other node sums its
        // children recursively.
        final int oid = getOid(node);

        if (-1 != oid) {
            final ResourceAffect affect = getAffect(dq, oid);
            return null == affect ? 0 : affect.getSelectedQuantity();
        }

        int sum = 0;

        for (int i = 0; i < node.getChildCount(); i++) {
            sum += getQuantity(dq, node.getChildAt(i));
        }

        return sum;
    }

    /**
     * @return the largest quantity the resource may take on the date: its own quantity, bounded in an OR
     *         group by what the other resources leave
     */
    public int getMaxQuantityFor(final NodeAndOr node, final DateQuantity dq) {
        final int max = node.getQuantity();
        final Object parent = node.getAndOrParent();

        // A node whose parent is not an OR group only has its own quantity as bound.
        if (!(parent instanceof NodeAndOr) || OR != ((NodeAndOr) parent).getType()) {
            return max;
        }

        final NodeAndOr group = (NodeAndOr) parent;
        // The node's own booking is added back so it is not counted against itself. Example: group
        // 3, group total 2 with 1 on this node: left = 3 - (2 - 1) = 2; with own quantity 5, max
        // is 2.
        final int left = group.getQuantity() - (getQuantity(dq, group) - getQuantity(dq, node));
        // When the others already exceed the group, 0 rather than a negative number.
        return Math.max(0, Math.min(max, left));
    }

    /**
     * @return the quantity of the resource if it is the same on every date, Integer.MIN_VALUE if not
     */
    public int getGlobalUsedFor(final NodeAndOr node) {
        // With no dates the answer is 0, not MIN_VALUE.
        if (0 == dateQuantities.length) {
            return 0;
        }

        // The first date is the reference; callers must test for MIN_VALUE before using the
        // number.
        final int used = getQuantity(dateQuantities[0], node);

        for (final DateQuantity dq : dateQuantities) {
            if (getQuantity(dq, node) != used) {
                return Integer.MIN_VALUE;
            }
        }

        return used;
    }

    /**
     * @param withUsed true to count the quantity the resource already has
     * @return the quantity the resource may take on every date
     */
    public int getGlobalFreeFor(final NodeAndOr node, final boolean withUsed) {
        // Minimum over the dates. Example: max 4 with 2 used, and max 3 with 0 used: 2 without the
        // used quantity, 3 with it.
        int free = Integer.MAX_VALUE;

        for (final DateQuantity dq : dateQuantities) {
            int max = getMaxQuantityFor(node, dq);

            if (!withUsed) {
                max -= getQuantity(dq, node);
            }

            free = Math.min(free, max);
        }

        // No dates leaves MAX_VALUE, reported as 0; a negative minimum gives 0.
        return Integer.MAX_VALUE == free ? 0 : Math.max(0, free);
    }

    /**
     * Sets the quantity of a resource on the date, or on every date whose resources are not locked.
     */
    public void setCurrentQuantity(final DateQuantity dq, final NodeAndOr node, final int quantity,
            final boolean allDates) {
        // Locked dates are skipped only here; a single date is set even if its resources are
        // locked. No bound is applied; getMaxQuantityFor gives it.
        if (allDates) {
            for (final DateQuantity d : dateQuantities) {
                if (!d.isResourcesLocked()) {
                    setQuantity(d, node, quantity);
                }
            }
        } else if (null != dq) {
            // A null date with allDates false changes nothing.
            setQuantity(dq, node, quantity);
        }
    }

    /**
     * @return true if every OR group is filled on every date
     */
    public boolean isNodesOk() {
        for (final DateQuantity dq : dateQuantities) {
            if (!isNodesOk(dq)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return true if every OR group is filled on the date
     */
    public boolean isNodesOk(final DateQuantity dq) {
        return isFilled(root, dq);
    }

    /**
     * @return true if the OR group is filled on every date
     */
    public boolean isOrNodeOkForAll(final NodeAndOr node) {
        for (final DateQuantity dq : dateQuantities) {
            if (!isFilled(node, dq)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return true if the quantities of the date changed since they were read
     */
    public boolean isResourcesModified(final DateQuantity dq) {
        // Zero quantities are left out of both maps: an affect added and set back to 0 counts as
        // unchanged.
        return !getValues(dq).equals(initialValues.get(dq));
    }

    /**
     * Puts back the quantities read.
     */
    public void resetValues() {
        for (final DateQuantity dq : dateQuantities) {
            final Map<Integer, Integer> values = initialValues.get(dq);

            // Affects added since the reading are not in the snapshot, so they stay in the array
            // with 0.
            if (null == dq.getResourceAffect()) {
                continue;
            }

            for (final ResourceAffect affect : dq.getResourceAffect()) {
                final Integer quantity = values.get(affect.getEntityOid());
                affect.setSelectedQuantity(null == quantity ? 0 : quantity.intValue());
            }
        }
    }

    /** An OR group is filled when its resources add up to its quantity; the groups below too. */
    private boolean isFilled(final NodeAndOr node, final DateQuantity dq) {
        // Only OR groups are checked against their quantity: an OR group of 2 is not filled with 1
        // booked, nor with 3. AND groups and resources only pass the check down.
        if (OR == node.getType() && getQuantity(dq, node) != node.getQuantity()) {
            return false;
        }

        for (int i = 0; i < node.getChildCount(); i++) {
            if (!isFilled(node.getChildAt(i), dq)) {
                return false;
            }
        }

        return true;
    }

    private void setQuantity(final DateQuantity dq, final NodeAndOr node, final int quantity) {
        final int oid = getOid(node);

        // Groups have no booking of their own, so setting one does nothing.
        if (-1 == oid) {
            return;
        }

        final ResourceAffect affect = getAffect(dq, oid);

        if (null != affect) {
            affect.setSelectedQuantity(quantity);
        } else if (0 != quantity) {
            final ResourceAffect[] old = dq.getResourceAffect();
            // The array is replaced, not grown in place; the new affect goes last.
            final ResourceAffect[] affects = new ResourceAffect[null == old ? 1 : old.length + 1];

            if (null != old) {
                System.arraycopy(old, 0, affects, 0, old.length);
            }

            affects[affects.length - 1] = new ResourceAffect(node.getEntity(), oid, quantity);
            dq.setResourceAffect(affects);
        }
    }

    private static ResourceAffect getAffect(final DateQuantity dq, final int oid) {
        if (null != dq.getResourceAffect()) {
            for (final ResourceAffect affect : dq.getResourceAffect()) {
                // The first affect with this oid is the one used.
                if (affect.getEntityOid() == oid) {
                    return affect;
                }
            }
        }

        return null;
    }

    /** The quantities booked on the date, by resource oid. */
    private static Map<Integer, Integer> getValues(final DateQuantity dq) {
        final Map<Integer, Integer> values = new HashMap<Integer, Integer>();

        if (null != dq.getResourceAffect()) {
            for (final ResourceAffect affect : dq.getResourceAffect()) {
                // Leaving out zeros makes "no booking" and "booked 0" compare equal.
                if (0 != affect.getSelectedQuantity()) {
                    values.put(affect.getEntityOid(), affect.getSelectedQuantity());
                }
            }
        }

        return values;
    }

    /** @return the oid of a resource node, -1 for a group or a dynamic list */
    private static int getOid(final NodeAndOr node) {
        // The casts through Object let the instanceof and cast compile whatever the relation of
        // the two types.
        if ((Object) node instanceof NodeOrEntity) {
            return ((NodeOrEntity) (Object) node).getOid();
        }

        return -1;
    }
}
