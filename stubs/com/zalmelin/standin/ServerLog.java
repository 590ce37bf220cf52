/*
 * Stand-in for the ADE timetabling server (see StandInServer): the server's own log and what the spy asks of it.
 */
package com.zalmelin.standin;

import com.zalmelin.log.LogMode;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.spy.Control;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.zalmelin.config.ConfigManager;

/**
 * The members of Server on the server's log, its log level and its shutdown, and the export of a project with its
 * change log. The log's lines go to the standard output and to the spy that registered, from the level the spy set
 * on: DEBUG (every line), INFO (connections and what root does), EXCEPTION (errors only).
 */
final class ServerLog {
    private final StandInServer server;

    private LogMode mode = LogMode.INFO;

    /** whether a shutdown ends the program (the stand-in started from its main) */
    private boolean exit;

    ServerLog(final StandInServer server) {
        this.server = server;
    }

    /**
     * A shutdown ends the program from now on.
     */
    void exitOnShutdown() {
        exit = true;
    }

    /**
     * Writes a line of the server's log, if the level is not below the log mode.
     */
    void log(final LogMode level, final String line) {
        synchronized (this) {
            if (level.ordinal() < mode.ordinal()) {
                return;
            }
        }
        final String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ' ' + level + ' '
                + line + '\n';
        System.out.print(text);
        final Control spy = server.spy();
        if (null != spy) {
            try {
                spy.log(text);
            }
            catch (RemoteException e) {
                server.unregister();
            }
        }
    }

    // ---- Server: the log and the shutdown -------------------------------------------------------

    public void setLogMode(final Identifier id, final LogMode logMode) {
        server.checkRoot(id);
        synchronized (this) {
            mode = logMode;
        }
        log(LogMode.INFO, "Log mode " + logMode + " (" + id.getUserName() + ")");
    }

    /**
     * Tells every client the server stops and ends their connections, then stops serving: the registry and the
     * server go; the stand-in started from its main ends.
     */
    public void shutdown(final Identifier id) {
        server.checkRoot(id);
        log(LogMode.INFO, "Shutdown (" + id.getUserName() + ")");
        for (final Object each : server.getSessions()) {
            final Session session = (Session) each;
            if (null != session.getCallback()) {
                try {
                    session.getCallback().showMessageAndQuit("The server is shutting down.");
                }
                catch (RemoteException e) {
                    // the client is gone already
                }
            }
            server.logOff(session.getId());
        }
        server.unregister();
        try {
            server.registry().unbind(ConfigManager.SERVER_NAME);
            UnicastRemoteObject.unexportObject(server.registry(), true);
        }
        catch (RemoteException | NotBoundException e) {
            log(LogMode.EXCEPTION, "Shutdown: " + e);
        }
        Remotes.unexport(server);
        if (exit) {
            final Thread end = new Thread(() -> System.exit(0));
            end.setDaemon(true);
            end.start();
        }
    }

    // ---- Server: the export of a project with its logs ------------------------------------------

    /**
     * Writes the project's file, with its change log (from the date on, if one is given) or without, to the
     * server's file system. The stand-in holds no data of the PAC module: the file is the same with pac.
     */
    public void exportProjectLocal(final Identifier id, final int projectId, final String fileName,
            final boolean logs, final Date from, final boolean pac) {
        ProjectFiles.write(fileName, exportFile(id, projectId, logs, from));
    }

    /**
     * @return the project's file, gzipped, with its change log (from the date on) or without
     */
    public byte[] exportProjectRemote(final Identifier id, final int projectId, final boolean logs, final Date from,
            final boolean pac) {
        return ProjectFiles.gzip(exportFile(id, projectId, logs, from));
    }

    private byte[] exportFile(final Identifier id, final int projectId, final boolean logs, final Date from) {
        server.checkGlobalAccess(id, Permission.GLOBAL_CREATE_PROJECT);
        final ProjectData copy = server.project(projectId).copyData();
        copy.logs.keepFrom(logs ? from : null, logs);
        log(LogMode.INFO, "Export of " + copy.name + (logs ? " with its logs" : "") + " (" + id.getUserName() + ")");
        return copy.toFile();
    }
}
