package com.zalmelin.tree;

import com.zalmelin.struct.Field;

/**
 * Sort shared by the trees of entities and configurations: the field and the order the server sorts the nodes with.
 */
public final class GlobalSort {
    private static GlobalSort instance;

    private Field sortType = Field.NAME;
    private boolean sortAscend = true;

    private GlobalSort() {
        super();
    }

    public static synchronized GlobalSort getInstance() {
        if (null == instance)
            instance = new GlobalSort();
        return instance;
    }

    public Field getSortType() {
        return sortType;
    }

    public boolean getSortAscend() {
        return sortAscend;
    }

    public void setSort(final Field type, final boolean ascend) {
        sortType = type;
        sortAscend = ascend;
    }
}
