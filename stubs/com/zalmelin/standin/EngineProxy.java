/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of the engine's settings.
 */
package com.zalmelin.standin;

import com.zalmelin.info.Info;
import com.zalmelin.properties.ServerProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of RMIProxy on the server properties the engine's configuration lists (its heuristics), and on the
 * objects of the partial list of the engine.
 */
final class EngineProxy {
    private final Session session;

    EngineProxy(final Session session) {
        this.session = session;
    }

    /**
     * @return the values of the server property, a list separated by commas (none if the server has not it)
     */
    public String[] getStringArrayOfServerProperty(final ServerProperty property) {
        final List values = new ArrayList();
        for (final String value : String.valueOf(session.getStandIn().getServerProperties().getOrDefault(property
                .getName(), "")).split(",")) {
            if (0 != value.trim().length()) {
                values.add(value.trim());
            }
        }
        return (String[]) values.toArray(new String[values.size()]);
    }

    public int[] getIntArrayOfServerProperty(final ServerProperty property) {
        final String[] values = getStringArrayOfServerProperty(property);
        final int[] ids = new int[values.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Integer.parseInt(values[i]);
        }
        return ids;
    }

    /**
     * @return the name and kind of each object (a resource of its category, 9 an activity, 10 a link, 11 an event,
     *         14 a folder); a null name for an object that does not exist any more
     */
    public Info[] getInfo(final int[] oids) {
        final ProjectStore project = session.project();
        synchronized (project) {
            final Info[] infos = new Info[oids.length];
            for (int i = 0; i < oids.length; i++) {
                infos[i] = info(project.data, oids[i]);
            }
            return infos;
        }
    }

    static Info info(final ProjectData data, final int oid) {
        final Item item = data.item(oid);
        final int type = item instanceof Resource ? ((Resource) item).category : item instanceof Activity ? 9
                : item instanceof Link ? 10 : item instanceof Event ? 11 : 14;
        return new Info(null == item ? null : item instanceof Event ? data.item(((Event) item).activity).name()
                : item.name(), oid, type, oid);
    }
}
