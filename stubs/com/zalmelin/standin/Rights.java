/*
 * Stand-in for the ADE timetabling server (see StandInServer): the rights of users on the objects of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AccesException;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.AccessLevel;

/**
 * Root and the owner of an object may do everything on it; another user has the level its profile gives him
 * (Directory.level: the grants of the profile to him, to his groups, to every user, to the owner's groups).
 */
final class Rights {

    private Rights() {
    }

    static AccessLevel level(final StandInServer server, final Identifier id, final Item item) {
        final User user = server.directory().user(id.getUserId());
        if (null == user) {
            return AccessLevel.NONE;
        }
        if (user.isRoot() || item.owner == user.getOid()) {
            return AccessLevel.RW;
        }
        return server.directory().level(user, item.profile, item.owner);
    }

    static boolean can(final StandInServer server, final Identifier id, final Item item, final AccessLevel needed) {
        return level(server, id, item).compareTo(needed) >= 0;
    }

    /**
     * @throws AccesException when the user has not that level on the object
     */
    static void check(final StandInServer server, final Identifier id, final Item item, final AccessLevel needed) {
        if (!can(server, id, item, needed)) {
            throw new AccesException("MsgNoAccess", item.oid, item.name(), "");
        }
    }
}
