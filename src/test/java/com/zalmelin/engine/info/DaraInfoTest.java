/*
 * Writes two DaraInfo records to one DataOutputStream and reads them back from one ByteBuffer,
 * reusing a single DaraInfo for both reads. The first record carries a nested DaraEvent, which
 * holds a DaraEntity, and the second is bare with a null name. The test expects every scalar
 * field, the event and its entity to round-trip. It also expects the second read to start exactly
 * where the first ended, and the null name to come back as an empty string.
 */
package com.zalmelin.engine.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

import org.junit.Test;

public class DaraInfoTest {

    @Test
    public void infosWrittenAreReadBackInOrder() throws Exception {
        // The negative iteration count -7 checks that signed values survive the encoding, not only
        // positive ones.
        final DaraInfo first = new DaraInfo(4, 3, 10, -7, 3, 1, 2.5, 3.25, 42, "Maths");
        final DaraEvent event = new DaraEvent(43, "Physics", 1, 2, 57, "Affected");
        event.addInfoEventEntity(new DaraEntity(0, 44, "Room A", 2));
        first.addInfoEvent(event);
        // A null name and no events exercise the empty case of the format, which is checked after
        // the second read.
        final DaraInfo second = new DaraInfo(0, 0, 10, 1, 2, 0, 0, 0, -1, null);

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        first.write(out);
        second.write(out);
        // Flushing before toByteArray puts every buffered byte into the array before it is wrapped
        // for reading.
        out.flush();

        final ByteBuffer in = ByteBuffer.wrap(bytes.toByteArray());
        final DaraInfo read = new DaraInfo();
        read.read(in);
        assertEquals(4, read.getBest());
        assertEquals(3, read.getCurrent());
        assertEquals(10, read.getTotal());
        assertEquals(-7, read.getNIters());
        assertEquals(3, read.getStep());
        assertEquals(1, read.getSolutionStatus());
        assertEquals(2.5, read.getBestCost(), 0.0);
        assertEquals(3.25, read.getCost(), 0.0);
        assertEquals(42, read.getOid());
        assertEquals("Maths", read.getName());
        final Iterator events = read.getInfoEvents();
        final DaraEvent readEvent = (DaraEvent) events.next();
        assertFalse(events.hasNext());
        assertEquals("Physics", readEvent.getName());
        assertEquals(57, readEvent.getSlotDate());
        assertEquals("Affected", readEvent.getActionType());
        final DaraEntity entity = (DaraEntity) readEvent.getInfoScheduleEventEntities().next();
        assertEquals(44, entity.getOid());
        assertEquals("Room A", entity.getName());
        assertEquals(2, entity.getQuantityAffected());

        // The same object is read again, and the test expects it to hold no events afterwards, so
        // the event from the first read must not carry over.
        read.read(in);
        assertEquals(-1, read.getOid());
        assertEquals("", read.getName());
        assertFalse(read.getInfoEvents().hasNext());
        // No bytes may remain, so the two records together must take up the whole stream.
        assertEquals(0, in.remaining());
    }
}
