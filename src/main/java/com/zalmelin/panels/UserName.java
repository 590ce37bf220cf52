/*
 * Wraps a possibly null user for display, e.g. as an entry in a list.
 */
package com.zalmelin.panels;

import com.zalmelin.info.InfoUser;
import com.zalmelin.widgets.Context;

public final class UserName {
    private final InfoUser user;

    public UserName(InfoUser user) {
        this.user = user;
    }

    public InfoUser getUser() {
        return this.user;
    }

    public int getUserId() {
        // A null user yields id -5.
        return (null == this.user) ? -5 : this.user.getUserId();
    }

    public String toString() {
        // A null user shows the context's DefaultUser text.
        return (null == this.user) ? Context.getContext().get("DefaultUser") : this.user.getName();
    }
}
