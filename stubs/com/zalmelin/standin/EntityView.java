/*
 * Stand-in for the ADE timetabling server (see StandInServer): the remote Entity of a resource.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.triggers.AdeAction;

/**
 * A resource (or a group of them) as the client sees it: it reads the project's current data on each call. Other
 * parts of the work answer their members of Entity through parts of their own, added to {@link #parts()}.
 */
final class EntityView implements Remotes.Parts {
    private final ProjectStore project;
    private final int oid;
    private final Object[] parts;

    EntityView(final ProjectStore project, final int oid) {
        this.project = project;
        this.oid = oid;
        parts = new Object[] {new Workflow.EntityPart(project, oid)};
    }

    public Object[] parts() {
        return parts;
    }

    /**
     * @return the remote Entity of the resource of this oid
     */
    static Entity of(final ProjectStore project, final int oid) {
        return project.remote(oid, Entity.class, () -> new EntityView(project, oid));
    }

    /**
     * @return the oid of the resource behind a remote Entity of the stand-in, -1 for null
     */
    static int oid(final Entity entity) {
        return null == entity ? -1 : ((EntityView) Remotes.handler(entity)).oid;
    }

    /**
     * @return the level an action on a resource needs
     */
    static AccessLevel needed(final Action action) {
        if (Action.ACCESS == action) {
            return AccessLevel.READ;
        }
        if (Action.USE == action || Action.ENTITY_ASSOCIATECOURSE == action || Action.ENTITY_REMOVECOURSE == action
                || Action.COURSE_ASSOCIATE == action) {
            return AccessLevel.USE;
        }
        if (Action.ENTITY_REMOVECOURSEWORKFLOW == action || Action.WORKFLOW_DYNAMIC_LIST_ENTITIES == action) {
            return AccessLevel.WORKFLOW;
        }
        return AccessLevel.RW;
    }

    private Resource resource() {
        final Resource resource = project.data.item(oid, Resource.class);
        if (null == resource) {
            throw new AdeError("MsgObjectDeleted", "The resource " + oid + " was deleted");
        }
        return resource;
    }

    public int getId() {
        return oid;
    }

    public int getOid() {
        return oid;
    }

    public String getName() {
        synchronized (project) {
            return resource().name();
        }
    }

    public int getEntityType() {
        synchronized (project) {
            return resource().category;
        }
    }

    public Object getField(final Identifier id, final Field field) {
        synchronized (project) {
            return ValueCache.value(project, resource(), field);
        }
    }

    public boolean testAccess(final Identifier id, final Action action) {
        synchronized (project) {
            return Rights.can(project.getServer(), id, resource(), needed(action));
        }
    }

    /**
     * A group holds itself too, so that a resource is never dropped into itself.
     */
    public boolean isFatherOf(final Entity entity) {
        synchronized (project) {
            for (int each = oid(entity); -1 != each; each = project.data.item(each, Resource.class).father) {
                if (each == oid) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Moves the resource into the group, or to the top of its category for no group.
     *
     * @param category the category of the place it is dropped on
     */
    public void setFather(final Identifier id, final Entity father, final int category) {
        synchronized (project) {
            final Resource resource = resource();
            final int fatherOid = oid(father);
            final Resource group = -1 == fatherOid ? null : project.data.item(fatherOid, Resource.class);
            if (category != resource.category || (null != group && !group.group) || isFatherOf(father)) {
                throw new AdeError("MsgDropNotDone", resource.name() + " cannot go there");
            }
            Rights.check(project.getServer(), id, resource, AccessLevel.RW);
            if (null != group) {
                Rights.check(project.getServer(), id, group, AccessLevel.RW);
            }
            resource.father = fatherOid;
            project.data.logs.add(id.getUserName(), AdeAction.MOVE_RESOURCES, resource, null);
        }
    }
}
