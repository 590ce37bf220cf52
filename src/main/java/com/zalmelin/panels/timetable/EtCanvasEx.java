/*
 * Draws a timetable grid into an off-screen image and maps mouse positions back to grid row,
 * column and slot. Schedule data arrives from the participants' getSchedule as gzip-compressed
 * XML. It is parsed into an EtGrid, validated against cost ids, and handed by setData to both
 * legends and all five cost panels. paintComponent renders through a new PainterTimetable, records
 * the drawn width and height that hit testing scales by, and overlays drag availability and any
 * error message. Selection of EventsGroups follows click, Ctrl-toggle, Shift-add and rubber-band
 * rules. Most hit-test methods need the painter that a paint has already created.
 */
package com.zalmelin.panels.timetable;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.errors.EntityGroupError;
import com.zalmelin.filters.DFilter;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.log.Category;
import com.zalmelin.panels.graph.AdeGraph;
import com.zalmelin.print.Headers;
import com.zalmelin.print.Printer;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.timeframes.Available;
import com.zalmelin.timetable.AxisCategory;
import com.zalmelin.timetable.CaseEt;
import com.zalmelin.timetable.Column;
import com.zalmelin.timetable.CurrentSelection;
import com.zalmelin.timetable.EtData;
import com.zalmelin.timetable.EtGrid;
import com.zalmelin.timetable.EventsGroup;
import com.zalmelin.timetable.MyCosts;
import com.zalmelin.timetable.MyLegend;
import com.zalmelin.timetable.PainterEx;
import com.zalmelin.timetable.PainterTimetable;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.timetable.Selection;
import com.zalmelin.timetable.TimetableLabels;
import com.zalmelin.timetable.TimetableSelection;
import com.zalmelin.timetable.XmlReaderTimetable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * The EtCanvasEx class is a sub class of JPanel.
 */
public final class EtCanvasEx extends JPanel {
	private static final long serialVersionUID = 520;

	private static final Category LOG = Category.getInstance("com.zalmelin.timetable.EtCanvasEx");

	/**
	 * Current grid, replaced only through setData; null when no participants are selected.
	 */
	private EtGrid etGrid;
	private final Project project;

	private final MyLegend legendV;
	private final MyLegend legendH;
	private final MyCosts costsV;
	private final MyCosts costsH;
	private final MyCosts costsInt;
	private final MyCosts costsVLegend;
	private final MyCosts costsHLegend;

	private final TimetableLabels labels;

	/**
	 * When non-null, drawn in 18 pt black, centred horizontally with its baseline 50 pixels from
	 * the top of the image.
	 */
	private String errorMessage;

	/**
	 * Filled from the stored visualization configuration in the constructor; its display flags,
	 * slot range and orientation drive sizing, hit testing and which interactions are allowed.
	 */
	private final Preferences pref = new Preferences();
	/**
	 * Created lazily by getSelectionList and replaced wholesale during preview and rubber-band
	 * drags, so always read it through the getter.
	 */
	private Selection selectionList;

	/**
	 * Snapshot taken on the first drag event; every later drag event restarts from it, so
	 * shrinking the rectangle drops groups again.
	 */
	private Selection selectionListBeforeSelectionDrag; // List before first drag on background
	private Point pointStartDrag; // le startpoint du drag
	private Rectangle rectangleSelection; // Le rectangle a tracer
	private boolean dragSelectionMode; // true quant 1 rectangle est en train d'etre dragge

	private final Color colorWhite;
	private final Color colorRed;
	private final Color colorOrange;
	private final Color colorYellow;
	private final Color colorSlot;
	private final Color colorDay;
	private final Color colorWarning;

	/**
	 * Indexed [row][col]; null rows or cells are skipped when drawing, and each Available yields a
	 * level per slot.
	 */
	private Available[][] dragDispo;

	private final Image[] icons;

	/**
	 * Size returned by the painter on the last paint, not the component size; getPosMaxOut and
	 * drawDrag scale by these values, which stay zero until the first paint.
	 */
	private double width;
	private double height;
	private PainterTimetable painter;
	private BufferedImage img;
	/**
	 * When true, computeImage returns at once and the previous image is reused; setData and select
	 * preview set it back to false.
	 */
	private boolean imageComputed;
	private final CurrentSelection currentSelection;
	private final TimetableSelection timetableSelection;

