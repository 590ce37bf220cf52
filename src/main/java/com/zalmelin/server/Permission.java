package com.zalmelin.server;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A right users are granted, either on the whole server (global) or on each project. The permissions are
 * constants, found by name with {@link #get(String)} (the names the XML files' permission attributes hold),
 * and stay unique when they come back from the server, so that they can be compared with ==.
 */
public final class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, Permission> BY_NAME = new LinkedHashMap<String, Permission>();

    public static final Permission GLOBAL_CREATE_PROJECT = new Permission("GLOBAL_CREATE_PROJECT", true);

    public static final Permission GLOBAL_MANAGE_USERS = new Permission("GLOBAL_MANAGE_USERS", true);

    public static final Permission PROJECTS_CREATE_RESOURCE = new Permission("PROJECTS_CREATE_RESOURCE", false);

    public static final Permission PROJECTS_CREATE_ACTIVITY = new Permission("PROJECTS_CREATE_ACTIVITY", false);

    public static final Permission PROJECTS_CREATE_ROOT_ACTIVITY =
        new Permission("PROJECTS_CREATE_ROOT_ACTIVITY", false);

    public static final Permission PROJECTS_CREATE_LINK = new Permission("PROJECTS_CREATE_LINK", false);

    public static final Permission PROJECTS_CREATE_CONFIGURATION =
        new Permission("PROJECTS_CREATE_CONFIGURATION", false);

    public static final Permission PROJECTS_CREATE_TIMEFRAME = new Permission("PROJECTS_CREATE_TIMEFRAME", false);

    public static final Permission PROJECTS_EDIT_GRID = new Permission("PROJECTS_EDIT_GRID", false);

    public static final Permission PROJECTS_EDIT_COSTS = new Permission("PROJECTS_EDIT_COSTS", false);

    public static final Permission PROJECTS_FORCE_SCHEDULING = new Permission("PROJECTS_FORCE_SCHEDULING", false);

    public static final Permission PROJECTS_START_OPTIMIZATION =
        new Permission("PROJECTS_START_OPTIMIZATION", false);

    public static final Permission PROJECTS_MODIFY_OPTIMIZATION_PARAMETERS =
        new Permission("PROJECTS_MODIFY_OPTIMIZATION_PARAMETERS", false);

    private final String name;

    private final boolean global;

    private Permission(final String name, final boolean global) {
        this.name = name;
        this.global = global;
        BY_NAME.put(name, this);
    }

    /**
     * @return the permission of this name, or null if there is none
     */
    public static Permission get(final String name) {
        return BY_NAME.get(name);
    }

    public static Permission[] getGlobalPermissions() {
        return select(true);
    }

    public static Permission[] getProjectPermissions() {
        return select(false);
    }

    private static Permission[] select(final boolean global) {
        final List<Permission> list = new ArrayList<Permission>();
        for (Permission permission : BY_NAME.values()) {
            if (global == permission.global) {
                list.add(permission);
            }
        }
        return list.toArray(new Permission[list.size()]);
    }

    /**
     * @return the label to show: "$" and the keyword of its text
     */
    public String getLabel() {
        return "$permission." + name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** A permission read from a stream is the constant of its name. */
    private Object readResolve() throws ObjectStreamException {
        return get(name);
    }
}
