/*
 * Checks that a gzip-compressed XML timetable is read into rows of columns with their blocks, that
 * blocks of the same events across rows form one group, and that the grid derives slot loads and
 * cost lines from what was read.
 */
package com.zalmelin.timetable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class XmlReaderTimetableTest {

    /** Two resources (rows), two days (columns); event 7 uses both resources. */
    static final String SCHEDULE = "<timetable slots=\"10\">"
            + "<cost id=\"3\" name=\"Overtime\"/>"
            + "<row>"
            + "<column entities=\"12\" week=\"4\" day=\"0\" entityName=\"Smith\" weekName=\"W5\" dayName=\"Mon\" unavailable=\"0,1\" movingCost=\"1.5\">"
            + "<cost id=\"3\" value=\"2.5\"/>"
            + "<case events=\"7\" slot=\"2\" duration=\"3\" color=\"255,200,0\" positionLock=\"true\">"
            + "<line text=\"Maths\"/><line text=\"Room 1\"/></case>"
            + "<case events=\"8\" slot=\"3\" duration=\"2\" forbidden=\"true\" conflict=\"true\"/>"
            + "</column>"
            + "<column entities=\"12\" week=\"4\" day=\"1\" entityName=\"Smith\" weekName=\"W5\" dayName=\"Tue\">"
            + "<case events=\"\" slot=\"5\" duration=\"1\" lunch=\"true\"/>"
            + "</column>"
            + "</row>"
            + "<row>"
            + "<column entities=\"13,14\" week=\"4\" day=\"0\" mode=\"4\" entityName=\"Group\" weekName=\"W5\" dayName=\"Mon\">"
            + "<cost id=\"3\" value=\"1\"/>"
            + "<case events=\"7\" slot=\"2\" duration=\"3\" color=\"255,200,0\"/>"
            + "</column>"
            + "<column entities=\"13,14\" week=\"4\" day=\"1\" mode=\"4\" entityName=\"Group\" weekName=\"W5\" dayName=\"Tue\"/>"
            + "</row>"
            + "</timetable>";

    /**
     * Compresses the XML before reading because the reader takes a gzip stream; shared with other
     * tests to build grids.
     */
    static EtGrid read(String xml) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final GZIPOutputStream zip = new GZIPOutputStream(bytes);
        zip.write(xml.getBytes("UTF-8"));
        zip.close();
        final XmlReaderTimetable reader = new XmlReaderTimetable();
        reader.read(new GZIPInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return reader.getGrid();
    }

    @Test
    public void readsCellsAndBlocks() throws Exception {
        final EtGrid grid = read(SCHEDULE);
        // Two rows, two columns per row and 10 slots, all as given in the XML.
        assertEquals(2, grid.getVSize());
        assertEquals(2, grid.getNbColumns());
        assertEquals(10, grid.getNbSlots());

        final Column mon = grid.getTimetable(0).getColumn(0);
        assertArrayEquals(new int[] { 12 }, mon.getEntityOids());
        assertEquals(4, mon.getFirstWeek());
        assertEquals(0, mon.getFirstDay());
        // A column without a mode attribute reads as mode 0.
        assertEquals(0, mon.getMode());
        assertEquals(10, mon.getNbSlots());
        assertEquals("Smith", mon.getEntityName());
        assertEquals("W5", mon.getWeekName());
        assertEquals("Mon", mon.getDayName());
        // unavailable = "0,1" marks slots 0 and 1.
        assertTrue(mon.isUnavailable(1));
        assertFalse(mon.isUnavailable(2));
        assertEquals(2.5, mon.getCost(3), 0);
        assertEquals(1.5, mon.getMovingCost(), 0);
        // contains() checks for event 8, whose block is in this column; no event 9 exists.
        assertTrue(mon.contains(8));
        assertFalse(mon.contains(9));

        final CaseEt maths = mon.getCases().get(0);
        assertEquals(7, maths.getEventOid());
        assertEquals(2, maths.getSlot());
        assertEquals(3, maths.getDuration());
        assertEquals(new Color(255, 200, 0), maths.getColor());
        assertTrue(maths.isPositionLock());
        // A lock attribute that is absent reads as false.
        assertFalse(maths.isResourcesLock());
        assertEquals(2, maths.getLines().size());
        assertEquals("Room 1", maths.getLines().get(1));
        assertTrue(mon.getCases().get(1).isForbidden());
        assertTrue(grid.getTimetable(0).getColumn(1).getCases().get(0).isLunch());

        final Column group = grid.getTimetable(1).getColumn(0);
        assertArrayEquals(new int[] { 13, 14 }, group.getEntityOids());
        assertEquals(4, group.getMode());
    }

    @Test
    public void blocksOfTheSameEventsAreOneGroup() throws Exception {
        final EtGrid grid = read(SCHEDULE);
        final CaseEt first = grid.getTimetable(0).getColumn(0).getCases().get(0);
        final CaseEt second = grid.getTimetable(1).getColumn(0).getCases().get(0);
        // Event 7 appears in both rows, so both blocks share one group with two cells and one
        // event.
        assertSame(first.getGroup(), second.getGroup());
        assertEquals(2, first.getGroup().getCells().length);
        assertEquals(1, first.getGroup().size());
        // 7, 8 and the lunch break
        assertEquals(3, grid.getGroups().size());
        // A group whose block is forbidden is not usable.
        assertFalse(grid.getTimetable(0).getColumn(0).getCases().get(1).getGroup().isUsable());
    }

    @Test
    public void loadCountsTheEventsOfEachSlot() throws Exception {
        final EtGrid grid = read(SCHEDULE);
        final EtGrid.HistoData histo = grid.getHistoData();
        // Slot 2 has event 7 in both rows but counts once; slots 3 and 4 add event 8 for a load of
        // 2; slot 5 of day 0 is empty.
        assertEquals(1, histo.getLoad(0, 0, 2));
        assertEquals(2, histo.getLoad(0, 0, 3));
        assertEquals(2, histo.getLoad(0, 0, 4));
        assertEquals(0, histo.getLoad(0, 0, 5));
        assertEquals(0, histo.getLoad(0, 1, 5)); // a lunch break is no load
        assertEquals(2, histo.getMaximum());
        assertEquals(1, histo.getMaximum(1, 0));
    }

    @Test
    public void validateSumsTheChosenCosts() throws Exception {
        final EtGrid grid = read(SCHEDULE);
        // With cost id 3: row 0 holds 2.5; column 0 holds 2.5 + 1 = 3.5, which is also the grand
        // total. The second line comes from the moving cost, 1.5.
        grid.validate(new int[] { 3 }, true);
        assertEquals(2, grid.getCostLines().size());
        final EtGrid.CostLine overtime = grid.getCostLines().get(0);
        assertEquals("Overtime", overtime.getName());
        assertEquals(2.5, overtime.getRowTotal(0), 0);
        assertEquals(3.5, overtime.getColumnTotal(0), 0);
        assertEquals(3.5, overtime.getTotal(), 0);
        final EtGrid.CostLine moving = grid.getCostLines().get(1);
        assertTrue(moving.isMovingCost());
        assertEquals(1.5, moving.getTotal(), 0);

        // With no cost ids and false, no cost line is built at all.
        grid.validate(new int[0], false);
        assertTrue(grid.getCostLines().isEmpty());
    }
}
