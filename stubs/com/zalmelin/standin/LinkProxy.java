/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of links.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Fields;
import com.zalmelin.struct.links.ConsecutiveInfoEdit;
import com.zalmelin.struct.links.NsdInfoEdit;
import com.zalmelin.struct.links.SequenceInfoEdit;
import com.zalmelin.struct.selection.SelectionLinks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The members of RMIProxy on links, for one connection.
 */
final class LinkProxy {
    /** the fields of a link (its tool tip, the searches and filters of links) */
    private static final Field[] LINK_FIELDS = {Field.NAME, Field.ACTIVE, Field.CONTINUOUS, Field.OVERRIDABLE,
            Field.WEIGHT, Field.OWNER};

    /** the fields of an activity in its tool tip in the link graph */
    private static final Field[] ACTIVITY_FIELDS = {Field.NAME, Field.CODE_ACTIVITY, Field.TYPE_ACTIVITY,
            Field.DURATION, Field.REPETITION, Field.OWNER};

    private final Session session;

    LinkProxy(final Session session) {
        this.session = session;
    }

    /**
     * @return the links, what the user may do on them, and what they have in common: the first one's values, in
     *         italic where another one differs; the definition when they are all of one type, with the bits of its
     *         fields that differ
     */
    public SelectionLinks getSelectionLinks(final int[] oids) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final List<Link> links = new LinkList(session, oids).links();
            boolean wide = true;
            boolean edit = true;
            for (final Link link : links) {
                wide &= LinkList.isWide(session, link);
                edit &= Rights.can(project.getServer(), session.getId(), link, AccessLevel.RW);
            }
            final Link first = links.isEmpty() ? null : links.get(0);
            int type = null == first ? 0 : first.type;
            for (final Link link : links) {
                type = link.type == type ? type : 0;
            }
            return new SelectionLinks(LinkList.info(session, oids), wide, edit, null == first ? "" : first.name(),
                    differ(links, Link::name), null != first && first.active, differ(links, l -> l.active),
                    null != first && first.continuous, differ(links, l -> l.continuous), null != first
                            && first.overridable, differ(links, l -> l.overridable), null == first ? 0
                                    : first.between, differ(links, l -> l.between),
                    Link.NSD == type ? nsd(links) : null, Link.SEQUENCE == type ? sequence(links) : null,
                    Link.CONSECUTIVE == type ? consecutive(links) : null);
        }
    }

    private static boolean differ(final List<Link> links, final Function<Link, Object> value) {
        return links.stream().map(value).distinct().count() > 1;
    }

    private static int bit(final List<Link> links, final Function<Link, Object> value, final int bit) {
        return differ(links, value) ? bit : 0;
    }

    private static NsdInfoEdit nsd(final List<Link> links) {
        return new NsdInfoEdit(links.get(0).nsd, bit(links, l -> l.nsd.getMode(), 1)
                | bit(links, l -> l.nsd.getUnit(), 2));
    }

    private static SequenceInfoEdit sequence(final List<Link> links) {
        return new SequenceInfoEdit(links.get(0).sequence, bit(links, l -> l.sequence.getMode(), 1)
                | bit(links, l -> l.sequence.getAtLeast(), 2) | bit(links, l -> l.sequence.getAtMost(), 4)
                | bit(links, l -> l.sequence.getAtLeastUnit(), 8) | bit(links, l -> l.sequence.getAtMostUnit(), 16)
                | bit(links, l -> l.sequence.isDiscrete(), 32) | bit(links, l -> l.sequence.isCountVacationDays(), 64)
                | bit(links, l -> l.sequence.isCountVacationSlots(), 128));
    }

    private static ConsecutiveInfoEdit consecutive(final List<Link> links) {
        return new ConsecutiveInfoEdit(links.get(0).consecutive, bit(links, l -> l.consecutive.getMode(), 1)
                | bit(links, l -> l.consecutive.getUnit(), 2) | bit(links, l -> l.consecutive.getGap(), 4)
                | bit(links, l -> l.consecutive.isCountVacationDays(), 8)
                | bit(links, l -> l.consecutive.isCountVacationSlots(), 16)
                | bit(links, l -> l.consecutive.isTransfertLag(), 32));
    }

    public Field[] getLinkFields() {
        return LINK_FIELDS.clone();
    }

    /**
     * @return the values of the fields of the link, for its tool tip
     */
    public Fields getLinkFields(final int oid) {
        return fields(oid, Link.class, LINK_FIELDS);
    }

    /**
     * @return the values of the fields of the activity, for its tool tip in the link graph
     */
    public Fields getActivityFields(final int oid) {
        return fields(oid, Activity.class, ACTIVITY_FIELDS);
    }

    private Fields fields(final int oid, final Class<? extends Item> type, final Field[] fields) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final Item item = project.data.item(oid, type);
            final Map<Field, Object> values = new HashMap<Field, Object>();
            if (null != item) {
                Rights.check(project.getServer(), session.getId(), item, AccessLevel.READ);
                for (final Field field : fields) {
                    final Object value = ValueCache.value(project, item, field);
                    values.put(field, null == value ? "" : value);
                }
            }
            return new Fields(values);
        }
    }
}
