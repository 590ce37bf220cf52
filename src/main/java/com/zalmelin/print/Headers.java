/*
 * Holds a printout's header and footer texts, three slots each (left, center, right), plus an
 * on/off flag for each band, read from and written to the shared ClientProperties store. The
 * static processTokens expands $-tokens in one slot's text into the string to print, using the
 * current time and values from a caller-supplied map. The grid tokens go through private helpers
 * that gather distinct column names across every timetable of an EtGrid. A new instance loads the
 * stored settings at once, edits stay local until saveInDb writes them back, and clone gives an
 * independent copy to edit.
 */
package com.zalmelin.print;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.server.Identifier;
import com.zalmelin.timetable.EtData;
import com.zalmelin.timetable.EtGrid;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class containing headers and footers (flags + values).
 */
public final class Headers implements Cloneable {
	private static final Category LOG = Category.getInstance("com.zalmelin.print.Headers"); //$NON-NLS-1$
	/**
	 * For $-patterns (' ' when empty).
	 */
	public static final String FILE_NAME = "filename"; //$NON-NLS-1$
	/**
	 * These names are the keys processTokens looks up in its replace map: page, file name, file
	 * path and page count must map to Strings, and etdata to an EtGrid.
	 */
	public static final String FILE_PATH = "filepath"; //$NON-NLS-1$
	public static final String PAGE = "page"; //$NON-NLS-1$
	public static final String PAGECOUNT = "pagecount"; //$NON-NLS-1$
	public static final String ETDATA = "etdata"; //$NON-NLS-1$
	/**
	 * Slot indexes into the header and footer arrays; any other index makes the accessors throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	private final String[] header;
	private boolean headerActive;
	private final String[] footer;
	private boolean footerActive;

	public Headers() {
		header = new String[3];
		footer = new String[3];

		initValues();
	}

	/**
	 * Used by clone: the arrays are cloned so that setHeader or setFooter on the copy leaves the
	 * source untouched, and a shallow copy is enough because the String cells are immutable.
	 */
	private Headers(Headers src) {
		headerActive = src.headerActive;
		footerActive = src.footerActive;
		header = src.header.clone();
		footer = src.footer.clone();
	}

	@Override
	public Object clone() {
		return new Headers(this);
	}

	/**
	 * Visits every column of every timetable in the grid, using the grid's column count for each
	 * timetable, and keeps each day name once in first-seen order. getEntityName and getWeekName
	 * walk the grid the same way for their own names.
	 */
	private static String getDayName(EtGrid _dataGrid) {
		List list = new ArrayList();

		for (int i = 0, s = _dataGrid.getNbColumns(), vsize = _dataGrid.getVSize(); i < vsize; i++) {
			EtData _data = _dataGrid.getTimetable(i);

			for (int j = 0; j < s; j++) {
				String _dayName = _data.getColumn(j).getDayName();

				if (!list.contains(_dayName)) {
					list.add(_dayName);
				}
			}
		}

		return getDescription(list);
	}

	/**
	 * Joins the items with ", ", e.g. [Mon, Tue] gives "Mon, Tue"; an empty list gives an empty
	 * string, which getPageName treats as an absent part.
	 */
	private static String getDescription(List list) {
		StringBuffer _sb = new StringBuffer(200);

		for (Iterator it = list.iterator(); it.hasNext();) {
			if (0 != _sb.length()) {
				_sb.append(", "); //$NON-NLS-1$
			}

			_sb.append(it.next());
		}

		return _sb.toString();
	}

	private static String getEntityName(EtGrid _dataGrid) {
		List list = new ArrayList();

		for (int i = 0, s = _dataGrid.getNbColumns(), vsize = _dataGrid.getVSize(); i < vsize; i++) {
			EtData _data = _dataGrid.getTimetable(i);

			for (int j = 0; j < s; j++) {
				String _entityName = _data.getColumn(j).getEntityName();

				if (!list.contains(_entityName)) {
					list.add(_entityName);
				}
			}
		}

		return getDescription(list);
	}

	/**
	 * Getter pour le champ footer.
	 * 
	 * @param i
	 * @return String
	 */
	public String getFooter(int i) {
		return footer[i];
	}

	/**
	 * Getter pour le champ header.
	 * 
	 * @param i
	 * @return String
	 */
	public String getHeader(int i) {
		return header[i];
	}

