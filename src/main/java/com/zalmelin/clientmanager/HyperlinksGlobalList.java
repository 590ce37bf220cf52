/*
 * Gives each Info a list position that holds until clear: getIndex returns an equal entry's index,
 * or appends the entry and returns the new last index, and get maps a position back.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.info.Info;

import java.util.ArrayList;
import java.util.List;

public class HyperlinksGlobalList {
    private final List list = new ArrayList();

    public void clear() {
        list.clear();
    }

    public Info get(final int pos) {
        return (Info) list.get(pos);
    }

    public int getIndex(final Info info) {
        final int idx = list.indexOf(info);

        if (-1 != idx) {
            return idx;
        }

        list.add(info);

        return list.size() - 1;
    }
}
