package com.zalmelin.timetable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The legend of the columns (axis X, drawn above the grid) or of the rows (axis Y, drawn left of it): one
 * band for each category of the axis, outermost first (top or left), the names of the cells merged where
 * they repeat; the slot names for HOUR; in load mode, the scale of the bars on the axis across the slots.
 * Its length is the grid's: the cells are cut as {@link PainterTimetable} cuts them.
 */
public final class MyLegend extends JComponent {
    private static final long serialVersionUID = 520L;

    /** The widest name of the rows when long names are not shown. */
    private static final int SHORT_NAMES_WIDTH = 100;
    private static final Color BACKGROUND = new Color(245, 245, 245);
    private static final Color HIGHLIGHT = new Color(255, 235, 150);
    private static final Color LINE = new Color(150, 150, 150);

    private final Axis axis;
    private final TimetableLabels labels;
    private EtGrid grid;
    private Preferences preferences;
    /**
     * This context is used for measuring only until setData replaces it with the one of the real
     * graphics.
     */
    private FontRenderContext frc = new FontRenderContext(null, true, true);
    private int step = 1;
    private int loadMaximum = -1;
    private boolean slotInMiddle;
    private int highlightHour = -1;
    private int highlightIndex = -1;
    private Dimension preferred = new Dimension(0, 0);

    /**
     * @param axis X for the legend of the columns, Y for the rows
     */
    public MyLegend(Axis axis, TimetableLabels labels) {
        this.axis = axis;
        this.labels = labels;
    }

    /**
     * Takes the timetable shown and measures the legend with the fonts of g.
     */
    public void setData(Graphics2D g, EtGrid grid, Preferences preferences) {
        this.grid = grid;
        this.preferences = preferences;
        frc = g.getFontRenderContext();
        updateSize();
    }

    private void updateSize() {
        final int dim = getDim(frc);
        // Only the thickness is asked for. The length is left at 0 because it follows the grid.
        preferred = Axis.X == axis ? new Dimension(0, dim) : new Dimension(dim, 0);
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        // A copy is returned, so a caller that changes it does not change the stored size.
        return new Dimension(preferred);
    }

    /**
     * @param step the number of slots between two slot names
     */
    public void setStep(int step) {
        // The step is clamped to at least 1, because renderSlots takes s % step and would divide
        // by zero. A step of 1 names every slot.
        this.step = Math.max(1, step);
        repaint();
    }

    /**
     * @param max the highest load, to draw the scale of the load; -1 for none
     */
    public void setLoadMaximum(int max) {
        // The legend is measured again only on a change. Going from -1 to 0 or more adds the scale
        // band, and on axis Y the band's width follows the digits of the maximum.
        if (max != loadMaximum) {
            loadMaximum = max;
            updateSize();
        }
    }

    /**
     * @param middle true to write each slot name in the middle of its slot (load mode), false at its start
     */
    public void setDrawSlotInMiddle(boolean middle) {
        slotInMiddle = middle;
        repaint();
    }

    /**
     * Marks the slot and the cell under the mouse.
     *
     * @param hour the slot, -1 for none
     * @param index the column (axis X) or row (axis Y), -1 for none
     */
    public void highlightAndRepaint(int hour, int index) {
        // Moving the mouse within the same slot and cell causes no repaint.
        if (hour != highlightHour || index != highlightIndex) {
            highlightHour = hour;
            highlightIndex = index;
            repaint();
        }
    }

    public void clearHighlight() {
        highlightAndRepaint(-1, -1);
    }

    // ------------------------------------------------------------------ content

    /**
     * @return the categories of the axis, outermost first; a null entry at the end for the load scale
     */
    private List<AxisCategory> getLevels() {
        final List<AxisCategory> levels = new ArrayList<AxisCategory>();
        // Before setData there is nothing to measure or draw, so the legend has no bands and a
        // thickness of 0.
        if (null == preferences) {
            return levels;
        }
        final AxisCategory[] categories = preferences.getAxis(axis);
        for (int i = 0; i < categories.length; i++) {
            if (AxisCategory.NONE != categories[i]) {
                levels.add(categories[i]);
            }
        }
        if (loadMaximum >= 0) {
            // The null entry stands for the scale band. It is added last, so it is drawn
            // innermost, against the grid.
            levels.add(null);
        }
        return levels;
    }

    /**
     * @return the categories that name the cells (not HOUR, not the scale)
     */
    private List<AxisCategory> getNameLevels() {
        final List<AxisCategory> names = new ArrayList<AxisCategory>();
        for (AxisCategory category : getLevels()) {
            if (null != category && AxisCategory.HOUR != category) {
                names.add(category);
            }
        }
        return names;
    }

