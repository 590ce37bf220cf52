/*
 * Checks that LogStruct.getComparator sorts logs by the chosen column in either direction, and
 * returns null for a field that is not a log column.
 */
package com.zalmelin.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class LogStructTest {
    /**
     * The id also serves as the object name suffix and the following number. The time is in
     * milliseconds, and every log has the same 3, -1 and null data.
     */
    private static LogStruct log(final int id, final long time, final String user, final int session) {
        return new LogStruct(id, 3, new Date(time), user, "object" + id, id, session, -1, null);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void logsSortOnTheirColumnsBothWays() {
        final List<LogStruct> logs = new ArrayList<LogStruct>();
        logs.add(log(1, 2000, "bob", 2));
        logs.add(log(2, 1000, "Alice", 3));
        logs.add(log(3, 3000, "carl", 1));

        // Ascending by date gives ids 2 (1000), 1 (2000), 3 (3000); descending puts id 3 first.
        Collections.sort(logs, LogStruct.getComparator(Field.LOG_DATE, true));
        assertEquals(2, logs.get(0).getId());
        assertEquals(3, logs.get(2).getId());

        Collections.sort(logs, LogStruct.getComparator(Field.LOG_DATE, false));
        assertEquals(3, logs.get(0).getId());

        // Sorting by user puts Alice before bob and carl, and sorting by session descending puts
        // Alice's session 3 first.
        Collections.sort(logs, LogStruct.getComparator(Field.LOG_USER, true));
        assertEquals("Alice", logs.get(0).getUserName());

        Collections.sort(logs, LogStruct.getComparator(Field.LOG_SESSION, false));
        assertEquals(3, logs.get(0).getSession());

        assertNull(LogStruct.getComparator(Field.NAME, true));
        assertNull(logs.get(0).getData());
    }
}
