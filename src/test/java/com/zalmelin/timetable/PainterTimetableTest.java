/*
 * Checks the painter's slot arithmetic, the way overlapping blocks share lanes, hit tests against
 * where blocks are drawn, and how painting turns event oids in a selection into groups. Most cases
 * paint a fixed 200 by 100 image in portrait or landscape from a grid read from XML.
 */
package com.zalmelin.timetable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class PainterTimetableTest {

    /**
     * Builds a block for one event at the given slot and length, with every flag false.
     */
    private static CaseEt block(int oid, int slot, int duration) {
        return new CaseEt(new int[] { oid }, slot, duration, Color.yellow, false, false, false, false, false, false,
                false, false);
    }

    /** One row, two days of 10 slots; event 5 on the second day, slots 2 to 4. */
    private static EtGrid grid() throws Exception {
        return XmlReaderTimetableTest.read("<timetable slots=\"10\"><row>"
                + "<column entities=\"1\" week=\"0\" day=\"0\"/>"
                + "<column entities=\"1\" week=\"0\" day=\"1\"><case events=\"5\" slot=\"2\" duration=\"3\"/></column>"
                + "</row></timetable>");
    }

    /**
     * Paints the whole 200 by 100 image so that the painter records the block positions the hit
     * tests use.
     */
    private static PainterTimetable paint(EtGrid grid, Preferences p, Selection selection) {
        final PainterTimetable painter = new PainterTimetable(null, p, grid, null, new TimetableLabels("m", "c", ": ",
                "Lunch", null));
        painter.setSelection(null, selection);
        final BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        final Rectangle2D area = painter.paint(new Dimension(200, 100), g, false, 0, new int[0], 0, new int[0], 0, 0);
        g.dispose();
        // The painted area is expected to fill the whole given size.
        assertEquals(new Rectangle2D.Double(0, 0, 200, 100), area);
        return painter;
    }

    @Test
    public void visibleSlotsFollowTheLimitsButNotInOccupationMode() {
        final Preferences p = new Preferences();
        assertEquals(0, PainterTimetable.getFirstVisibleSlot(p));
        // With no slot limits set, the first visible slot is 0 and all 40 slots show.
        assertEquals(40, PainterTimetable.getNbVisibleSlots(p, 40));
        p.setFirstSlot(8);
        p.setLastSlot(20);
        assertEquals(8, PainterTimetable.getFirstVisibleSlot(p));
        // With limits 8 and 20, 20 - 8 = 12 slots are shown from slot 8.
        assertEquals(12, PainterTimetable.getNbVisibleSlots(p, 40));
        p.setDisplayMode(128, true);
        // With display mode 128 on, the limits are ignored and all 40 slots show again.
        assertEquals(0, PainterTimetable.getFirstVisibleSlot(p));
        assertEquals(40, PainterTimetable.getNbVisibleSlots(p, 40));
    }

    @Test
    public void cellsAndSlotsShareTheLengthEqually() {
        // Cell 1 of 4 over 600 starts at 600 * 1 / 4 = 150; the slot case gives 100 + 60 * (12 -
        // 8) / 12 = 120.
        assertEquals(150.0, PainterTimetable.getPosition(600, 1, 4), 1e-9);
        // slot 12 of a cell starting at 100, 60 long, showing 12 slots from slot 8
        assertEquals(120.0, PainterTimetable.getSlotPosition(100, 60, 12, 8, 12), 1e-9);
    }

    @Test
    public void overlappingBlocksShareLanes() {
        final List<CaseEt> blocks = Arrays.asList(block(1, 0, 4), block(2, 2, 3), block(3, 4, 2), block(4, 8, 1));
        // Each entry is {lane, lane count}: blocks over slots 0-3 and 2-4 overlap and get lanes 0
        // and 1 of 2; the block at 4-5 reuses lane 0 once the first block ends; the block at 8 is
        // alone.
        final int[][] lanes = PainterTimetable.computeLanes(blocks);
        assertArrayEquals(new int[] { 0, 2 }, lanes[0]);
        assertArrayEquals(new int[] { 1, 2 }, lanes[1]);
        assertArrayEquals(new int[] { 0, 2 }, lanes[2]);
        assertArrayEquals(new int[] { 0, 1 }, lanes[3]);
    }

    @Test
    public void hitTestsFindTheBlocksWhereTheyAreDrawn() throws Exception {
        final EtGrid grid = grid();
        // portrait: the second cell is x 100-200, slot s starts at y = 10 * s
        PainterEx ex = paint(grid, new Preferences(), new Selection()).getPainterEx();
        final EventsGroup group = grid.getTimetable(0).getColumn(1).getCases().get(0).getGroup();
        // The block covers slots 2 to 4, so y 20 to 50 in the second cell; (150, 55) is in slot 5
        // and (50, 30) is in the first cell.
        assertSame(group, ex.getEventsAt(new Point(150, 30)));
        assertNull(ex.getEventsAt(new Point(150, 55)));
        assertNull(ex.getEventsAt(new Point(50, 30)));
        // The bounds start one pixel inside the cell and the slot start, at 101 and 21.
        assertEquals(new Rectangle(101, 21, 99, 29), ex.getEventBoundsAt(new Point(150, 30)));
        // The rectangle reaches x 90 to 110 and y 0 to 25, so it touches the top of the block; the
        // next one stays in the first cell.
        assertEquals(1, ex.getObjectsIn(new Rectangle(90, 0, 20, 25)).length);
        assertEquals(0, ex.getObjectsIn(new Rectangle(0, 0, 90, 100)).length);
        assertEquals(1, ex.getAllObjects().length);
        assertEquals(1, ex.getAllBounds(group, 0, 2, 2, 1).size());

        // landscape, slots 2 to 7 shown: slot s starts at x = 100 + 20 * (s - 2)
        final Preferences landscape = new Preferences();
        final Vector x = new Vector(Arrays.asList(AxisCategory.WEEK, AxisCategory.DAY, AxisCategory.HOUR));
        landscape.setAxis(Axis.X, x);
        landscape.setAxis(Axis.Y, new Vector(Arrays.asList(AxisCategory.ENTITY)));
        landscape.setFirstSlot(2);
        landscape.setLastSlot(7);
        ex = paint(grid, landscape, new Selection()).getPainterEx();
        // Slots 2 to 6 share the 100 pixels of the second cell, 20 each, so the block spans x 100
        // to 160 and (170, 50) lies in slot 5.
        assertEquals(new Rectangle(101, 1, 59, 99), ex.getEventBoundsAt(new Point(130, 50)));
        assertNull(ex.getEventsAt(new Point(170, 50)));
    }

    @Test
    public void paintingTakesInTheGroupsOfEventsSelectedByOid() throws Exception {
        final EtGrid grid = grid();
        final Selection selection = new Selection();
        selection.setMoreSelectedOids(new int[] { 5 });
        // Setting oids adds no group by itself; painting adds the group holding event 5.
        assertEquals(0, selection.size());
        paint(grid, new Preferences(), selection);
        assertEquals(1, selection.size());
        assertTrue(selection.get(0).contains(5));
    }
}
