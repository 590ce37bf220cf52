/*
 * Checks which parts of the link graph are drawn, and the geometry of course boxes. The first test
 * builds a tree of folders, closes only folder a and calls propagateOpen on the root. It then
 * expects the closed folder a to be drawn while the open folders are not. Courses in open folders
 * are drawn, and a course under the closed folder is hidden. An edge from a drawn course to a
 * hidden one must report a link towards it. The second test checks that spreadX separates touching
 * boxes and resizeWidth widens them without making them overlap.
 */
package com.zalmelin.linkgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.struct.links.SequenceInfo;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import org.junit.Test;

public class LinkGraphTest {

    private static GraphNodeCourse course(int oid, int folderOid) {
        return new GraphNodeCourse(oid, oid, "C" + oid, "1h", Color.white, true, folderOid);
    }

    @Test
    public void closedFoldersHideTheirContent() {
        // root (open) > a (closed) > b (open); root > c (open)
        final GraphFolder root = new GraphFolder(1, -1, "root", Color.white);
        final GraphFolder a = new GraphFolder(2, 1, "a", Color.white);
        final GraphFolder b = new GraphFolder(3, 2, "b", Color.white);
        final GraphFolder c = new GraphFolder(4, 1, "c", Color.white);
        root.addChild(a);
        root.addChild(c);
        a.addChild(b);
        // Parent and child are linked in both directions, with addChild on the parent and
        // setFather on the child.
        a.setFather(root);
        b.setFather(a);
        c.setFather(root);
        final GraphNodeCourse inRoot = course(10, 1);
        final GraphNodeCourse inB = course(11, 3);
        final GraphNodeCourse inC = course(12, 4);
        root.setCourses(new GraphNodeCourse[] { inRoot });
        b.setCourses(new GraphNodeCourse[] { inB });
        c.setCourses(new GraphNodeCourse[] { inC });
        root.setOpen(true);
        a.setOpen(false);
        b.setOpen(true);
        c.setOpen(true);
        // propagateOpen runs only after every folder's open state is set, and the draw flags are
        // read after it.
        root.propagateOpen(true);

        assertFalse(root.isDraw());
        assertTrue(a.isDraw());
        assertFalse(b.isDraw());
        assertFalse(c.isDraw());
        assertTrue(inRoot.isDraw());
        assertFalse(inB.isDraw());
        assertTrue(inC.isDraw());
        // getFolder returns b, whose setCourses listed the course, even though the closed folder a
        // hides it.
        assertEquals(b, inB.getFolder());

        // a link from a drawn activity to one hidden in the closed folder shows its direction
        final GraphEdgeLink link = new GraphEdgeLink(20, 3, new int[] { 10, 11 }, true, null,
                SequenceInfo.get(2, 1, 2, 1, 1, false, false, false), null, false, false);
        final Edge edge = inRoot.addNextNode(link, inB);
        assertTrue(edge.haveLinkTowards());
        assertTrue(edge.isTwoWayEdge());
        // The same link towards inC, which is drawn, is expected not to report a link towards it.
        assertFalse(inRoot.addNextNode(link, inC).haveLinkTowards());
        assertEquals(20, edge.getOid());
        assertEquals(GraphElement.LINK, edge.getType());
        // The edge is not drawn until setLine gives it a geometry. The rectangle then covers the
        // point (5, 5) on the line from (0, 0) to (10, 10).
        assertFalse(edge.isDraw());
        edge.setLine(new Line2D.Double(0, 0, 10, 10));
        assertTrue(edge.isDraw());
        assertTrue(edge.intersects(new Rectangle(4, 4, 2, 2)));
    }

    @Test
    public void spreadingAndWideningKeepBoxesApart() {
        final GraphNodeCourse left = course(1, 0);
        final GraphNodeCourse right = course(2, 0);
        left.setRectangle(new Rectangle(0, 0, 75, 40));
        right.setRectangle(new Rectangle(75, 0, 75, 40));
        // The boxes start touching at x = 75. After spreading by 1.3, the right box must keep its
        // width of 75 and start past the left box's right edge.
        left.spreadX(1.3);
        right.spreadX(1.3);
        assertEquals(75, right.getRectangle().width);
        assertTrue(right.getRectangle().x > left.getRectangle().x + left.getRectangle().width);

        left.resizeWidth(1.37);
        right.resizeWidth(1.37);
        assertFalse(left.getRectangle().intersects(right.getRectangle()));
        // 75 × 1.37 = 102.75, and the assertion accepts any width of 102 or more.
        assertTrue(left.getRectangle().width >= 102);
    }
}
