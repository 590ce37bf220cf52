package com.zalmelin.timetable;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the timetable: its cells, left to right.
 */
public final class EtData {
    private final List<Column> columns = new ArrayList<Column>();

    public void add(Column column) {
        columns.add(column);
    }

    public Column getColumn(int index) {
        return columns.get(index);
    }

    public int size() {
        return columns.size();
    }
}
