/*
 * Stand-in for the ADE timetabling server (see StandInServer): the client properties of each user, for all
 * projects (project -5) and for each project.
 */
package com.zalmelin.standin;

import com.zalmelin.server.Identifier;

import java.util.HashMap;
import java.util.Map;

/**
 * The PropertiesManager: the properties a user saved for all projects, overlaid by the ones saved for a project.
 */
public final class PropertiesStore {

    /** the module type of the properties common to every project */
    static final int ALL_PROJECTS = -5;

    /** user name + "/" + project -> (name -> value) */
    private final Map stored = new HashMap();

    public synchronized Map getProperties(final Identifier id, final String userName, final int projectId) {
        final Map properties = new HashMap(values(userName, ALL_PROJECTS));
        properties.putAll(values(userName, projectId));
        return properties;
    }

    public synchronized void setProperties(final Identifier id, final int userId, final String userName,
            final int projectId, final Map properties) {
        final String key = userName + "/" + projectId;
        final Map values = new HashMap(values(userName, projectId));
        values.putAll(properties);
        stored.put(key, values);
    }

    private Map values(final String userName, final int projectId) {
        final Map values = (Map) stored.get(userName + "/" + projectId);
        return null == values ? new HashMap() : values;
    }
}