	/**
	 * Constructs an EtCanvasEx linked with the specified legends and preferences.
	 * 
	 * @param project
	 *            the project linked to this canvas
	 * @param legendV
	 *            the MyLegend object
	 * @param legendH
	 *            the MyLegend object
	 * @param costsV
	 *            the MyCosts object
	 * @param costsH
	 *            the MyCosts object
	 * @param costsInt
	 *            the MyCosts object
	 * @param costsVLegend
	 *            the MyCosts object of calendar
	 * @param costsHLegend
	 *            the MyCosts object of calendar
	 * @param labels
	 *            the TimetableLabels object
	 * @param colors
	 *            the array of colors used for the availability levels
	 */
	public EtCanvasEx(Project project, MyLegend legendV, MyLegend legendH, MyCosts costsV, MyCosts costsH,
			MyCosts costsInt, MyCosts costsVLegend, MyCosts costsHLegend, TimetableLabels labels, Color[] colors,
			Image[] icons, TimetableSelection timetableSelection) {
		// The configuration is loaded before the other fields are assigned; a property value of -1
		// means none is stored, and a RemoteException is only logged, leaving default preferences.
		this.project = project;
		// Load the visualization configuration
		int configurationId;
		configurationId = ClientProperties.getInstance().getInt(ClientProperty.VISUALIZATION_CONFIGURATION);
		if (-1 != configurationId) {
			try {
				Configuration configuration = project.getConfigurationsManager().getConfigurationById(
						TransactionManager.getInstance().getId(), configurationId);
				// Only a configuration of type 8 is parsed; any other type is ignored.
				if ((null != configuration) && (8 == configuration.getType())) {
					pref.parseConfiguration(configuration);
				}
			} catch (RemoteException re) {
				LOG.error(re);
			}
		}

		this.legendV = legendV;
		this.legendH = legendH;
		this.costsV = costsV;
		this.costsH = costsH;
		this.costsInt = costsInt;
		this.costsVLegend = costsVLegend;
		this.costsHLegend = costsHLegend;

		// colors must hold at least seven entries, in the same order as levels 0 to 6 in
		// getColorForLevel.
		this.colorWhite = colors[0];
		this.colorRed = colors[1];
		this.colorOrange = colors[2];
		this.colorYellow = colors[3];
		this.colorSlot = colors[4];
		this.colorDay = colors[5];
		this.colorWarning = colors[6];

		this.icons = icons;

		this.labels = labels;

		dragSelectionMode = false; // ne protege pas un rectangle
		selectionListBeforeSelectionDrag = null;

		this.timetableSelection = timetableSelection;

		this.currentSelection = new CurrentSelection();
	}

	public Project getProject() {
		return project;
	}

	/**
	 * @return true if the current display mode allows resizing
	 */
	public boolean canResize() {
		// Resizing is refused when display flag 128 or 262144 is set or the load view is shown.
		if (!pref.isDisplay(128) && !pref.isDisplay(262144) && !pref.showLoad())
			return true;
		return false;
	}

	/**
	 * @return true if the current display mode allows dragging
	 */
	public boolean canDrag() {
		// Same rule as canResize, but dragging is also refused when hours, days or weeks are
		// grouped on an axis.
		if (!pref.isDisplay(128) && !pref.isDisplay(262144) && !pref.isGroupedCategory(AxisCategory.HOUR)
				&& !pref.isGroupedCategory(AxisCategory.DAY) && !pref.isGroupedCategory(AxisCategory.WEEK)
				&& !pref.showLoad())
			return true;
		return false;
	}
	public boolean canSelect() {
		// Only display flag 128 and the load view block selection; flag 262144 does not.
		if (!pref.isDisplay(128) && !pref.showLoad()) return true;

		return false;
	}
	public void clearSelection() {				
		// The list is emptied in place, so a painter holding the same Selection sees the change;
		// no canvas repaint is requested here.
		getSelectionList().clear();
		
		if (null != legendV)
			legendV.clearHighlight();
	
		if (null != legendH)
			legendH.clearHighlight();
	}

