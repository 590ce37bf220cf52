package com.zalmelin.timetable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The costs of the timetable outside the grid: for each column (axis X, below the grid), for each row (axis Y,
 * right of it), or for the whole timetable (INTERSECT, the corner). One line for each cost chosen by
 * {@link EtGrid#validate(int[], boolean)} if the preferences show the costs apart, one for their sum if they
 * show it. As a legend, it writes the names of these lines instead of their values.
 */
public final class MyCosts extends JComponent {
    private static final long serialVersionUID = 520L;

    private static final int WIDEST = 120;
    private static final Color BACKGROUND = new Color(245, 245, 245);
    private static final Color LINE = new Color(150, 150, 150);

    private final Axis axis;
    private final TimetableLabels labels;
    private boolean legend;
    private EtGrid grid;
    private Preferences preferences;
    private FontRenderContext frc = new FontRenderContext(null, true, true);
    private Dimension preferred = new Dimension(0, 0);

    public MyCosts(Axis axis, TimetableLabels labels) {
        this.axis = axis;
        this.labels = labels;
    }

    /**
     * @param legend true to write the names of the costs instead of their values
     */
    public void setLegend(boolean legend) {
        this.legend = legend;
    }

    public void setData(Graphics2D g, EtGrid grid, Preferences preferences) {
        this.grid = grid;
        this.preferences = preferences;
        frc = g.getFontRenderContext();
        final int nbLines = getLines().size();
        if (0 == nbLines) {
            preferred = new Dimension(0, 0);
        } else if (Axis.X == axis) {
            preferred = new Dimension(legend ? getLineWidth() : 0, nbLines * getLineHeight());
        } else if (Axis.Y == axis) {
            preferred = new Dimension(nbLines * getLineWidth(), legend ? getLineHeight() : 0);
        } else {
            preferred = new Dimension(nbLines * getLineWidth(), nbLines * getLineHeight());
        }
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(preferred);
    }

    /**
     * @return the lines shown: each chosen cost if they are shown apart, then null for their sum if it is shown
     */
    private List<EtGrid.CostLine> getLines() {
        final List<EtGrid.CostLine> lines = new ArrayList<EtGrid.CostLine>();
        if (null == grid || null == preferences || grid.getCostLines().isEmpty()) {
            return lines;
        }
        final int view = preferences.getCostsColsRowsView();
        if (1 == (view & 1)) {
            lines.addAll(grid.getCostLines());
        }
        if (2 == (view & 2)) {
            lines.add(null);
        }
        return lines;
    }

    private String getName(EtGrid.CostLine line) {
        return null == line ? labels.getLabelCumulativeCosts() : PainterTimetable.getCostName(line, labels);
    }

    /**
     * @return the value of a line for a column (X), a row (Y) or the whole timetable (INTERSECT)
     */
    private double getValue(EtGrid.CostLine line, int index) {
        if (null == line) {
            double sum = 0;
            for (EtGrid.CostLine each : grid.getCostLines()) {
                sum += getValue(each, index);
            }
            return sum;
        }
        if (Axis.X == axis) {
            return line.getColumnTotal(index);
        }
        if (Axis.Y == axis) {
            return line.getRowTotal(index);
        }
        return line.getTotal();
    }

    private int getCount() {
        if (Axis.X == axis) {
            return grid.getNbColumns();
        }
        return Axis.Y == axis ? grid.getVSize() : 1;
    }

    private Font getCostsFont() {
        return preferences.getFontLegend();
    }

    private int getLineHeight() {
        final LineMetrics lm = getCostsFont().getLineMetrics("Xg", frc);
        return (int) Math.ceil(lm.getAscent() + lm.getDescent()) + 4;
    }

    /**
     * @return the width of a line of costs written across: its widest name or value
     */
    private int getLineWidth() {
        double widest = 0;
        for (EtGrid.CostLine line : getLines()) {
            widest = Math.max(widest, getCostsFont().getStringBounds(getName(line), frc).getWidth());
            for (int i = 0; i < getCount(); i++) {
                widest = Math.max(widest, getCostsFont().getStringBounds(PainterTimetable.format(getValue(line, i)), frc)
                        .getWidth());
            }
        }
        return Math.min(WIDEST, (int) Math.ceil(widest) + 8);
    }

    @Override
    protected void paintComponent(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;
        final int w = getWidth();
        final int h = getHeight();
        g2.setColor(BACKGROUND);
        g2.fillRect(0, 0, w, h);
        final List<EtGrid.CostLine> lines = getLines();
        if (lines.isEmpty()) {
            return;
        }
        g2.setFont(getCostsFont());
        final int lh = getLineHeight();
        final int lw = getLineWidth();
        final int n = getCount();
        for (int k = 0; k < lines.size(); k++) {
            final EtGrid.CostLine line = lines.get(k);
            if (legend) {
                if (Axis.X == axis) {
                    drawText(g2, getName(line), new Rectangle2D.Double(0, k * lh, w, lh), 2);
                } else {
                    drawText(g2, getName(line), new Rectangle2D.Double(k * lw, h - lh, lw, lh), 1);
                }
            } else if (Axis.X == axis) {
                for (int c = 0; c < n; c++) {
                    final double x0 = PainterTimetable.getPosition(w, c, n);
                    final double x1 = PainterTimetable.getPosition(w, c + 1, n);
                    drawText(g2, PainterTimetable.format(getValue(line, c)), new Rectangle2D.Double(x0, k * lh, x1 - x0, lh), 1);
                }
            } else if (Axis.Y == axis) {
                for (int r = 0; r < n; r++) {
                    final double y0 = PainterTimetable.getPosition(h, r, n);
                    final double y1 = PainterTimetable.getPosition(h, r + 1, n);
                    drawText(g2, PainterTimetable.format(getValue(line, r)), new Rectangle2D.Double(k * lw, y0, lw, y1 - y0), 1);
                }
            } else {
                drawText(g2, PainterTimetable.format(getValue(line, 0)), new Rectangle2D.Double(k * lw, k * lh, lw, lh), 1);
            }
        }
    }

    /**
     * Writes a text cut to a box, framed.
     *
     * @param align 1 centred, 2 right
     */
    private void drawText(Graphics2D g, String text, Rectangle2D box, int align) {
        g.setColor(LINE);
        g.draw(box);
        final FontRenderContext context = g.getFontRenderContext();
        final String fitted = PainterTimetable.fit(text, getCostsFont(), context, box.getWidth() - 4);
        final double width = getCostsFont().getStringBounds(fitted, context).getWidth();
        final LineMetrics lm = getCostsFont().getLineMetrics(fitted, context);
        final double x = 2 == align ? box.getMaxX() - 2 - width : box.getCenterX() - width / 2;
        g.setColor(preferences.getFontLegendColor());
        g.drawString(fitted, (float) x, (float) (box.getCenterY() + (lm.getAscent() - lm.getDescent()) / 2));
    }
}
