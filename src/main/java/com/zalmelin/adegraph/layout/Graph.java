package com.zalmelin.adegraph.layout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A directed graph to lay out: nodes numbered in the order they are inserted, and edges from a node to those
 * below it.
 */
public class Graph {

    private final List<Node> nodes = new ArrayList<Node>();

    /** The nodes each node leads to, by id. */
    private final List<List<Node>> successors = new ArrayList<List<Node>>();

    /** The nodes leading to each node, by id. */
    private final List<List<Node>> predecessors = new ArrayList<List<Node>>();

    /** The edges found to close a loop (from * number of nodes + to), not followed to give levels. */
    private final Set<Long> loopEdges = new HashSet<Long>();

    /**
     * @return a new node, whose id is the number of nodes inserted before
     */
    public Node insertNode() {
        final Node node = new Node(nodes.size());
        nodes.add(node);
        successors.add(new ArrayList<Node>());
        predecessors.add(new ArrayList<Node>());
        return node;
    }

    /**
     * Adds an edge from the node <code>from</code> to the node <code>to</code> (by id), once.
     */
    public void insertEdge(int from, int to) {
        final Node target = nodes.get(to);
        final List<Node> next = successors.get(from);
        if (!next.contains(target)) {
            next.add(target);
            predecessors.get(to).add(nodes.get(from));
        }
    }

    List<Node> getNodes() {
        return nodes;
    }

    List<Node> getSuccessors(Node node) {
        return successors.get(node.getId());
    }

    List<Node> getPredecessors(Node node) {
        return predecessors.get(node.getId());
    }

    void setLoopEdge(Node from, Node to) {
        loopEdges.add(Long.valueOf(key(from, to)));
    }

    boolean isLoopEdge(Node from, Node to) {
        return loopEdges.contains(Long.valueOf(key(from, to)));
    }

    private static long key(Node from, Node to) {
        return ((long) from.getId() << 32) | to.getId();
    }
}
