/*
 * Checks that AdeAlgorithm puts graph nodes on levels with every child below its parent and no two
 * boxes overlapping. The helpers build the graph in a fixed order: first nodes of 75 by 40, then
 * their levels through initVisited and setChildrenLevel, then an extra root joined to each level-0
 * node, then the layout with a gap of 20. One test uses a small graph with known levels. The other
 * uses twenty seeded random graphs that may contain cycles.
 */
package com.zalmelin.adegraph.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * Lays out graphs the way <code>GraphLayouter</code> does: levels first, then a virtual root over the nodes of
 * level 0, then the layout.
 */
public class AdeAlgorithmTest {

    /**
     * The tests pass list indices as node ids to insertEdge, so the nodes must be created here on
     * a fresh graph, before any edge.
     */
    private static List<Node> nodes(Graph graph, int count) {
        final List<Node> nodes = new ArrayList<Node>();
        for (int i = 0; i < count; i++) {
            final Node node = graph.insertNode();
            node.setBoundingBox(75, 40);
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Every visit mark is reset before any level is computed, because setChildrenLevel is called
     * once per node over a shared graph. The root is inserted only after the levels are set and is
     * not added to the list, so it takes no part in the level or overlap checks. Joining it to
     * each level-0 node gives compute a single start even when the graph has several sources. The
     * 20 passed to compute is the vertical gap that the first test asserts.
     */
    private static void layout(Graph graph, List<Node> nodes) {
        for (Node node : nodes) {
            node.initVisited();
        }
        for (Node node : nodes) {
            node.setChildrenLevel(graph);
        }
        final Node root = graph.insertNode();
        for (Node node : nodes) {
            if (0 == node.getLevel()) {
                graph.insertEdge(root.getId(), node.getId());
            }
        }
        new AdeAlgorithm().compute(graph, root, 20, 0);
    }

    /** The rectangle of the node, as GraphLayouter computes it (y going down). */
    private static Rectangle rectangle(Node node) {
        // Converts a centred position to a top-left Rectangle and flips y so that it grows
        // downward. For example, a 75 by 40 node at (100, -60) gives x = 100 - 37 = 63 and y =
        // -(-60 + 20) = 40.
        final DDimension size = node.getBoundingBox();
        final DPoint position = node.getPosition();
        return new Rectangle(position.x - size.width / 2, -(position.y + size.height / 2), size.width, size.height);
    }

    /**
     * Each pair is checked once, with j above i. Rectangle.intersects is false for boxes that only
     * share an edge, so touching boxes pass.
     */
    private static void assertNoOverlap(List<Node> nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            for (int j = i + 1; j < nodes.size(); j++) {
                assertFalse("nodes " + i + " and " + j + " overlap",
                        rectangle(nodes.get(i)).intersects(rectangle(nodes.get(j))));
            }
        }
    }

    @Test
    public void childrenAreBelowTheirParentsWithoutOverlap() {
        final Graph graph = new Graph();
        final List<Node> nodes = nodes(graph, 7);
        // 0 -> 1 -> 3, 0 -> 2 -> 3, 3 -> 4, 0 -> 4, 5 alone, 6 -> 4
        final int[][] edges = { { 0, 1 }, { 1, 3 }, { 0, 2 }, { 2, 3 }, { 3, 4 }, { 0, 4 }, { 6, 4 } };
        for (int[] edge : edges) {
            graph.insertEdge(edge[0], edge[1]);
        }
        layout(graph, nodes);

        // The level is the longest path from a source: node 3 is two steps from node 0, and node 4
        // gets 3 through 3 -> 4 even though 0 -> 4 is direct. Node 5 has no edges and node 6 has
        // no predecessor, so both are on level 0.
        assertEquals(0, nodes.get(0).getLevel());
        assertEquals(2, nodes.get(3).getLevel());
        assertEquals(3, nodes.get(4).getLevel());
        assertEquals(0, nodes.get(5).getLevel());
        for (int[] edge : edges) {
            final Rectangle from = rectangle(nodes.get(edge[0]));
            final Rectangle to = rectangle(nodes.get(edge[1]));
            assertTrue(nodes.get(edge[1]).getLevel() > nodes.get(edge[0]).getLevel());
            // A child's top must be at least 20 below its parent's bottom, and this holds for the
            // long edge 0 -> 4 too.
            assertTrue("edge " + edge[0] + "->" + edge[1] + " goes down", to.y >= from.y + from.height + 20);
        }
        assertNoOverlap(nodes);
    }

    @Test
    public void graphsWithLoopsAreLaidOutToo() {
        // The fixed seed makes every round the same on each run.
        final Random random = new Random(7);
        for (int round = 0; round < 20; round++) {
            final Graph graph = new Graph();
            final List<Node> nodes = nodes(graph, 30);
            for (int e = 0; e < 60; e++) {
                final int from = random.nextInt(30);
                final int to = random.nextInt(30);
                // Self-edges are skipped, but duplicate edges and cycles can still occur.
                if (from != to) {
                    graph.insertEdge(from, to);
                }
            }
            layout(graph, nodes);

            boolean top = false;
            for (Node node : nodes) {
                // With 30 nodes, a level under 30 shows that cycles did not push levels up without
                // end.
                assertTrue(node.getLevel() < 30);
                top |= 0 == node.getLevel();
                for (Node next : graph.getSuccessors(node)) {
                    // Only edges the graph marks as loop edges may point back up; every other edge
                    // must go down at least one level.
                    if (!graph.isLoopEdge(node, next)) {
                        assertTrue(next.getLevel() > node.getLevel());
                    }
                }
            }
            // At least one node must be on level 0, so the root has a child.
            assertTrue(top);
            assertNoOverlap(nodes);
        }
    }
}