	/**
	 * Joins the entity, week and day descriptions with " - ", writing a separator only when the
	 * part after it is non-empty: "R1", "W2", "Mon" gives "R1 - W2 - Mon", and with an empty
	 * entity it gives "W2 - Mon".
	 */
	private static String getPageName(EtGrid _dataGrid) {
		String _entityName = Headers.getEntityName(_dataGrid);
		String _weekName = getWeekName(_dataGrid);
		String _dayName = getDayName(_dataGrid);

		StringBuffer _sb = new StringBuffer(200);

		if (0 != _entityName.length()) {
			_sb.append(_entityName);

			if (0 != _weekName.length()) {
				_sb.append(" - "); //$NON-NLS-1$
			}
		}

		if (0 != _weekName.length()) {
			_sb.append(_weekName);

			if (0 != _dayName.length()) {
				_sb.append(" - "); //$NON-NLS-1$
			}
		}

		if (0 != _dayName.length()) {
			_sb.append(_dayName);
		}

		return _sb.toString();
	}

	private static String getWeekName(EtGrid _dataGrid) {
		List list = new ArrayList();

		for (int i = 0, s = _dataGrid.getNbColumns(), vsize = _dataGrid.getVSize(); i < vsize; i++) {
			EtData _data = _dataGrid.getTimetable(i);

			for (int j = 0; j < s; j++) {
				String _weekName = _data.getColumn(j).getWeekName();

				if (!list.contains(_weekName)) {
					list.add(_weekName);
				}
			}
		}

		return getDescription(list);
	}

	/**
	 * Getter pour le champ footerActive.
	 * 
	 * @return boolean
	 */
	public boolean isFooterActive() {
		return footerActive;
	}

	/**
	 * Getter pour le champ headerActive.
	 * 
	 * @return boolean
	 */
	public boolean isHeaderActive() {
		return headerActive;
	}

	/**
	 * Process distinct tokens like $H, $D, etc.
	 * 
	 * @param pattern
	 * @param replace
	 * @return the pattern with its tokens replaced (" " when empty).
	 */
	public static final String processTokens(String pattern, Map replace) {
		try {
			// True right after a '$': the next character is read as a token letter instead of
			// being copied.
			boolean pourcentFound = false;

			/* process $ */
			Date _date = new Date();
			StringBuffer _sb = new StringBuffer(200);

			for (int i = 0, s = pattern.length(); i < s; i++) {
				char c = pattern.charAt(i);

				// A '$' starts a token only when no token is open, so "$$" reads '$' as the token
				// letter, which has no case and prints a literal "$". A '$' as the last character
				// opens a token that never closes and is dropped.
				if ((!pourcentFound) && '$' == c) {
					pourcentFound = true;
				} else if (pourcentFound) {
					pourcentFound = false;

					String value;

					switch (c) {
						case 'D':
							// $D and $d give the full and the short date, $H and $h the medium and
							// the short time, all in the default locale.
							value = DateFormat.getDateInstance(DateFormat.FULL).format(_date);

							break;

						case 'H':
							value = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(_date);

							break;

						case 'd':
							value = DateFormat.getDateInstance(DateFormat.SHORT).format(_date);

							break;

						case 'h':
							value = DateFormat.getTimeInstance(DateFormat.SHORT).format(_date);

							break;

						case 'p':
							// A missing key gives null, which the check below turns into the bare
							// token letter, e.g. $p with no page entry prints "p".
							value = (String) replace.get(Headers.PAGE);

							break;

						case 'f':
							value = (String) replace.get(Headers.FILE_NAME);

							break;

						case 'F':
							value = (String) replace.get(Headers.FILE_PATH);

							break;

						case 'P':
							value = (String) replace.get(Headers.PAGECOUNT);

							break;

						case '@':
							value = "COPYRIGHT EXAMPLESOFT"; //$NON-NLS-1$

							break;

						case 'e':
							// $e, $t, $w and $n need the etdata entry to hold an EtGrid.
							value = getEntityName((EtGrid) replace.get(ETDATA));

							break;

						case 't':
							value = getDayName((EtGrid) replace.get(ETDATA));

							break;

						case 'w':
							value = getWeekName((EtGrid) replace.get(ETDATA));

							break;

						case 'n':
							value = getPageName((EtGrid) replace.get(ETDATA));
							break;
						default:
							// Unknown letters also give null, so "$x" prints "x": the '$' is
							// consumed either way.
							value = null;

							break;
					}

					if (null != value) {
						_sb.append(value);
					} else {
						_sb.append(c);
					}
				} else {
					_sb.append(c);
				}
			}

			if (0 == _sb.length()) {
				return " "; //$NON-NLS-1$
			}

			return _sb.toString();
		} catch (Throwable e) {
			LOG.error(e);
		}

		return " "; //$NON-NLS-1$
	}

