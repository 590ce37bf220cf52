/*
 * Stand-in for the ADE timetabling server (see StandInServer): the configurations of a project (engine,
 * display, filters, searches, dynamic lists) and its ConfigurationsManager.
 */
package com.zalmelin.standin;

import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.configurations.Configuration;

import java.util.ArrayList;
import java.util.List;

public final class Configurations {
    private final ProjectStore project;

    Configurations(final ProjectStore project) {
        this.project = project;
    }

    private ProjectData data() {
        return project.data;
    }

    public Configuration create(final Identifier id, final String name, final int type, final String buffer) {
        synchronized (project) {
            final Configuration configuration = new Configuration(data().newOid(), name, type, buffer, false, "",
                    id.getUserName(), -1);
            data().configurations.add(configuration);
            return configuration;
        }
    }

    public void remove(final Identifier id, final int configurationId) {
        synchronized (project) {
            check(id, Action.FILTER_DELETE, data().configuration(configurationId));
            data().configurations.remove(data().configuration(configurationId));
        }
    }

    public void rename(final Identifier id, final Configuration configuration, final String name) {
        synchronized (project) {
            final Configuration old = data().configuration(configuration.getId());
            check(id, Action.FILTER_RENAME, old);
            replace(old, new Configuration(old.getId(), name, old.getType(), old.getBuffer(), old.isNoFilter(),
                    old.getProfileName(), old.getOwnerName(), old.getDynamicListEntityType()));
        }
    }

    public boolean update(final Identifier id, final Configuration configuration, final int profileId,
            final int ownerId) {
        synchronized (project) {
            final Configuration old = data().configuration(configuration.getId());
            check(id, Action.FILTER_EDIT, old);
            final String owner = -2 == ownerId ? old.getOwnerName() : project.getServer().userName(ownerId);
            replace(old, new Configuration(old.getId(), old.getName(), old.getType(), configuration.getBuffer(),
                    old.isNoFilter(), old.getProfileName(), owner, configuration.getDynamicListEntityType()));
            return true;
        }
    }

    private void replace(final Configuration old, final Configuration configuration) {
        data().configurations.set(data().configurations.indexOf(old), configuration);
    }

    public Configuration getConfigurationById(final Identifier id, final int configurationId) {
        synchronized (project) {
            return data().configuration(configurationId);
        }
    }

    /**
     * @return the configuration of this id if it is of the type, null otherwise
     */
    public Configuration getConfigurationByIdEx(final Identifier id, final int configurationId, final int type) {
        synchronized (project) {
            final Configuration configuration = data().configuration(configurationId);
            return null != configuration && configuration.getType() == type ? configuration : null;
        }
    }

    public Configuration[] getConfigurations(final Identifier id, final int type) {
        return getConfigurations(id, type, Action.ACCESS);
    }

    public Configuration[] getConfigurations(final Identifier id, final int type, final Action action) {
        synchronized (project) {
            final List list = new ArrayList();
            for (final Object each : data().configurations) {
                final Configuration configuration = (Configuration) each;
                if (configuration.getType() == type && canDo(id, action, configuration)) {
                    list.add(configuration);
                }
            }
            return (Configuration[]) list.toArray(new Configuration[list.size()]);
        }
    }

    public Configuration[] getConfigurations(final Identifier id, final int[] configurationIds) {
        synchronized (project) {
            final List list = new ArrayList();
            for (final int configurationId : configurationIds) {
                final Configuration configuration = data().configuration(configurationId);
                if (null != configuration) {
                    list.add(configuration);
                }
            }
            return (Configuration[]) list.toArray(new Configuration[list.size()]);
        }
    }

    public boolean testAccess(final Identifier id, final Action action, final int[] configurationIds) {
        synchronized (project) {
            for (final int configurationId : configurationIds) {
                if (!canDo(id, action, data().configuration(configurationId))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Everyone may see and use a configuration; its owner, root and the owner of the project may change it.
     */
    private boolean canDo(final Identifier id, final Action action, final Configuration configuration) {
        if (null == configuration) {
            return false;
        }
        if (Action.ACCESS == action || Action.USE == action || Action.DYNAMICLIST_ASSOCIATECOURSE == action) {
            return true;
        }
        return id.isRoot() || id.getUserId() == project.getOwner()
                || id.getUserName().equals(configuration.getOwnerName());
    }

    private void check(final Identifier id, final Action action, final Configuration configuration) {
        if (!canDo(id, action, configuration)) {
            throw new com.zalmelin.errors.AccesException("MsgNoAccess", null == configuration ? -1
                    : configuration.getId(), null == configuration ? "" : configuration.getName(), "");
        }
    }
}
