package com.zalmelin.timetable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Paints a timetable ({@link EtGrid}) with its display preferences, on the screen (the canvas) or on a page
 * (the printer, which extends it).
 * <p>
 * Geometry: the grid fills the size given to {@link #paint}; each of the R rows and C columns gets an equal
 * share (cell (r, c) spans x from W*c/C to W*(c+1)/C and y from H*r/R to H*(r+1)/R). The slots shown
 * ({@link #getFirstVisibleSlot}, {@link #getNbVisibleSlots}) share the height of a cell in portrait (HOUR on
 * the Y axis), its width otherwise. Overlapping blocks of a cell share its other side in lanes.
 */
public class PainterTimetable {
    private static final Color GRID_COLOR = new Color(190, 190, 190);
    private static final Color SLOT_GRID_COLOR = new Color(232, 232, 232);
    private static final Color BOLD_COLOR = new Color(60, 60, 60);
    private static final Color UNAVAILABLE_COLOR = new Color(240, 150, 150);
    private static final Color SELECTION_COLOR = new Color(0, 0, 200);
    private static final Color LOAD_COLOR = new Color(70, 130, 180);
    private static final int ICON_SIZE = 10;

    // indexes of the images given to the painter
    private static final int ICON_POSITION_LOCK = 0;
    private static final int ICON_RESOURCES_LOCK = 1;
    private static final int ICON_FORBIDDEN = 2;
    private static final int ICON_WORKFLOW = 3;
    private static final int ICON_NOTES = 4;
    private static final int ICON_UP = 5;
    private static final int ICON_DOWN = 6;
    private static final int ICON_LEFT = 7;
    private static final int ICON_RIGHT = 8;
    private static final int ICON_CONFLICT = 9;
    private static final int ICON_LINKS = 10;

    private final Component observer;
    private final Preferences preferences;
    private EtGrid grid;
    private final Image[] icons;
    private final TimetableLabels labels;
    private final PainterEx painterEx = new PainterEx();
    private Rectangle selectionRectangle;

    /**
     * @param observer the component painted on (observer of the images), null when printing
     * @param preferences the display preferences
     * @param grid the timetable, null if none yet
     * @param icons the images of the blocks: position lock, resources lock, forbidden, workflow, notes,
     *            up, down, left, right, conflict, links (null entries are not drawn)
     * @param labels the texts of the timetable
     */
    public PainterTimetable(Component observer, Preferences preferences, EtGrid grid, Image[] icons, TimetableLabels labels) {
        this.observer = observer;
        this.preferences = preferences;
        this.grid = grid;
        this.icons = icons;
        this.labels = labels;
    }

    public EtGrid getGrid() {
        return grid;
    }

    public void setGrid(EtGrid grid) {
        this.grid = grid;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * @return where the blocks were drawn by the last painting
     */
    public PainterEx getPainterEx() {
        return painterEx;
    }

    /**
     * @param rectangle the rectangle being dragged to select, null if none
     * @param selection the selected groups of events
     */
    public void setSelection(Rectangle rectangle, Selection selection) {
        selectionRectangle = rectangle;
        painterEx.setSelectionList(selection);
    }

    // ------------------------------------------------------------------ geometry

    /**
     * @return the first slot shown: the first slot of the preferences, but in occupation mode or without
     *         a limit the start of the day
     */
    public static int getFirstVisibleSlot(Preferences p) {
        return !p.isDisplay(Preferences.OCCUPATION) && -1 != p.getFirstSlot() ? p.getFirstSlot() : 0;
    }

    /**
     * @return the number of slots shown (at least 1)
     */
    public static int getNbVisibleSlots(Preferences p, int nbSlots) {
        final int count = !p.isDisplay(Preferences.OCCUPATION) && -1 != p.getFirstSlot() ? p.getLastSlot()
                - p.getFirstSlot() : nbSlots;
        return Math.max(1, count);
    }

    /**
     * @return the start of the part <code>index</code> of a length cut in <code>count</code> equal parts
     */
    public static double getPosition(double length, int index, int count) {
        return 0 == count ? 0 : length * index / count;
    }

    /**
     * @return the position of the start of a slot in a cell
     */
    public static double getSlotPosition(double cellStart, double cellLength, int slot, int firstSlot, int nbSlots) {
        return cellStart + cellLength * (slot - firstSlot) / nbSlots;
    }

    /**
     * Puts overlapping blocks side by side: the blocks, sorted by start, are cut into runs of overlapping
     * blocks; in a run each block takes the first lane free at its start.
     *
     * @return for each block, {lane, number of lanes of its run}
     */
    static int[][] computeLanes(List<CaseEt> sorted) {
        final int n = sorted.size();
        final int[][] lanes = new int[n][2];
        int i = 0;
        while (i < n) {
            final List<Integer> laneEnds = new ArrayList<Integer>();
            int runEnd = sorted.get(i).getEnd();
            int j = i;
            while (j < n && (j == i || sorted.get(j).getSlot() < runEnd)) {
                final CaseEt cell = sorted.get(j);
                int lane = 0;
                while (lane < laneEnds.size() && laneEnds.get(lane).intValue() > cell.getSlot()) {
                    lane++;
                }
                if (lane == laneEnds.size()) {
                    laneEnds.add(Integer.valueOf(cell.getEnd()));
                } else {
                    laneEnds.set(lane, Integer.valueOf(cell.getEnd()));
                }
                lanes[j][0] = lane;
                runEnd = Math.max(runEnd, cell.getEnd());
                j++;
            }
            for (int k = i; k < j; k++) {
                lanes[k][1] = laneEnds.size();
            }
            i = j;
        }
        return lanes;
    }

    /**
     * @return the text, cut and ended with "..." if wider than the width
     */
    static String fit(String text, Font font, FontRenderContext frc, double width) {
        if (font.getStringBounds(text, frc).getWidth() <= width) {
            return text;
        }
        for (int end = text.length() - 1; end > 0; end--) {
            final String cut = text.substring(0, end) + "...";
            if (font.getStringBounds(cut, frc).getWidth() <= width) {
                return cut;
            }
        }
        return text.substring(0, Math.min(1, text.length()));
    }

    static String format(double value) {
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * @return the name shown for a cost
     */
    static String getCostName(EtGrid.CostLine line, TimetableLabels labels) {
        return line.isMovingCost() ? labels.getLabelMovingCost() : line.getName();
    }

    private static final Comparator<CaseEt> BY_START = new Comparator<CaseEt>() {
        public int compare(CaseEt a, CaseEt b) {
            return a.getSlot() - b.getSlot();
        }
    };

    // ------------------------------------------------------------------ painting

    /**
     * Paints the timetable.
     *
     * @param size the size of the grid
     * @param g where to paint
     * @param printing true on a page: no selection is drawn
     * @param legendHeight the height of the legend of the columns, drawn outside the grid
     * @param boldColumns the columns (indexes) before which a heavier line is drawn, from the legend of the columns
     * @param legendWidth the width of the legend of the rows, drawn outside the grid
     * @param boldRows the rows (indexes) before which a heavier line is drawn, from the legend of the rows
     * @param x where the grid starts in g
     * @param y where the grid starts in g
     * @return the bounds of the grid, in which the canvas finds the cells
     */
    public Rectangle2D paint(Dimension size, Graphics2D g, boolean printing, int legendHeight, int[] boldColumns,
            int legendWidth, int[] boldRows, int x, int y) {
        final double w = size.width;
        final double h = size.height;
        painterEx.clear();
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.translate(x, y);
            g2.setColor(Color.white);
            g2.fill(new Rectangle2D.Double(0, 0, w, h));
            if (null != grid && grid.getNbColumns() > 0 && grid.getVSize() > 0) {
                final Selection selection = painterEx.getSelectionList();
                for (EventsGroup group : grid.getGroups()) {
                    if (selection.isSelectedByOid(group)) {
                        selection.add(group);
                    }
                }
                paintGrid(g2, w, h, printing, boldColumns, boldRows, x, y);
            }
            g2.setColor(Color.black);
            g2.setStroke(new BasicStroke(1));
            g2.draw(new Rectangle2D.Double(0, 0, w - 1, h - 1));
            if (!printing && null != selectionRectangle) {
                g2.setColor(SELECTION_COLOR);
                g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 4 }, 0));
                g2.drawRect(selectionRectangle.x - x, selectionRectangle.y - y, selectionRectangle.width,
                        selectionRectangle.height);
            }
        } finally {
            g2.dispose();
        }
        return new Rectangle2D.Double(x, y, w, h);
    }

    private void paintGrid(Graphics2D g, double w, double h, boolean printing, int[] boldColumns, int[] boldRows,
            int dx, int dy) {
        final Preferences p = getPreferences();
        final int nbCol = grid.getNbColumns();
        final int nbRow = grid.getVSize();
        final boolean portrait = p.isPortrait();
        final int first = getFirstVisibleSlot(p);
        final int count = getNbVisibleSlots(p, grid.getNbSlots());
        final boolean load = p.showLoad();
        final boolean table = p.isDisplay(Preferences.TABLE) || p.isDisplay(Preferences.HOURS_GROUPED);

        // backgrounds of the cells: unavailable slots, grid of the slots
        for (int r = 0; r < nbRow; r++) {
            final EtData row = grid.getTimetable(r);
            for (int c = 0; c < nbCol && c < row.size(); c++) {
                final Rectangle2D cell = getCell(w, h, r, c, nbRow, nbCol);
                if (!load && !table) {
                    paintSlots(g, row.getColumn(c), cell, portrait, first, count);
                }
            }
        }

        // lines between the cells, heavier between the groups of the legends
        final Stroke thin = new BasicStroke(1);
        final Stroke heavy = new BasicStroke(2);
        g.setStroke(thin);
        g.setColor(GRID_COLOR);
        for (int c = 1; c < nbCol; c++) {
            final double xx = getPosition(w, c, nbCol);
            g.draw(new Line2D.Double(xx, 0, xx, h));
        }
        final boolean separation = p.isDisplay(Preferences.LINE_SEPARATION);
        g.setColor(separation ? BOLD_COLOR : GRID_COLOR);
        for (int r = 1; r < nbRow; r++) {
            final double yy = getPosition(h, r, nbRow);
            g.draw(new Line2D.Double(0, yy, w, yy));
        }
        g.setStroke(heavy);
        g.setColor(BOLD_COLOR);
        for (int i = 0; null != boldColumns && i < boldColumns.length; i++) {
            final double xx = getPosition(w, boldColumns[i], nbCol);
            g.draw(new Line2D.Double(xx, 0, xx, h));
        }
        for (int i = 0; null != boldRows && i < boldRows.length; i++) {
            final double yy = getPosition(h, boldRows[i], nbRow);
            g.draw(new Line2D.Double(0, yy, w, yy));
        }
        g.setStroke(thin);

        // contents of the cells
        for (int r = 0; r < nbRow; r++) {
            final EtData row = grid.getTimetable(r);
            for (int c = 0; c < nbCol && c < row.size(); c++) {
                final Rectangle2D cell = getCell(w, h, r, c, nbRow, nbCol);
                final Column column = row.getColumn(c);
                if (load) {
                    paintLoad(g, r, c, cell, portrait, first, count);
                } else if (table) {
                    paintTable(g, column, cell, printing, dx, dy);
                } else {
                    paintCases(g, column, cell, portrait, first, count, printing, dx, dy);
                }
                if (!load && 0 != p.getCostsCellsView() && !grid.getCostLines().isEmpty()) {
                    paintCellCosts(g, r, c, cell);
                }
            }
        }
    }

    private static Rectangle2D getCell(double w, double h, int r, int c, int nbRow, int nbCol) {
        final double x0 = getPosition(w, c, nbCol);
        final double y0 = getPosition(h, r, nbRow);
        return new Rectangle2D.Double(x0, y0, getPosition(w, c + 1, nbCol) - x0, getPosition(h, r + 1, nbRow) - y0);
    }

    /**
     * @return the part of a cell from slot s0 to slot s1, in lane <code>lane</code> of <code>lanes</code>
     */
    private static Rectangle getSlotsRect(Rectangle2D cell, boolean portrait, int s0, int s1, int first, int count,
            int lane, int lanes) {
        final double m0;
        final double m1;
        final double c0;
        final double c1;
        if (portrait) {
            m0 = getSlotPosition(cell.getY(), cell.getHeight(), s0, first, count);
            m1 = getSlotPosition(cell.getY(), cell.getHeight(), s1, first, count);
            c0 = cell.getX() + getPosition(cell.getWidth(), lane, lanes);
            c1 = cell.getX() + getPosition(cell.getWidth(), lane + 1, lanes);
            return new Rectangle((int) c0 + 1, (int) m0 + 1, (int) c1 - (int) c0 - 1, (int) m1 - (int) m0 - 1);
        }
        m0 = getSlotPosition(cell.getX(), cell.getWidth(), s0, first, count);
        m1 = getSlotPosition(cell.getX(), cell.getWidth(), s1, first, count);
        c0 = cell.getY() + getPosition(cell.getHeight(), lane, lanes);
        c1 = cell.getY() + getPosition(cell.getHeight(), lane + 1, lanes);
        return new Rectangle((int) m0 + 1, (int) c0 + 1, (int) m1 - (int) m0 - 1, (int) c1 - (int) c0 - 1);
    }

    private void paintSlots(Graphics2D g, Column column, Rectangle2D cell, boolean portrait, int first, int count) {
        final Preferences p = getPreferences();
        if (p.isDisplay(Preferences.UNAVAILABLE)) {
            for (int s = first; s < first + count; s++) {
                if (column.isUnavailable(s)) {
                    final Rectangle r = getSlotsRect(cell, portrait, s, s + 1, first, count, 0, 1);
                    PainterEx.drawScatter(g, r.x - 1, r.y - 1, r.width + 2, r.height + 2, UNAVAILABLE_COLOR, false);
                }
            }
        }
        if (p.isDisplay(Preferences.SLOTS_GRID)) {
            g.setColor(SLOT_GRID_COLOR);
            for (int s = first + 1; s < first + count; s++) {
                if (portrait) {
                    final double yy = getSlotPosition(cell.getY(), cell.getHeight(), s, first, count);
                    g.draw(new Line2D.Double(cell.getX(), yy, cell.getMaxX(), yy));
                } else {
                    final double xx = getSlotPosition(cell.getX(), cell.getWidth(), s, first, count);
                    g.draw(new Line2D.Double(xx, cell.getY(), xx, cell.getMaxY()));
                }
            }
        }
    }

    /**
     * Timetable and occupation modes: the blocks where their slots are.
     */
    private void paintCases(Graphics2D g, Column column, Rectangle2D cell, boolean portrait, int first, int count,
            boolean printing, int dx, int dy) {
        final boolean occupation = getPreferences().isDisplay(Preferences.OCCUPATION);
        final List<CaseEt> visible = new ArrayList<CaseEt>();
        for (CaseEt c : column.getCases()) {
            if (c.getEnd() > first && c.getSlot() < first + count) {
                visible.add(c);
            }
        }
        Collections.sort(visible, BY_START);
        final int[][] lanes = computeLanes(visible);
        final boolean[] occupied = new boolean[count];
        for (int i = 0; i < visible.size(); i++) {
            final CaseEt c = visible.get(i);
            final int s0 = Math.max(first, c.getSlot());
            final int s1 = Math.min(first + count, c.getEnd());
            final Rectangle r = getSlotsRect(cell, portrait, s0, s1, first, count, lanes[i][0], lanes[i][1]);
            paintCase(g, c, r, c.getSlot() < first, c.getEnd() > first + count, !occupation, printing, c.getLines());
            painterEx.add(c, new Rectangle(r.x + dx, r.y + dy, r.width, r.height));
            if (!c.isLunch()) {
                for (int s = s0; s < s1; s++) {
                    occupied[s - first] = true;
                }
            }
        }
        if (occupation) {
            int nb = 0;
            for (int s = 0; s < count; s++) {
                if (occupied[s]) {
                    nb++;
                }
            }
            final String text = (100 * nb / count) + " %";
            final Font font = getPreferences().getFontText();
            final Rectangle2D bounds = font.getStringBounds(text, g.getFontRenderContext());
            g.setFont(font);
            g.setColor(getPreferences().getFontTextColor());
            g.drawString(text, (float) (cell.getCenterX() - bounds.getWidth() / 2),
                    (float) (cell.getCenterY() + bounds.getHeight() / 3));
        }
    }

    /**
     * Table mode (and grouped slots): the blocks one under the other, their times as first line.
     */
    private void paintTable(Graphics2D g, Column column, Rectangle2D cell, boolean printing, int dx, int dy) {
        final List<CaseEt> cases = new ArrayList<CaseEt>(column.getCases());
        Collections.sort(cases, BY_START);
        final int n = cases.size();
        for (int i = 0; i < n; i++) {
            final CaseEt c = cases.get(i);
            final int y0 = (int) (cell.getY() + getPosition(cell.getHeight(), i, n));
            final int y1 = (int) (cell.getY() + getPosition(cell.getHeight(), i + 1, n));
            final Rectangle r = new Rectangle((int) cell.getX() + 1, y0 + 1, (int) cell.getMaxX() - (int) cell.getX() - 1,
                    y1 - y0 - 1);
            final List<String> lines = new ArrayList<String>();
            lines.add(labels.getSlotName(c.getSlot()) + " - " + labels.getSlotName(c.getEnd()));
            lines.addAll(c.getLines());
            paintCase(g, c, r, false, false, true, printing, lines);
            painterEx.add(c, new Rectangle(r.x + dx, r.y + dy, r.width, r.height));
        }
    }

    /**
     * Load mode: a bar for the number of events of each slot.
     */
    private void paintLoad(Graphics2D g, int row, int col, Rectangle2D cell, boolean portrait, int first, int count) {
        final Preferences p = getPreferences();
        final EtGrid.HistoData histo = grid.getHistoData();
        final int max = p.isDisplay(Preferences.WORKLOAD_ZOOM) ? histo.getMaximum(row, col) : histo.getMaximum();
        if (0 == max) {
            return;
        }
        final Color color = p.isDisplay(Preferences.BLACK_WHITE) ? Color.gray : LOAD_COLOR;
        for (int s = first; s < first + count && s < grid.getNbSlots(); s++) {
            final int value = histo.getLoad(row, col, s);
            if (0 == value) {
                continue;
            }
            final Rectangle2D bar;
            if (portrait) {
                final double y0 = getSlotPosition(cell.getY(), cell.getHeight(), s, first, count);
                final double y1 = getSlotPosition(cell.getY(), cell.getHeight(), s + 1, first, count);
                bar = new Rectangle2D.Double(cell.getX(), y0, cell.getWidth() * value / max, y1 - y0);
            } else {
                final double x0 = getSlotPosition(cell.getX(), cell.getWidth(), s, first, count);
                final double x1 = getSlotPosition(cell.getX(), cell.getWidth(), s + 1, first, count);
                final double length = cell.getHeight() * value / max;
                bar = new Rectangle2D.Double(x0, cell.getMaxY() - length, x1 - x0, length);
            }
            g.setColor(color);
            g.fill(bar);
            g.setColor(color.darker());
            g.draw(bar);
        }
        if (p.isDisplay(Preferences.WORKLOAD_AVERAGE)) {
            g.setColor(Color.red);
            final Stroke old = g.getStroke();
            g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 3, 3 }, 0));
            if (portrait) {
                final double xx = cell.getX() + cell.getWidth() * p.getAverage() / 100;
                g.draw(new Line2D.Double(xx, cell.getY(), xx, cell.getMaxY()));
            } else {
                final double yy = cell.getMaxY() - cell.getHeight() * p.getAverage() / 100;
                g.draw(new Line2D.Double(cell.getX(), yy, cell.getMaxX(), yy));
            }
            g.setStroke(old);
        }
    }

    /**
     * The costs of a cell, in its bottom right corner.
     */
    private void paintCellCosts(Graphics2D g, int row, int col, Rectangle2D cell) {
        final int view = getPreferences().getCostsCellsView();
        final List<String> texts = new ArrayList<String>();
        double sum = 0;
        for (EtGrid.CostLine line : grid.getCostLines()) {
            final double value = line.getValue(row, col);
            sum += value;
            if (1 == (view & 1)) {
                texts.add(getCostName(line, labels) + labels.getLabelFieldSep() + format(value));
            }
        }
        if (2 == (view & 2)) {
            texts.add(labels.getLabelCumulativeCosts() + labels.getLabelFieldSep() + format(sum));
        }
        final Font font = getPreferences().getFontText();
        final FontRenderContext frc = g.getFontRenderContext();
        final Graphics2D gc = (Graphics2D) g.create();
        try {
            gc.clip(cell);
            gc.setFont(font);
            gc.setColor(Color.darkGray);
            double yy = cell.getMaxY() - 2;
            for (int i = texts.size() - 1; i >= 0; i--) {
                final TextLayoutInfo tli = new TextLayoutInfo(new TextLayout(texts.get(i), font, frc));
                tli.getLayout().draw(gc, (float) (cell.getMaxX() - tli.getWidth() - 2), (float) (yy - tli.getLayout().getDescent()));
                yy -= tli.getHeight();
            }
        } finally {
            gc.dispose();
        }
    }

    /**
     * Paints a block: its colour (hatched grey for a lunch break), its lines, icons, border and selection.
     *
     * @param before true if the block starts before the slots shown
     * @param after true if the block ends after the slots shown
     * @param withText false in occupation mode
     */
    private void paintCase(Graphics2D g, CaseEt c, Rectangle r, boolean before, boolean after, boolean withText,
            boolean printing, List<String> lines) {
        if (r.width <= 0 || r.height <= 0) {
            return;
        }
        final Preferences p = getPreferences();
        final boolean bw = p.isDisplay(Preferences.BLACK_WHITE);
        if (c.isLunch()) {
            g.setColor(Color.white);
            g.fill(r);
            PainterEx.drawScatter(g, r.x, r.y, r.width, r.height, Color.lightGray, false);
        } else {
            g.setColor(bw || null == c.getColor() ? Color.white : c.getColor());
            g.fill(r);
        }

        if (withText) {
            final List<String> all;
            if (c.isLunch()) {
                all = new ArrayList<String>();
                all.add(labels.getLabelLunch());
                all.addAll(lines);
            } else {
                all = lines;
            }
            paintLines(g, all, r, bw ? Color.black : p.getFontTextColor());
            paintIcons(g, c, r, before, after);
        }

        g.setColor(c.isConflict() ? Color.red : Color.black);
        g.setStroke(new BasicStroke(c.isConflict() ? 2 : 1));
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        g.setStroke(new BasicStroke(1));

        if (!printing && painterEx.getSelectionList().contains(c.getGroup())) {
            g.setColor(new Color(0, 0, 255, 40));
            g.fill(r);
            g.setColor(SELECTION_COLOR);
            g.setStroke(new BasicStroke(3));
            g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
            g.setStroke(new BasicStroke(1));
        }
    }

    /**
     * Writes the lines of a block with the text font, alignment, padding and interline of the preferences;
     * vertically if asked (or, in the automatic orientation, if the block is higher than wide and its lines
     * do not fit across). Lines too long are cut unless long lines are shown.
     */
    private void paintLines(Graphics2D g, List<String> lines, Rectangle r, Color color) {
        if (lines.isEmpty() || r.width < 4 || r.height < 4) {
            return;
        }
        final Preferences p = getPreferences();
        final Font font = p.getFontText();
        final FontRenderContext frc = g.getFontRenderContext();
        double widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, font.getStringBounds(line, frc).getWidth());
        }
        final boolean vertical = 1 == p.getOrientation()
                || (2 == p.getOrientation() && r.height > r.width && widest > r.width - 4);

        final Graphics2D gt = (Graphics2D) g.create();
        try {
            gt.clip(r);
            final int boxW;
            final int boxH;
            if (vertical) {
                gt.translate(r.x, r.y + r.height);
                gt.rotate(-Math.PI / 2);
                boxW = r.height;
                boxH = r.width;
            } else {
                gt.translate(r.x, r.y);
                boxW = r.width;
                boxH = r.height;
            }
            gt.setColor(color);
            final TextLayout probe = new TextLayout("Xg", font, frc);
            final double lineHeight = probe.getAscent() + probe.getDescent();
            double yy = p.getVerticalPadding();
            for (int i = 0; i < lines.size(); i++) {
                final String line = lines.get(i);
                if (null == line || 0 == line.length()) {
                    yy += lineHeight + p.getVerticalInterline();
                    continue;
                }
                final String text = p.isDisplay(Preferences.LONG_LINES) ? line : fit(line, font, frc, boxW - 4);
                final TextLayoutInfo tli = new TextLayoutInfo(new TextLayout(text, font, frc));
                if (i > 0 && yy + tli.getAscent() > boxH) {
                    break;
                }
                final double xx;
                switch (p.getAlignement()) {
                case 0:
                    xx = 2;
                    break;
                case 2:
                    xx = boxW - 2 - tli.getWidth();
                    break;
                default:
                    xx = (boxW - tli.getWidth()) / 2;
                    break;
                }
                tli.getLayout().draw(gt, (float) xx, (float) (yy + tli.getAscent()));
                yy += tli.getHeight() + p.getVerticalInterline();
            }
        } finally {
            gt.dispose();
        }
    }

    /**
     * The state icons in the top right corner, the arrows of a block cut by the slots shown.
     */
    private void paintIcons(Graphics2D g, CaseEt c, Rectangle r, boolean before, boolean after) {
        if (null == icons || r.width < ICON_SIZE + 2 || r.height < ICON_SIZE + 2) {
            return;
        }
        final List<Integer> states = new ArrayList<Integer>();
        if (c.isPositionLock()) {
            states.add(Integer.valueOf(ICON_POSITION_LOCK));
        }
        if (c.isResourcesLock()) {
            states.add(Integer.valueOf(ICON_RESOURCES_LOCK));
        }
        if (c.isForbidden()) {
            states.add(Integer.valueOf(ICON_FORBIDDEN));
        }
        if (c.hasWorkflow()) {
            states.add(Integer.valueOf(ICON_WORKFLOW));
        }
        if (c.hasNotes()) {
            states.add(Integer.valueOf(ICON_NOTES));
        }
        if (c.isConflict()) {
            states.add(Integer.valueOf(ICON_CONFLICT));
        }
        if (c.hasLinks()) {
            states.add(Integer.valueOf(ICON_LINKS));
        }
        int xx = r.x + r.width - ICON_SIZE - 1;
        for (Integer state : states) {
            if (xx < r.x) {
                break;
            }
            if (drawIcon(g, state.intValue(), xx, r.y + 1)) {
                xx -= ICON_SIZE + 1;
            }
        }
        final boolean portrait = getPreferences().isPortrait();
        if (before) {
            drawIcon(g, portrait ? ICON_UP : ICON_LEFT, r.x + 1, r.y + 1);
        }
        if (after) {
            drawIcon(g, portrait ? ICON_DOWN : ICON_RIGHT, r.x + r.width - ICON_SIZE - 1, r.y + r.height - ICON_SIZE - 1);
        }
    }

    private boolean drawIcon(Graphics2D g, int index, int x, int y) {
        if (index >= icons.length || null == icons[index]) {
            return false;
        }
        g.drawImage(icons[index], x, y, ICON_SIZE, ICON_SIZE, observer);
        return true;
    }
}
