package com.zalmelin.clientmanager;

import com.zalmelin.log.Category;
import com.zalmelin.struct.Project;

import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Reads type lists from the project cached in RMICache when this instance was created.
 */
public final class ProjectManager {
    /**
     * Category for logging.
     */
    private static final Category LOG = Category.getInstance("com.zalmelin.clientmanager.ProjectManager");

    /**
     * Project.
     */
    private final Project project = RMICache.getInstance().getProject();

    /**
     * Returns project.
     *
     * @return An instance of Project.
     */
    private Project getProject() {
        return project;
    }

    /**
     * Returns types of a type.
     *
     * @param type Type.
     *
     * @return An array of String representing types.
     */
    public String[] getTypes(final int type) {
        // A remote failure is logged and turned into an empty array, so callers never get null
        // from this method.
        try {
            return parseTypes(getProject().getAllTypes(type));
        } catch (final RemoteException e) {
            LOG.error(e);

            return new String[0];
        }
    }

    /**
     * Parses items in order to clean them.
     *
     * @param list List of items to clean.
     *
     * @return An array of String containing clean items.
     */
    private static final String[] parseTypes(final String[] list) {
        final TreeSet set = new TreeSet();

        for (int i = list.length - 1; i >= 0; i--) {
            final String category = list[i];

            if ((null != category) &&
                    (0 != category.length())) {
                final StringTokenizer st = new StringTokenizer(category, "+&");

                while (st.hasMoreTokens()) {
                    set.add((st.nextToken()).trim());
                }
            }
        }

        final String[] filteredList = new String[set.size()];

        set.toArray(filteredList);

        return filteredList;
    }
}