    /**
     * @return the number of cells along the axis
     */
    private int getCount() {
        // A grid with no rows has no cells. This also keeps getName from reading the timetable of
        // row 0 when there is none.
        if (null == grid || 0 == grid.getVSize()) {
            return 0;
        }
        return Axis.X == axis ? grid.getNbColumns() : grid.getVSize();
    }

    private String getName(AxisCategory category, int index) {
        // On axis X a column's name is read in the first row. On axis Y a row's name is read in
        // its first column.
        final Column column = Axis.X == axis ? grid.getTimetable(0).getColumn(index) : grid.getTimetable(index)
                .getColumn(0);
        final String name = column.getName(category);
        // A null name is treated as empty, so it can be measured and compared. Two null names
        // count as the same name.
        return null == name ? "" : name;
    }

    /**
     * @return true if a new name starts at the cell <code>index</code> in the band of the name level
     *         <code>level</code> (a name of this level or of an outer one changes)
     */
    private boolean isBoundary(List<AxisCategory> nameLevels, int level, int index) {
        // Cell 0 always starts a new name.
        if (0 == index) {
            return true;
        }
        // A change at any outer level also splits the inner bands. With levels (A, 1) then (B, 1),
        // a new block starts at the second cell in both bands, even though the inner name stays 1.
        for (int k = 0; k <= level; k++) {
            if (!getName(nameLevels.get(k), index).equals(getName(nameLevels.get(k), index - 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the cells (indexes) where a name of an outer category changes: the grid draws a heavier line
     *         before them
     */
    public int[] getBoldCoords() {
        final List<AxisCategory> names = getNameLevels();
        final int n = getCount();
        final List<Integer> coords = new ArrayList<Integer>();
        // With fewer than two name levels there is no outer level, so no line is drawn heavier.
        // With two or more, the second innermost level and every level outside it are checked.
        if (names.size() >= 2) {
            for (int i = 1; i < n; i++) {
                if (isBoundary(names, names.size() - 2, i)) {
                    coords.add(Integer.valueOf(i));
                }
            }
        }
        final int[] result = new int[coords.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = coords.get(i).intValue();
        }
        return result;
    }

    /**
     * @return true if the slot names are written: asked, and the blocks are drawn where their slots are
     */
    private boolean isSlotNames() {
        // Slot names are written only if they are asked for, and only when neither the table mode
        // nor grouped hours is on.
        return preferences.isDisplay(Preferences.LEGEND_HOURS) && !preferences.isDisplay(Preferences.TABLE)
                && !preferences.isDisplay(Preferences.HOURS_GROUPED);
    }

    // ------------------------------------------------------------------ measures

    private Font getLegendFont() {
        return preferences.getFontLegend();
    }

    private int getLineHeight(FontRenderContext context) {
        final LineMetrics lm = getLegendFont().getLineMetrics("Xg", context);
        // "Xg" is measured so the height covers both the ascent and the descent. 4 pixels of
        // padding are added.
        return (int) Math.ceil(lm.getAscent() + lm.getDescent()) + 4;
    }

    private double getTextWidth(String text, FontRenderContext context) {
        return getLegendFont().getStringBounds(text, context).getWidth();
    }

    /**
     * @return the thickness of the band of a level: one line on the X axis; on the Y axis the widest name
     *         (cut to a fixed width unless long names are shown)
     */
    private int getThickness(AxisCategory level, FontRenderContext context) {
        final int line = getLineHeight(context);
        if (Axis.X == axis) {
            return line;
        }
        double widest = 0;
        if (null == level) {
            widest = getTextWidth(Integer.toString(loadMaximum), context);
        } else if (AxisCategory.HOUR == level) {
            if (null != grid && isSlotNames()) {
                final int first = PainterTimetable.getFirstVisibleSlot(preferences);
                final int count = PainterTimetable.getNbVisibleSlots(preferences, grid.getNbSlots());
                // The loop is inclusive: count slots have count + 1 boundaries, and the last one
                // is the end of the day.
                for (int s = first; s <= first + count; s++) {
                    widest = Math.max(widest, getTextWidth(labels.getSlotName(s), context));
                }
            }
        } else {
            for (int i = 0; i < getCount(); i++) {
                widest = Math.max(widest, getTextWidth(getName(level, i), context));
            }
            if (!preferences.isDisplay(Preferences.LONG_NAMES)) {
                // A name cut this way is fitted to its block when it is drawn.
                widest = Math.min(widest, SHORT_NAMES_WIDTH);
            }
        }
        // A band is never thinner than one line. 8 pixels of padding are added to the widest text.
        return Math.max(line, (int) Math.ceil(widest) + 8);
    }

    private int getDim(FontRenderContext context) {
        int dim = 0;
        for (AxisCategory level : getLevels()) {
            dim += getThickness(level, context);
        }
        return dim;
    }

    /**
     * @param g the graphics the legend is drawn in
     * @param size the length of the legend (the width of the grid for axis X, its height for Y)
     * @return the thickness of the legend: its height for axis X, its width for Y
     */
    public int getDim(Graphics2D g, int size) {
        // When there are no preferences or no room, the thickness is 0, so the grid gets all the
        // space.
        return null == preferences || size <= 0 ? 0 : getDim(g.getFontRenderContext());
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void paintComponent(Graphics g) {
        render((Graphics2D) g, getWidth(), getHeight());
    }

    /**
     * Draws the legend in the box (0, 0, w, h) of g.
     */
    public void render(Graphics2D g, int w, int h) {
        // The background is filled before the null check, so a legend without data still covers
        // its area.
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, w, h);
        if (null == preferences) {
            return;
        }
        final FontRenderContext context = g.getFontRenderContext();
        final int length = Axis.X == axis ? w : h;
        final int n = getCount();
        final List<AxisCategory> levels = getLevels();
        final List<AxisCategory> names = getNameLevels();
        g.setFont(getLegendFont());

        // the bands are drawn from the grid outwards: the innermost touches the grid
        int end = Axis.X == axis ? h : w;
        // The bands are walked from the last level to the first. Each band takes its thickness
        // from the remaining end, so the first level ends up outermost.
        for (int k = levels.size() - 1; k >= 0; k--) {
            final AxisCategory level = levels.get(k);
            final int thickness = getThickness(level, context);
            final int start = end - thickness;
            if (null == level) {
                renderScale(g, start, thickness, length, n);
            } else if (AxisCategory.HOUR == level) {
                renderSlots(g, start, thickness, length, n, context);
            } else {
                renderNames(g, names, names.indexOf(level), start, thickness, length, n, context);
            }
            g.setColor(LINE);
            if (Axis.X == axis) {
                g.drawLine(0, start, w, start);
            } else {
                g.drawLine(start, 0, start, h);
            }
            end = start;
        }
    }

    private void renderNames(Graphics2D g, List<AxisCategory> names, int level, int start, int thickness, int length,
            int n, FontRenderContext context) {
        final boolean longNames = preferences.isDisplay(Preferences.LONG_NAMES);
        // Only the innermost band is marked, on the block that holds the cell under the mouse.
        final boolean innermost = level == names.size() - 1;
        int a = 0;
        while (a < n) {
            int b = a + 1;
            // A block grows until a name changes at its own level or at an outer one.
            while (b < n && !isBoundary(names, level, b)) {
                b++;
            }
            // Positions come from PainterTimetable, so the edges of the blocks fall on the lines
            // of the grid.
            final double p0 = PainterTimetable.getPosition(length, a, n);
            final double p1 = PainterTimetable.getPosition(length, b, n);
            final Rectangle2D box = Axis.X == axis ? new Rectangle2D.Double(p0, start, p1 - p0, thickness)
                    : new Rectangle2D.Double(start, p0, thickness, p1 - p0);
            if (innermost && highlightIndex >= a && highlightIndex < b) {
                g.setColor(HIGHLIGHT);
                g.fill(box);
            }
            g.setColor(LINE);
            if (Axis.X == axis) {
                g.draw(new Line2D.Double(p0, start, p0, start + thickness));
            } else {
                g.draw(new Line2D.Double(start, p0, start + thickness, p0));
            }
            // The room leaves 3 pixels on each side. On axis Y it is the band's thickness.
            final double room = box.getWidth() - 6;
            String name = getName(names.get(level), a);
            if (!longNames) {
                // When there is no room, the name is dropped rather than fitted.
                name = room > 0 ? PainterTimetable.fit(name, getLegendFont(), context, room) : "";
            }
            if (0 != name.length()) {
                final Rectangle2D text = getLegendFont().getStringBounds(name, context);
                final LineMetrics lm = getLegendFont().getLineMetrics(name, context);
                g.setColor(preferences.getFontLegendColor());
                // A copy of the graphics takes the clip, so the clip does not carry over to the
                // next blocks and bands.
                final Graphics2D gc = (Graphics2D) g.create();
                gc.clip(box);
                gc.drawString(name, (float) (box.getCenterX() - text.getWidth() / 2),
                        (float) (box.getCenterY() + (lm.getAscent() - lm.getDescent()) / 2));
                gc.dispose();
            }
            a = b;
        }
    }

    private void renderSlots(Graphics2D g, int start, int thickness, int length, int n, FontRenderContext context) {
        if (null == grid) {
            return;
        }
        final int first = PainterTimetable.getFirstVisibleSlot(preferences);
        final int count = PainterTimetable.getNbVisibleSlots(preferences, grid.getNbSlots());
        final boolean names = isSlotNames();
        final LineMetrics lm = getLegendFont().getLineMetrics("Xg", context);
        for (int i = 0; i < n; i++) {
            final double c0 = PainterTimetable.getPosition(length, i, n);
            final double cellLength = PainterTimetable.getPosition(length, i + 1, n) - c0;
            // This is reset for each cell. Inside a cell, a name that would overlap the previous
            // one is skipped.
            double lastEnd = Double.NEGATIVE_INFINITY;
            for (int s = first; s <= first + count; s++) {
                final double pos = PainterTimetable.getSlotPosition(c0, cellLength, s, first, count);
                final boolean highlighted = i == highlightIndex && s == highlightHour;
                // The last boundary ends the day and has no slot after it to mark.
                if (highlighted && s < first + count) {
                    final double next = PainterTimetable.getSlotPosition(c0, cellLength, s + 1, first, count);
                    g.setColor(HIGHLIGHT);
                    g.fill(Axis.X == axis ? new Rectangle2D.Double(pos, start, next - pos, thickness)
                            : new Rectangle2D.Double(start, pos, thickness, next - pos));
                }
                // a tick on the grid side
                g.setColor(LINE);
                if (Axis.X == axis) {
                    // Named steps get a 5-pixel tick and other slots a 2-pixel one. Steps count
                    // from slot 0, not from the first visible slot: with step 2 and first slot 3,
                    // the long ticks fall on 4, 6 and so on.
                    g.draw(new Line2D.Double(pos, start + thickness - (0 == s % step ? 5 : 2), pos, start + thickness));
                } else {
                    g.draw(new Line2D.Double(start + thickness - (0 == s % step ? 5 : 2), pos, start + thickness, pos));
                }
                // the end of the day is the start of the next cell: not named
                if (!names || 0 != s % step || s == first + count) {
                    continue;
                }
                final String name = labels.getSlotName(s);
                final double width = getTextWidth(name, context);
                // cellLength / count is the length of one slot, so the label sits half a slot past
                // the slot's start.
                final double at = slotInMiddle ? pos + cellLength / count / 2 : pos;
                g.setColor(highlighted ? Color.red : preferences.getFontLegendColor());
                if (Axis.X == axis) {
                    // The label is clamped so it starts no earlier than the cell and ends no later
                    // than the cell's end.
                    final double x = Math.max(c0, Math.min(at - width / 2, c0 + cellLength - width));
                    // There is a gap of at least 2 pixels after the previous label of this cell.
                    if (x >= lastEnd + 2) {
                        g.drawString(name, (float) x, start + 2 + lm.getAscent());
                        lastEnd = x + width;
                    }
                } else {
                    // The baseline is clamped so the text's top stays at or below the cell's start
                    // and the baseline stays at or above its end.
                    final double y = Math.max(c0 + lm.getAscent(), Math.min(at + lm.getAscent() / 2, c0 + cellLength));
                    if (y - lm.getAscent() >= lastEnd) {
                        // The label is right-aligned, 6 pixels from the grid side.
                        g.drawString(name, (float) (start + thickness - 6 - width), (float) y);
                        lastEnd = y;
                    }
                }
            }
            g.setColor(LINE);
            if (Axis.X == axis) {
                g.draw(new Line2D.Double(c0, start, c0, start + thickness));
            } else {
                g.draw(new Line2D.Double(start, c0, start + thickness, c0));
            }
        }
    }

    /**
     * The scale of the load bars of each cell: 0 where the bars start, the highest load where they may end.
     */
    private void renderScale(Graphics2D g, int start, int thickness, int length, int n) {
        final FontRenderContext context = g.getFontRenderContext();
        final LineMetrics lm = getLegendFont().getLineMetrics("0", context);
        final String max = Integer.toString(loadMaximum);
        g.setColor(preferences.getFontLegendColor());
        for (int i = 0; i < n; i++) {
            final double c0 = PainterTimetable.getPosition(length, i, n);
            final double c1 = PainterTimetable.getPosition(length, i + 1, n);
            if (Axis.X == axis) {
                // bars go right from the start of the cell
                g.drawString("0", (float) c0 + 2, start + 2 + lm.getAscent());
                // The maximum is right-aligned, 2 pixels before the cell's end.
                g.drawString(max, (float) (c1 - 2 - getTextWidth(max, context)), start + 2 + lm.getAscent());
            } else {
                // bars go up from the bottom of the cell
                g.drawString("0", (float) (start + 4), (float) (c1 - 2));
                g.drawString(max, (float) (start + 4), (float) (c0 + 2 + lm.getAscent()));
            }
        }
    }
}
