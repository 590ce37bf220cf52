/*
 * Turns a LinkGraph into laid-out, drawable pieces. build indexes courses by oid, converts each
 * link into Edge objects, links the folders into a tree and sets their open flags. It then calls
 * doGraphLayoutOld, which places every drawn folder and course in a layered graph and stores its
 * rectangle. build finishes by giving each edge a curve between the rectangles of its ends, or of
 * the nearest drawn folders holding them. The order matters: edges and the folder tree must exist
 * before layout, and the curves read the rectangles that layout and spreadX leave behind.
 */
package com.zalmelin.panels.graph;

import com.zalmelin.adegraph.layout.AdeAlgorithm;
import com.zalmelin.adegraph.layout.DDimension;
import com.zalmelin.adegraph.layout.DPoint;
import com.zalmelin.adegraph.layout.Graph;
import com.zalmelin.adegraph.layout.Node;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.coursetree.OidOpened;
import com.zalmelin.linkgraph.Edge;
import com.zalmelin.linkgraph.GraphEdgeLink;
import com.zalmelin.linkgraph.GraphFolder;
import com.zalmelin.linkgraph.GraphNodeCourse;
import com.zalmelin.linkgraph.LinkGraph;
import com.zalmelin.linkgraph.TooManyNodesException;

import java.awt.Rectangle;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GraphLayouter {
	private LinkGraph graph;
	
	public GraphLayouter(final LinkGraph graph) {
		this.graph = graph;
	}

	public LinkGraph getGraph() {
		return this.graph;
	}

	/**
	 * Returns every Edge created from the graph's links and sets a line on each edge whose ends,
	 * or their nearest drawn folders, give two distinct drawn boxes. Throws TooManyNodesException
	 * when more folders and courses would be drawn than max_nodes. oid_opened decides which
	 * folders that have a father start open.
	 */
	public Edge[] build(final OidOpened oid_opened, final int max_nodes) throws TooManyNodesException {
		final GraphNodeCourse[] nodes = getGraph().getNodes();
		final GraphEdgeLink[] edges = getGraph().getEdges();
		final GraphFolder[] folders = getGraph().getFolders();
		final MyHashTable<Integer, GraphNodeCourse> all_nodes = new MyHashTable<>();
		for (int i = 0; i < nodes.length; i++) {
			all_nodes.put(nodes[i].getOid(), nodes[i]);
		}

		final List<Edge> es = new ArrayList<>();
		for (int i = 0; i < edges.length; i++) {
			final GraphEdgeLink edge = edges[i];
			final int[] oids = edge.getCoursesOids();
			// A link naming one course becomes a single-node edge on that course; an oid not
			// present in the graph is skipped.
			if (1 == oids.length) {
				final GraphNodeCourse node1 = all_nodes.get(oids[0]);
				if (null != node1) {
					es.add(node1.addSingleActivityEdge(edge));
				}
			}
			else if (oids.length > 0) {
				GraphNodeCourse node1 = all_nodes.get(oids[0]);
				// With oids [A,B,C], a sequence link yields A-B then B-C because node1 advances,
				// while any other link yields A-B and A-C from the first course; isReverseEdges
				// makes node2 the source. An unknown oid drops every pair it takes part in.
				for (int j = 1; j < oids.length; j++) {
					final GraphNodeCourse node2 = all_nodes.get(oids[j]);
					if (null != node1 && null != node2) {
						Edge e;
						if (edge.isReverseEdges()) {
							e = node2.addNextNode(edge, node1);
						}
						else {
							e = node1.addNextNode(edge, node2);
						}
						es.add(e);
					}
					if (edge.isInSequence()) {
						node1 = node2;
					}
				}
			}
		}

		final Edge[] es_array = new Edge[es.size()];
		es.toArray(es_array);

		final MyHashTable<Integer, GraphFolder> all_folders = new MyHashTable<>();
		for (int i = 0; i < folders.length; i++) {
			all_folders.put(folders[i].getOid(), folders[i]);
		}

		// The root is a folder whose father oid matches no folder; if several qualify the last one
		// wins, and at least one must exist because root.propagateOpen is called without a null
		// check.
		GraphFolder root = null;
		for (int i = 0; i < folders.length; i++) {
			final GraphFolder folder = folders[i];
			final GraphFolder father = all_folders.get(folder.getFatherOid());
			if (null == father) {
				root = folder;
			}
			else {
				folder.setFather(father);
				father.addChild(folder);
			}

			// Each folder gets the courses whose folder oid equals its own, found by scanning all
			// nodes once for every folder.
			final List<GraphNodeCourse> nodes_in_folder = new ArrayList<>();
			for (int j = 0; j < nodes.length; j++) {
				if (nodes[j].getFolderOid() == folder.getOid()) {
					nodes_in_folder.add(nodes[j]);
				}
			}
			final GraphNodeCourse[] nodes_in_folder_array = new GraphNodeCourse[nodes_in_folder.size()];
			nodes_in_folder.toArray(nodes_in_folder_array);
			folder.setCourses(nodes_in_folder_array);
		}

		for (int i = 0; i < folders.length; i++) {
			final boolean is_opened = oid_opened.isOpened(folders[i].getOid());
			// Folders without a father are always open; the rest follow oid_opened before the open
			// state is propagated down from the root.
			final boolean open = null == folders[i].getFather() || is_opened;
			folders[i].setOpen(open);
		}
		root.propagateOpen(true);

		// Layout follows the open-state setup and comes before the line computation below, which
		// reads the rectangles it assigns.
		doGraphLayoutOld(nodes, es_array, folders, max_nodes);

		// Spreads folders and nodes horizontally
		for (int i = 0; i < folders.length; i++) {
			folders[i].spreadX(1.3);
		}
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].spreadX(1.3);
		}

		// Count edges between each pair of nodes, in both directions
		final MyHashTable<Integer, Integer> course_node_single_edge_count_table = new MyHashTable<>();
		final MyHashTable<Integer, Integer> course_node_edge_count_table = new MyHashTable<>();
		for (int i = 0; i < es_array.length; i++) {
			final GraphNodeCourse first_node = es_array[i].getFirstNode();
			final GraphNodeCourse next_node = es_array[i].getNextNode();

			if (null != next_node) {
				final int oid1 = first_node.getOid();
				final int oid2 = next_node.getOid();

				int count = 1;
				// The key packs an ordered pair of oids, e.g. oids 3 and 42 give 300042; distinct
				// pairs map to distinct keys only while oids stay below 100000.
				int k = oid1 * 100_000 + oid2;
				if (course_node_edge_count_table.containsKey(k)) {
					count = Integer.parseInt(String.valueOf(course_node_edge_count_table.get(k))) + 1;
				}
				course_node_edge_count_table.put(k, Integer.valueOf(String.valueOf(count)));

				// Both orders of a pair are updated on every edge, so their values stay equal and
				// hold the total number of edges between the two courses regardless of direction:
				// A→B then B→A leave 2 under both keys.
				k = oid2 * 100_000 + oid1;
				if (course_node_edge_count_table.containsKey(k)) {
					count = Integer.parseInt(String.valueOf(course_node_edge_count_table.get(k))) + 1;
				}
				course_node_edge_count_table.put(k, Integer.valueOf(String.valueOf(count)));
			}
		}

		// Numbers the edges sharing an ordered key 1, 2, … in array order; this index and the
		// pair's count are both passed to GraphPainter.getEdge.
		final MyHashTable<Integer, Integer> course_node_edge_index_table = new MyHashTable<>();
		for (int i = 0; i < es_array.length; i++) {
			final GraphNodeCourse first_node = es_array[i].getFirstNode();
			final GraphNodeCourse next_node = es_array[i].getNextNode();
			final int oid1 = first_node.getOid();
			if (null == next_node) {
				// Edges with no second node get a curve only when their course is drawn; the
				// running count per course (1 for the first such edge, 2 for the next) is passed
				// to GraphPainter.getEdge.
				if (first_node.isDraw()) {
					int count = 1;
					if (course_node_single_edge_count_table.containsKey(oid1)) {
						count = Integer.parseInt(String.valueOf(course_node_single_edge_count_table.get(oid1))) + 1;
					}
					course_node_single_edge_count_table.put(oid1, Integer.valueOf(String.valueOf(count)));
					final QuadCurve2D c = GraphPainter.getEdge(first_node.getRectangle(), count);
					es_array[i].setSingleEdgeLine(c);
				}
			}
			else {
				final int oid2 = next_node.getOid();
				final int k = oid1 * 100_000 + oid2;
				final int count = Integer.parseInt(String.valueOf(course_node_edge_count_table.get(k)));
				int index = 1;
				if (course_node_edge_index_table.containsKey(k)) {
					index = Integer.parseInt(String.valueOf(course_node_edge_index_table.get(k))) + 1;
				}
				course_node_edge_index_table.put(k, Integer.valueOf(String.valueOf(index)));
				// An end that is not drawn is replaced by its nearest drawn ancestor folder, found
				// by walking up the fathers; the walk assumes such an ancestor exists.
				if (first_node.isDraw() && next_node.isDraw()) {
					es_array[i].setLine(GraphPainter.getEdge(first_node.getRectangle(), next_node.getRectangle(), count, index));
				}
				else if (first_node.isDraw()) {
					GraphFolder folder2 = next_node.getFolder();
					while (!folder2.isDraw()) {
						folder2 = folder2.getFather();
					}
					es_array[i].setLine(GraphPainter.getEdge(first_node.getRectangle(), folder2.getRectangle(), count, index));
				}
				else if (next_node.isDraw()) {
					GraphFolder folder1 = first_node.getFolder();
					while (!folder1.isDraw()) {
						folder1 = folder1.getFather();
					}
					es_array[i].setLine(GraphPainter.getEdge(folder1.getRectangle(), next_node.getRectangle(), count, index));
				}
				else {
					GraphFolder folder2 = next_node.getFolder();
					while (!folder2.isDraw()) {
						folder2 = folder2.getFather();
					}
					GraphFolder folder1 = first_node.getFolder();
					while (!folder1.isDraw()) {
						folder1 = folder1.getFather();
					}
					// When both ends collapse into the same drawn folder, no line is set for this
					// edge here.
					if (folder1 != folder2) {
						es_array[i].setLine(GraphPainter.getEdge(folder1.getRectangle(), folder2.getRectangle(), count, index));
					}
				}
			}
		}

		return es_array;
	}

	/**
	 * Counts drawn folders and courses and rejects the layout when they exceed max_nodes. It then
	 * builds a Graph with one 75×40 node per drawn element and runs AdeAlgorithm on it. Finally it
	 * writes the resulting positions back as rectangles, shifted so the union of all boxes starts
	 * at (0,0).
	 */
	private void doGraphLayoutOld(final GraphNodeCourse[] nodes, final Edge[] edges, final GraphFolder[] folders, final int max_nodes) throws TooManyNodesException {
		int n_nodes = 0;
		for (int l = 0; l < folders.length; l++) {
			if (folders[l].isDraw()) {
				n_nodes++;
			}
		}
		for (int l = 0; l < nodes.length; l++) {
			if (nodes[l].isDraw()) {
				n_nodes++;
			}
		}
		if (n_nodes > max_nodes) {
			throw new TooManyNodesException(n_nodes, max_nodes);
		}

		final List<Node> all_nodes = new ArrayList<>();
		// Creating a graph and a list of objects to lay-out
		final Graph g = new Graph();
		// This map registers the folders that are laid-out
		final Map<GraphFolder, Node> lf2lg_folders = new HashMap<>();
		for (int l = 0; l < folders.length; l++) {
			final GraphFolder folder = folders[l];
			if (folder.isDraw()) {
				final Node lg_folder = g.insertNode();
				lg_folder.setBoundingBox(75, 40);
				lf2lg_folders.put(folder, lg_folder);
				all_nodes.add(lg_folder);
			}
		}

		// This map registers the courses that are laid-out
		// Either the course is drawn and has its own Node,
		// or it is mapped to the Node of its nearest drawn folder
		final Map<GraphNodeCourse, Node> lc2lg_courses = new HashMap<>();
		for (int l = 0; l < nodes.length; l++) {
			final GraphNodeCourse course = nodes[l];
			if (course.isDraw()) {
				final Node lg_course = g.insertNode();
				lg_course.setBoundingBox(75, 40);
				lc2lg_courses.put(course, lg_course);
				all_nodes.add(lg_course);
			}
			else {
				// A hidden course shares its nearest drawn folder's node, so its links attach to
				// that folder's box.
				GraphFolder folder = course.getFolder();
				while (!folder.isDraw()) {
					folder = folder.getFather();
				}
				lc2lg_courses.put(course, lf2lg_folders.get(folder));
			}
		}

		// Create a tree as a hierarchy
		for (int l = 0; l < edges.length; l++) {
			final Edge edge = edges[l];
			// Links of type 1 are held back: levels are computed from the other edges first, and
			// the type-1 edges are inserted only afterwards.
			if (1 == edge.getLinkType()) {
				continue;
			}

			final GraphNodeCourse next1 = edge.getFirstNode();
			final GraphNodeCourse next2 = edge.getNextNode();
			if (null != next2) {
				final Node lg_course1 = lc2lg_courses.get(next1);
				final Node lg_course2 = lc2lg_courses.get(next2);
				// At least, one is drawn, most of them are
				if (lg_course1 != lg_course2) {
					g.insertEdge(lg_course1.getId(), lg_course2.getId());
				}
			}
		}
		final int size = all_nodes.size();
		// Initializes all nodes to be not visited
		// Necesary to compute level for loops
		for (int l = 0; l < size; l++) {
			all_nodes.get(l).initVisited();
		}
		// Compute level for potential loops
		for (int l = 0; l < size; l++) {
			all_nodes.get(l).setChildrenLevel(g);
		}
		// Adds the remaining edges once levels are computed
		for (int l = 0; l < edges.length; l++) {
			final Edge edge = edges[l];
			if (1 != edge.getLinkType()) {
				continue;
			}

			final GraphNodeCourse next1 = edge.getFirstNode();
			final GraphNodeCourse next2 = edge.getNextNode();

			if (null != next2) {
				final Node lg_course1 = lc2lg_courses.get(next1);
				final Node lg_course2 = lc2lg_courses.get(next2);
				// At least, one is drawn, most of them are
				if (lg_course1 != lg_course2) {
					g.insertEdge(lg_course1.getId(), lg_course2.getId());
				}
			}
		}

		// Adds a virtual root on the hierarchy
		final Node root = g.insertNode();
		for (int l = 0; l < size; l++) {
			final Node no = all_nodes.get(l);
			if (0 == no.getLevel()) {
				g.insertEdge(root.getId(), no.getId());
			}
		}

		// Lay-out this hierarchy using Zalmelin algorithm
		new AdeAlgorithm().compute(g, root, 20, 0);
		// Physically update the position of GraphNodeCourse
		Rectangle bounds = null;
		for (final Node node : all_nodes) {
			final DDimension size2 = node.getBoundingBox();
			final DPoint position = node.getPosition();
			// The layout's y is negated and the box is centered on its position; e.g. position
			// (100, -50) with a 75×40 box gives x 63 (75/2 truncates to 37) and y 30.
			final Rectangle r = new Rectangle(position.x - size2.width / 2, -(position.y + size2.height / 2), size2.width, size2.height);
			if (null == bounds) {
				bounds = r;
			}
			else {
				bounds.add(r);
			}
		}
		// With no drawn element, a default box keeps bounds non-null; no rectangles are then
		// assigned.
		if (null == bounds) {
			bounds = new Rectangle(0, 0, 75, 50);
		}
		// Subtracting the union's top-left corner moves every rectangle so the leftmost box starts
		// at x 0 and the topmost at y 0.
		final double xmin = bounds.x;
		final double ymin = bounds.y;
		for (int l = 0; l < nodes.length; l++) {
			final GraphNodeCourse course = nodes[l];
			if (course.isDraw()) {
				final Node lgCourse = lc2lg_courses.get(course);
				final DDimension size2 = lgCourse.getBoundingBox();
				final DPoint position = lgCourse.getPosition();

				final Rectangle r = new Rectangle((int) (position.x - size2.width / 2 - xmin), (int) (-(position.y + size2.height / 2) - ymin), size2.width,
				        size2.height);
				course.setRectangle(r);
			}
		}
		for (int l = 0; l < folders.length; l++) {
			final GraphFolder folder = folders[l];
			if (folder.isDraw()) {
				final Node lgFolder = lf2lg_folders.get(folder);
				final DDimension size2 = lgFolder.getBoundingBox();
				final DPoint position = lgFolder.getPosition();

				final Rectangle r = new Rectangle((int) (position.x - size2.width / 2 - xmin), (int) (-(position.y + size2.height / 2) - ymin), size2.width,
				        size2.height);
				folder.setRectangle(r);
			}
		}
	}
}
