/*
 * Stand-in for the ADE timetabling server (see StandInServer): a connection and its RMIProxy.
 */
package com.zalmelin.standin;

import com.zalmelin.proxy.CachedInfo;
import com.zalmelin.proxy.RMIProxy;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Notifiable;
import com.zalmelin.server.Permission;
import com.zalmelin.server.Server;
import com.zalmelin.struct.Project;
import com.zalmelin.workflow.WorkflowCenter;

import java.net.InetAddress;

/**
 * The RMIProxy of one connection: it acts for its user on the project the connection opened.
 */
public final class Session implements Remotes.Parts {
    private final StandInServer server;
    private final Identifier id;
    private final Notifiable callback;
    /** the host of a log-on, null for a connection with no client (the spy's) */
    private final InetAddress host;
    private ProjectStore project;
    private final Object[] parts = {new AdminProxy(this), new ResourceProxy(this), new CourseProxy(this),
            new EventProxy(this), new LinkProxy(this), new FrameProxy(this), new EngineProxy(this)};

    Session(final StandInServer server, final Identifier id, final Notifiable callback, final InetAddress host) {
        this.server = server;
        this.id = id;
        this.callback = callback;
        this.host = host;
    }

    public Object[] parts() {
        return parts;
    }

    StandInServer getStandIn() {
        return server;
    }

    RMIProxy getRemote() {
        return Remotes.export(this, RMIProxy.class);
    }

    Identifier getId() {
        return id;
    }

    Notifiable getCallback() {
        return callback;
    }

    InetAddress getHost() {
        return host;
    }

    User getUser() {
        return server.directory().user(id.getUserId());
    }

    ProjectStore getProject() {
        return project;
    }

    void setProject(final ProjectStore project) {
        if (this.project != project && null != this.project) {
            this.project.endTransaction(this);
        }
        this.project = project;
    }

    /**
     * @return the project the connection opened
     */
    ProjectStore project() {
        if (null == project) {
            throw new IllegalStateException("No project is open");
        }
        return project;
    }

    // ---- RMIProxy: session ----------------------------------------------------------------------

    public Server getServer() {
        return Remotes.export(server, Server.class);
    }

    public WorkflowCenter getWorkflowCenter() {
        return server.getWorkflowCenter();
    }

    public String getIdentifier() {
        return String.valueOf(id.hashCode());
    }

    public int getConnectedOid() {
        return id.getUserId();
    }

    public boolean isRootGroup(final Identifier identifier) {
        return server.session(identifier).getUser().isRoot();
    }

    public boolean hasGlobalAccess(final Permission permission) {
        return server.hasGlobalAccess(this, permission);
    }

    public boolean hasOneAccess(final Permission[] permissions) {
        for (final Permission permission : permissions) {
            if (StandInServer.isGlobal(permission) ? hasGlobalAccess(permission) : null != project && project.hasAccess(id,
                    permission)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasOneAccess(final Permission[] permissions, final Project aProject) {
        final ProjectStore store = (ProjectStore) Remotes.handler(aProject);
        for (final Permission permission : permissions) {
            if (StandInServer.isGlobal(permission) ? hasGlobalAccess(permission) : store.hasAccess(id, permission)) {
                return true;
            }
        }
        return false;
    }

    // ---- RMIProxy: transactions -----------------------------------------------------------------
    // A transaction keeps a copy of the data of the project the connection opened; with no project open (the
    // project chooser's changes, each made by one call), there is no data to keep.

    public void beginTransaction() {
        if (null != project && !project.beginTransaction(this)) {
            throw new com.zalmelin.errors.AdeError("MsgLocked", "The project is in a transaction of another connection");
        }
    }

    public void commitTransaction() {
        if (null != project) {
            project.commitTransaction(this);
        }
    }

    public void endTransaction() {
        if (null != project) {
            project.endTransaction(this);
        }
    }

    public void cancelTransaction() {
        if (null != project) {
            project.cancelTransaction(this);
        }
    }

    // ---- RMIProxy: project ----------------------------------------------------------------------

    public CachedInfo getInfo(final Project aProject) {
        return ((ProjectStore) Remotes.handler(aProject)).getCachedInfo();
    }
}
