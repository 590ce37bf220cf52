package com.zalmelin.timetable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Where the blocks of events of a painted timetable are: {@link PainterTimetable} records the bounds of each
 * block it draws, the canvas asks which groups of events are at a point or in a rectangle. Also draws the
 * hatched areas (unavailable slots, drag preview, inactive objects).
 */
public final class PainterEx {
    private final List<Rectangle> bounds = new ArrayList<Rectangle>();
    private final List<CaseEt> cells = new ArrayList<CaseEt>();
    private Selection selection = new Selection();

    /**
     * Forgets the blocks of the previous painting.
     */
    void clear() {
        bounds.clear();
        cells.clear();
    }

    /**
     * Records a block drawn in the given bounds.
     */
    void add(CaseEt cell, Rectangle r) {
        cells.add(cell);
        bounds.add(r);
    }

    public Selection getSelectionList() {
        return selection;
    }

    public void setSelectionList(Selection selection) {
        this.selection = null == selection ? new Selection() : selection;
    }

    private int indexAt(Point p) {
        // the last drawn is on top
        for (int i = bounds.size() - 1; i >= 0; i--) {
            if (bounds.get(i).contains(p)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the group of events drawn at the point, null if none
     */
    public EventsGroup getEventsAt(Point p) {
        final int i = indexAt(p);
        return -1 == i ? null : cells.get(i).getGroup();
    }

    /**
     * @return the bounds of the block drawn at the point, null if none
     */
    public Rectangle getEventBoundsAt(Point p) {
        final int i = indexAt(p);
        return -1 == i ? null : new Rectangle(bounds.get(i));
    }

    /**
     * @return the groups with a block in the rectangle
     */
    public EventsGroup[] getObjectsIn(Rectangle r) {
        final Set<EventsGroup> groups = new LinkedHashSet<EventsGroup>();
        for (int i = 0; i < bounds.size(); i++) {
            if (bounds.get(i).intersects(r)) {
                groups.add(cells.get(i).getGroup());
            }
        }
        return groups.toArray(new EventsGroup[groups.size()]);
    }

    /**
     * @return all the groups drawn
     */
    public EventsGroup[] getAllObjects() {
        final Set<EventsGroup> groups = new LinkedHashSet<EventsGroup>();
        for (CaseEt cell : cells) {
            groups.add(cell.getGroup());
        }
        return groups.toArray(new EventsGroup[groups.size()]);
    }

    /**
     * The bounds of all the blocks of a group, as recorded at the last painting.
     *
     * @param group the group of events
     * @param year the year shown (the canvas shows one)
     * @param nbColumns the number of columns of the canvas
     * @param nbVisibleColumns the number of columns drawn
     * @param nbRows the number of rows
     * @return the Rectangles of the blocks of the group, empty if it is not drawn
     */
    public List<Rectangle> getAllBounds(EventsGroup group, int year, int nbColumns, int nbVisibleColumns, int nbRows) {
        final List<Rectangle> all = new ArrayList<Rectangle>();
        for (int i = 0; i < cells.size(); i++) {
            if (group.equals(cells.get(i).getGroup())) {
                all.add(new Rectangle(bounds.get(i)));
            }
        }
        return all;
    }

    /**
     * Draws a hatched rectangle.
     *
     * @param translucent true to fill it first with a light shade of the colour, so that what is under
     *            stays visible; false to draw only the hatching over it
     */
    public static void drawScatter(Graphics g, int x, int y, int w, int h, Color color, boolean translucent) {
        if (w <= 0 || h <= 0) {
            return;
        }
        final Graphics g2 = g.create();
        try {
            g2.clipRect(x, y, w, h);
            if (translucent) {
                g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 96));
                g2.fillRect(x, y, w, h);
            }
            g2.setColor(color);
            // diagonal lines every 4 pixels, from the bottom left to the top right
            for (int d = -h; d < w; d += 4) {
                g2.drawLine(x + d, y + h, x + d + h, y);
            }
        } finally {
            g2.dispose();
        }
    }
}
