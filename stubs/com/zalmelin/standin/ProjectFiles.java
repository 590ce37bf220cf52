/*
 * Stand-in for the ADE timetabling server (see StandInServer): the project files: import, export and backups.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeFileNotFound;
import com.zalmelin.info.InfoProjectBackup;
import com.zalmelin.server.BackupManager;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The members of Server on project files, imports, exports and backups, and its BackupManager. A project file is
 * the one {@link ProjectData#toFile()} writes; a backup is such a file in the folder of the backups.
 */
final class ProjectFiles {
    private final StandInServer server;

    /** the folder of the backups (start option -backups), or null: no backups */
    private File backups;

    ProjectFiles(final StandInServer server) {
        this.server = server;
    }

    synchronized void setBackups(final File folder) {
        backups = folder;
    }

    // ---- Server: import and export --------------------------------------------------------------

    /**
     * Imports a project file of the server's file system as a new project.
     */
    public int importFileLocal(final Identifier id, final String path) {
        server.checkGlobalAccess(id, Permission.GLOBAL_CREATE_PROJECT);
        try (InputStream in = new FileInputStream(path)) {
            return server.addProject(ProjectData.fromFile(in, path), id);
        }
        catch (FileNotFoundException e) {
            throw new AdeFileNotFound(path);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Restores a backup: the file of this name in the folder of this path.
     */
    public int importFileLocal(final Identifier id, final String path, final String name) {
        return importFileLocal(id, new File(path, name).getPath());
    }

    /**
     * Imports a project file the client sent, gzipped, as a new project.
     */
    public int importFileRemote(final Identifier id, final String name, final byte[] gzipped) {
        server.checkGlobalAccess(id, Permission.GLOBAL_CREATE_PROJECT);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            return server.addProject(ProjectData.fromFile(in, name), id);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the project's file to the server's file system.
     */
    public void exportProjectLocal(final Identifier id, final int projectId, final String fileName) {
        write(fileName, exportFile(id, projectId));
    }

    /**
     * @return the project's file, gzipped
     */
    public byte[] exportProjectRemote(final Identifier id, final int projectId) {
        return gzip(exportFile(id, projectId));
    }

    /**
     * Writes a project file to the server's file system.
     */
    static void write(final String fileName, final byte[] file) {
        try (OutputStream out = new FileOutputStream(fileName)) {
            out.write(file);
        }
        catch (IOException e) {
            throw new AdeFileNotFound(fileName);
        }
    }

    /**
     * @return the file, gzipped
     */
    static byte[] gzip(final byte[] file) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(bytes)) {
            out.write(file);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private byte[] exportFile(final Identifier id, final int projectId) {
        server.checkGlobalAccess(id, Permission.GLOBAL_CREATE_PROJECT);
        final ProjectStore project = server.project(projectId);
        synchronized (project) {
            return project.data.toFile();
        }
    }

    // ---- backups --------------------------------------------------------------------------------

    public BackupManager getBackupManager() {
        return Remotes.export(this, BackupManager.class);
    }

    /**
     * @return the backups: the files of the folder of the backups, by name
     */
    public InfoProjectBackup[] getProjectsBackupInfo(final Identifier id) {
        server.session(id);
        final File folder;
        synchronized (this) {
            folder = backups;
        }
        final File[] files = null == folder ? null : folder.listFiles(File::isFile);
        final List infos = new ArrayList();
        if (null != files) {
            Arrays.sort(files);
            for (final File file : files) {
                infos.add(new InfoProjectBackup(file.getName(), folder.getAbsolutePath(), file.lastModified()));
            }
        }
        return (InfoProjectBackup[]) infos.toArray(new InfoProjectBackup[infos.size()]);
    }
}
