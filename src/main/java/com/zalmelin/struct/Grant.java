package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A right given by a profile: an access level for a user, a group, the owner, the owner groups or the
 * others.
 */
public final class Grant implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int id;
    private final String name;
    private final int type;
    private final AccessLevel level;

    /**
     * @param id the id of the right
     * @param name the name of the user or group it is given to
     * @param type 0 = a user, 1 = a group, 2 = the others, 3 = the owner, 4 = the owner groups
     * @param level the level given
     */
    public Grant(final int id, final String name, final int type, final AccessLevel level) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public AccessLevel getLevel() {
        return level;
    }
}