	/**
	 * Reloads both flags and all six slot texts from the ClientProperties singleton and drops
	 * unsaved edits. The constructor calls it, so each new instance starts from the stored
	 * settings.
	 */
	public void initValues() {
		// active
		headerActive = ClientProperties.getInstance().getBoolean(ClientProperty.PRINT_HEADER_ENABLED);
		// value
		setHeader(Headers.LEFT, ClientProperties.getInstance().get(ClientProperty.PRINT_HEADER_LEFT));
		setHeader(Headers.CENTER, ClientProperties.getInstance().get(ClientProperty.PRINT_HEADER_CENTER));
		setHeader(Headers.RIGHT, ClientProperties.getInstance().get(ClientProperty.PRINT_HEADER_RIGHT));

		// active
		footerActive = ClientProperties.getInstance().getBoolean(ClientProperty.PRINT_FOOTER_ENABLED);
		// value
		setFooter(Headers.LEFT, ClientProperties.getInstance().get(ClientProperty.PRINT_FOOTER_LEFT));
		setFooter(Headers.CENTER, ClientProperties.getInstance().get(ClientProperty.PRINT_FOOTER_CENTER));
		setFooter(Headers.RIGHT, ClientProperties.getInstance().get(ClientProperty.PRINT_FOOTER_RIGHT));
	}

	/**
	 * Stores the flags as "true"/"false" strings, which getBoolean in initValues reads back, and
	 * stores the six texts, then persists them under the current user and project. The identity
	 * and project are fetched before any property is set, so a failure there leaves the store
	 * unchanged.
	 */
	public void saveInDb() throws RemoteException, SQLException {
		/* general purpose */
		Identifier id = TransactionManager.getInstance().getId();
		int idUser = id.getUserId();
		String userName = id.getUserName();
		int idProject = RMICache.getInstance().getProject().getId();

		// active
		ClientProperties.getInstance().set(ClientProperty.PRINT_HEADER_ENABLED, String.valueOf(isHeaderActive()));

		// value
		ClientProperties.getInstance().set(ClientProperty.PRINT_HEADER_LEFT, getHeader(Headers.LEFT));
		ClientProperties.getInstance().set(ClientProperty.PRINT_HEADER_CENTER, getHeader(Headers.CENTER));
		ClientProperties.getInstance().set(ClientProperty.PRINT_HEADER_RIGHT, getHeader(Headers.RIGHT));

		// active
		ClientProperties.getInstance().set(ClientProperty.PRINT_FOOTER_ENABLED, String.valueOf(isFooterActive()));

		// values
		ClientProperties.getInstance().set(ClientProperty.PRINT_FOOTER_LEFT, getFooter(Headers.LEFT));
		ClientProperties.getInstance().set(ClientProperty.PRINT_FOOTER_CENTER, getFooter(Headers.CENTER));
		ClientProperties.getInstance().set(ClientProperty.PRINT_FOOTER_RIGHT, getFooter(Headers.RIGHT));

		ClientProperties.getInstance().save(id, idUser, userName, idProject);
	}

	/**
	 * Setter pour le champ footer.
	 * 
	 * @param i
	 * @param string
	 *            String
	 */
	public void setFooter(int i, String string) {
		footer[i] = string;
	}

	/**
	 * Setter pour le champ footerActive.
	 * 
	 * @param b
	 *            boolean
	 */
	public void setFooterActive(boolean b) {
		footerActive = b;
	}

	/**
	 * Setter pour le champ header.
	 * 
	 * @param i
	 * @param string
	 *            String
	 */
	public void setHeader(int i, String string) {
		header[i] = string;
	}

	/**
	 * Setter pour le champ headerActive.
	 * 
	 * @param b
	 *            boolean
	 */
	public void setHeaderActive(boolean b) {
		headerActive = b;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(200);

		if (isHeaderActive()) {
			sb.append("Header (active)"); //$NON-NLS-1$
			sb.append("\n - LEFT : "); //$NON-NLS-1$
			sb.append(getHeader(LEFT));
			sb.append("\n - CENTER : "); //$NON-NLS-1$
			sb.append(getHeader(CENTER));
			sb.append("\n - RIGHT : "); //$NON-NLS-1$
			sb.append(getHeader(RIGHT));
			sb.append('\n');
		} else {
			sb.append("Header (inactive)\n"); //$NON-NLS-1$
		}

		if (isFooterActive()) {
			sb.append("Footer (active)"); //$NON-NLS-1$
			sb.append("\n - LEFT : "); //$NON-NLS-1$
			sb.append(getFooter(LEFT));
			sb.append("\n - CENTER : "); //$NON-NLS-1$
			sb.append(getFooter(CENTER));
			sb.append("\n - RIGHT : "); //$NON-NLS-1$
			sb.append(getFooter(RIGHT));
			sb.append('\n');
		} else {
			sb.append("Footer (inactive)\n"); //$NON-NLS-1$
		}

		return sb.toString();
	}
}