	private void drawDrag(Graphics g2d) {
		// Nothing is being dragged, so there is no overlay.
		if (null == dragDispo)
			return;

		try {
			int count = 0;
			int	nbCol = getNColumns();
			int firstValidSlot = 0;
			int lastValidSlot = getGrid().getNbSlots() - 1;
			int nbSlots = getGrid().getNbSlots();
			// With a restricted slot range, only slots from first up to but excluding last are
			// drawn and each cell is split into last minus first parts; for first 8 and last 20
			// that is 12 parts.
			if (!getPreferences().isDisplay(128) && getPreferences().getFirstSlot() != -1) {
				firstValidSlot = getPreferences().getFirstSlot();
				lastValidSlot = getPreferences().getLastSlot();
				nbSlots = lastValidSlot - firstValidSlot;
			}

			int	height = getGrid().getVSize();

			// Dimension of one slot
			double widthSlot;
			double heightSlot;
			// Portrait stacks a row's slots vertically inside each row; landscape spreads them
			// horizontally inside each column.
			if (getPreferences().isPortrait()) {
				widthSlot = this.width / nbCol;
				heightSlot = (this.height / nbSlots) / height;
			} else {
				widthSlot = (this.width / nbCol) / nbSlots;
				heightSlot = this.height / height;
			}

			for (int row = height - 1; row >= 0; row--) {
				for (int col = 0; col < nbCol; col++) {
					Available availableRow = null;
					if (null != dragDispo[row]) {
						availableRow = dragDispo[row][col];
					}
					if (null == availableRow) // no available
						continue;

					// The upper bound is exclusive, matching nbSlots = last - first.
					for (int slot = firstValidSlot; slot < lastValidSlot; slot++) {
						if (availableRow.isAvailable(slot)) {
							final byte level = availableRow.get(slot);
							count++;

							double x, y; //le posX , le posY de la forme courrant
							// Positions use the painter's drawn size, not the component size.
							// Portrait example: height 600, 3 rows, 12 slots, row 1, slot offset 3
							// gives y = (600 + 600*3/12) / 3 = 250. Each box is then drawn one
							// pixel lower, one pixel shorter and one pixel wider than the slot.
							if (getPreferences().isPortrait()) {
								x = this.width * col / nbCol;
								if (firstValidSlot != -1) {
									y = (this.height * (row) + this.height * (slot - firstValidSlot) / nbSlots) / height;
								} else {
									y = (this.height * (row) + this.height * slot / nbSlots) / height;
								}
							} else {
								if (firstValidSlot != -1) {
									x = (this.width * col + this.width * (slot - firstValidSlot) / nbSlots) / nbCol;
								} else {
									x = (this.width * col + this.width * (slot) / nbSlots) / nbCol;
								}
								y = this.height * (row) / height;
							}

							// Trace la case de lheure
							PainterEx.drawScatter(g2d, (int) x, 1 + (int) y, (int) (x + widthSlot) - (int) x + 1,
									(int) (y + heightSlot) - (int) y - 1, getColorForLevel(level), true);
						}
					}
				}
			}
		} catch (Throwable t) {
			// Any failure is logged, leaving the overlay partly drawn while the rest of the paint
			// carries on.
			LOG.error(t);
		}
	}

	private EtGrid fillEt(EtGrid et, int[] costs, boolean isMovingCost) {
		// Legend steps are set before validation; a null grid passes through unchanged.
		updateSlots();
		if (null != et)
			et.validate(costs, isMovingCost);
		return et;
	}

	public void fullUpdate() {
		try {
			// Reloads the current participants with no error message, so any shown error is
			// cleared; failures are rethrown as RuntimeException carrying only the message text,
			// with no cause attached.
			select(getSelection(), null);
		} catch (Throwable e) {
			throw new RuntimeException(e.toString());
		}
	}

	private Color getColorForLevel(byte level) {
		// Example: level 2 gives orange; any level outside 0 to 6 falls through to black.
		switch (level) {
		case 0:
			return colorWhite;
		case 1:
			return colorYellow;
		case 2:
			return colorOrange;
		case 3:
			return colorRed;
		case 4:
			return colorSlot;
		case 5:
			return colorDay;
		case 6:
			return colorWarning;
		}

		return Color.black; // something weird ?
	}

	public int getSelectionSize() {
		return null != getSelectionList() ? getSelectionList().size() : 0;
	}

	public PainterTimetable getCurrentPainter() {
		return painter;
	}

	public EtGrid getGrid() {
		return etGrid;
	}
	public String getLabelLunch() {
		return labels.getLabelLunch();
	}

	private int getNColumns() {
		return null != getGrid() ? getGrid().getNbColumns() : 0;
	}

	private int getNRows() {
		return null != getGrid() ? getGrid().getVSize() : 0;
	}

	public EtPos getPos(Point p, boolean centerSlot) {
		// Unclamped and therefore null for any point off the grid.
		return getPosMaxOut(p, false, centerSlot);
	}

