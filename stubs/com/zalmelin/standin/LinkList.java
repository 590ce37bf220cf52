/*
 * Stand-in for the ADE timetabling server (see StandInServer): the remote ListLink, a selection of links.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AccesException;
import com.zalmelin.errors.AdeError;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListLink;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.LogStruct;
import com.zalmelin.struct.links.ConsecutiveInfo;
import com.zalmelin.struct.links.ConsecutiveInfoEdit;
import com.zalmelin.struct.links.NsdInfo;
import com.zalmelin.struct.links.NsdInfoEdit;
import com.zalmelin.struct.links.SequenceInfo;
import com.zalmelin.struct.links.SequenceInfoEdit;
import com.zalmelin.struct.selection.SelectionRights;
import com.zalmelin.triggers.AdeAction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The links of a selection, by their oids, for one connection: their changes (properties, definitions, rights,
 * activation) and their deletion. Another area adds its members of ListLink as a part.
 */
public final class LinkList implements Remotes.Parts {
    /** the fields of updateLinks that say which events a link binds, in the order of Link.between's values */
    private static final Field[] BETWEEN = {Field.BETWEENCOURSE, Field.BETWEENREP, Field.BETWEENSESS,
            Field.BETWEENREPNEXT, Field.BETWEENREPPRED, Field.BETWEENSESSNEXT, Field.BETWEENSESSPRED};

    private final Session session;
    private final int[] oids;
    private final Object[] parts = {};

    LinkList(final Session session, final int[] oids) {
        this.session = session;
        this.oids = oids.clone();
    }

    public Object[] parts() {
        return parts;
    }

    /**
     * @return a new selection of the links of these oids, for the connection
     */
    static ListLinkInfo info(final Session session, final int[] oids) {
        final LinkList list = new LinkList(session, oids);
        synchronized (session.project()) {
            return new ListLinkInfo(Remotes.export(list, ListLink.class), list.links().size());
        }
    }

    /**
     * @return the links of the selection that still exist (the caller holds the project's lock)
     */
    List<Link> links() {
        final List<Link> links = new ArrayList<Link>();
        for (final int oid : oids) {
            final Link link = session.project().data.item(oid, Link.class);
            if (null != link) {
                links.add(link);
            }
        }
        return links;
    }

    /**
     * @return whether the user may hand on the rights of the link and delete it: he owns it (or is root)
     */
    static boolean isWide(final Session session, final Link link) {
        return session.getUser().isRoot() || link.owner == session.getUser().getOid();
    }

    /**
     * @throws AccesException when the user does not own the link (and is not root)
     */
    private static void checkWide(final Session session, final Link link) {
        if (!isWide(session, link)) {
            throw new AccesException("MsgNoAccess", link.oid, link.name(), "");
        }
    }

    private String user() {
        return session.getUser().getName();
    }

    // ---- ListLockable ---------------------------------------------------------------------------

    public boolean beginTransaction() {
        return session.project().beginTransaction(session);
    }

    public int[] getOids() {
        synchronized (session.project()) {
            return links().stream().mapToInt(link -> link.oid).toArray();
        }
    }

    public long storeIds() {
        return CourseList.storeIds(session.project(), getOids());
    }

    /**
     * @return the activities the links bind
     */
    public ListCourseInfo getCourses() {
        final Set activities = new LinkedHashSet();
        synchronized (session.project()) {
            for (final Link link : links()) {
                for (final int oid : link.activities) {
                    activities.add(Integer.valueOf(oid));
                }
            }
        }
        final CourseList list = new CourseList(session, activities.stream().mapToInt(i -> ((Integer) i).intValue())
                .toArray());
        return new ListCourseInfo(list.remote(), list.size());
    }

