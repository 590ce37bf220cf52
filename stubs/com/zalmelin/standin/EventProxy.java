/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of events.
 */
package com.zalmelin.standin;

import com.zalmelin.info.Info;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EtEvent;

/**
 * The members of RMIProxy on events and conflicts, for one connection.
 */
final class EventProxy {
    private final Session session;

    EventProxy(final Session session) {
        this.session = session;
    }

    /**
     * Opens what a link of a conflict (or of the information of events) names: the objects of these oids, as the
     * selection of the kind of the first one (activities, links, resources or events), the others left out.
     */
    public ListLockableInfo getObjects(final int[] oids) {
        final ProjectStore project = session.project();
        final Class<? extends Item> kind;
        final int[] kept;
        synchronized (project) {
            final Item first = 0 == oids.length ? null : project.data.item(oids[0]);
            kind = null == first ? Resource.class : first.getClass();
            kept = java.util.Arrays.stream(oids).filter(oid -> kind.isInstance(project.data.item(oid))).toArray();
        }
        if (Activity.class == kind) {
            final CourseList list = new CourseList(session, kept);
            return new ListCourseInfo(list.remote(), list.size());
        }
        if (Link.class == kind) {
            return LinkList.info(session, kept);
        }
        return Event.class == kind ? CourseProxy.events(session, kept) : EntityList.info(session, kept);
    }

    /**
     * @return a conflict of the type on the activity, its event and the resource (each may be null), at the date
     *         and time of the slot (none for -1): the cause the client shows above the conflicts of a change
     */
    public InfoConflict getInfoConflict(final int type, final Course course, final EtEvent event,
            final Entity entity, final EtEvent otherEvent, final int absoluteSlot) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final ProjectData data = project.data;
            final Item activity = null == course ? null : data.item(CourseProxy.oid(course));
            final Item placed = null == event ? null : data.item(((EventView) Remotes.handler(event)).getOid());
            final Resource resource = data.item(EntityView.oid(entity), Resource.class);
            return new InfoConflict(type, null == activity ? null : new Info(activity.name(), activity.oid, 9,
                    activity.oid), null == placed ? null : new Info(placed.name(), placed.oid, 10, placed.oid),
                    null == resource ? null : new Info(resource.name(), resource.oid, resource.category,
                            resource.oid), null, null, null, null, null, absoluteSlot < 0 ? null : Placement.date(
                                    data, absoluteSlot), absoluteSlot < 0 ? null : Placement.time(data,
                                            absoluteSlot), null, -1, 0);
        }
    }
}
