/*
 * Wraps what a popup was opened on, either a lockable list or an array of configurations, together
 * with the project and an identifier. It answers how many items are selected and how many are
 * placed. It also answers whether an Action constant named by a string is allowed, delegating the
 * test to the list or to the project's configurations manager.
 */
package com.zalmelin.gui.popup;

import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.configurations.Configuration;

import java.util.List;

public final class PopupSelection {

    private static final Category LOG = Category.getInstance("com.zalmelin.gui.popup.PopupSelection");
    private final Project project;
    private Configuration[] configurations;
    private ListLockableInfo info;
    private final Identifier id;
    private List subjects;

    public PopupSelection(Project project, Identifier id, ListLockableInfo info) {
        this.info = info;
        this.project = project;
        this.id = id;
    }

    public PopupSelection(Project project, Identifier id, ListLockableInfo info, List subjects) {
        this.info = info;
        this.subjects = subjects;
        this.project = project;
        this.id = id;
    }

    public PopupSelection(Project project, Identifier id, Configuration[] configurations) {
        this.configurations = configurations;
        this.project = project;
        this.id = id;
    }

    public ListLockableInfo getList() {
        return info;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    public List getSubjects() {
        return subjects;
    }

    /**
     * Returns false and logs Unknown action both when the lookup or test throws and when neither a
     * list nor configurations is set; a list takes precedence over configurations.
     */
    public boolean hasAccess(String actionField) {
        try {
            // the action is looked up by the name of its constant in Action
            Action action = (Action) Action.class.getDeclaredField(actionField).get(null);
            if (null != info) {
                return info.getListLockable().testAccess(action);
            } else if (null != configurations) {
                // The configuration ids are copied in array order for the manager's access test.
                int[] ids = new int[configurations.length];
                int i = 0;
                for (Configuration configuration : configurations) {
                    ids[i++] = configuration.getId();
                }
                return project.getConfigurationsManager().testAccess(getId(), action, ids);
            }
        } catch (Throwable t) {
        }
        LOG.error("Unknown action : " + actionField);
        return false;
    }

    /**
     * Counts list entries, else configurations, else 0.
     */
    public int getNbSelected() {
        if (null != info) {
            return info.size();
        } else if (null != configurations) {
            return configurations.length;
        }
        return 0;
    }

    public Project getProject() {
        return project;
    }

    public Identifier getId() {
        return this.id;
    }

    /**
     * Gives 0 without a list, and 0 with the error logged if reading the count fails.
     */
    public int getNbPlaced() {
        try {
            return null == info ? 0 : info.getListLockable().getNbPlaced();
        } catch (Throwable t) {
            LOG.error(t);
        }
        return 0;
    }

}
