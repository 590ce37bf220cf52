package com.zalmelin.cache;

import com.zalmelin.log.Category;
import com.zalmelin.struct.Field;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * The client copy of the field values of a {@link RemoteCache}: the lists read the values here, fetch those they
 * lack with {@link #refresh(int[], Field[])}, and drop them all with {@link #refresh()} once the server has changed
 * something. Errors of the server are only logged (the values are then missing).
 */
public class LocalCache {

    private static final Category LOG = Category.getInstance("com.zalmelin.cache.LocalCache");

    private final RemoteCache remote;

    /** Values by field, then by oid. */
    private final Map<Field, Map<Integer, Object>> values = new HashMap<Field, Map<Integer, Object>>();

    /** The version of the remote cache the values were read in, -1 before the first refresh. */
    private long version = -1;

    /** Whether a value was kept here by {@link #set} since the last refresh (the server may have refused it). */
    private boolean kept;

    /**
     * @param remote the cache of the server; null if it could not be reached (the cache then stays empty)
     */
    public LocalCache(RemoteCache remote) {
        this.remote = remote;
    }

    /**
     * @return the value of the field of the object, null if it is not here
     */
    public synchronized Object get(Field field, int oid) {
        final Map<Integer, Object> byOid = values.get(field);
        return (null == byOid) ? null : byOid.get(Integer.valueOf(oid));
    }

    /**
     * Keeps a value here (until the next refresh), e.g. one just changed by the user.
     */
    public synchronized void set(Field field, Object value, int oid) {
        put(field, value, oid);
        kept = true;
    }

    private void put(Field field, Object value, int oid) {
        Map<Integer, Object> byOid = values.get(field);
        if (null == byOid) {
            byOid = new HashMap<Integer, Object>();
            values.put(field, byOid);
        }
        byOid.put(Integer.valueOf(oid), value);
    }

    /**
     * Drops all the values if the server has changed something since they were read, or one was kept here.
     *
     * @return true if the values were dropped (the lists then show them again)
     */
    public synchronized boolean refresh() {
        if (null == remote) {
            return false;
        }
        try {
            final long current = remote.getVersion();
            if (current != version || kept) {
                version = current;
                kept = false;
                values.clear();
                return true;
            }
        }
        catch (RemoteException e) {
            LOG.error(e);
        }
        return false;
    }

    /**
     * Reads from the server the values of these fields of these objects.
     */
    public synchronized void refresh(int[] oids, Field[] fields) {
        if ((null == remote) || (0 == oids.length) || (0 == fields.length)) {
            return;
        }
        try {
            if (-1 == version) {
                // values read now are up to date with this version
                version = remote.getVersion();
            }
            final Object[][] read = remote.getValues(oids, fields);
            for (int i = 0; i < oids.length; i++) {
                for (int j = 0; j < fields.length; j++) {
                    put(fields[j], read[i][j], oids[i]);
                }
            }
        }
        catch (RemoteException e) {
            LOG.error(e);
        }
    }
}
