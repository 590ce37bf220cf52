/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project's members on its users' permissions.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.PermissionException;
import com.zalmelin.server.AllPermissions;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The members of Project on the permissions its users have on it (ProjectData.permissions).
 */
final class AdminProject {
    private final ProjectStore project;

    AdminProject(final ProjectStore project) {
        this.project = project;
    }

    /**
     * @return the permissions on the project of every user
     */
    public AllPermissions getAllPermissions() {
        final Map permissions = new HashMap();
        synchronized (project) {
            for (final Object each : project.data.permissions.entrySet()) {
                final Map.Entry entry = (Map.Entry) each;
                permissions.put(entry.getKey(), new LinkedHashSet((Set) entry.getValue()));
            }
        }
        return new AllPermissions(Permission.getProjectPermissions(), permissions);
    }

    /**
     * Gives each user the permissions on the project he has in these. Root, the owner of the project and the
     * users who manage users may.
     */
    public void setAllPermissions(final Identifier id, final AllPermissions permissions) {
        final User user = project.getServer().session(id).getUser();
        final Directory directory = project.getServer().directory();
        synchronized (project) {
            if (project.data.owner != user.getOid() && !Directory.manager(user)) {
                throw new PermissionException("MsgNoPermission", project.data.name, Permission.GLOBAL_MANAGE_USERS,
                        null);
            }
            final Map granting = new HashMap();
            for (final User each : directory.nodes(User.class)) {
                final Set granted = new LinkedHashSet();
                for (final Permission permission : permissions.getPermissions(each.getOid())) {
                    if (!StandInServer.isGlobal(permission)) {
                        granted.add(permission);
                    }
                }
                if (!granted.isEmpty()) {
                    granting.put(Integer.valueOf(each.getOid()), granted);
                }
            }
            synchronized (project.data.permissions) {
                project.data.permissions.clear();
                project.data.permissions.putAll(granting);
            }
        }
    }
}
