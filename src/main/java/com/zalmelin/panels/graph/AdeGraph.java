/*
 * Shows course folders, nodes and edges on a Swing panel by having GraphPainter draw them once
 * into a cached image, which paintComponent then copies to the screen. put loads the arrays and
 * builds allObjects from the drawable elements. Hit tests, tooltips, rubber-band selection and oid
 * lookups all scan that list. fullUpdate prunes the selection, recomputes the image and schedules
 * a revalidate and repaint. Mouse handlers keep a selection list: click, Ctrl toggle, Shift add,
 * left-drag rectangle and a right-press popup. A double-click opens folders, whose oids are kept
 * in openFolders, or closes the folders of the selected activities, then asks the owning panel to
 * update.
 */
package com.zalmelin.panels.graph;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.collections.ListUnique;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.linkgraph.Edge;
import com.zalmelin.linkgraph.GraphEdgeLink;
import com.zalmelin.linkgraph.GraphElement;
import com.zalmelin.linkgraph.GraphFolder;
import com.zalmelin.linkgraph.GraphNodeCourse;
import com.zalmelin.log.Category;
import com.zalmelin.panels.PanelCoursesLinked;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Fields;
import com.zalmelin.struct.selection.SelectionLinks;
import com.zalmelin.tokenparser.ReplaceAction;
import com.zalmelin.tokenparser.TokenParser;
import com.zalmelin.widgets.Context;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public final class AdeGraph extends PanelAde implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 520L;

	/** Le Logger. */
	private static final Category LOG = Category.getInstance("com.zalmelin.adegraph.AdeGraph");

	/**
	 * Distance in pixels the pointer must move from the press point before a left drag becomes a
	 * rectangle selection.
	 */
	private static final double DRAG_THRESHOLD = 3D;

	/**
	 * Half-size of the square used for hit tests: a point (10,20) is tested as the rectangle
	 * (7,17,6,6).
	 */
	private static final int AROUND = 3;

	/**
	 * Tooltip pattern token replaced by the link type label instead of a field value.
	 */
	private static final String SPECIFIC_LINK_NAME        = "SPECIFIC_LINK_NAME";

	/**
	 * Tooltip pattern token replaced by the joined left and right link labels.
	 */
	private static final String SPECIFIC_LINK_DESCRIPTION = "SPECIFIC_LINK_DESCRIPTION";

	/**
	 * Stays null until the first put or clear; while null, paintComponent paints only a blank
	 * background.
	 */
	private GraphFolder[] folders;

	private Edge[] edges;

	private GraphNodeCourse[] nodes;

	/**
	 * Drawable edges, then nodes, then folders, each group in reverse array order; hit tests and
	 * oid lookups only see elements listed here.
	 */
	private final List allObjects = new ArrayList();

	/**
	 * Press point of the last non-right button press, used as the drag origin and as the sort
	 * origin for rectangle hits.
	 */
	private Point startDragPoint;

	/**
	 * Rubber-band rectangle in component coordinates, non-null only during a drag, and drawn over
	 * the cached image.
	 */
	private Rectangle dragSelRect;

	private boolean dragMode;

	/**
	 * Snapshot of the selection taken when a drag starts; each drag event rebuilds the selection
	 * from it, so shrinking the rectangle drops elements again.
	 */
	private ListUnique selectionBeforeDrag;

	/**
	 * Created lazily by getSelection and set to null by clear(true).
	 */
	private ListUnique selection;

	/**
	 * Integer oids of folders opened by double-click, read by isDrawContent; clear leaves this set
	 * untouched.
	 */
	private final HashSet openFolders = new HashSet();

	private final GraphPainter painter;

	private final ResizableImage image = new ResizableImage();

	/**
	 * When set, paintComponent shows only the size message with maxSize instead of the graph.
	 */
	private boolean warning;

	private int maxSize;

	private final String[] linkTypes;

	private JScrollPane scrollPane;

	private final PanelCoursesLinked panelCoursesLinked;

	public AdeGraph(PanelCoursesLinked panelCoursesLinked) {
		this.painter = new GraphPainter(new GraphProperties());
		this.panelCoursesLinked = panelCoursesLinked;

		// Indexed by the value of GraphEdgeLink.getLinkType in the tooltip, so link types are
		// expected to lie between 0 and 4.
		linkTypes = new String[5];

		linkTypes[0] = "tip.UndefinedTitle";

		linkTypes[1] = "tip.NsdTitle";

		linkTypes[2] = "type.AlignementShort";

		linkTypes[3] = "tip.SequenceTitle";

		linkTypes[4] = "tip.ConsecutiveTitle";

		Context.getContext().fill(linkTypes);

		initialize();
	}

	// ============================================================
	// Getter
	// ============================================================

	public final PanelCoursesLinked getPanelCoursesLinked() {
		return panelCoursesLinked;
	}

	/**
	 * Empties the arrays and allObjects so nothing can be hit, and makes the image recompute its
	 * size; the selection is kept unless asked, and fullUpdate(true) later drops entries that are
	 * no longer displayed.
	 */
	public final void clear(boolean clearSelection) {
		edges = new Edge[0];
		nodes = new GraphNodeCourse[0];
		folders = new GraphFolder[0];
		allObjects.clear();
		image.setComputeResize(true);
		if (clearSelection) {
			selectionBeforeDrag = null;
			selection           = null;
		}
	}

	private void initialize() {
		dragSelRect = null;
		setBackground(Color.white);
		addMouseMotionListener(this);
		addMouseListener(this);
		// Registration makes Swing call getToolTipText as the pointer rests over the panel.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * Built once; the ScrollListener is added as a second mouse listener on this panel, next to
	 * this class's own handlers.
	 */
	public final JScrollPane getScroll() {
		if (null == scrollPane) {
			scrollPane = new JScrollPane(this);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			ScrollListener listener = new ScrollListener(scrollPane);
			addMouseMotionListener(listener);
			addMouseListener(listener);
		}
		return scrollPane;
	}

	// ============================================================
	// Selection
	// ============================================================

	/**
	 * Si une selection existe et n'est pas vide, retourne le premier element de la selection.
	 * 
	 * @return Le premier element, null sinon.
	 */
    public final GraphElement getFirstSelection() {
        if (!getSelection().isEmpty()) {
            return (GraphElement) getSelection().get(0);
        }
        return null;
    }

    /**
     * @return Returns the selection.
     */
    private ListUnique getSelection() {
        if (null == selection) {
            selection = new ListUnique();
        }
        return selection;
    }

    /**
     * Retourne les identifiants des elements de la selection dont le type est celui donne.
     */
    public final int[] getSelectedOids(int type) {
        // Oids come out in selection order, and elements of other types are skipped.
        IntArray array = new IntArray();
        for (Iterator iterator = getSelection().iterator(); iterator.hasNext();) {
            GraphElement element = (GraphElement) iterator.next();
            if(element.getType() == type) {
                array.add(element.getOid());
            }
        }
        return array.getValues();
    }

	/**
	 * Recalcule l'image si besoin est.
	 */
	private void computeImage() {
		// Redraws from the current arrays and selection, so it must run after put and after every
		// selection change for the image to match.
		painter.computeImage(this, image, allObjects, folders, edges, nodes, getSelection());
	}

	/**
	 * Affiche l'image
	 */
	protected final void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		super.paintComponent(g2);
		if (null == folders || warning) {
            g2.setColor(Color.white);
            g2.fillRect(0, 0, getWidth(), getHeight());
            if (warning) {
                g2.setColor(Color.black);
                FontRenderContext fontRenderContext = g2.getFontRenderContext();
                Font font = g2.getFont().deriveFont(18F);
                String message = get("MsgSelectionSize") + " " + maxSize;
                TextLayout layout = new TextLayout(message, font, fontRenderContext);
                Rectangle2D bounds = layout.getBounds();
                // Centres the message horizontally with its baseline 50 pixels from the top.
                layout.draw(g2, (float)(getSize().width - bounds.getWidth()) / 2F, 50F);
            }
		} else {
		    if (null != image) {
    			// Drawn at the image's own size, which getPreferredSize also reports, so the
    			// scroll pane scrolls over exactly the drawing.
    			g2.drawImage(image.getImage(), 0, 0, image.getWidth(), image.getHeight(), this);
    			if (null != dragSelRect) {
    				GraphPainter.drawSelectionRectangle(g2, dragSelRect);
    			}
		    }
		}
	}

	// ============================================================
	// Element displays
	// ============================================================

	public final void put(GraphFolder[] folders, Edge[] edges, GraphNodeCourse[] nodes) {
		// Sorts the caller's node array in place by the nodes' natural ordering; put does not
		// redraw, so callers follow it with fullUpdate.
		Arrays.sort(nodes);
		this.edges   = edges;
		this.nodes   = nodes;
		this.folders = folders;
		LOG.debug("Nodes to display : " + this.nodes.length);
		LOG.debug("Edges to display : " + this.edges.length);
		LOG.debug("Folders to display : " + this.folders.length);
		allObjects.clear();
		// Folders are added last, so at a shared point getObjectRectAssociatedAt, which keeps the
		// last hit, prefers a folder over a node and a node over an edge.
		for (int i = edges.length - 1; i >= 0; i--) {
			if (edges[i].isDraw()) {
				allObjects.add(edges[i]);
			}
		}
		for (int i = nodes.length - 1; i >= 0; i--) {
			if (nodes[i].isDraw()) {
				allObjects.add(nodes[i]);
			}
		}
		for (int i = this.folders.length - 1; i >= 0; i--) {
			if (this.folders[i].isDraw()) {
				allObjects.add(this.folders[i]);
			}
		}
	}

	/**
	 * Retourne l'objet au point, si existe.
	 * 
	 * @param point Le point des coordonnees
	 * @return Le dernier objet trouve s'il existe, null sinon.
	 */
	private GraphElement getObjectRectAssociatedAt(Point point) {
		GraphElement element = null;
		// Tests each element's shape against the small square, and the final match in allObjects
		// wins.
		Rectangle rectangle = new Rectangle(point.x - AROUND, point.y - AROUND, AROUND * 2, AROUND * 2);
		for (Iterator iterator = allObjects.iterator(); iterator.hasNext();) {
			GraphElement graphElement = (GraphElement) iterator.next();
			if (graphElement.getShape().intersects(rectangle)) {
				element = graphElement;
			}
		}
		return element;
	}

	/** Normalise un rectangle. */
	public static Rectangle createRectangle(Point p1, Point p2) {
		// Example: p1 (50,10) and p2 (20,40) give x 20, y 10, width 30 and height 30, whatever the
		// drag direction.
		int x1 = p1.x < p2.x ? p1.x : p2.x;
		int y1 = p1.y < p2.y ? p1.y : p2.y;
		int x2 = p1.x > p2.x ? p1.x : p2.x;
		int y2 = p1.y > p2.y ? p1.y : p2.y;
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	public final Dimension getPreferredSize() {
		if (null == image) {
			return new Dimension(0, 0);
		}
		return new Dimension(image.getWidth(), image.getHeight());
	}

	/**
	 * Deferred to the event dispatch thread; revalidate makes the scroll pane read the new
	 * preferred size from the image.
	 */
	public final void refresh() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				invalidate();
				getScroll().revalidate();
				getScroll().repaint();
			}
		});
	}

	public final void fullUpdate(boolean cleanSelection) {

		// After a new put, drops selected elements that are no longer in allObjects, using
		// GraphElement equality, before redrawing.
		if (cleanSelection && null != getSelection()) {
			Set toRemove = new HashSet();
			for (Iterator iterator = getSelection().iterator(); iterator.hasNext();) {
				GraphElement graphElement = (GraphElement) iterator.next();
				if (!allObjects.contains(graphElement)) {
					toRemove.add(graphElement);
				}
			}
			getSelection().removeAll(toRemove);
		}
		computeImage();
		refresh();
	}

	/**
	 * Retourne le tableau contenant les elements qui intersectent le rectangle, tries depuis le point.
	 * 
	 * @param rectangle
	 * @return Le tableau.
	 * @see GraphSorter
	 */
	private GraphElement[] getObjectsIn(Rectangle rectangle, Point point) {
		List list = new ArrayList();
		for (Iterator iterator = allObjects.iterator(); iterator.hasNext();) {
			GraphElement graphElement = (GraphElement) iterator.next();
			// Uses the element's own intersects test, not the shape test used for single clicks.
			if (graphElement.intersects(rectangle)) {
				list.add(graphElement);
			}
		}
		GraphElement[] tabObject = new GraphElement[list.size()];
		list.toArray(tabObject);
		// Orders the hits with GraphSorter relative to the drag origin.
		Arrays.sort(tabObject, new GraphSorter(point));

		return tabObject;
	}

	// ============================================================
	// MouseListener
	// ============================================================

	public final void mousePressed(MouseEvent e) {
		requestFocus();
		// A right press on an element not yet selected selects it with the event's modifiers, so
		// without Ctrl or Shift it replaces the selection; the popup opens only over an element.
		if (SwingUtilities.isRightMouseButton(e)) {
			GraphElement element = getObjectRectAssociatedAt(e.getPoint());
			if (null != element) {
				if (!getSelection().contains(element)) {
					updateSelection(new GraphElement[] { element }, e);
				}
				showPopupMenu(e.getPoint());
			}
		} else {
			startDragPoint = e.getPoint();
		}
	}

	/**
	 * A null array means a click on empty space: it clears the selection unless Ctrl or Shift is
	 * held, and always clears when there is no event, as in programmatic calls.
	 */
	private void updateSelection(GraphElement[] array, MouseEvent e) {
		if (null == array) {
			if (null == e || (!e.isControlDown() && !e.isShiftDown())) {
				getSelection().clear();
			}
		} else {
			IntArray       otherOids = new IntArray();
			List           objects   = new ArrayList(array.length);
			for (int i = 0; i < array.length; i++) {
				if (null != array[i]) {
					// Activities (type 1) are kept as is, the others are looked up again by oid
					if (1 == array[i].getType()) {
						objects.add(array[i]);
					} else {
						otherOids.add(array[i].getOid());
					}
				}
			}
			// Non-activity elements are resolved again through allObjects, which drops any not
			// displayed and adds every displayed element sharing the oid; activities end up first
			// in the list.
			objects.addAll(getObjectWithOids(otherOids.getValues()));
			// Ctrl toggles each element, for example selection {A} with objects {A,B} becomes {B};
			// Shift adds to the selection; otherwise the selection is replaced.
			if (null != e && e.isControlDown()) {
				for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
					GraphElement element = (GraphElement) iterator.next();
					if (getSelection().contains(element)) {
						getSelection().remove(element);
					} else {
						getSelection().add(element);
					}
				}
			} else {
				if (null != e && e.isShiftDown()) {
					getSelection().addAll(objects);
				} else {
					getSelection().clear();
					getSelection().addAll(objects);
				}
			}
		}
		// Buttons are refreshed here only for calls without an event, since mouseReleased
		// refreshes them itself after mouse selection.
		fullUpdate(false);
		if (null == e) {
			getPanelCoursesLinked().updateButtons();
		}
	}

	public final void mouseDragged(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			// The first event past the threshold only snapshots the selection and enters drag
			// mode; the rectangle appears from the next drag event on.
			if (!dragMode) {
				if (e.getPoint().distance(startDragPoint) > DRAG_THRESHOLD) {
					selectionBeforeDrag = new ListUnique(getSelection());
					dragMode            = true;
				}
			} else {
				// Restarting from the snapshot makes the current rectangle, combined with the
				// event's Ctrl or Shift state, decide the selection at each move.
				selection = new ListUnique(selectionBeforeDrag);
				dragSelRect = createRectangle(startDragPoint, e.getPoint());
				GraphElement[] newSelection = getObjectsIn(dragSelRect, startDragPoint);
				updateSelection(newSelection, e);
			}
		}
	}

	public final void mouseReleased(MouseEvent e) {
		try {
			// A release without a drag selects the element under the pointer, or passes null to
			// clear the selection when nothing is hit.
			if (!dragMode) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					GraphElement element = getObjectRectAssociatedAt(e.getPoint());
					GraphElement[] newSelection = null;
					if (null != element) {
						newSelection = new GraphElement[1];
						newSelection[0] = element;
					}
					updateSelection(newSelection, e);
				}
			} else {
				// Ending a drag keeps the selection built by the last drag event and only redraws
				// without the rectangle.
				dragSelRect = null;
				dragMode    = false;
				fullUpdate(false);
			}
			getPanelCoursesLinked().updateButtons();
		} catch (Throwable t) {
			handleException(t);
		}
	}

	/**
	 * Each tooltip request fetches the element's fields through the proxy; folders and points over
	 * no element get no tooltip.
	 */
	public String getToolTipText(MouseEvent e) {
		final GraphElement anObj = getObjectRectAssociatedAt(e.getPoint());
		if (anObj != null) {

			int oid = anObj.getOid();
			try {
				final FieldsManager fieldsManager = new FieldsManager();
				Fields              infos         = null;
				String              tipPattern    = null;
				if (anObj instanceof GraphNodeCourse) {
					infos      = getProxy().getActivityFields(oid);
					tipPattern = get("LabelBubbleActivity");
				} else {
					if (anObj instanceof Edge) {
						infos      = getProxy().getLinkFields(oid);
						tipPattern = get("LabelBubbleLink");
					} else {
						return null;
					}
				}

				final Fields fieldInfos = infos;
				// Tokens between '#' marks in the pattern are replaced by the action: the two link
				// tokens get computed labels, and any other token is read as a field name.
				TokenParser tk = new TokenParser('#');
				tk.registerDefaultAction(new ReplaceAction() {
					public String getValue(String s) {
						if (s.equals(SPECIFIC_LINK_NAME)) {
							String lab = "";
							if (anObj instanceof Edge) {
								Edge      edge = (Edge) anObj;
								lab = linkTypes[edge.getEdge().getLinkType()];
							}
							return lab;
						} else {
							if (s.equals(SPECIFIC_LINK_DESCRIPTION)) {
								String lab = "";
								if (anObj instanceof Edge) {
									GraphEdgeLink link       = ((Edge) anObj).getEdge();
									String        leftLabel  = GraphPainter.getLabelLeft(link);
									String        rightLabel = GraphPainter.getLabelRight(link);
									if (null == leftLabel || 0 == leftLabel.trim().length()) {
										leftLabel = "";
									}
									if (null == rightLabel || 0 == rightLabel.trim().length()) {
										rightLabel = "";
									}
									// The separator is inserted only when both sides are
									// non-empty, so "A" and a blank right label give just "A".
									if (0 != leftLabel.length() && 0 != rightLabel.length()) {
										lab = leftLabel + PanelAde.get("LabelSeparatorLinkType") + rightLabel;
									} else {
										lab = leftLabel + rightLabel;
									}
								}
								return lab;
							} else {
								Field field = fieldsManager.getFieldByName(s);
								String lab  = fieldInfos.get(field).toString();
								// Long values are cut, so a 60-character value shows as its first
								// 50 characters plus "...", 53 in all.
								if (lab.length() > 50) {
									lab = lab.substring(0, 50) + "...";
								}
								return lab;
							}
						}
					}
				});

				return tk.parse(tipPattern);
			} catch (Throwable t) {
				LOG.error(t);
				return null;
			}
		}
		return null;
	}

	public final void mouseMoved(MouseEvent e) {
	}

	public final void mouseClicked(MouseEvent e) {
		try {
			// A double-click acts on the selection left by the preceding press and release: a
			// selected link means edit; otherwise selected folders open; otherwise the folders of
			// selected activities close.
			if (2 == e.getClickCount()) {
				int[] activityOids = getSelectedOids(1);
				int[] folderOids   = getSelectedOids(4);
				if (0 != getSelectedOids(2).length) {
					getPanelCoursesLinked().editLink();
				} else {
					if (0 != folderOids.length) {
						for (int i = 0; i < folderOids.length; i++) {
							openFolders.add(new Integer(folderOids[i]));
						}
						// The owning panel is asked to update so that the graph is rebuilt with
						// isDrawContent reflecting the changed folder set.
						getPanelCoursesLinked().update(false);
					} else {
                        if (0 != activityOids.length) {
                            for (Iterator iterator = getObjectWithOids(activityOids).iterator(); iterator.hasNext();) {
                                GraphNodeCourse graphNodeCourse = (GraphNodeCourse) iterator.next();
                                openFolders.remove(new Integer(graphNodeCourse.getFolderOid()));
                            }
                            getPanelCoursesLinked().update(false);
                        }
					}
				}
			}
		} catch (Throwable t) {
			handleException(t);
		}
	}

	public final void mouseExited(MouseEvent e) {
		// Not used
	}

	public final void mouseEntered(MouseEvent e) {
		// Not used
	}

	/**
	 * Affiche le menu contextuel de la selection.
	 * 
	 * @param point Le point sur lequel est affichee le popup.
	 */
	private void showPopupMenu(Point point) {
	    try {
            int[] activityOids = getSelectedOids(1);
            int[] linkOids     = getSelectedOids(2);
            boolean hasActivities = 0 != activityOids.length;
            boolean hasLinks      = 0 != linkOids.length;
            MyPopup popup = new MyPopup(getPanelCoursesLinked());
            // Category labels are used only when both activities and links are selected; a
            // selection holding only folders shows no menu.
            if (hasActivities) {
                popup.add((hasLinks ? MyPopup.CAT_LINK_ACTIVITIES : null), MyPopup.ITEM_SHOW_COURSES_SELECTED, true, null);
            }
            if (hasLinks) {
                SelectionLinks selectionLinks = getProxy().getSelectionLinks(linkOids);
                // Edit, activate and deactivate are enabled by edit access, and delete by wide
                // access, as reported by the proxy for the selected links.
                popup.add((hasActivities ? MyPopup.CAT_LINKS : null), MyPopup.ITEM_EDIT_LINK, selectionLinks.isEditAccess(), null);
                popup.add((hasActivities ? MyPopup.CAT_LINKS : null), MyPopup.ITEM_ACTIVATE_LINK, selectionLinks.isEditAccess(), null);
                popup.add((hasActivities ? MyPopup.CAT_LINKS : null), MyPopup.ITEM_DEACTIVATE_LINK, selectionLinks.isEditAccess(), null);
                popup.add((hasActivities ? MyPopup.CAT_LINKS : null), MyPopup.ITEM_DELETE_LINK, selectionLinks.isWideAccess(), null);
            }
            if (hasActivities || hasLinks) {
                popup.show(this, point.x, point.y);
            }
        } catch (Throwable t) {
            handleException(t);
        }
	}

    public void selectAll() {
        GraphElement[] objects = new GraphElement[allObjects.size()];
        allObjects.toArray(objects);
        // Sorting from the origin fixes the order; with no event, updateSelection replaces the
        // selection.
        Arrays.sort(objects, new GraphSorter(new Point(0, 0)));
        updateSelection(objects, null);
    }

    public final void select(ListLinkInfo listLinks) throws RemoteException {
        // Elements come back in allObjects order, not in the order of the oids.
        List objects = getObjectWithOids(listLinks.getOids());
        GraphElement[] objectTab = new GraphElement[objects.size()];
        objects.toArray(objectTab);
        updateSelection(objectTab, null);
        requestFocus();
    }

    public final void select(int[] ids) {
        List objects = getObjectWithOids(ids);
        GraphElement[] objectTab = new GraphElement[objects.size()];
        objects.toArray(objectTab);
        updateSelection(objectTab, null);
        requestFocus();
    }

    public final void selectOrdered(ListLinkInfo listLinks) throws RemoteException {
        // Oids with no displayed element leave null slots, which updateSelection skips.
        updateSelection(getObjectWithOidsOrdered(listLinks.getOids()), null);
        requestFocus();
    }
    
    public final void selectOrdered(int[] ids) {
        updateSelection(getObjectWithOidsOrdered(ids), null);
        requestFocus();
    }

    /**
     * Retourne la liste des objets dont l'OID est dans le tableau des OIDs.
     * <p>L'ordre du tableau des OIDs n'est pas preserve.
	 * 
	 * @param ids Le tableau des clefs.
	 * @return Le tableau de graph association aux clefs.
	 */
	private List getObjectWithOids(int[] ids) {
		// Compares every element with every oid, so a repeated oid adds the same element again.
		int total = ids.length;
		ArrayList list = new ArrayList(total);

		for (Iterator iterator = allObjects.iterator(); iterator.hasNext();) {
			GraphElement element = (GraphElement) iterator.next();
			for (int i = 0; i < total; i++) {
				if (element.getOid() == ids[i]) {
					list.add(element);
				}
			}
		}
		return list;
	}
	
	/**
	 * Retourne un tableau de noeud dans l'ordre du tableau des OIDs.
	 * <p>Le tableau est de la meme taille que le tableau des OIDs.
	 * 
	 * @param ids Le tableau des clefs.
	 * @return Le tableau de graph association aux clefs.
	 */
	private GraphElement[] getObjectWithOidsOrdered(int[] ids) {
		int total = ids.length;
		// Slot i holds the last element in allObjects whose oid equals ids[i], or null when none
		// is displayed.
		GraphElement[] tab   = new GraphElement[ids.length];
		for (Iterator iterator = allObjects.iterator(); iterator.hasNext();) {
			GraphElement element = (GraphElement) iterator.next();
			for (int i = 0; i < total; i++) {
				if (element.getOid() == ids[i]) {
				    tab[i] = element;
				}
			}
		}
		return tab;
	}

	// ============================================================
	// Getter
	// ============================================================

	/**
	 * Retourne l'image
	 */
	public final BufferedImage getImage() {
		return image.getImage();
	}

	/**
	 * Retourne true si son contenu doit etre dessine (affiche les activites associees).
	 */
	public final boolean isDrawContent(GraphFolder folder) {
		// Integer keys match those added in mouseClicked, so a folder shows its activities only
		// after being opened there.
		return openFolders.contains(new Integer(folder.getOid()));
	}

    public final boolean isDisplay(ListLinkInfo listLinks) throws RemoteException {
        List objects = getObjectWithOids(listLinks.getOids());
        return !objects.isEmpty();
    }

	/**
	 * The warning stays in force until clearWarning, even across new calls to put.
	 */
	public final void setWarning(int size, int maxSize) {
		warning = true;
		this.maxSize = maxSize;
	}

	public final void clearWarning() {
		this.warning = false;
	}
}
