package com.zalmelin.server;

import java.io.Serializable;

/**
 * The token of a session, given by the server at log on and sent back with each call. Two tokens are equal
 * when they name the same session of the same user.
 */
public class Identifier implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Number of the session on the server. */
    private final int session;

    private final int userId;

    private final String userName;

    private final boolean root;

    public Identifier(final int session, final int userId, final String userName, final boolean root) {
        this.session = session;
        this.userId = userId;
        this.userName = userName;
        this.root = root;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** Whether the session is the super user's. */
    public boolean isRoot() {
        return root;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Identifier)) {
            return false;
        }
        final Identifier other = (Identifier) o;
        return (session == other.session) && (userId == other.userId) && (root == other.root)
                && ((null == userName) ? (null == other.userName) : userName.equals(other.userName));
    }

    @Override
    public int hashCode() {
        return 31 * session + userId;
    }
}
