/*
 * Stand-in for the ADE timetabling server (see StandInServer): the members of ListCourse on links, a part of
 * CourseList.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.ConflictException;
import com.zalmelin.filters.DFilter;
import com.zalmelin.linkgraph.GraphEdgeLink;
import com.zalmelin.linkgraph.GraphFolder;
import com.zalmelin.linkgraph.GraphNodeCourse;
import com.zalmelin.linkgraph.LinkGraph;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.links.CreateLink;
import com.zalmelin.triggers.AdeAction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

/**
 * The links of the activities of a selection: a new link between them, their links, and the graph of their links.
 */
final class CourseLinks {
    /** the color of a folder that has none */
    private static final Color FOLDER = new Color(0xE0E0E0);

    private final CourseList list;

    CourseLinks(final CourseList list) {
        this.list = list;
    }

    /**
     * Links the activities, in their order, by the definition: the link is active unless it is asked dashed. The
     * user needs the permission to create links, and the use of each activity.
     *
     * @return the new link
     * @throws ConflictException when the events placed break the new (active) link; nothing is made then
     */
    public ListLinkInfo createLink(final CreateLink definition) throws ConflictException {
        final Session session = list.session();
        final ProjectStore project = session.project();
        synchronized (project) {
            project.checkPermission(session.getId(), Permission.PROJECTS_CREATE_LINK);
            final ProjectData data = project.data;
            final List activities = list.activities();
            final StringJoiner name = new StringJoiner(" - ");
            for (final Object each : activities) {
                Rights.check(project.getServer(), session.getId(), (Item) each, AccessLevel.USE);
                name.add(((Item) each).name());
            }
            final Link link = Link.of(data.newOid(), session.getUser().getOid(), definition.getNsd(),
                    null == definition.getSequence() ? null : LinkList.check(definition.getSequence()),
                    null == definition.getConsecutive() ? null : LinkList.check(definition.getConsecutive()),
                    activities.stream().mapToInt(a -> ((Item) a).oid).toArray());
            link.active = !definition.isAddDashed();
            link.profile = project.getServer().directory().defaultProfile(session.getUser().getOid(),
                    Directory.LINKS);
            link.set(Field.NAME, name.toString());
            link.set(Field.WEIGHT, Integer.valueOf(definition.getWeight()));
            LinkRule.refuse(LinkRule.broken(data, link));
            data.add(link);
            project.data.version++;
            data.logs.add(session.getUser().getName(), AdeAction.CREATE_LINK, link, null);
            return LinkList.info(session, new int[] {link.oid});
        }
    }

    /**
     * @param type a type of link (Link.NSD, SEQUENCE, CONSECUTIVE), 0 for all
     * @return the links of that type that bind one of the activities
     */
    public ListLinkInfo getLinks(final int type) {
        final ProjectStore project = list.session().project();
        synchronized (project) {
            final List<Link> links = links(project, null);
            links.removeIf(link -> 0 != type && link.type != type);
            return LinkList.info(list.session(), links.stream().mapToInt(link -> link.oid).toArray());
        }
    }

    /**
     * @return the links (that pass the filters of links) binding one of the activities (the caller holds the lock)
     */
    private List<Link> links(final ProjectStore project, final DFilter[][] filters) {
        final Set selected = new LinkedHashSet();
        for (final Object each : list.activities()) {
            selected.add(Integer.valueOf(((Item) each).oid));
        }
        final List<Link> links = new ArrayList<Link>();
        for (final Link link : project.data.items(Link.class)) {
            for (final int oid : link.activities) {
                if (selected.contains(Integer.valueOf(oid)) && Filters.matches(project, link, filters)) {
                    links.add(link);
                    break;
                }
            }
        }
        return links;
    }

    /**
     * The graph of the links of the activities: the activities, with (courses) the other activities their links
     * bind; their links that pass the filters; the folders that hold the activities, up to the root folder (with
     * folders: every folder).
     */
    public LinkGraph getLinkGraph(final boolean courses, final boolean folders, final DFilter[][] filters) {
        final ProjectStore project = list.session().project();
        synchronized (project) {
            final ProjectData data = project.data;
            final List<Link> links = links(project, filters);
            final Set nodes = new LinkedHashSet();
            for (final Object each : list.activities()) {
                nodes.add(Integer.valueOf(((Item) each).oid));
            }
            final GraphEdgeLink[] edges = new GraphEdgeLink[links.size()];
            for (int i = 0; i < edges.length; i++) {
                final Link link = links.get(i);
                edges[i] = new GraphEdgeLink(link.oid, link.type, link.activities.clone(), link.active, link.nsd,
                        link.sequence, link.consecutive, Link.NSD != link.type, null != link.sequence
                                && 1 == link.sequence.getMode());
                for (final int oid : link.activities) {
                    if (courses && null != data.item(oid, Activity.class)) {
                        nodes.add(Integer.valueOf(oid));
                    }
                }
            }
            final Set shown = new LinkedHashSet();
            final List<GraphNodeCourse> graphNodes = new ArrayList<GraphNodeCourse>();
            for (final Object oid : nodes) {
                final Activity activity = data.item(((Integer) oid).intValue(), Activity.class);
                final List events = Courses.events(data, activity);
                final int granularity = data.calendar.getGranularity();
                graphNodes.add(new GraphNodeCourse(activity.oid, activity.oid, activity.name(), events.isEmpty() ? ""
                        : Courses.durationText(data, ((Event) events.get(0)).duration) + (30 == granularity
                                || 60 == granularity ? "h" : "min"), color(activity.get(Field.COLOR), Color.white),
                        !Boolean.FALSE.equals(activity.get(Field.ACTIVE)), activity.folder));
                for (int folder = activity.folder; -1 != folder; folder = data.item(folder, Folder.class).father) {
                    shown.add(Integer.valueOf(folder));
                }
            }
            final List<GraphFolder> graphFolders = new ArrayList<GraphFolder>();
            for (final Folder folder : data.items(Folder.class)) {
                if (folders || shown.contains(Integer.valueOf(folder.oid))) {
                    graphFolders.add(new GraphFolder(folder.oid, folder.father, folder.name(), color(folder.get(
                            Field.COLOR), FOLDER)));
                }
            }
            return new LinkGraph(graphNodes.toArray(new GraphNodeCourse[graphNodes.size()]), edges,
                    graphFolders.toArray(new GraphFolder[graphFolders.size()]));
        }
    }

    private static Color color(final Object value, final Color none) {
        return value instanceof Color ? (Color) value : none;
    }
}
