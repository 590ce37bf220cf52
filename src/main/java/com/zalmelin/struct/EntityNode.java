package com.zalmelin.struct;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the tree of the resources: a group, with its children, or a leaf.
 */
public final class EntityNode implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int oid;
    private final boolean group;
    private final boolean special;
    private final List<EntityNode> children;

    /**
     * @param oid the oid of the object, or of the group
     * @param group true for a group
     * @param special true for an object the user may not access (shown apart)
     * @param children the children of a group (empty for a leaf)
     */
    public EntityNode(final int oid, final boolean group, final boolean special, final List<EntityNode> children) {
        this.oid = oid;
        this.group = group;
        this.special = special;
        this.children = children;
    }

    public int getOid() {
        return oid;
    }

    public boolean isAGroup() {
        return group;
    }

    public boolean isSpecial() {
        return special;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * @return the children, as EntityNode
     */
    public Iterator<EntityNode> children() {
        return children.iterator();
    }
}
