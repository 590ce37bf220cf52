/*
 * Draws an availability grid and lets the user paint levels into it with the mouse. Columns are
 * the selected weeks, or a single merged column when weeks are cumulated, and each column is split
 * into the selected days; rows are the time slots. Each cell's colour comes from the level stored
 * in the FrameValues given through setTimeFrames. paintComponent lays out margins and headers in
 * drawFrame, then fills cells in drawTimeFrame. The left, width and height it computes are the
 * ones getPos, getBounds and isInEtGrid later use to map mouse points back to cells. A press or
 * drag writes the source's current level through draw and updateCell, and a release ends the
 * stroke.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.img.Scatters;
import com.zalmelin.log.Category;
import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.selection.SelectionGrid;
import com.zalmelin.struct.timeframes.Available;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.timetable.TextLayoutInfo;
import com.zalmelin.widgets.Context;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;

public final class EtCh extends JPanel implements MouseListener, MouseMotionListener {
	private static final long serialVersionUID = 520L;
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.EtCh");
	private static final Color COLOR_ODD_LINE = new Color(0, 128, 0);
	private static final Color COLOR_NOT_ENABLED = new Color(235, 235, 235);
	private final SimpleDateFormat format;
	private final Project project;
	private final PanelFrames source;

	public int fontSize;
	/**
	 * Grid origin and size in pixels. top stays at 40 to leave two 20-pixel header rows, while
	 * left, width and height are recomputed on each paint in drawFrame.
	 */
	private int top;
	private int left;
	private int width;
	private int height;
	/**
	 * Reused by every getBounds call, so a returned rectangle is only valid until the next call.
	 */
	private final Rectangle bounds = new Rectangle();

	private FrameValues frameValues;
	/**
	 * Number of slot rows per day; a frame-value column index is day * nbSlots + slot.
	 */
	private int nbSlots;
	private boolean editable = false;
	/**
	 * Cell hit by the previous draw in the current stroke, or null between strokes; used to skip
	 * repeats and to fill skipped slots.
	 */
	private AdeDate lastPos = null;

	private Color colorWhite;
	private Color colorRed;
	private Color colorOrange;
	private Color colorYellow;
	private Color colorSlot;
	private Color colorDay;

	public EtCh(PanelFrames source, Project project) {
		super();
		this.source = source;
		this.project = project;
		// The pattern is reapplied before each use, and dates are formatted in UTC regardless of
		// the default time zone.
		format = new SimpleDateFormat();
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		initialize();
	}

	/**
	 * Stores code for one week and absolute column, then repaints only that cell. The week and day
	 * are turned back into display positions by scanning the selection arrays; the last match
	 * wins, and an unselected value stays -1. Example: with nbSlots 48, col 106 gives day 2 and
	 * hour 10.
	 */
	private void updateCell(int week, int col, byte code) {
		int[] weeks = getSource().getSelectedWeeks();
		int[] days = getSource().getSelectedDays();

		int hour = col % nbSlots;
		int day = col / nbSlots;
		int newIndexWeeks = -1;
		for (int i = 0; i < weeks.length; i++) {
			if (week == weeks[i]) {
				newIndexWeeks = i;
			}
		}

		int newIndexDays = -1;
		for (int i = 0; i < days.length; i++) {
			if (day == days[i]) {
				newIndexDays = i;
			}
		}

		frameValues.setLevel(week, col, code);

		Rectangle rect;
		if (getSource().isCumulWeeks()) {
			rect = getBounds(newIndexWeeks, newIndexDays, hour, 1, days.length);
		}
		else {
			rect = getBounds(newIndexWeeks, newIndexDays, hour, weeks.length, days.length);
		}
		repaint(rect);
	}

	private void draw(Point p) {
		if (!isInEtGrid(p)) {
			return;
		}
		int[] weeks = getSource().getSelectedWeeks();
		int[] days = getSource().getSelectedDays();

		AdeDate pos;
		/* work with selected days */
		if (getSource().isCumulWeeks()) {
			pos = getPos(p, 1, days.length);
		}
		else {
			pos = getPos(p, weeks.length, days.length);
		}

		if (null == pos) {
			return;
		}
		// pos.getDay() indexes the selected days, so it is turned into an absolute column; with
		// days {0, 2, 4}, nbSlots 48 and pos (day 1, slot 10), col is 2 * 48 + 10 = 106.
		int col = days[pos.getDay()] * nbSlots + pos.getHour();
		// Drag events often repeat within one cell, and writing again would only repaint the same
		// cell.
		if (pos.equals(lastPos)) {
			return;
		}
		byte code = getSource().getCurrentLevel();
		// In cumulated mode one displayed column stands for every selected week, so each write
		// goes to all of them.
		if (getSource().isCumulWeeks()) {
			// When the drag stays in the same day column, every slot between the previous and
			// current position is filled, so a fast drag that skips rows leaves no gaps.
			if ((null != lastPos) && pos.getDay() == lastPos.getDay()) {
				/* work with selected days */
				int previousCol = days[lastPos.getDay()] * nbSlots + lastPos.getHour();
				if (previousCol < col) {
					for (int i = previousCol; i <= col; i++) {
						/* work with selected weeks */
						for (int ind = weeks.length - 1; ind >= 0; ind--) {
							updateCell(weeks[ind], i, code);
						}
					}
				}
				else {
					for (int i = col; i <= previousCol; i++) {
						/* work with selected weeks */
						for (int ind = weeks.length - 1; ind >= 0; ind--) {
							updateCell(weeks[ind], i, code);
						}
					}
				}

			}
			else {
				/* work with selected weeks */
				for (int i = weeks.length - 1; i >= 0; i--) {
					updateCell(weeks[i], col, code);
				}
			}
		}
		else if ((null != lastPos) && pos.getWeek() == lastPos.getWeek() && pos.getDay() == lastPos.getDay()) {
			/* work with selected days */
			int previousCol = days[lastPos.getDay()] * nbSlots + lastPos.getHour();
			if (previousCol < col) {
				for (int i = previousCol; i <= col; i++) {
					updateCell(weeks[pos.getWeek()], i, code);

				}
			}
			else {
				for (int i = col; i <= previousCol; i++) {
					updateCell(weeks[pos.getWeek()], i, code);
				}
			}
		}
		else {
			updateCell(weeks[pos.getWeek()], col, code);
		}

		lastPos = pos;
	}

	/**
	 * Each edge is computed on its own with integer division, and the size is the next edge minus
	 * this edge, so adjacent cells tile with no gaps or overlaps. Example: width 700, 5 days, 2
	 * weeks, week index 1 and day 2 give x = 700 * 7 / 10 = 490 and w = 560 - 490 = 70.
	 */
	private Rectangle getBounds(int indWeekDisplayed, int day, int hour, int nbWeeks, int nbDays) {
		int x = (width * (nbDays * indWeekDisplayed + day)) / (nbDays * nbWeeks);
		int w = (width * (nbDays * indWeekDisplayed + (day + 1))) / (nbDays * nbWeeks) - x;
		int y = (height * hour) / nbSlots;
		int h = (height * (hour + 1)) / nbSlots - y;
		int absx = x + left;
		int absy = y + top;
		bounds.setBounds(absx, absy, w, h);
		return bounds;
	}

	/**
	 * Maps level codes 0 to 5 to their configured colours and any other code to black, with a flat
	 * grey when no frame values are loaded. A non-null optColor fills with the pattern Scatters
	 * builds from both colours.
	 */
	private void drawCell(Graphics2D g, Rectangle rect, byte code, Color optColor) {

		Color color;
		if (null == frameValues) {
			color = COLOR_NOT_ENABLED;
		}
		else {
			switch (code) {
				case 0 :
					color = colorWhite;
					break;
				case 1 :
					color = colorYellow;
					break;
				case 2 :
					color = colorOrange;
					break;
				case 3 :
					color = colorRed;
					break;
				case 4 :
					color = colorSlot;
					break;
				case 5 :
					color = colorDay;
					break;
				default :
					color = Color.black;
					break;
			}
		}
		int x = rect.x;
		int y = rect.y;
		int w = rect.width;
		int h = rect.height;
		if (null != optColor) {
			Paint pt = g.getPaint();
			g.setPaint(Scatters.getInstance().getScatter(optColor, color, this));
			// Insetting by one pixel keeps the grid lines drawn by drawFrame visible.
			g.fillRect(x + 1, y + 1, w - 1, h - 1);
			g.setPaint(pt);
		}
		else {
			g.setColor(color);
			g.fillRect(x + 1, y + 1, w - 1, h - 1);
		}
	}

	/**
	 * Clears the label margin, sizes it to the widest slot label, and draws slot lines, week
	 * headers and day headers. It must run before drawTimeFrame, since it sets the geometry
	 * getBounds uses.
	 */
	private void drawFrame(Graphics2D g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, left, height);

		String[] slots = RMICache.getInstance().getSlotNames();
		int granularity = RMICache.getInstance().getGranularity();
		// Labels every slot when granularity exceeds 15, otherwise every 30 / granularity slots;
		// granularity 5 labels slots 0, 6, 12 and so on.
		int incrementTimeLabel = granularity > 15 ? 1 : 30 / granularity;

		TextLayoutInfo[] tlis = new TextLayoutInfo[nbSlots + 1];
		FontRenderContext frc = g.getFontRenderContext();
		if (null != slots) {
			// Reads slot names up to index nbSlots, one per horizontal line including the bottom
			// one, so the array needs nbSlots + 1 entries.
			for (int i = 0; i <= nbSlots; i += incrementTimeLabel) {
				String sl = slots[i];
				if ((null == sl) || (0 == sl.length())) {
					continue;
				}
				tlis[i] = new TextLayoutInfo(new TextLayout(sl, g.getFont(), frc));
			}
		}
		double maxWidth = 0;
		for (int i = tlis.length - 1; i >= 0; i--) {
			if (null == tlis[i]) {
				continue;
			}
			if (tlis[i].getWidth() > maxWidth) {
				maxWidth = tlis[i].getWidth();
			}
		}
		// The margin is 10 pixels plus the widest label; the 10 below the grid and the 1 on the
		// right keep the last lines inside the panel.
		left = 10 + (int) maxWidth;
		width = getSize().width - left - 1;
		height = getSize().height - top - 10;

		if (0 != nbSlots) {
			for (int i = 0; i <= nbSlots; i++) {
				int y = top + (height * i) / nbSlots;
				// Even slot lines are black, odd ones green.
				g.setColor((0 == ((i) % 2)) ? Color.black : COLOR_ODD_LINE);
				g.drawLine(left, y, left + width, y);
				if (null != tlis[i]) {
					g.setColor(Color.black);
					final int w = (int) (tlis[i].getWidth());
					// Labels are right-aligned 7 pixels left of the grid, next to a 5-pixel tick.
					tlis[i].getLayout().draw(g, left - w - 7, y + 3);
					g.drawLine(left - 5, y, left, y);
				}
			}
		}
		try {
			String[] weeks = RMICache.getInstance().getWeekNames();
			int[] indexWeeks = getSource().getSelectedWeeks();
			int numberOfWeeks = getSource().isCumulWeeks() ? 1 : indexWeeks.length;
			for (int index = 0; index < numberOfWeeks; index++) {

				int[] daysSelected = getSource().getSelectedDays();
				String[] daysTmp = RMICache.getInstance().getDayNames();
				Date[] dates = null;
				// Dates are shown only when each column maps to one real week, that is without
				// cumulation or with a single selected week.
				if ((null != getProject()) && (!getSource().isCumulWeeks() || (1 == indexWeeks.length))) {
					dates = getProject().getDates(indexWeeks[index]);
				}
				int x = (width * index) / numberOfWeeks;
				int w2 = ((width * (index + 1)) / numberOfWeeks) - x;
				// A merged column over several weeks gets the generic multi-week label instead of
				// one week's name.
				if (1 == numberOfWeeks && 1 != indexWeeks.length) {
					drawRect(g, left + x, 0, w2, 20, Context.getContext().get("LabelMultipleWeekSelection"), Color.gray);
				}
				else {
					String name = weeks[indexWeeks[index]];
					drawRect(g, left + x, 0, w2, 20, name, Color.gray);
				}

				for (int i = 0; i < daysSelected.length; i++) {
					int indexDay = daysSelected[i];
					int x2 = (width * (index * daysSelected.length + i))
							/ (daysSelected.length * numberOfWeeks);
					int w3 = ((width * (index * daysSelected.length + (i + 1)))
							/ (daysSelected.length * numberOfWeeks)) - x2;

					String name;
					// Without dates the plain day name is used. A single week column gets the
					// longest title that fits via getTitle, and columns of several weeks get only
					// the day number.
					if (null == dates) {
						name = daysTmp[indexDay];
					}
					else if (getSource().isCumulWeeks() || (1 == numberOfWeeks)) {
						name = getTitle(g.getFontMetrics(), daysTmp[indexDay], dates[indexDay], w3 - 4);
					}
					else {
						name = getSmallTitle(daysTmp[indexDay], dates[indexDay]);
					}
					drawRect(g, left + x2, 20, w3, 20, name, Color.gray);
					g.setColor(Color.black);
					g.drawRect(left + x2, top, w3, top + height);
				}
			}
		}
		catch (Throwable t) {
			LOG.error(t);
		}
	}

	/**
	 * Draws a grey box with a black border and centred text; text wider than the box is squeezed
	 * horizontally to fit.
	 */
	private void drawRect(Graphics2D g, int x, int y, int w, int h, String text, Color color) {
		g.setColor(color);
		g.fillRect(x + 1, y + 1, w - 1, h - 1);
		g.setColor(Color.black);
		g.drawRect(x, y, w, h);
		if ((null != text) && (0 != text.length())) {
			TextLayout tl = new TextLayout(text, g.getFont(),g.getFontRenderContext());
			double advance = tl.getAdvance();
			if (advance <= w) {
				tl.draw(g, (int) (x + (w - advance) / 2), 4 + y + h / 2);
			}
			else {
				AffineTransform at = g.getTransform();
				// The x origin is divided by scale because the transform multiplies it back: with
				// w 50 and advance 92 the scale is 46 / 92 = 0.5, and x + 2 = 102 is drawn at 204,
				// landing at 102 on screen.
				double scale = (w - 4) / advance;
				g.scale(scale, 1);
				tl.draw(g, (int) ((x + 2) / scale), 4 + y + h / 2);
				g.setTransform(at);
			}
		}
	}

	/**
	 * Fills each displayed cell that intersects the clip with its level colour.
	 */
	private void drawTimeFrame(Graphics2D g) {

		Rectangle clipBounds = g.getClipBounds();
		int[] w = getSource().getSelectedWeeks();
		int[] d = getSource().getSelectedDays();
		int numberOfWeeks = getSource().isCumulWeeks() ? 1 : w.length;
		for (int wk = 0; wk < numberOfWeeks; wk++) {
			for (int dy = 0; dy < d.length; dy++) {
				for (int hr = 0; hr < nbSlots; hr++) {
					Rectangle rect = getBounds(wk, dy, hr, numberOfWeeks, d.length);
					if (null != clipBounds) {
						if (!rect.intersects(g.getClipBounds())) {
							continue;
						}
					}
					byte code = 0;
					// In cumulated mode the cell shows the levels of all selected weeks combined
					// with Available.intersectLevels, seeded with the first week's level.
					if (getSource().isCumulWeeks()) {
						{
							boolean firstPass = false;
							byte weekCode;
							for (int weekIt = 0; weekIt < w.length; weekIt++) {
								weekCode = (null == frameValues) ? (byte) 0
										: frameValues.getLevel(w[weekIt], d[dy], hr);
								if (!firstPass) {
									code = weekCode;
									firstPass = true;
								}
								else {
									code = Available.intersectLevels(code, weekCode);
								}
							}
						}
					}
					else {
						code = (null == frameValues) ? (byte) 0 : frameValues.getLevel(w[wk], d[dy],
								hr);
					}
					// A negative level is drawn as its absolute value mixed with white.
					if (code < 0) {
						drawCell(g, rect, (byte) -code, Color.white);
					}
					else {
						drawCell(g, rect, code, null);
					}
				}
			}
		}
	}

	/**
	 * Converts a point to (displayed week, selected-day index, slot). Points above or left of the
	 * grid go to the first row or column, and overshoots past the right or bottom edge to the
	 * last. The day is measured within the week's own pixel width w2, matching getBounds'
	 * rounding. Example: left 50, width 600, 2 weeks, 3 days and x 400 give week 350 * 2 / 600 =
	 * 1, w2 300, day (350 - 300) * 3 / 300 = 0. It divides by width and height, so it relies on a
	 * previous paint having set them.
	 */
	private AdeDate getPos(Point p, int nbDisplayedWeek, int nbSelectedDays) {
		int x = (int) p.getX();
		int y = (int) p.getY();
		if (x < left) {
			x = left;
		}
		if (y < top) {
			y = top;
		}
		int indexWeek = ((x - left) * nbDisplayedWeek) / width;
		int w2 = (((indexWeek + 1) * width) / nbDisplayedWeek) - (indexWeek * width)
				/ nbDisplayedWeek;
		/* work with selected days */
		int day = ((x - left - (indexWeek * width) / nbDisplayedWeek) * nbSelectedDays) / w2;
		int slot = ((y - top) * nbSlots) / height;

		if (indexWeek >= nbDisplayedWeek) {
			indexWeek = nbDisplayedWeek - 1;
			day = nbSelectedDays - 1;
		}
		if (day >= nbSelectedDays) {
			day = nbSelectedDays - 1;
		}
		if (slot >= nbSlots) {
			slot = nbSlots - 1;
		}

		return new AdeDate(indexWeek, day, slot);
	}

	private Project getProject() {
		return project;
	}

	private PanelFrames getSource() {
		return source;
	}

	/**
	 * Returns only the day-of-month number, or the day name when there is no date.
	 */
	private String getSmallTitle(String day, Date date) {
		if (null == date) {
			return day;
		}
		format.applyPattern("dd");
		return format.format(date);
	}

	/**
	 * Tries the day name with a full date, then with day and month, then with the day only, and
	 * returns the first that fits in w pixels; if none fits, it returns the bare name, or failing
	 * that the day number.
	 */
	private String getTitle(FontMetrics fm, String day, Date date, double w) {
		String result;
		if (null == date) {
			return day;
		}

		format.applyPattern("dd/MM/yyyy");
		result = day + " " + format.format(date);
		if (fm.stringWidth(result) <= w) {
			return result;
		}

		format.applyPattern("dd/MM");
		result = day + " " + format.format(date);
		if (fm.stringWidth(result) <= w) {
			return result;
		}

		format.applyPattern("dd");
		String date2 = format.format(date);
		result = day + " " + date2;
		if (fm.stringWidth(result) <= w) {
			return result;
		}

		if (fm.stringWidth(day) <= w) {
			return day;
		}
		return date2;
	}

	public FrameValues getValues() {
		return frameValues;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		try {
			width = 0;
			height = 0;
			top = 40;
			left = 50;

			// Initialisation des couleurs
			final Context context = Context.getContext();
			colorWhite = context.getColor("White"); 
			colorRed = context.getColor("Red"); 
			colorOrange = context.getColor("Orange"); 
			colorYellow = context.getColor("Yellow");
			colorSlot = context.getColor("VacationSlot");
			colorDay = context.getColor("VacationDay");

			makeConnections();
		}
		catch (Exception e) {
			LOG.error(e);
		}
	}

	private void makeConnections() {
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	@Override
    public void mouseClicked(MouseEvent e) {}

	/**
	 * Each drag event paints into the cell under the pointer, calling begin on the source first.
	 */
	@Override
    public void mouseDragged(MouseEvent e) {
		try {
			if (editable) {
				source.begin();
				draw(e.getPoint());
			}
		}
		catch (Exception ex) {
			LOG.error(ex);
		}
	}

	/**
	 * The hand cursor shows only when the grid is editable and the source still allows editing.
	 */
	@Override
    public void mouseEntered(MouseEvent e) {
		try {
			setCursor(source.canEdit() && editable);
		}
		catch (Exception ex) {
			LOG.error(ex);
		}
	}

	@Override
    public void mouseExited(MouseEvent e) {}

	@Override
    public void mouseMoved(MouseEvent e) {}

	/**
	 * A press starts a stroke: it paints the first cell, then marks the source as specific.
	 */
	@Override
    public void mousePressed(MouseEvent e) {
		try {
			if (editable) {
				source.begin();
				draw(e.getPoint());
				source.setSpecific();
			}
		}
		catch (Throwable t) {
			LOG.error(t);
		}
	}

	/**
	 * Clearing lastPos ends the stroke, so the next press does not fill from the old position; the
	 * source then refreshes its dates.
	 */
	@Override
    public void mouseReleased(MouseEvent e) {
		lastPos = null;
		getSource().updateDates();
	}

	@Override
    public void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
			drawFrame(g2);
			drawTimeFrame(g2);
		}
		catch (Exception ex) {
			LOG.error(ex);
		}
	}

	private void setCursor(boolean modif) {
		setCursor(Cursor.getPredefinedCursor(modif ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Loads the level grid from sel, or clears it when sel or its frame values are null, and takes
	 * the slot count from the grid or from RMICache. Editing is allowed only with frame values
	 * present, source edit rights and no selected categories.
	 */
	public void setTimeFrames(SelectionGrid sel) {
		frameValues = null;
		if (null != sel) {
			frameValues = sel.getFrameValues();
		}
		if (null != frameValues) {
			nbSlots = frameValues.getDaySize();
			editable = source.canEdit() && !source.hasSelectedCategories();
		}
		else {
			nbSlots = RMICache.getInstance().getNSlots();
			editable = false;
		}
	}

	/**
	 * Bounds are inclusive, so points on the right or bottom edge pass and getPos clamps them to
	 * the last cell.
	 */
	private boolean isInEtGrid(Point p) {
		if ((p.getX() < left) || (p.getY() < top) || (p.getX() > left + width)
				|| (p.getY() > top + height)) return false;

		return true;
	}
}
