/*
 * Paints a course-link graph into a resizable image: folders, then course nodes, then link edges,
 * each styled by a shared GraphProperties. computeImage is the entry point. When a resize is
 * pending, it first widens the elements to fit their labels and sizes the image to the drawn
 * extent, then clears the image and delegates to the private draw methods. The drawLabels flag is
 * set from the observed panel before nodes and edges are drawn, and both node and edge painting
 * read it. The static getEdge overloads and label builders compute the connecting geometry and
 * edge texts used elsewhere.
 */
package com.zalmelin.panels.graph;

import com.zalmelin.collections.ListUnique;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.linkgraph.Edge;
import com.zalmelin.linkgraph.GraphEdgeLink;
import com.zalmelin.linkgraph.GraphElement;
import com.zalmelin.linkgraph.GraphFolder;
import com.zalmelin.linkgraph.GraphNodeCourse;
import com.zalmelin.struct.links.ConsecutiveInfo;
import com.zalmelin.struct.links.NsdInfo;
import com.zalmelin.struct.links.SequenceInfo;
import com.zalmelin.timetable.PainterEx;
import com.zalmelin.widgets.Context;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GraphPainter {
    /**
     * Length in pixels of arrowheads, end boxes and middle direction triangles, and the vertical
     * shift applied to sequence labels on vertical edges.
     */
    private final static int ARROW_SIZE = 6;
    /**
     * Pixels added beyond the right and bottom of the farthest drawn element when computeImage
     * sizes the image.
     */
    public final static int MARGIN = 10;

    /**
     * Space border around the strings drawn in the nodes.
     */
    private final static int STRING_SPACE_BORDER = 4;

    /**
     * Set the dash Pattern
     */
    private final static float[] dash = {2f};
    /**
     * One-pixel stroke for unselected outlines and active edges; drawLabel also resets to it
     * before drawing text.
     */
    private final static BasicStroke normal = new BasicStroke(1f);
    /**
     * One-pixel round-capped stroke alternating 2 units on and 2 off; used for inactive edges and
     * the selection rectangle.
     */
    private final static BasicStroke dashed = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, dash, 0f);
    /**
     * Two-pixel stroke that thickens the outline of selected nodes and folders.
     */
    private final static BasicStroke selected = new BasicStroke(2f);

    /**
     * The fonts used for the graph.
     */
    public final static Font NODEFONT = new Font("SansSerif", Font.PLAIN, 12);
    public final static Font DURATIONFONT = new Font("SansSerif", Font.PLAIN, 10);
    public final static Font SELECTIONINDEXFONT = new Font("SansSerif", Font.PLAIN, 9);
    public final static Font EDGEFONT = new Font("SansSerif", Font.PLAIN, 10);

    private final GraphProperties properties;
    /**
     * Set once per paint in computeImage from the observed panel; controls whether course ids and
     * edge labels are drawn.
     */
    private boolean drawLabels;

    public GraphPainter(GraphProperties properties) {
        this.properties = properties;
    }

    private GraphProperties getProperties() {
        return properties;
    }

    private boolean isDrawLabels() {
        return drawLabels;
    }

    private void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    /**
     * Draws one course box: fill, outline, centred short label, duration, optional id and
     * selection number. selectionIndex is -1 when the node is not selected; otherwise it is the
     * node's 0-based position among selected nodes, built in computeImage.
     */
    private void drawNode(GraphNodeCourse node, Graphics2D g2, int selectionIndex) {
        // we get the shape
        Rectangle rec = node.getRectangle();

        // define if we are in section selected only
        boolean select = (-1 != selectionIndex);

        // fill the rec with its color
        if (node.isActive()) {
            // fill the rec with node color
            g2.setColor(node.getColor());
            g2.fillRect(rec.x, rec.y, rec.width, rec.height);
        } else {
            // Inactive nodes get a scattered fill instead of a solid one, and white becomes light
            // gray so the scatter stays visible on the white background.
            Color color = node.getColor();
            if (color.equals(Color.white)) {
                color = Color.lightGray;
            }
            PainterEx.drawScatter(g2, rec.x, rec.y, rec.width, rec.height, color, false);
        }

        // draw the outline of the rec
        DualColor dcaa = getProperties().getColorActivity();
        // Colours are chosen before each drawing step because every step overwrites the Graphics2D
        // colour and stroke.
        g2.setColor(select ? dcaa.getSelectedColor() : dcaa.getNormalColor());
        g2.setStroke(select ? selected : normal);
        g2.drawRect(rec.x, rec.y, rec.width, rec.height);

        // draw the label
        DualColor dcal = getProperties().getColorActivityLabel();
        g2.setColor(select ? dcal.getSelectedColor() : dcal.getNormalColor());
        drawLabel(g2, node.getShortLabel(), rec);

        // draw the duration
        drawDuration(g2, node.getDuration(), rec);

        // draw the course id
        if (isDrawLabels()) {
            drawCourseId(g2, node.getId(), rec);
        }

        // draw the selection number if in a section selection
        if (select) {
            drawSelectionNumber(g2, selectionIndex, rec);
        }
    }

    private void drawSelectionNumber(Graphics2D g2, int selectionIndex, Rectangle rec) {
        // Shows the position as 1-based, so the first selected node reads as the label plus 1.
        String s = Context.getContext().get("LabelLinkCourseSelection") + (selectionIndex + 1);
        // TextLayout rejects a zero-length string, so nothing is laid out when the text is empty.
        if (0 != s.length()) {
            TextLayout layout = getLayout(g2, SELECTIONINDEXFONT, s);

            Rectangle2D bounds = layout.getBounds();
            double height = bounds.getHeight();

            float space = STRING_SPACE_BORDER;

            g2.setColor(getProperties().getColorActivity().getSelectedColor());
            // Drawn at the top-left corner: the baseline sits the text height plus 4 pixels below
            // the top, so the glyphs clear the outline.
            layout.draw(g2, (float) (rec.getMinX() + space - 1),
                    (float) (rec.getMinY() + space + height));
        }
    }

    private void drawDuration(Graphics2D g2, String str, Rectangle rec) {
        String anchor = Context.getContext().get("LabelLinkCourseDuration");
        String s = anchor + str;
        if (0 != s.length()) {
            TextLayout layout = getLayout(g2, DURATIONFONT, s);

            double width = layout.getAdvance();
            // Right-aligned using the advance width, with the baseline 2 pixels above the bottom
            // edge, at the bottom-right corner.
            layout.draw(g2, (float) (rec.getMaxX() - width - STRING_SPACE_BORDER / 2),
                    (float) rec.getMaxY() - STRING_SPACE_BORDER / 2);
        }
    }

    private void drawCourseId(Graphics2D g2, int str, Rectangle rec) {
        String anchor = Context.getContext().get("LabelLinkCourseId");
        String s = anchor + str;
        if (0 != s.length()) {
            TextLayout layout = getLayout(g2, DURATIONFONT, s);
            Rectangle2D bounds = layout.getBounds();
            double height = bounds.getHeight();
            double width = layout.getAdvance();
            float space = STRING_SPACE_BORDER;
            // Right-aligned in the top-right corner, mirroring the duration at the bottom-right;
            // the baseline is text height plus 3 pixels below the top.
            layout.draw(g2, (float) (rec.getMaxX() - width - STRING_SPACE_BORDER / 2),
                    (float) (rec.getMinY() + space + height - 1));
        }
    }

    /**
     * Draws a folder like a node, with a solid fill and no duration, id or number, and adds a
     * group icon in its top-right corner.
     */
    private void drawFolder(GraphFolder folder, Graphics2D g2,
                            boolean select, ImageObserver observer) {
        // we get the shape
        Rectangle rec = folder.getRectangle();

        // fill the rec with its color
        g2.setColor(folder.getColor());
        g2.fillRect(rec.x, rec.y, rec.width, rec.height);

        // draw the outline of the rec
        DualColor dcaa = getProperties().getColorActivity();
        g2.setColor(select ? dcaa.getSelectedColor() : dcaa.getNormalColor());
        g2.setStroke(select ? selected : normal);
        g2.drawRect(rec.x, rec.y, rec.width, rec.height);

        // draw the label
        DualColor dcal = getProperties().getColorActivityLabel();
        g2.setColor(select ? dcal.getSelectedColor() : dcal.getNormalColor());
        drawLabel(g2, folder.getShortLabel(), rec);

        // draw the group icon
        Image img = ImageUtil.loadIcon("res/smallgroup.gif").getImage();
        // The icon sits 14 pixels in from the right edge and 2 pixels below the top.
        g2.drawImage(img, rec.x + rec.width - 14, rec.y + 2, observer);
    }

    /**
     * Draws an edge's line or self curve, its end and middle marks by link type, and optionally
     * two text labels. Types 1, 3 and 4 are handled; any other type throws
     * IllegalArgumentException before anything is drawn.
     */
    private void drawEdge(Edge edge, Graphics2D g2, boolean select) {
        Shape shape = edge.getShape();
        double x1, x2, y1, y2;
        double middleposx;
        Line2D lineBegin, lineEnd; // for creating arrows

        // For a quadratic self curve, arrowheads follow the tangent segments start-to-control and
        // control-to-end, so they point along the curve at each end.
        if (shape instanceof QuadCurve2D) {
            QuadCurve2D q = (QuadCurve2D) shape;
            x1 = q.getX1();
            x2 = q.getX2();
            y1 = q.getY1();
            y2 = q.getY2();
            // middleposx positions the middle triangle and vertical labels; here it is x1 plus
            // half the curve's flatness.
            middleposx = q.getX1() + q.getFlatness() / 2;
            lineBegin = new Line2D.Double(x1, y1, q.getCtrlX(), q.getCtrlY());
            lineEnd = new Line2D.Double(q.getCtrlX(), q.getCtrlY(), x2, y2);
        } else {
            Line2D l = (Line2D) shape;
            x1 = l.getX1();
            x2 = l.getX2();
            y1 = l.getY1();
            y2 = l.getY2();
            // For a straight line both tangent segments are the line itself, and middleposx is the
            // larger x; on a vertical line that is simply the shared x.
            middleposx = Math.max(x1, x2);
            lineBegin = lineEnd = l;
        }

        DualColor dc = null;
        Shape shapeBegin = null;
        Shape shapeEnd = null;
        Shape shapeMiddle = null;

        switch (edge.getLinkType()) {
        case 3:
            dc = getProperties().getColorSequence();

            // set the shapebegin according to twoway
            if (edge.isTwoWayEdge()) {
                shapeBegin = getBeginShape(lineBegin, getProperties().getShapeSequence().getShapeEnd());

            } else {
                shapeBegin = getBeginShape(lineBegin, getProperties().getShapeSequence().getShapeBegin());
            }

            shapeEnd = getEndShape(lineEnd, getProperties().getShapeSequence().getShapeEnd());
            if (edge.haveLinkTowards()) {
                shapeMiddle = getMiddleShape(x1, x2, y1, y2,
                        middleposx, getProperties().getShapeSequence().getShapeMiddle());
            }
            break;
        case 4:
            dc = getProperties().getColorConsecutive();
            shapeBegin = getBeginShape(lineBegin, getProperties().getShapeConsecutive().getShapeBegin());
            shapeEnd = getEndShape(lineEnd, getProperties().getShapeConsecutive().getShapeEnd());
            if (edge.haveLinkTowards()) {
                shapeMiddle = getMiddleShape(x1, x2, y1, y2,
                        middleposx, getProperties().getShapeConsecutive().getShapeMiddle());
            }
            break;
        case 1:
            dc = getProperties().getColorNsd();
            shapeBegin = getBeginShape(lineBegin, getProperties().getShapeNsd().getShapeBegin());
            shapeEnd = getEndShape(lineEnd, getProperties().getShapeNsd().getShapeEnd());
            if (edge.haveLinkTowards()) {
                shapeMiddle = getMiddleShape(x1, x2, y1, y2,
                        middleposx, getProperties().getShapeNsd().getShapeMiddle());
            }
            break;
        default :
            // The message includes the bad type value, which helps trace which edge data reached
            // the painter.
            throw new IllegalArgumentException("Invalid link type : " + edge.getLinkType());
        }

        // draw line
        g2.setColor(select ? dc.getSelectedColor() : dc.getNormalColor());
        // Inactive edges are drawn dashed; the fill of the end shapes below is unaffected by the
        // stroke.
        g2.setStroke(edge.isActive() ? normal : dashed);
        g2.draw(shape);

        // A null shape means the configured shape name was not one the helper methods recognise,
        // so that end gets no mark.
        if (null != shapeBegin) {
            g2.fill(shapeBegin);
        }
        if (null != shapeEnd) {
            g2.fill(shapeEnd);
        }

        if (null != shapeMiddle) {
            g2.fill(shapeMiddle);
        }

        // draw labels
        g2.setColor(select ? dc.getSelectedColor() : dc.getNormalColor());
        g2.setStroke(edge.isActive() ? normal : dashed);
        if (isDrawLabels()) {
            g2.setFont(EDGEFONT);

            String labelleft = getLabelLeft(edge.getEdge());
            String labelright = getLabelRight(edge.getEdge());

            TextLayout layoutleft = getLayout(g2, EDGEFONT, labelleft);
            // Both layouts are built for every type; getLabelLeft returns a single space for type
            // 4 so TextLayout never receives an empty string.
            TextLayout layoutright = getLayout(g2, EDGEFONT, labelright);

            Rectangle2D boundsleft = layoutleft.getBounds();
            Rectangle2D boundsright = layoutright.getBounds();

            double widthleft = layoutleft.getAdvance();
            double widthright = layoutright.getAdvance();

            double heightleft = boundsleft.getHeight();
            double heightright = boundsright.getHeight();
            double height = Math.max(heightleft, heightright);

            // draw vertically
            if (x2 == x1) {
                // Type 4 shows only the right label, just right of the line. Its baseline is at
                // the midpoint plus half the text height, which centres the text vertically.
                if (4 == edge.getLinkType()) {
                    layoutright.draw(g2, (float) middleposx + 2, (int) (y2 + y1 + height) / 2);
                } else if (3 == edge.getLinkType()) {
                    // Sequence labels are raised by half ARROW_SIZE. For example, with y1 0, y2
                    // 100 and height 10, the baseline is at (110 - 6) / 2 = 52 instead of 55.
                    int y = (int) (y2 + y1 + height - ARROW_SIZE) / 2;
                    layoutleft.draw(g2, (float) (x1 - widthleft - 3), y);
                    layoutright.draw(g2, (float) (x1 + 2), y);
                } else {
                    int y = (int) (y2 + y1 + height) / 2;
                    layoutleft.draw(g2, (float) (x1 - widthleft - 3), y);
                    layoutright.draw(g2, (float) (x1 + 2), y);
                }
            }

            // draw horizontally
            else if (y2 == y1) {
                // On a horizontal line both labels are centred on the midpoint: the left label
                // sits 3 pixels above the line and the right label sits just below it.
                layoutleft.draw(g2, (float) (x2 + x1 - widthleft) / 2, (float) y1 - 3);
                layoutright.draw(g2, (float) (x2 + x1 - widthright) / 2, (float) (y1 + heightright + 2));
            }

            // draw diagonally
            else {
                // Diagonal edges place the left label ending 5 pixels left of the midpoint and the
                // right label starting 5 pixels right of it, both on the same baseline.
                layoutleft.draw(g2, (float) ((x2 + x1) / 2 - widthleft - 5),
                        (float) (y2 + y1 + height) / 2);
                layoutright.draw(g2, (float) ((x2 + x1) / 2 + 5),
                        (float) (y2 + y1 + height) / 2);
            }
        }
    }

    /**
     * Every string passed here must be non-empty, since the TextLayout constructor throws on a
     * zero-length string.
     */
    private static TextLayout getLayout(Graphics2D g2, Font font, String s) {
        return new TextLayout(s, font, g2.getFontRenderContext());
    }

    /**
     * Builds the left edge label. Type 1 gives a localised text chosen by unit and mode (mode 1 is
     * the "Same" form), type 4 gives a single space, and any other type gives the sequence minimum
     * followed by a unit suffix.
     */
    public static String getLabelLeft(GraphEdgeLink graphedge) {
        int type = graphedge.getLinkType();
        String left;
        String anchor;

        if (1 == type) {
            NsdInfo nsd = graphedge.getNsd();

            // choose anchor according to the unit choosen
            switch (nsd.getUnit()) {
            case 0:
                anchor = 1 == nsd.getMode() ? "LabelShortLeftSameSlot" : "LabelShortLeftDifferentSlot";
                break;
            case 3:
                anchor = 1 == nsd.getMode() ? "LabelShortLeftSameTime" : "LabelShortLeftDifferentTime";
                break;
            case 4:
                anchor = 1 == nsd.getMode() ? "LabelShortLeftSameWeekDay" : "LabelShortLeftDifferentWeekDay";
                break;
            case 1:
                anchor = 1 == nsd.getMode() ? "LabelShortLeftSameDay" : "LabelShortLeftDifferentDay";
                break;
            default:
                anchor = 1 == nsd.getMode() ? "LabelShortLeftSameWeek" : "LabelShortLeftDifferentWeek";
                break;
            }

            left = get(anchor);
        } else if (4 == type) {
            left = " ";
        } else { // sequence link
            SequenceInfo si = graphedge.getSequence();
            StringBuffer buffer = new StringBuffer();
            buffer.append(si.getAtLeast());
            // Sequence units 0 to 4 map to slots, days, weeks, minutes and hours; any other unit
            // throws, which aborts the whole edge paint.
            switch (si.getAtLeastUnit()) {
            case 0:
                buffer.append(get("LabelShortSlots"));
                break;
            case 1:
                buffer.append(get("LabelShortDays"));
                break;
            case 2:
                buffer.append(get("LabelShortWeeks"));
                break;
            case 3:
                buffer.append(get("LabelShortMinutes"));
                break;
            case 4:
                buffer.append(get("LabelShortHours"));
                break;
            default :
                throw new IllegalArgumentException("Invalid gap type : " + si.getAtLeastUnit());
            }
            left = buffer.toString();
        }

        return left;
    }

    /**
     * Builds the right edge label. The unit switches match getLabelLeft, but type 4 shows the
     * consecutive gap and a sequence shows its maximum.
     */
    public static String getLabelRight(GraphEdgeLink edge) {
        int type = edge.getLinkType();
        String anchor;
        String right;

        // NSD INFO
        if (1 == type) {
            NsdInfo nsd = edge.getNsd();

            switch (nsd.getUnit()) {
            case 0:
                anchor = 1 == nsd.getMode() ? "LabelShortRightSameSlot" : "LabelShortRightDifferentSlot";
                break;
            case 1:
                anchor = 1 == nsd.getMode() ? "LabelShortRightSameDay" : "LabelShortRightDifferentDay";
                break;
            case 4:
                anchor = 1 == nsd.getMode() ? "LabelShortRightSameWeekDay" : "LabelShortRightDifferentWeekDay";
                break;
            case 3:
                anchor = 1 == nsd.getMode() ? "LabelShortRightSameTime" : "LabelShortRightDifferentTime";
                break;
            default:
                anchor = 1 == nsd.getMode() ? "LabelShortRightSameWeek" : "LabelShortRightDifferentWeek";
                break;
            }

            right = get(anchor);
        } else if (4 == type) {
            ConsecutiveInfo ci = edge.getConsecutive();
            StringBuffer buffer = new StringBuffer();
            buffer.append(ci.getGap());
            switch (ci.getUnit()) {
            case 0:
                buffer.append(get("LabelShortSlots"));
                break;
            case 1:
                buffer.append(get("LabelShortDays"));
                break;
            case 2:
                buffer.append(get("LabelShortWeeks"));
                break;
            case 3:
                buffer.append(get("LabelShortMinutes"));
                break;
            case 4:
                buffer.append(get("LabelShortHours"));
                break;
            // An unknown consecutive unit leaves the bare gap number with no suffix, rather than
            // throwing as the sequence branch does.
            default :
            }
            right = buffer.toString();
        } else {
            SequenceInfo si = edge.getSequence();
            StringBuffer buffer = new StringBuffer();
            buffer.append(si.getAtMost());
            switch (si.getAtMostUnit()) {
            case 0:
                buffer.append(get("LabelShortSlots"));
                break;
            case 1:
                buffer.append(get("LabelShortDays"));
                break;
            case 2:
                buffer.append(get("LabelShortWeeks"));
                break;
            case 3:
                buffer.append(get("LabelShortMinutes"));
                break;
            case 4:
                buffer.append(get("LabelShortHours"));
                break;
            default :
                throw new IllegalArgumentException("Invalid gap type : " + si.getAtMostUnit());
            }
            right = buffer.toString();
        }

        return right;
    }

    /**
     * All label texts are looked up by key in the shared Context, so the wording comes from there
     * and not from this class.
     */
    private final static String get(String key) {
        return Context.getContext().get(key);
    }

    /**
     * Returns an arrowhead pointing at the way's second point for "arrow", a box centred on it for
     * "box", and null for any other name.
     */
    private Shape getEndShape(Line2D way, String shapeName) {
        Shape shapeEnd = null;
        if (shapeName.equals("arrow")) {
            shapeEnd = createArrowEnd(ARROW_SIZE, way.getX1(), way.getY1(), way.getX2(), way.getY2());
        } else if (shapeName.equals("box")) {
            shapeEnd = createBoxEnd(ARROW_SIZE, way.getX2(), way.getY2());
        }
        return shapeEnd;
    }

    private Shape getBeginShape(Line2D way, String shapeName) {
        Shape shapeBegin = null;
        if (shapeName.equals("arrow")) {
            // The points are swapped so that the arrowhead tip lands on the way's first point and
            // points back toward the source.
            shapeBegin = createArrowEnd(ARROW_SIZE, way.getX2(), way.getY2(), way.getX1(), way.getY1());
        } else if (shapeName.equals("box")) {
            shapeBegin = createBoxEnd(ARROW_SIZE, way.getX1(), way.getY1());
        }
        return shapeBegin;
    }

    private Shape getMiddleShape(double x1, double x2, double y1, double y2,
            double middleposx, String shapeName) {
        Shape shapeBegin = null;
        // Only the name "towards" produces a middle mark; the variable name aside, the result is
        // the middle triangle.
        if (shapeName.equals("towards")) {
            shapeBegin = createTowards(ARROW_SIZE, x1, x2, y1, y2, middleposx);
        }
        return shapeBegin;
    }

    /**
     * Computes a Line2D.
     */
    public static Line2D getEdge(Rectangle2D source, Rectangle2D target, int total, int i) {
        // find the closest sides and put the corresponding side mid
        double titi, tata, titisource;
        // Compares four candidate side pairs: source top to target bottom, source bottom to target
        // top, source right to target left, and source left to target right, each measured between
        // side midpoints.
        titi = Point2D.distance(source.getX() + source.getWidth() / 2,
                source.getY(),
                target.getX() + target.getWidth() / 2,
                target.getY() + target.getHeight());
        tata = Point2D.distance(source.getX() + source.getWidth() / 2,
                source.getY() + source.getHeight(),
                target.getX() + target.getWidth() / 2,
                target.getY());

        int offset = 0; // 0 = top , 1 = bot, 2 = left, 3 = right

        titisource = Point2D.distance(source.getX() + source.getWidth(),
                source.getY() + source.getHeight() / 2,
                target.getX(),
                target.getY() + target.getHeight() / 2);

        double titisource2;
        titisource2 = Point2D.distance(source.getX(),
                source.getY() + source.getHeight() / 2,
                target.getX() + target.getWidth(),
                target.getY() + target.getHeight() / 2);

        // if lower then the previous dist ( the one compared to the top )
        // than bot is the lower and offset = 1
        double gab = titi;

        // When the bottom pair is shorter the order of i is reversed, so edges fanned along the
        // opposite side keep the same left-to-right order.
        if (tata < gab) {
            gab = tata;
            offset = 1;
            i = total + 1 - i;

            // if the same ordinates then put the line to the left or to the
            // right
        }

        // Horizontal connections are only considered when both boxes share the same vertical
        // centre; otherwise a top or bottom pair is always used.
        if ((titisource < gab) && (source.getY() + source.getHeight() / 2 ==
                target.getY() + target.getHeight() / 2)) {
            gab = titisource;
            offset = 2;
        }

        if ((titisource2 < gab) && (source.getY() + source.getHeight() / 2 ==
                target.getY() + target.getHeight() / 2)) {
            gab = titisource2;
            offset = 3;
            i = total + 1 - i; // inverse the value
        }

        // offset based on the size size of the boxes
        double offsetsourcex = source.getWidth() / 2;
        double offsetsourcey = source.getHeight() / 2;
        double offsettargetx = target.getWidth() / 2;
        double offsettargety = target.getHeight() / 2;
        // spread the lines along the target side according to their number
        if (total > 1) {
            // coef centres the fan. For total 3, i = 1, 2 and 3 give coef 1, 0 and -1, so the
            // target point lands at 1/6, 1/2 and 5/6 of the side length.
            double coef = (total + 1.0) / 2.0 - i;
            offsettargetx -= coef * (target.getWidth() / total);
            // Both axes are shifted, but each case below reads only the one matching its side: x
            // for top and bottom, y for left and right.
            offsettargety -= coef * (target.getHeight() / total);
        }

        Line2D.Double l2d = null;

        switch (offset) {
        case 0 :
            l2d = new Line2D.Double(source.getX() + offsetsourcex,
                    source.getY(),
                    target.getX() + offsettargetx,
                    target.getY() + target.getHeight());
            break;
        case 1 :
            l2d = new Line2D.Double(source.getX() + offsetsourcex,
                    source.getY() + source.getHeight(),
                    target.getX() + offsettargetx, target.getY());
            break;
        case 2 :
            l2d = new Line2D.Double(source.getX() + source.getWidth(),
                    source.getY() + offsetsourcey,
                    target.getX(), target.getY() + offsettargety);
            break;

        default :
            l2d = new Line2D.Double(source.getX(), source.getY() + offsetsourcey,
                    target.getX() + target.getWidth(), target.getY() + offsettargety);
            break;
        }

        return l2d;
    }

    /**
     * Computes a Self Curve.
     */
    public static QuadCurve2D getEdge(Rectangle2D source, int i) {
        QuadCurve2D q2d = new QuadCurve2D.Double(source.getMaxX(),
                source.getMinY(),
                source.getMaxX() + 15 * i,
                (source.getMinY() + source.getMaxY()) / 2,
                source.getMaxX(),
                source.getMaxY());
        return q2d;
    }

    /**
     * Builds an open three-point arrowhead whose tip is at (x2, y2) and which points from (x1, y1)
     * toward it; fill closes the path.
     */
    private Shape createArrowEnd(double arrowsize, double x1, double y1, double x2, double y2) {
        // do an arrow of a define length at the end of the way
        Shape arrowend = null;

        // get the size of the way
        int length = (int) Math.max(1, Point2D.distance(x1, y1, x2, y2));
        // The direction is scaled to arrowsize and truncated to int. For example, from (0,0) to
        // (100,0) with size 6, xsize is 6 and ysize is 0, giving corners (94,3), (100,0) and
        // (94,-3).
        int xsize = (int) (arrowsize * (x2 - x1) / length);
        int ysize = (int) (arrowsize * (y2 - y1) / length);

        // create the polygon which represents this arrow
        GeneralPath polygon = new GeneralPath(GeneralPath.WIND_NON_ZERO, 4);
        polygon.moveTo((float) (x2 - xsize - ysize / 2),
                (float) (y2 - ysize + xsize / 2));
        polygon.lineTo((float) x2, (float) y2);
        polygon.lineTo((float) (x2 - xsize + ysize / 2),
                (float) (y2 - ysize - xsize / 2));

        arrowend = polygon;
        return arrowend;
    }

    /**
     * Builds a square of side boxsize centred on (x, y); with the size 6 used here it spans 3
     * pixels each way.
     */
    private Shape createBoxEnd(double boxsize, double x, double y) {
        // do a box of a defined value at the end of the connection
        Shape arrowend = null;

        // get the size of the way
        double xsize = boxsize / 2;
        double ysize = boxsize / 2;

        // create the polygon which represents this box
        GeneralPath polygon = new GeneralPath(GeneralPath.WIND_NON_ZERO, 4);

        polygon.moveTo((float) (x - xsize), (float) (y - ysize));
        polygon.lineTo((float) (x - xsize), (float) (y + ysize));
        polygon.lineTo((float) (x + xsize), (float) (y + ysize));
        polygon.lineTo((float) (x + xsize), (float) (y - ysize));

        arrowend = polygon;
        return arrowend;
    }

    /**
     * Builds a filled triangle near the edge middle whose tip points in the direction from (x1,
     * y1) to (x2, y2).
     */
    private Shape createTowards(double boxsize, double x1, double x2, double y1,
                                double y2, double middleposx) {
        // do a triangle in the middle of the connection showing its direction
        Shape arrowend = null;
        double targetx = 0;
        double targety = 0;

        // On vertical and horizontal lines the tip is pushed half the size past the midpoint in
        // the travel direction, so the whole triangle straddles the midpoint. For example, y from
        // 0 to 100 with size 6 puts the tip at 53 and the base at 47.
        if (x2 == x1) {
            if (y1 < y2) {
                targetx = middleposx;
                targety = (int) (y2 + y1 + boxsize) / 2;
            } else {
                targetx = middleposx;
                targety = (int) (y2 + y1 - boxsize) / 2;
            }
        } else if (y2 == y1) {
            if (x1 < x2) {
                targetx = (x2 + x1 + boxsize) / 2;
                targety = y1;
            } else {
                targetx = (x2 + x1 - boxsize) / 2;
                targety = y1;
            }

        } else {
            // On diagonal lines the tip sits exactly on the midpoint, so the triangle lies on the
            // half nearer the start.
            targetx = (x2 + x1) / 2;
            targety = (y2 + y1) / 2;
        }

        // get the angle to compute the rotation
        // this algorithm uses the positions in the x-y dimension!
        double calculatedangle = calculateAngle(x1, y1, x2, y2);

        // create the polygon which represents this towards
        // using the arrowend
        Polygon trianglepolygon = new Polygon();
        // The base triangle has its tip at the origin and points along +x, with the base 6 pixels
        // back and 3 pixels each side; "(int) -boxsize / 2" casts first and then divides as
        // integers.
        trianglepolygon.addPoint(0, 0);
        trianglepolygon.addPoint((int) -boxsize, (int) -boxsize / 2);
        trianglepolygon.addPoint((int) -boxsize, (int) boxsize / 2);

        // move the polygon to put it at the right place
        trianglepolygon.translate((int) targetx, (int) targety);

        // do a rotation to adapt the triangle to the direction to show
        AffineTransform rot = new AffineTransform();
        // Rotating about the target point, which is where the tip was translated to, keeps the tip
        // fixed while the body swings to face the direction.
        rot.rotate(calculatedangle, targetx, targety);

        // tranform the triangle polygon with the rotation matrice
        arrowend = rot.createTransformedShape(trianglepolygon);

        return arrowend;
    }

    /**
     * This method calculates the angle of the direction going from point 1
     * to point 2.
     *
     * @return an angle between 0 and 2*pie
     */
    private double calculateAngle(double x1, double y1, double x2, double y2) {
        // The angle is measured in screen coordinates where y grows downward, which matches
        // AffineTransform.rotate, so the triangle turns the right way.
        double angle = 0;

        // do the difference
        double deltax = x2 - x1;
        double deltay = y2 - y1;

        // get the hypothenuse
        double hypoth = Math.sqrt(Math.pow(deltax, 2) + Math.pow(deltay, 2));

        // no move at all
        if (0 == hypoth) {
            angle = 0;
        }

        // first quadrant opposite side over hypoth. (then inverse the sine)
        else {
            // asin of the vertical fraction gives 0 to pi/2. Negating it for upward moves and
            // mirroring it for leftward moves covers all four quadrants. For example, moving
            // straight up gives -pi/2, which is normalised to 3pi/2, and moving left gives pi.
            angle = Math.asin(Math.abs(deltay) / hypoth);

            // then inverse it for x2!=x1 and y1!=y2
            // and for x2!=x1 and y1==y2

            // upper than
            if (deltay < 0) {
                angle = -angle;
            }

            // more to the left
            if (deltax < 0) {
                angle = Math.PI - angle;
            }

            // between 0 and 2pi
            angle = angle % (2 * Math.PI);

            // if negative add 2 PI
            if (angle < 0) {
                angle += 2 * Math.PI;
            }
        }

        return angle;
    }

    /**
     * Centres text in the rectangle: horizontally by advance width, and vertically by putting the
     * baseline half the glyph height below the middle. It returns early on an empty string because
     * TextLayout cannot take one.
     */
    private void drawLabel(Graphics2D g2, String str, Rectangle rec) {
        if (0 == str.length()) {
            return;
        }

        // recup textLayout
        TextLayout layout = getLayout(g2, NODEFONT, str);

        Rectangle2D bounds = layout.getBounds();
        double width = layout.getAdvance();
        double height = bounds.getHeight();

        // center the label in the rec
        double x = (rec.width - width) / 2 + rec.x;
        double y = (rec.height + height) / 2 + rec.y;

        g2.setStroke(normal);

        // plot label at the last position
        layout.draw(g2, (float) x, (float) y);
    }

    /**
     * Draws a red dashed outline; it uses only static strokes and does not need the graph
     * properties.
     */
    public static void drawSelectionRectangle(Graphics2D g2, Rectangle rect) {
        g2.setColor(Color.red);
        g2.setStroke(dashed);
        g2.drawRect(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Entry point: resizes when flagged, then repaints everything. The selection list supplies
     * both membership for folders and edges and the order that numbers selected nodes.
     */
    public void computeImage(AdeGraph observed, ResizableImage resImage, List shapes,
                             GraphFolder[] folders, Edge[] edges, GraphNodeCourse[] nodes, ListUnique select) {
        BufferedImage bufferedImage = resImage.getImage();

        // The flag is cleared first, so the label-driven widening below runs once per request and
        // not on every repaint.
        if (resImage.computeResize()) {
            resImage.setComputeResize(false);

            int width = 0;
            int height = 0;

            double ratio = 1;
            int max = 0;

            // get the max width for the force of the size
            // and also a factor for the image
            FontMetrics fm = bufferedImage.getGraphics().getFontMetrics(
                    NODEFONT);
            // Only drawn elements of type 1 or 4 with a non-empty label are measured. Their label
            // width plus 4 pixels sets the running maximum, and ratio is that maximum over the
            // current element's width. For example, a maximum of 84 over a 60-pixel box gives 1.4.
            for (Iterator it = shapes.iterator(); it.hasNext();) {
                GraphElement elem = (GraphElement) it.next();

                if (elem.isDraw() && ((1 == elem.getType() || 4 == elem.getType()))) {
                    String label = elem.getShortLabel();
                    if ((null != label) && (0 != label.length())) {
                        max = (int) Math.max(max,
                                STRING_SPACE_BORDER +
                                fm.getStringBounds(label,
                                        bufferedImage.getGraphics())
                                        .getWidth());
                        ratio = max / ((Rectangle) elem.getShape()).getWidth();
                    }
                }
            }
            // Elements are only ever widened, never narrowed, and every drawn element is scaled by
            // the same ratio.
            if (ratio > 1) {
                for (Iterator it = shapes.iterator(); it.hasNext();) {
                    GraphElement elem = (GraphElement) it.next();

                    if (elem.isDraw()) {
                        elem.resizeWidth(ratio);
                    }
                }
            }

            // The image is sized to the right and bottom extents of the drawn elements plus
            // MARGIN; it stays 0 by 0 when nothing is drawn.
            for (Iterator it = shapes.iterator(); it.hasNext();) {
                GraphElement elem = (GraphElement) it.next();

                if (elem.isDraw()) {
                    width = (int) Math.max(width,
                            elem.getShape().getBounds().getMaxX() + MARGIN);
                    height = (int) Math.max(height,
                            elem.getShape().getBounds().getMaxY() + MARGIN);
                }
            }

            resImage.resize(width, height);
        }

        final Graphics2D g2;

        g2 = resImage.getGraphics();

        // Clear all with a fill white
        if (null != g2) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            int i = 0;
            Map select2 = new HashMap();
            // Selected nodes are numbered 0, 1, 2 in selection order. Other selected objects are
            // skipped, so folders and edges do not consume numbers.
            for (Iterator it = select.iterator(); it.hasNext();) {
                Object obj = it.next();
                if (obj instanceof GraphNodeCourse) {
                    select2.put(obj, new Integer(i++));
                }
            }

            g2.setStroke(new BasicStroke(2f));
            g2.setColor(Color.white);
            // The white fill clears the previous frame; it must come before any element is drawn.
            g2.fillRect(0, 0, resImage.getWidth(), resImage.getHeight());

            // folder first
            for (int j = 0; j < folders.length; j++) {
                boolean s = select.contains(folders[j]);
                if (folders[j].isDraw()) {
                    drawFolder(folders[j], g2, s, observed);
                }
            }

            // Set after the folders, which never read it, and before the nodes and edges that do.
            setDrawLabels(observed.getPanelCoursesLinked().isDrawLabels());

            for (int j = 0; j < nodes.length; j++) {
                final Integer value = (Integer) select2.get(nodes[j]);
                final int index = (null == value) ? -1 : value.intValue();
                if (nodes[j].isDraw()) {
                    drawNode(nodes[j], g2, index);
                }
            }

            for (int j = 0; j < edges.length; j++) {
                boolean s = select.contains(edges[j]);
                if (edges[j].isDraw()) {
                    drawEdge(edges[j], g2, s);
                }
            }
        }
    }
}