	/**
	 * Converts a pixel to grid row, column object, column index and slot. With clamp false any
	 * out-of-range coordinate returns null; with clamp true it is pinned to the nearest edge.
	 */
	public EtPos getPosMaxOut(Point p, boolean clamp, boolean centerSlot) {
		if (null == getGrid())
			return null;

		int x = p.x;
		int y = p.y + 1;
		if (x < 0) {
			if (!clamp)
				return null;
			x = 0;
		}

		if (y < 0) {
			if (!clamp)
				return null;
			y = 0;
		}

		int gridRow = getGrid().getVSize();
		// Scales by the painted height; example: height 600, 3 rows, y = 250 gives row 1.
		int row = (int) (y * gridRow / height);
		if (row >= gridRow) {
			if (!clamp)
				return null;

			row = gridRow - 1;
		}
		EtData data = getGrid().getTimetable(row);
		int nbCol = getNColumns();

		// The column index is computed from the grid's column count but first checked against this
		// row's data size, since a row's column list is indexed directly below.
		int col = (int) (x * nbCol / width);
		if (col >= data.size()) {
			if (!clamp)
				return null;

			col = data.size() - 1;
		}

		Column column = data.getColumn(col);
		int slot;

		int firstValidSlot = 0;
		int nbSlots = column.getNbSlots();
		// The same slot-range rule as drawDrag, so hit testing lines up with the drawn overlay.
		if (!pref.isDisplay(128) && pref.getFirstSlot() != -1) {
			firstValidSlot = pref.getFirstSlot();
			nbSlots = pref.getLastSlot() - firstValidSlot;
		}

		if (getPreferences().isPortrait()) {
			double hmax = height / gridRow;

			// Return a correct slot
			if (centerSlot) {
				// centerSlot adds half a slot before truncating, rounding to the nearest boundary.
				// Example: hmax 200, 12 slots, row 1, y = 230: plain gives 30*12/200 = 1.8, so 1;
				// centred gives (30 + 8.33)*12/200 = 2.3, so 2. firstValidSlot is then added.
				slot = (int) ((y - hmax * row + hmax / nbSlots / 2.0) * nbSlots / hmax) + firstValidSlot;
			} else {
				slot = (int) ((y - hmax * row) * nbSlots / hmax) + firstValidSlot;
			}
		} else {
			double widthColumn = width / nbCol;
			if (centerSlot) {
				slot = (int) ((x - widthColumn * col + widthColumn / nbSlots / 2.0) * nbSlots / widthColumn) + firstValidSlot;
			} else {
				slot = (int) ((x - widthColumn * col) * nbSlots / widthColumn) + firstValidSlot;
			}
		}

		if (col >= nbCol) {
			if (!clamp)
				return null;

			col = nbCol - 1;
		}

		if (slot >= nbSlots + firstValidSlot) {
			if (!clamp)
				return null;

			slot = nbSlots + firstValidSlot;
		}

		// Give the position with the good slot
		return new EtPos(row, column, col, slot);
	}

	public Preferences getPreferences() {
		return pref;
	}

	public ListEtEventInfo getListEvents() throws RemoteException {
		// Fetches the events of every oid in the current selection in one remote call; a
		// RemoteException reaches the caller.
		return RMICache.getInstance().getProxy().getEtEvents(getSelectionList().getEventOids());
	}

	public Selection getSelectionList() {
		// Never returns null.
		if (null == selectionList)
			selectionList = new Selection();
		return selectionList;
	}

	public void highlight(Point p, boolean willAlsoSelect) {
		// Legend highlighting is disabled in the load view.
		if (getPreferences().showLoad())
			return;

		if (null != p) {
			// Clamped and centred, so points past the grid edges still highlight the last row or
			// column.
			EtPos pos = getPosMaxOut(p, true, true);
			if (null != pos) {
				if (null != legendV)
					legendV.highlightAndRepaint(pos.getHour(), pos.getGridRow());
				if (null != legendH)
					legendH.highlightAndRepaint(pos.getHour(), pos.getCol());
			}
		} else {
			// A null point clears both legend highlights by passing -1, -1.
			if (null != legendV)
				legendV.highlightAndRepaint(-1, -1);
			if (null != legendH)
				legendH.highlightAndRepaint(-1, -1);
		}
	}

