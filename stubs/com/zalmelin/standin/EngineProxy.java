/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of the engine's settings.
 */
package com.zalmelin.standin;

import com.zalmelin.properties.ServerProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of RMIProxy on the server properties the engine's configuration lists (its heuristics).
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
}
