/*
 * Lets the user reorder the axis categories of one axis by drag and drop, within one panel or
 * between panels that share a PanelDragDrop. Each panel is both a move-only drag source and a drop
 * target. A gesture picks the category under the pointer, and drop() inserts it at the slot under
 * the pointer, removes it from the source and asks the parent to update its axis. paintComponent
 * draws the list as stacked bands, where each band is split into twice as many labelled cells as
 * the band before it.
 */
package com.zalmelin.print;

import com.zalmelin.log.Category;
import com.zalmelin.timetable.Axis;
import com.zalmelin.timetable.AxisCategory;
import com.zalmelin.widgets.Context;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class DropPanel extends JPanel implements DropTargetListener, DragGestureListener, DragSourceListener {
	private static final long serialVersionUID = 520L;
	private static final Category LOG = Category.getInstance("com.zalmelin.print.DropPanel");

	private final Color mainColor = UIManager.getColor("ScrollBar.thumb");
	private final Color borderColor = mainColor.darker();
	private final PanelDragDrop father;
	private final Axis axis;
	/**
	 * Ordered list of categories; list order is the order in which bands are drawn and the order
	 * handed to the parent.
	 */
	private final List categories;
	private DropTarget target;
	/**
	 * Category being dragged from this panel, painted red until dragDropEnd clears it.
	 */
	private AxisCategory selection = null;

	public DropPanel(final PanelDragDrop pparent, final Axis paxis) {
		super();
		father = pparent;
		axis = paxis;
		categories = new ArrayList(5);
		setBorder(BorderFactory.createEtchedBorder());

		// Registers this panel as a drop target that accepts only move actions.
		target = new DropTarget(this, DnDConstants.ACTION_MOVE, this);
		target.toString();

		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,
				this);
		setFont(new Font("SansSerif", Font.BOLD, 9));
	}

	public void add(final AxisCategory c) {
		categories.add(c);
	}

	/**
	 * Keeps HOUR last. HOUR may only be dropped at or past the end, and nothing may be dropped
	 * past the end when the last entry is HOUR. With [DAY, HOUR], dropping WEEK at position 2 is
	 * refused but position 1 is allowed, and dropping HOUR at position 1 is refused.
	 */
	private static boolean checkMove(final DropPanel dp, final AxisCategory category, final int position) {
		if (AxisCategory.HOUR == category) {
			if (position < dp.categories.size()) {
				return false;
			}
		} else {
			final int siz = dp.categories.size();
			if (siz > 0 && AxisCategory.HOUR == dp.categories.get(siz - 1) && position >= siz) {
				return false;
			}
		}
		return true;
	}

	public void clear() {
		categories.clear();
	}

	// DragSourceListener interface
	public void dragDropEnd(final DragSourceDropEvent dsde) {
		selection = null;
		repaint();
	}

	public void dragEnter(final DragSourceDragEvent dsde) {}

	public void dragEnter(final DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	public void dragExit(final DragSourceEvent dse) {}

	public void dragExit(final DropTargetEvent dte) {}

	public void dragGestureRecognized(final DragGestureEvent dge) {
		// Needs at least one category, because getCategory divides the panel size by the category
		// count.
		if (isEnabled() && categories.size() > 0) {
			final AxisCategory category = getCategory(dge.getDragOrigin());
			selection = category;
			// Painted at once so the red highlight is visible before the drag begins.
			paintImmediately(0, 0, getSize().width, getSize().height);
			dge.startDrag(null, new ButtonTransfer(this, category), this);
		}
	}

	public void dragOver(final DragSourceDragEvent dsde) {}

	// DropTargetListener
	public void dragOver(final DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	public void drop(final DropTargetDropEvent dtde) {
		// Rejects drops without the move bit and ignores transferables that lack
		// ButtonTransfer.flavor.
		if (0 == (DnDConstants.ACTION_MOVE & dtde.getDropAction())) {
			dtde.rejectDrop();
		} else {
			final Transferable t = dtde.getTransferable();
			if (t.isDataFlavorSupported(ButtonTransfer.flavor)) {
				try {
					dtde.acceptDrop(DnDConstants.ACTION_MOVE);
					final ButtonTransfer bt = (ButtonTransfer) t.getTransferData(ButtonTransfer.flavor);

					final DropPanel from = bt.getPanel();
					final DropPanel to = this;

					final AxisCategory category = bt.getCategory();
					final int loc = to.getDropPosition(dtde.getLocation());

					if (checkMove(to, category, loc)) {
						// Inserts first and removes afterwards. When moving within one panel,
						// remove(category, loc) skips the copy just inserted at loc and drops the
						// old one.
						to.insert(category, loc);
						if (from == to) {
							from.remove(category, loc);
						} else {
							from.remove(category);
						}
						from.repaint();
						to.repaint();
						// Tells the parent so it can rebuild its axis from the new lists.
						getFather().updateAxis();
					}
				} catch (final Exception e) {
					LOG.error(e);
				}
			}
		}
		dtde.dropComplete(true);
	}

	public void dropActionChanged(final DragSourceDragEvent dsde) {}

	public void dropActionChanged(final DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	public Axis getAxis() {
		return axis;
	}

	/**
	 * Returns a new Vector filled from the list, so changes to the Vector do not touch this
	 * panel's categories.
	 */
	public Vector getCategories() {
		final int s = categories.size();
		final Vector vec = new Vector(s);
		for (int i = 0; i < s; i++) {
			vec.addElement(categories.get(i));
		}
		return vec;
	}

	/**
	 * An index outside the list yields AxisCategory.NONE instead of throwing.
	 */
	private AxisCategory getCategory(final int i) {
		if (i < 0 || i >= categories.size()) {
			return AxisCategory.NONE;
		}
		return (AxisCategory) categories.get(i);
	}

	/**
	 * The position is read along y unless the axis is Y. For example, a panel 60 high with 3
	 * categories gives 20-pixel slots, so y = 45 maps to 45 / 20 = 2, the third category.
	 */
	private AxisCategory getCategory(final Point loc) {
		final int i;
		if (getAxis() != Axis.Y) {
			i = (int) (loc.getY() / (getSize().getHeight() / categories.size()));
		} else {
			i = (int) (loc.getX() / (getSize().getWidth() / categories.size()));
		}

		return getCategory(i);
	}

	/**
	 * Uses size + 1 slots so a drop can land after the last entry. A panel 60 high with 2
	 * categories has 20-pixel slots, so y = 45 gives position 2, which appends.
	 */
	private int getDropPosition(final Point loc) {
		final int categorySize = categories.size() + 1;
		final int i;
		if (getAxis() != Axis.Y) {
			i = (int) (loc.getY() / (getSize().getHeight() / categorySize));
		} else {
			i = (int) (loc.getX() / (getSize().getWidth() / categorySize));
		}
		return i;
	}

	private PanelDragDrop getFather() {
		return father;
	}

	/**
	 * Localised label for the four named categories; any other category, such as NONE, gets an
	 * empty label.
	 */
	private String getNameForCategory(final AxisCategory category) {
		if (category == AxisCategory.ENTITY) {
			return Context.getContext().get("type.Participants");
		}
		if (category == AxisCategory.DAY) {
			return Context.getContext().get("LabelDay");
		}
		if (category == AxisCategory.WEEK) {
			return Context.getContext().get("LabelWeek");
		}
		if (category == AxisCategory.HOUR) {
			return Context.getContext().get("LabelHour");
		}

		return "";
	}

	/**
	 * Positions at or past the end append.
	 */
	public void insert(final AxisCategory c, final int position) {
		if (position < categories.size()) {
			categories.add(position, c);
		} else {
			categories.add(c);
		}
	}

	/**
	 * Fills the background, then draws one band per category, greyed out when the panel is
	 * disabled.
	 */
	public void paintComponent(final Graphics gg) {
		final Graphics2D g = (Graphics2D) gg;
		g.setFont(new Font("sansserif", Font.PLAIN, 11));

		final int s = categories.size();

		final int draww = getSize().width;
		final int drawh = getSize().height;
		g.setColor(getBackground());
		g.fillRect(0, 0, draww, drawh);

		final int myw = draww - (getInsets().right + getInsets().left);
		final int myh = drawh - (getInsets().top + getInsets().bottom);

		final FontMetrics fm = g.getFontMetrics();

		for (int i = 0; i < s; i++) {
			final AxisCategory category = getCategory(i);
			final Color mainColorFont;
			final Color borderColorFont;
			final Color currentMyColor;
			if (!isEnabled()) {
				mainColorFont = Color.darkGray;
				borderColorFont = Color.gray;
				currentMyColor = Color.gray.brighter();
			} else {
				mainColorFont = Color.black;
				borderColorFont = borderColor;
				currentMyColor = (category == selection) ? Color.red : mainColor;
			}

			final String name = getNameForCategory(category);
			final int nameWidth = (int) fm.getStringBounds(name, g).getWidth();
			final int fontSize = g.getFont().getSize();

			// Each category gets a band; in the Y axis case the band is drawn rotated
			final int xx;
			final int yy;
			final int ww;
			final int hh;
			// On the X axis, bands stack down the inner height. With myh = 60 and s = 3, band 1
			// starts at y = 22 and is 40 - 22 = 18 high. Otherwise width and height swap and the
			// drawing is rotated.
			if (getAxis() == Axis.X) {
				xx = 2;
				yy = 2 + (myh * i / s);
				ww = myw;
				hh = (myh * (i + 1) / s) - yy;
			} else {
				xx = 2;
				yy = 2 + (myw * i / s);
				ww = myh;
				hh = (myw * (i + 1) / s) - yy;
			}
			// Each level is split into twice as many cells as the previous one
			final int count = 1 << i;
			if (getAxis() == Axis.X) {
				for (int j = 0; j < count; j++) {
					final int x = ww * j / count;
					final int w = (ww * (j + 1) / count) - x;
					g.setColor(currentMyColor);
					g.fillRect(xx + x, yy, w - 2, hh);
					g.setColor(borderColorFont);
					g.drawRect(xx + x, yy, w - 2, hh);
					g.setColor(mainColorFont);
					g.drawString(name, xx + x + (w - nameWidth) / 2, yy + (hh + fontSize) / 2);
				}
			} else {
				final AffineTransform af = g.getTransform();
				// Moves the origin to the bottom-left and turns it a quarter turn, so the bands
				// become columns across the width. The saved transform is restored after the loop.
				g.translate(0, getSize().height);
				g.rotate(-Math.PI / 2);
				for (int j = 0; j < count; j++) {
					final int x = ww * j / count;
					final int w = (ww * (j + 1) / count) - x;
					g.setColor(currentMyColor);
					g.fillRect(xx + 2 + x, yy, w - 2, hh);

					g.setColor(borderColorFont);
					g.drawRect(xx + 2 + x, yy, w - 2, hh);

					g.setColor(mainColorFont);

					g.drawString(name, xx + x + (w - nameWidth) / 2, yy + (hh + fontSize) / 2);
				}
				g.setTransform(af);
			}
		}
	}

	/**
	 * Removes every occurrence of c, matched by identity.
	 */
	public void remove(final AxisCategory c) {
		for (final Iterator i = categories.iterator(); i.hasNext();) {
			final AxisCategory ac = (AxisCategory) i.next();
			if (ac == c) {
				i.remove();
			}
		}
	}

	/**
	 * Scans from the end and removes the first match whose index is not skip. For example, after
	 * ENTITY is inserted at 0 in [DAY, WEEK, ENTITY], the list is [ENTITY, DAY, WEEK, ENTITY].
	 * Index 3 is removed, leaving [ENTITY, DAY, WEEK].
	 */
	public void remove(final AxisCategory c, final int skip) {
		for (int i = categories.size() - 1; i >= 0; i--) {
			final AxisCategory ac = (AxisCategory) categories.get(i);
			if (ac == c) {
				if (i == skip) {
					continue;
				}
				categories.remove(i);
				break;
			}
		}
	}
}
