package com.zalmelin.adegraph.layout;

/**
 * A node of a {@link Graph}: its size, its level (see {@link #setChildrenLevel(Graph)}) and the position of its
 * center once laid out.
 */
public class Node {

    private final int id;

    private int level;

    /** True while the node is on the path being followed to give levels. */
    private boolean visited;

    private final DDimension boundingBox = new DDimension(0, 0);

    private final DPoint position = new DPoint(0, 0);

    Node(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    /** Its size (0 x 0 until set). */
    public DDimension getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(int width, int height) {
        boundingBox.width = width;
        boundingBox.height = height;
    }

    /** The position of its center, set by {@link AdeAlgorithm#compute(Graph, Node, int, int)}. */
    public DPoint getPosition() {
        return position;
    }

    /**
     * Marks the node as not on a path; done on every node before the levels are given.
     */
    public void initVisited() {
        visited = false;
    }

    /**
     * Gives the nodes this one leads to (and, in turn, those they lead to) a level greater than its own. An edge
     * that leads back to a node of the path followed closes a loop: it is remembered by the graph and no longer
     * followed, so that the levels stay finite. Once called on each node of the graph, every edge that does not
     * close a loop leads to a greater level.
     */
    public void setChildrenLevel(Graph graph) {
        visited = true;
        for (Node child : graph.getSuccessors(this)) {
            if (graph.isLoopEdge(this, child)) {
                continue;
            }
            if (child.visited) {
                graph.setLoopEdge(this, child);
            } else if (child.level <= level) {
                child.level = level + 1;
                child.setChildrenLevel(graph);
            }
        }
        visited = false;
    }
}
