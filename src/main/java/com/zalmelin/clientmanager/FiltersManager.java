/*
 * Tracks, per configuration type, which filter configurations the user has selected, and turns
 * them into filter groups. Selections are stored in a shared map of type to set of configurations.
 * When nothing is stored for a type, reads fall back to a configuration id kept in the client
 * properties. Filter tables are built by parsing each selected configuration and concatenating its
 * groups.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.DFilterList;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.configurations.Configuration;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FiltersManager {
    private static final Category LOG = Category.getInstance(FiltersManager.class.getName());
    private static FiltersManager instance;
    /**
     * Maps an int configuration type to the `Set` of selected configurations; a type with no entry
     * means nothing is selected.
     */
    private final MyHashTable configurationByType;

    /**
     * Constructor of <code>FiltersManager</code>.
     */
    private FiltersManager() {
        super();

        configurationByType = new MyHashTable();
    }

    /**
     * Lazily created single instance, so every caller shares the same selection map.
     */
    public static synchronized FiltersManager getInstance() {
        if (null == instance) {
            instance = new FiltersManager();
        }

        return instance;
    }

    public void clear(final int type) {
        configurationByType.remove(type);
    }

    public void clear() {
        configurationByType.clear();
    }

    /**
     * The type is taken from the first configuration, and every configuration is stored under it.
     * With `clear` set, earlier selections of that type are removed first. Configurations marked
     * no-filter are skipped, so if all of them are no-filter, no entry is created and reads fall
     * back.
     */
    public void select(final Configuration[] configurations, boolean clear) {
        if (null == configurations || 0 == configurations.length) {
            return;
        }

        final int type = configurations[0].getType();

        if (clear) {
            clear(type);
        }

        for (int i = 0; i < configurations.length; ++i) {
            if (!configurations[i].isNoFilter()) {
                Set set = (Set) configurationByType.get(type);

                if (null == set) {
                    set = new HashSet();
                    configurationByType.put(type, set);
                }

                set.add(configurations[i]);
            }
        }
    }

    /**
     * Returns the stored selection in unspecified set order. Without a stored selection, type 8
     * and type 0 read their configuration id from a client property, and any other type uses id
     * -1. The id is looked up in the project; a result that is not found or a remote failure gives
     * an empty array, never null.
     */
    public Configuration[] getSelectedConfigurations(final Identifier identifier, final Project project, final int type) {
        final Object object = configurationByType.get(type);

        if (null == object) {
            // nothing selected: fall back on the configuration stored in the client properties
            Configuration configuration = null;
            int id = -1;

            if (8 == type) {
                id = ClientProperties.getInstance().getInt(ClientProperty.VISUALIZATION_CONFIGURATION);
            } else if (0 == type) {
                id = ClientProperties.getInstance().getInt(ClientProperty.ENGINE_CONFIGURATION);
            }

            try {
                if ((0 == type) || (8 == type)) {
                    configuration = project.getConfigurationsManager().getConfigurationByIdEx(identifier, id, type);
                } else {
                    configuration = project.getConfigurationsManager().getConfigurationById(identifier, id);
                }

                if (null != configuration) {
                    final Configuration[] configurations = new Configuration[1];
                    configurations[0] = configuration;
                    return configurations;
                }
            } catch (final RemoteException remoteException) {
                LOG.error(remoteException);
            }

            return new Configuration[0];
        }

        final Object[] objects = ((HashSet) object).toArray();
        final Configuration[] configurations = new Configuration[objects.length];

        for (int i = 0; i < objects.length; i++) {
            configurations[i] = (Configuration) objects[i];
        }

        return configurations;
    }

    public DFilter[][] getSelectedDFilters(final int type) {
        return getSelectedDFilters(TransactionManager.getInstance().getId(), RMICache.getInstance().getProject(), type);
    }

    /**
     * Every group of every selected configuration is concatenated, so two configurations with two
     * and three groups give five rows; configurations that produce no filters are skipped. Returns
     * null when nothing is selected.
     */
    public DFilter[][] getSelectedDFilters(final Identifier identifier, final Project project, final int type) {
        final Configuration[] configurations = getSelectedConfigurations(identifier, project, type);

        if (null == configurations || 0 >= configurations.length) {
            return null;
        }

        final List vectorFilters = new ArrayList();

        for (int i = 0; i < configurations.length; ++i) {
            final DFilterList filterList = new DFilterList();
            ConfigurationParser.parse(filterList, configurations[i]);

            // get filters
            final DFilter[][] filters = filterList.getFilters();

            if (null == filters) {
                continue;
            }

            for (int g = 0; g < filters.length; ++g) {
                vectorFilters.add(filters[g]);
            }
        }

        final DFilter[][] filters = new DFilter[vectorFilters.size()][];
        vectorFilters.toArray(filters);
        return filters;
    }

    /**
     * True only when the current selection, fallback included, is non-empty and the user passes
     * the FILTER_EDIT access test on all of its ids; a remote failure counts as not editable.
     */
    public boolean isSelectedConfEditable(final Identifier identifier, final Project project, final int type) {
        final Configuration[] configurations = getSelectedConfigurations(identifier, project, type);

        if (0 == configurations.length) {
            return false;
        }

        final int[] ids = new int[configurations.length];

        for (int i = 0; i < configurations.length; i++) {
            ids[i] = configurations[i].getId();
        }

        try {
            return project.getConfigurationsManager().testAccess(identifier, Action.FILTER_EDIT, ids);
        } catch (final RemoteException remoteException) {
            LOG.error(remoteException);
            return false;
        }
    }

    /**
     * Looks only at explicitly stored selections; the property fallback in
     * `getSelectedConfigurations` does not count as filtered here.
     */
    private boolean isFiltered(final int type) {
        final Set set = (Set) configurationByType.get(type);
        return (null != set) && !set.isEmpty();
    }

    public boolean isActivityFiltered() {
        return isFiltered(66);
    }

    public boolean isLinkFiltered() {
        return isFiltered(68);
    }

    public boolean isResourceFiltered() {
        return isFiltered(65);
    }
}
