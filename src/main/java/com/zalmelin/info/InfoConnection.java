/*
 * Carries one log-on answer from server to client as a serializable value: the constructor takes
 * every value once, no setter changes them, and each getter hands back what was stored. The proxy
 * and properties manager come back as the same references passed in, so callers work on those
 * objects themselves, not on copies.
 */
package com.zalmelin.info;

import com.zalmelin.proxy.RMIProxy;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.PropertiesManager;

import java.io.Serializable;

/**
 * What the server answers to a log on: the session token, the session's proxies and the licence state.
 */
public class InfoConnection implements Serializable {

    /**
     * Fixed at 1, so deserialization on the other side does not fail because a default UID was
     * recomputed when the class was rebuilt.
     */
    private static final long serialVersionUID = 1L;

    private final Identifier id;

    private final RMIProxy proxy;

    private final PropertiesManager propertiesManager;

    private final boolean canChangeRights;

    private final boolean rootGroup;

    private final boolean demoVersion;

    private final int daysLeft;

    private final int nbConnected;

    private final boolean localMode;

    private final boolean smtpServer;

    /**
     * The arguments are positional and neighbours share types (three booleans, then two ints, then
     * two booleans), so swapped arguments still compile and end up in the wrong field.
     */
    public InfoConnection(final Identifier id, final RMIProxy proxy, final PropertiesManager propertiesManager,
            final boolean canChangeRights, final boolean rootGroup, final boolean demoVersion, final int daysLeft,
            final int nbConnected, final boolean localMode, final boolean smtpServer) {
        this.id = id;
        this.proxy = proxy;
        this.propertiesManager = propertiesManager;
        this.canChangeRights = canChangeRights;
        this.rootGroup = rootGroup;
        this.demoVersion = demoVersion;
        this.daysLeft = daysLeft;
        this.nbConnected = nbConnected;
        this.localMode = localMode;
        this.smtpServer = smtpServer;
    }

    public Identifier getId() {
        return id;
    }

    public RMIProxy getProxy() {
        return proxy;
    }

    public PropertiesManager getPropertiesManager() {
        return propertiesManager;
    }

    public boolean canChangeRights() {
        return canChangeRights;
    }

    public boolean isRootGroup() {
        return rootGroup;
    }

    public boolean isDemoVersion() {
        return demoVersion;
    }

    /** Days left on the licence; negative once it has run out. */
    public int getDaysLeft() {
        return daysLeft;
    }

    /** Number of sessions open with the same user name, this one included. */
    public int getNbConnected() {
        return nbConnected;
    }

    public boolean isLocalMode() {
        return localMode;
    }

    public boolean hasSmtpServer() {
        return smtpServer;
    }
}
