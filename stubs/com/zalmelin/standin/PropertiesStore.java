/*
 * Stand-in for the ADE timetabling server (see StandInServer): the client properties of each user and of the
 * default user, for all projects (project -5) and for each project.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.PermissionException;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;

import java.util.HashMap;
import java.util.Map;

/**
 * The PropertiesManager: the properties a user saved for all projects, overlaid by the ones saved for a project;
 * under them, the ones of the default user.
 */
public final class PropertiesStore {

    /** the module type of the properties common to every project */
    static final int ALL_PROJECTS = -5;

    /** the user whose properties are every user's, unless the user saved his own (the editor's "default user") */
    static final String DEFAULT_USER = "DEFAULT_ADE_USER";

    /** user name + "/" + project -> (name -> value) */
    private final Map stored = new HashMap();

    public synchronized Map getProperties(final Identifier id, final String userName, final int projectId) {
        check(id, userName);
        final Map properties = new HashMap(values(DEFAULT_USER, ALL_PROJECTS));
        properties.putAll(values(DEFAULT_USER, projectId));
        properties.putAll(values(userName, ALL_PROJECTS));
        properties.putAll(values(userName, projectId));
        return properties;
    }

    public synchronized void setProperties(final Identifier id, final int userId, final String userName,
            final int projectId, final Map properties) {
        check(id, userName);
        final String key = userName + "/" + projectId;
        final Map values = new HashMap(values(userName, projectId));
        values.putAll(properties);
        stored.put(key, values);
    }

    /**
     * A user reads and saves his own properties; root those of every user and of the default user.
     */
    private static void check(final Identifier id, final String userName) {
        if (!id.isRoot() && !id.getUserName().equals(userName)) {
            throw new PermissionException("MsgNoPermission", userName, null, new Permission[0]);
        }
    }

    private Map values(final String userName, final int projectId) {
        final Map values = (Map) stored.get(userName + "/" + projectId);
        return null == values ? new HashMap() : values;
    }
}