	private void computeImage(Rectangle region) {
		// Skips all drawing while the cached image is marked current.
		if (imageComputed)
			return;

		// The buffer is reallocated only when the panel size changes; otherwise it is drawn over
		// in place.
		if ((null == img) || (getSize().width != img.getWidth()) || (getSize().getHeight() != img.getHeight()))
			img = new BufferedImage(getSize().width, getSize().height, BufferedImage.TYPE_BYTE_INDEXED);

		Graphics2D g2d = (Graphics2D) img.getGraphics();
		// A region limits redrawing to that rectangle, as paintSelection uses it; null removes the
		// clip for a full redraw.
		if (null != region)
			g2d.setClip(region.x, region.y, region.width, region.height);
		else
			g2d.setClip(null);

		//antialising
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		try {
			// A fresh painter is built on each pass and replaces the one the hit-test methods
			// query, so their results follow the last paint. Both legends must be non-null here.
			painter = new PainterTimetable(this, getPreferences(), getGrid(), icons, labels);
			painter.setSelection(getRectangleSelection(), getSelectionList());
			Rectangle2D rect = painter.paint(getSize(), g2d, false, legendH.getHeight(), legendH.getBoldCoords(), legendV
					.getWidth(), legendV.getBoldCoords(), 0, 0);

			// These values drive later hit testing and the drag overlay.
			width = rect.getWidth(); // save the size given by the painter
			height = rect.getHeight();

			// et la je trace le rectangle de darg de slot !!!
			if (!getPreferences().showLoad()) {
				// Drawn after the painter so the overlay sits on top; the load view has no drag
				// overlay.
				drawDrag(g2d);
			}

			if (null != errorMessage) {
				g2d.setColor(Color.black);
				FontRenderContext frc = g2d.getFontRenderContext();
				Font font = g2d.getFont().deriveFont(18.f);
				TextLayout layout = new TextLayout(errorMessage, font, frc);
				Rectangle2D layoutBounds = layout.getBounds();
				layout.draw(g2d, (float) (getSize().width - layoutBounds.getWidth()) / 2.f, 50);
			}
		} catch (Exception e) {
			// A failure is logged and the image keeps whatever was drawn so far.
			LOG.error(e);
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The image is rebuilt before being copied at the panel origin.
		computeImage(null);
		g.drawImage(img, 0, 0, this);
	}

	/**
	 * Prints the timetable of the current selection
	 * 
	 * @param pref
	 * @param headers
	 */
	synchronized public void printAll(Preferences pref, Headers headers, int showWeeks, int matrixBorders) {
		// Only indices 4 to 9 are loaded; the rest stay null and are skipped by the tracker.
		Image[] imgs = new Image[11];

		imgs[4] = ImageUtil.getImage("res/notes.gif");
		imgs[5] = ImageUtil.getImage("res/upEvent.gif");
		imgs[6] = ImageUtil.getImage("res/downEvent.gif");
		imgs[7] = ImageUtil.getImage("res/leftEvent.gif");
		imgs[8] = ImageUtil.getImage("res/rightEvent.gif");
		imgs[9] = ImageUtil.getImage("res/exclamation.gif");

		try {
			// MediaTracker needs a component, so a throwaway panel serves. waitForAll blocks until
			// the images load, and any failure, including interruption, is swallowed so printing
			// still goes ahead.
			JPanel f = new JPanel(); // component for the media tracker
			java.awt.MediaTracker tracker = new java.awt.MediaTracker(f);
			for (int i = 0; i < imgs.length; i++)
				if (null != imgs[i])
					tracker.addImage(imgs[i], i);
			tracker.waitForAll();
		} catch (Throwable t) {}

		// Uses the pref parameter, which shadows the canvas's own preferences, together with this
		// canvas's participant and time selections.
		new Printer(pref, currentSelection, timetableSelection, headers, getFiltersCourses(), showWeeks, matrixBorders, imgs, labels)
				.printAll();
	}

	public void repaintLegend() {
		if (null != legendV)
			legendV.repaint();
		if (null != legendH)
			legendH.repaint();
	}

	public boolean select(Point selectedPoint, boolean preview, java.awt.event.MouseEvent e) {
		// Point selection is off for display flag 128 and the load view, and points off the grid
		// are rejected without clamping.
		if (pref.isDisplay(128) || pref.showLoad())
			return false;

		EtPos pos = getPos(selectedPoint, false);
		if (null == pos)
			return false;

		Selection saved = null;

		// Relies on the painter from the previous paint; the result is null when the click hits
		// background.
		EventsGroup objects = getCurrentPainter().getPainterEx().getEventsAt(selectedPoint);

		// The current list is swapped out for an empty one during the first repaint and restored
		// before the click rules run.
		if (preview) {
			saved = getSelectionList();
			setSelectionList(new Selection());

			imageComputed = false;
			paintSelection();

			setSelectionList(saved);
		}

		// Plain click replaces the selection, Ctrl toggles the group, and Shift alone adds it; for
		// example, Shift without Ctrl gives simpleClick false and reaches the last branch.
		boolean withCTRL = e.isControlDown();
		boolean simpleClick = (!e.isControlDown() && !e.isShiftDown());

		if ((!withCTRL && simpleClick)) // just one
		{
			getSelectionList().clear();
			getSelectionList().add(objects);
		} else if (withCTRL) {
			if (getSelectionList().contains(objects))
				getSelectionList().remove(objects);
			else
				getSelectionList().add(objects);
		} else
			getSelectionList().add(objects);

		// The bounds of the new selection are repainted at once, not queued.
		if (preview) {
			imageComputed = false;
			paintSelection();
		}

		return true;
	}

	private void paintSelection() {
		// Nothing is repainted when the selection is empty.
		final Selection curList = getSelectionList();
		if ((null == curList) || (curList.size() <= 0))
			return;

		Rectangle area = null;

		int year = 0;
		int nbCol = getNColumns();
		int nbRows = getNRows();

		for (Iterator it = curList.iterator(); it.hasNext();) {
			EventsGroup event = (EventsGroup) it.next();
			if (null != event) {
				// The bounds of each selected group, possibly several rectangles, are merged into
				// one union rectangle.
				List allBounds = getCurrentPainter().getPainterEx().getAllBounds(event, year, nbCol, nbCol, nbRows);
				for (Iterator itBounds = allBounds.iterator(); itBounds.hasNext();) {
					Rectangle area2 = (Rectangle) itBounds.next();
					if (null != area) {
						area.add(area2);
					} else
						area = new Rectangle(area2);
				}
			}
		}
		if (null != area) {
			// Three extra pixels on every side, then only that region is re-rendered into the
			// image and painted synchronously.
			area.grow(3, 3);
			computeImage(area);
			paintImmediately(area);
		}
	}

	private CostWeights getWeights() {
		return WeightsManager.getInstance().getWeights();
	}

	public void select(ListEntityInfo info, String error) throws RemoteException {
		try {
			// Participants and error message are stored before loading, so fullUpdate can replay
			// them.
			currentSelection.setParticipants(info);
			errorMessage = error;
			// Null or empty participants clear the grid and all panels; legends are not updated in
			// this case.
			if ((null == info) || info.isEmpty()) {
				setData((EtGrid) null);
			} else {
				// get the corrects EtDatas
				byte[] datas = getSelection().getList().getSchedule(getPreferences(), getFiltersCourses(),
						getWeights(), getTimeSelection().getCopy());
				// The payload is gzip-compressed XML. A read failure is only logged, and whatever
				// grid the reader holds is still used.
				XmlReaderTimetable reader = new XmlReaderTimetable();
				try {
					reader.read(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(datas)));
				} catch (Throwable e) {
					LOG.error(e);
				}
				// The grid is validated with the preferred cost ids and moving-cost flag before
				// the panels get it.
				setData(fillEt(reader.getGrid(), getPreferences().getCostsIds(), getPreferences().isMovingCost()));
				updateLegends();
			} // if
		} catch (EntityGroupError e) {
			// EntityGroupError is logged; a RemoteException from getSchedule propagates to the
			// caller.
			LOG.error(e);
		}
	}

