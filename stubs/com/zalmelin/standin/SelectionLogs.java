/*
 * Stand-in for the ADE timetabling server (see StandInServer): the log members of a selection (ListLockable).
 */
package com.zalmelin.standin;

import com.zalmelin.server.Identifier;
import com.zalmelin.struct.LogStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * ListLockable.getLogs and getLogData for a selection handler, as one of its parts: the log entries of the selected
 * objects (see Logs). A handler registers it with its project and its objects, e.g.
 * <tt>new SelectionLogs(this::project, this::resources)</tt>.
 */
final class SelectionLogs {
    private final Supplier<ProjectStore> project;
    private final Supplier<? extends List<? extends Item>> items;

    SelectionLogs(final Supplier<ProjectStore> project, final Supplier<? extends List<? extends Item>> items) {
        this.project = project;
        this.items = items;
    }

    /**
     * @return the last max entries of the selected objects, newest first
     */
    public ArrayList getLogs(final Identifier id, final int max) {
        final ProjectStore store = project.get();
        synchronized (store) {
            final List<? extends Item> list = items.get();
            final int[] oids = new int[list.size()];
            for (int i = 0; i < oids.length; i++) {
                oids[i] = list.get(i).oid;
            }
            return store.data.logs.of(oids, max);
        }
    }

    /**
     * @return the entry with its details
     */
    public LogStruct getLogData(final LogStruct log) {
        final ProjectStore store = project.get();
        synchronized (store) {
            return store.data.logs.data(log);
        }
    }
}
