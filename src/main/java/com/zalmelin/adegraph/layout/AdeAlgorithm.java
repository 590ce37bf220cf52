package com.zalmelin.adegraph.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a graph in layers, top down from a root: the root is alone on the top layer, each other node is on
 * the layer after its level ({@link Node#setChildrenLevel(Graph)}), so that an edge that does not close a loop goes
 * down. Each node is placed under one of the nodes leading to it (the nearest one above, else the root), as in a
 * tree: each node gets a band of the width of its subtree, the bands of the nodes under a same node are side by
 * side, and the node is centered over its band. No two nodes overlap: nodes of a layer are in separate bands, and
 * the layers are separate.
 */
public class AdeAlgorithm {

    /**
     * Gives each node of the graph the position of its center (y grows upwards: the layers go down from y = 0).
     *
     * @param graph the graph, whose levels are set
     * @param root the node at the top (the only node of the first layer)
     * @param levelGap the space between two layers
     * @param nodeGap the space between the bands of two nodes side by side
     */
    public void compute(Graph graph, Node root, int levelGap, int nodeGap) {
        final List<Node> nodes = graph.getNodes();
        final int count = nodes.size();

        // Layers
        final int[] layer = new int[count];
        int nLayers = 1;
        for (Node node : nodes) {
            layer[node.getId()] = (node == root) ? 0 : node.getLevel() + 1;
            nLayers = Math.max(nLayers, layer[node.getId()] + 1);
        }

        // The tree: each node under the nearest node above that leads to it, else under the root
        final List<List<Node>> children = new ArrayList<List<Node>>(count);
        for (int i = 0; i < count; i++) {
            children.add(new ArrayList<Node>());
        }
        for (Node node : nodes) {
            if (node == root) {
                continue;
            }
            Node parent = root;
            for (Node previous : graph.getPredecessors(node)) {
                final int above = layer[previous.getId()];
                if (above < layer[node.getId()] && (parent == root || above > layer[parent.getId()])) {
                    parent = previous;
                }
            }
            children.get(parent.getId()).add(node);
        }

        // The layers: each as high as its highest node, going down
        final int[] height = new int[nLayers];
        for (Node node : nodes) {
            final int l = layer[node.getId()];
            height[l] = Math.max(height[l], node.getBoundingBox().height);
        }
        final int[] top = new int[nLayers];
        for (int l = 1; l < nLayers; l++) {
            top[l] = top[l - 1] + height[l - 1] + levelGap;
        }

        // The bands
        final int[] width = new int[count];
        computeWidth(root, children, nodeGap, width);
        place(root, 0, children, nodeGap, width, layer, top, height);
    }

    /** The width of the band of each node of the subtree: its own width, or that of the bands under it. */
    private static int computeWidth(Node node, List<List<Node>> children, int nodeGap, int[] width) {
        int sum = 0;
        final List<Node> under = children.get(node.getId());
        for (int i = 0; i < under.size(); i++) {
            if (i > 0) {
                sum += nodeGap;
            }
            sum += computeWidth(under.get(i), children, nodeGap, width);
        }
        width[node.getId()] = Math.max(node.getBoundingBox().width, sum);
        return width[node.getId()];
    }

    /** Places the node over its band, which starts at <code>left</code>, and the bands under it side by side. */
    private static void place(Node node, int left, List<List<Node>> children, int nodeGap, int[] width,
            int[] layer, int[] top, int[] height) {
        final int band = width[node.getId()];
        final int l = layer[node.getId()];
        node.getPosition().x = left + band / 2;
        node.getPosition().y = -(top[l] + height[l] / 2);

        final List<Node> under = children.get(node.getId());
        int sum = 0;
        for (int i = 0; i < under.size(); i++) {
            sum += width[under.get(i).getId()] + ((i > 0) ? nodeGap : 0);
        }
        int x = left + (band - sum) / 2;
        for (Node child : under) {
            place(child, x, children, nodeGap, width, layer, top, height);
            x += width[child.getId()] + nodeGap;
        }
    }
}