	public void updateEt() throws RemoteException {
		try {
			// Clearing the drag overlay also requests a repaint.
			setDragDispo((Available[][]) null);
			// Unlike select, an empty selection keeps the previous grid here, but legends are
			// still updated.
			if ((null != getSelection()) && !getSelection().isEmpty()) {
				// get the corrects EtDatas
				byte[] datas = getSelection().getList().getSchedule(getPreferences(), getFiltersCourses(),
						getWeights(), getTimeSelection().getCopy());
				XmlReaderTimetable reader = new XmlReaderTimetable();
				try {
					reader.read(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(datas)));
				} catch (Throwable e) {
					LOG.error(e);
				}
				setData(fillEt(reader.getGrid(), getPreferences().getCostsIds(), getPreferences().isMovingCost()));
			} // if
			updateLegends();
		} catch (EntityGroupError e) {
			LOG.error(e);
		}
	} // updateEt

	public void setData(EtGrid et) {
		// A throwaway 1×1 image supplies a Graphics2D for the panels without needing this canvas
		// on screen.
		Graphics2D g2d = (Graphics2D) (new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)).getGraphics();
		// Marks the cached image stale; no repaint is requested here. All seven legend and cost
		// panels must be non-null.
		imageComputed = false;
		this.etGrid = et;

		legendH.setData(g2d, getGrid(), getPreferences());
		legendV.setData(g2d, getGrid(), getPreferences());

		costsH.setData(g2d, getGrid(), getPreferences());
		costsV.setData(g2d, getGrid(), getPreferences());
		costsInt.setData(g2d, getGrid(), getPreferences());
		costsHLegend.setData(g2d, getGrid(), getPreferences());
		costsVLegend.setData(g2d, getGrid(), getPreferences());
	} // setData

	private void setSelectionList(Selection selection) {
		// Keeps the painter's PainterEx pointing at the same Selection object; before the first
		// paint there is no painter, so only the field changes.
		selectionList = selection;
		if (null != getCurrentPainter())
			getCurrentPainter().getPainterEx().setSelectionList(selectionList);
	}

	/**
	 * update all legends
	 */
	private void updateLegends() {
		if ((null != legendV) && (null != legendH)) {
			if (!getPreferences().showLoad()) {
				legendV.setLoadMaximum(-1);
				legendH.setLoadMaximum(-1);
				legendV.setDrawSlotInMiddle(false);
				legendH.setDrawSlotInMiddle(false);
			} else {
				// In the load view only the axis carrying slots gets the histogram maximum: the
				// vertical legend in landscape, the horizontal one in portrait. The other gets -1,
				// and the grid must be non-null.
				if (!getPreferences().isPortrait()) {
					legendH.setLoadMaximum(-1);
					legendV.setLoadMaximum(getGrid().getHistoData().getMaximum());
				} else {
					legendV.setLoadMaximum(-1);
					legendH.setLoadMaximum(getGrid().getHistoData().getMaximum());
				}

				legendV.setDrawSlotInMiddle(true);
				legendH.setDrawSlotInMiddle(true);
			}
		}
	}

	/**
	 * set all slots
	 */
	private void updateSlots() {
		try {
			if ((null != legendH) && (null != legendV)) {
				int granularity = RMICache.getInstance().getGranularity();
				// Granularity in minutes: above 15 the step is 1, otherwise 30 divided by it; 5
				// gives 6, 10 gives 3, 15 gives 2. A zero granularity throws ArithmeticException,
				// which the empty catch swallows, leaving the steps unchanged.
				int step = granularity > 15 ? 1 : 30 / granularity;
				legendH.setStep(step);
				legendV.setStep(step);
			} // if

		} catch (Throwable e) {}
	} // updateSlots

	private DFilter[][] getFiltersCourses() {
		// Read from FiltersManager on every call, not cached.
		return FiltersManager.getInstance().getSelectedDFilters(66);
	}

	/**
	 * Set the dragDispo matrice
	 */
	public void setDragDispo(Available[][] dragD) {
		// Null clears the overlay; the repaint is queued, not immediate.
		dragDispo = dragD;
		repaint();
	}

	public void refresh() {
		repaint();
	}

	/**
	 * @param pointStartDrag
	 *            the pointStartDrag to set
	 */
	public void setPointStartDrag(Point pointStartDrag) {
		this.pointStartDrag = pointStartDrag;
	}

	/**
	 * @return the pointStartDrag
	 */
	public Point getPointStartDrag() {
		return pointStartDrag;
	}

	/**
	 * @return the rectangleSelection
	 */
	public Rectangle getRectangleSelection() {
		return rectangleSelection;
	}

	public void setRectangleSelection(Rectangle rectangleSurface) {
		rectangleSelection = rectangleSurface;
	}

	/**
	 * A drag as been detected on the background
	 */
	public void selectionDrag(Point currentMousePoint, java.awt.event.MouseEvent e) {
		// The first call only snapshots the selection and enters drag mode. Later calls restore
		// the snapshot, rebuild the rectangle from the start point set through setPointStartDrag,
		// and apply the modifier rules. Under Ctrl, groups leaving the rectangle return to their
		// snapshot state.
		if (!dragSelectionMode) {
			selectionListBeforeSelectionDrag = (Selection) getSelectionList().clone();
			dragSelectionMode = true;
		} else { // on va reconstruire la nouvelle liste de selection en fonction de ce qui est dans le rectangle de selection.

			selectionList = (Selection) selectionListBeforeSelectionDrag.clone();
			// construction du rectangle
			rectangleSelection = AdeGraph.createRectangle(getPointStartDrag(), currentMousePoint);

			addToSelection(rectangleSelection, e);
			repaint();
		} // else
	} // selectionDrag

	/**
	 * Select all of the timetable
	 */
	public void selectAll() {
		// Drag state ends without a repaint, and every group the last paint produced replaces the
		// selection; a repaint follows only when the painter returns groups.
		resetSelectionDrag(false);
		getSelectionList().clear();
		EventsGroup[] all = getSelectionsForZone(null, true);
		if (null != all) {
			getSelectionList().addAll(all);
			repaint();
		}
	}

	/**
	 * Efface les expressions a la fin du drag
	 */
	public void resetSelectionDrag(boolean doRepaint) {
		// A later selectionDrag call starts a fresh snapshot because the mode flag is cleared.
		pointStartDrag = null;
		rectangleSelection = null;
		selectionListBeforeSelectionDrag = null;
		dragSelectionMode = false;

		if (doRepaint) {
			repaint();
		}
	} // resetSelectionDrag

	/**
	 * @return the selections (EventsGroup[]) for the whole canvas zone
	 */
	public EventsGroup[] getSelectionsForZone(Rectangle rectZone, boolean toReturnAll) {
		// toReturnAll wins over the rectangle; a null rectangle with false yields null.
		if (toReturnAll) {
			return getCurrentPainter().getPainterEx().getAllObjects();
		}
		if (null != rectZone) {
			return getCurrentPainter().getPainterEx().getObjectsIn(rectZone);
		}
		return null;
	} // getSelectionsForZone

	/**
	 * Add the EventsGroup[] selections to the current selection
	 */
	public void addToSelection(Rectangle rect, java.awt.event.MouseEvent e) {
		// A null rectangle or an empty hit leaves the selection unchanged.
		if (null != rect) {
			EventsGroup[] selections = getSelectionsForZone(rect, false);
			if (null != selections)
				addToSelection(selections, e);
		}
	}

	/**
	 * Add the EventsGroup[] selections to the current selection
	 */
	private void addToSelection(EventsGroup[] selections, java.awt.event.MouseEvent e) {
		// A null array with no modifier clears the selection.
		if (null == selections) {
			if ((!e.isControlDown() && !e.isShiftDown())) {
				getSelectionList().clear();
			}
		} else {
			// ctrl pressed : for each cell of each event, put in selection
			EventsGroup group;
			// Ctrl toggles each group; Shift only adds missing ones; no modifier replaces the
			// whole selection with the hits.
			if (e.isControlDown()) {
				for (int index = 0; index < selections.length; index++) {
					group = selections[index];
					if (getSelectionList().contains(group)) {
						getSelectionList().remove(group);
					} else {
						getSelectionList().add(group);
					}
				}
			}
			// shift pressed : if not already, add to selection (no remove toggle)
			else if (e.isShiftDown()) {
				for (int index = 0; index < selections.length; index++) {
					group = selections[index];
					if (!getSelectionList().contains(group)) {
						getSelectionList().add(group);
					}
				}
			}
			// noShift / noCtrl : clear current selection and select all
			else {
				getSelectionList().clear();
				getSelectionList().addAll(selections);
			}
		}
	} // addToSelection

	public ListEtEventInfo getEventsAt(Point p) {
		// Null on background. A RemoteException from the event lookup is logged and also gives
		// null.
		EventsGroup v = getCurrentPainter().getPainterEx().getEventsAt(p);
		if (null != v) {
			try {
				return RMICache.getInstance().getProxy().getEtEvents(v.getEventsOids());
			} catch (RemoteException re) {
				LOG.error(re);
			}
		}
		return null;
	}

	public boolean isGroupSelectedAt(Point p) {
		EventsGroup eventsAt = getGroupAt(p);
		if (null == eventsAt)
			return false;

		// True only when the exact group under the point is in the selection.
		return getSelectionList().contains(eventsAt);
	}

	public EventsGroup getGroupAt(Point p) {
		return getCurrentPainter().getPainterEx().getEventsAt(p);
	}
	
	/**
	 * A simple click in background unpops the selected event
	 * A click on an event selected several events
	 * This function allow us to know if the current selection represent one only event
	 * to display edit popup list 
	 * @return the unique selected EtEvent
	 */
	public EtEvent getSelectedEventIfOnlyOneSelected() {
		// Needs exactly one selected group holding exactly one cell; any other case, or a remote
		// failure, gives null.
		if (1 == getSelectionList().size()) {
			EventsGroup group = getSelectionList().get(0);
			if ((null != group) && (1 == group.size())) {
				CaseEt firstCell = group.getFirstCell();
				try {
					return RMICache.getInstance().getEvents().getByOid(firstCell.getEventOid());
				} catch (RemoteException re) {
					LOG.error(re);
				}
			}
		}
		return null;
	}

	public boolean isEmptyAt(Point p) {
		// Answers from the last paint's layout.
		return (null == getCurrentPainter().getPainterEx().getEventsAt(p));
	}

	public EtEvent getFirstEventsAt(Point p) throws RemoteException {
		// Only the group's first cell is looked up; unlike getEventsAt, a RemoteException
		// propagates.
		EventsGroup events = getCurrentPainter().getPainterEx().getEventsAt(p);
		if (null != events) {
			int oid = events.getFirstCell().getEventOid();
			return RMICache.getInstance().getEvents().getByOid(oid);
		}
		return null;
	}

	public ListEntityInfo getSelection() {
		// The participants last stored by select(ListEntityInfo, String).
		return currentSelection.getParticipants();
	}

	public TimetableSelection getTimeSelection() {
		return timetableSelection;
	}

	public void selectOids(int[] oids) {
		// Only forwards the oids to the selection; no repaint is requested.
		getSelectionList().setMoreSelectedOids(oids);
		
	}
}