    public boolean testAccess(final Action action) {
        final ProjectStore project = session.project();
        synchronized (project) {
            for (final Link link : links()) {
                if (!Rights.can(project.getServer(), session.getId(), link, Courses.level(action))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * @return the profile and the owner of the first link, and whether all the links have the same
     */
    public SelectionRights getSecurityInfo() {
        synchronized (session.project()) {
            return Courses.rights(session.project(), links());
        }
    }

    public ArrayList getLogs(final Identifier id, final int max) {
        synchronized (session.project()) {
            return session.project().data.logs.of(getOids(), max);
        }
    }

    public LogStruct getLogData(final LogStruct log) {
        synchronized (session.project()) {
            return session.project().data.logs.data(log);
        }
    }

    // ---- ListLink -------------------------------------------------------------------------------

    /**
     * Changes the links: each field the user changed (in a definition, the fields of its changed bits; a
     * definition of another type than the link's is left out). Nothing changes when one of the changed links,
     * active, breaks the placed events.
     *
     * @throws ConflictException with the conflicts of the links that the events placed break
     * @throws AdeError for an empty name or a negative number in a definition
     */
    public void updateLinks(final FieldModification[] modifications) throws ConflictException {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final List<Link> changed = new ArrayList<Link>();
            final List conflicts = new ArrayList();
            for (final Link link : links()) {
                Courses.check(project, session.getId(), link);
                final Link update = link.copy(link.oid, link.activities);
                for (final FieldModification modification : modifications) {
                    update(update, modification.getField(), modification.getValue());
                }
                if (update.owner != link.owner || update.profile != link.profile) {
                    checkWide(session, link);
                }
                changed.add(update);
                conflicts.addAll(LinkRule.broken(data, update));
            }
            LinkRule.refuse(conflicts);
            for (final Link link : changed) {
                data.add(link);
                data.logs.add(user(), AdeAction.UPDATE_LINKS, link, null);
            }
        }
    }

    private static void update(final Link link, final Field field, final Object value) {
        if (Field.ACTIVE == field) {
            link.active = Boolean.TRUE.equals(value);
        }
        else if (Field.CONTINUOUS == field) {
            link.continuous = Boolean.TRUE.equals(value);
        }
        else if (Field.OVERRIDABLE == field) {
            link.overridable = Boolean.TRUE.equals(value);
        }
        else if (Field.OWNER == field) {
            link.owner = ((Number) value).intValue();
        }
        else if (Field.PROFILE == field) {
            link.profile = ((Number) value).intValue();
        }
        else if (Field.NAME == field) {
            if (0 == value.toString().trim().length()) {
                throw new AdeError("MsgEmptyName", "A link needs a name");
            }
            link.set(field, value.toString().trim());
        }
        else if (Field.NSD == field && null != link.nsd) {
            final NsdInfoEdit edit = (NsdInfoEdit) value;
            final NsdInfo to = edit.getReference();
            link.nsd = NsdInfo.get(edit.isChanged(1) ? to.getMode() : link.nsd.getMode(), edit.isChanged(2)
                    ? to.getUnit() : link.nsd.getUnit());
        }
        else if (Field.SEQUENCE == field && null != link.sequence) {
            final SequenceInfoEdit edit = (SequenceInfoEdit) value;
            final SequenceInfo to = edit.getReference();
            final SequenceInfo from = link.sequence;
            link.sequence = check(SequenceInfo.get(edit.isChanged(1) ? to.getMode() : from.getMode(),
                    edit.isChanged(2) ? to.getAtLeast() : from.getAtLeast(), edit.isChanged(4) ? to.getAtMost()
                            : from.getAtMost(), edit.isChanged(8) ? to.getAtLeastUnit() : from.getAtLeastUnit(),
                    edit.isChanged(16) ? to.getAtMostUnit() : from.getAtMostUnit(), edit.isChanged(32)
                            ? to.isDiscrete() : from.isDiscrete(), edit.isChanged(64) ? to.isCountVacationDays()
                                    : from.isCountVacationDays(), edit.isChanged(128) ? to.isCountVacationSlots()
                                            : from.isCountVacationSlots()));
        }
        else if (Field.CONSECUTIVE == field && null != link.consecutive) {
            final ConsecutiveInfoEdit edit = (ConsecutiveInfoEdit) value;
            final ConsecutiveInfo to = edit.getReference();
            final ConsecutiveInfo from = link.consecutive;
            link.consecutive = check(ConsecutiveInfo.get(edit.isChanged(1) ? to.getMode() : from.getMode(),
                    edit.isChanged(4) ? to.getGap() : from.getGap(), edit.isChanged(2) ? to.getUnit()
                            : from.getUnit(), edit.isChanged(16) ? to.isCountVacationSlots()
                                    : from.isCountVacationSlots(), edit.isChanged(8) ? to.isCountVacationDays()
                                            : from.isCountVacationDays(), edit.isChanged(32) ? to.isTransfertLag()
                                                    : from.isTransfertLag()));
        }
        else {
            for (short between = 0; between < BETWEEN.length; between++) {
                if (BETWEEN[between] == field && Boolean.TRUE.equals(value)) {
                    link.between = between;
                }
            }
        }
    }

    /**
     * @return the definition, once its numbers are checked not to be negative
     * @throws AdeError for a negative one
     */
    static SequenceInfo check(final SequenceInfo sequence) {
        if (sequence.getAtLeast() < 0 || sequence.getAtMost() < 0) {
            throw new AdeError("MsgBadValue", sequence.getAtLeast() + ", " + sequence.getAtMost());
        }
        return sequence;
    }

    static ConsecutiveInfo check(final ConsecutiveInfo consecutive) {
        if (consecutive.getGap() < 0) {
            throw new AdeError("MsgBadValue", String.valueOf(consecutive.getGap()));
        }
        return consecutive;
    }

    /**
     * Deletes the links, once the user is checked to own each (or to be root).
     */
    public void deleteLinks() {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            for (final Link link : links()) {
                checkWide(session, link);
            }
            for (final Link link : links()) {
                Courses.check(project, session.getId(), link);
                data.items.remove(Integer.valueOf(link.oid));
                data.logs.add(user(), AdeAction.DELETE_LINKS, link, null);
            }
        }
    }
}
