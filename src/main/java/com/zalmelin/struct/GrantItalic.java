package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A right of the selected profiles, in italics when not all of them give it.
 */
public final class GrantItalic implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Grant grant;
    private final boolean italic;

    public GrantItalic(final Grant grant, final boolean italic) {
        this.grant = grant;
        this.italic = italic;
    }

    public Grant getGrant() {
        return grant;
    }

    public int getId() {
        return grant.getId();
    }

    public String getName() {
        return grant.getName();
    }

    public boolean isItalic() {
        return italic;
    }

    @Override
    public String toString() {
        return grant.getName();
    }
}
