package com.zalmelin.linkgraph;

import java.io.Serializable;

/**
 * The links of a selection of activities (<code>ListCourse.getLinkGraph</code>): the activities, the links between
 * them, and their folders up to the root folder (every folder holding an activity, and every folder above, is in
 * the graph).
 */
public class LinkGraph implements Serializable {

    private static final long serialVersionUID = 520L;

    private final GraphNodeCourse[] nodes;

    private final GraphEdgeLink[] edges;

    private final GraphFolder[] folders;

    public LinkGraph(GraphNodeCourse[] nodes, GraphEdgeLink[] edges, GraphFolder[] folders) {
        this.nodes = nodes;
        this.edges = edges;
        this.folders = folders;
    }

    public GraphNodeCourse[] getNodes() {
        return nodes;
    }

    public GraphEdgeLink[] getEdges() {
        return edges;
    }

    public GraphFolder[] getFolders() {
        return folders;
    }
}
