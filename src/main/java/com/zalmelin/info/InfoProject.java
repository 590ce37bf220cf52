/*
 * Holds one row of the projects list as a read-only serializable value. The table reads cells
 * through get(Field), and getComparator sorts rows through the same method, so a column that get
 * does not map sorts on nulls alone. The access flags are only read back through the can/has
 * getters.
 */
package com.zalmelin.info;

import com.zalmelin.struct.Field;
import com.zalmelin.struct.Project;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A line of the projects list: the project, the values of its columns and what the user may do with it.
 */
public class InfoProject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Project project;

    private final int id;

    private final String name;

    private final int version;

    private final int nbConnected;

    private final boolean loaded;

    private final String profileName;

    private final String ownerName;

    private final String uid;

    private final boolean access;

    private final boolean wideAccess;

    private final boolean reload;

    private final boolean delete;

    private final boolean changePermissions;

    private final boolean create;

    /**
     * Fifteen positional arguments, the last six of them adjacent booleans, so swapped flags
     * compile and end up behind the wrong getter.
     */
    public InfoProject(final Project project, final int id, final String name, final int version, final int nbConnected,
            final boolean loaded, final String profileName, final String ownerName, final String uid,
            final boolean access, final boolean wideAccess, final boolean reload, final boolean delete,
            final boolean changePermissions, final boolean create) {
        this.project = project;
        this.id = id;
        this.name = name;
        this.version = version;
        this.nbConnected = nbConnected;
        this.loaded = loaded;
        this.profileName = profileName;
        this.ownerName = ownerName;
        this.uid = uid;
        this.access = access;
        this.wideAccess = wideAccess;
        this.reload = reload;
        this.delete = delete;
        this.changePermissions = changePermissions;
        this.create = create;
    }

    /** Sorts projects on the value of one column. */
    public static Comparator getComparator(final Field field, final boolean ascend) {
        // Each row is reduced to its get(field) value before comparing, so the comparator sorts
        // exactly the column shown. The field and direction are fixed when the comparator is made.
        return new Comparator() {
            public int compare(final Object o1, final Object o2) {
                final int result = Values.compare(((InfoProject) o1).get(field), ((InfoProject) o2).get(field));
                // Descending order is the ascending result with its sign flipped, so rows that
                // Values.compare finds equal stay tied either way.
                return ascend ? result : -result;
            }
        };
    }

    /**
     * The value of a column of the projects list: ID, VERSION and NB_CONNECTED are Integers, LOADED a Boolean,
     * NAME, PROFILE, OWNER and UID Strings; null for other fields.
     */
    public Object get(final Field field) {
        // Fields are matched by reference with ==, so only the Field constants themselves select a
        // column. Int and boolean columns are boxed so they can be compared as Objects.
        if (Field.ID == field) {
            return Integer.valueOf(id);
        }
        if (Field.NAME == field) {
            return name;
        }
        if (Field.VERSION == field) {
            return Integer.valueOf(version);
        }
        if (Field.NB_CONNECTED == field) {
            return Integer.valueOf(nbConnected);
        }
        if (Field.LOADED == field) {
            return Boolean.valueOf(loaded);
        }
        if (Field.PROFILE == field) {
            return profileName;
        }
        if (Field.OWNER == field) {
            return ownerName;
        }
        if (Field.UID == field) {
            return uid;
        }
        // Any other field, null included, gives null.
        return null;
    }

    public Project getProject() {
        return project;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public boolean hasAccess() {
        return access;
    }

    public boolean wideAccess() {
        return wideAccess;
    }

    public boolean canReload() {
        return reload;
    }

    public boolean canDelete() {
        return delete;
    }

    public boolean canChangePermissions() {
        return changePermissions;
    }

    public boolean canCreate() {
        return create;
    }
}
