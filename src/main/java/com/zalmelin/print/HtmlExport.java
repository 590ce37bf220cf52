/*
 * Writes a flat array of cell values as an HTML table file, with one header row from the given
 * titles followed by rows of headers.length values each, and can open the result in the browser.
 * output chooses cell markup by value type, escapeHtml protects text, and getWidth sizes each
 * column from its first-row value.
 */
package com.zalmelin.print;

import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.DateField;
import com.zalmelin.file.ClientTempFile;
import com.zalmelin.log.Category;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class HtmlExport {
	private static final Category LOG = Category.getInstance("com.zalmelin.importexport.HtmlExport"); //$NON-NLS-1$

	private static final String EMPTY = "&nbsp;"; //$NON-NLS-1$

	private final String[] headers;

	private final Object[] values;
	private final DateFormat dateformat;
	private final SimpleDateFormat dateTimeformat;

	public HtmlExport(Object[] values, String[] headers) {
		super();
		this.headers = headers;
		this.values = values;

		// Both formats use UTC, so dates print the same in any local time zone.
		dateformat = DateFormat.getDateInstance();
		dateTimeformat = new SimpleDateFormat();

		dateformat.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		dateTimeformat.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
	}

	private Object[] getValues() {
		return values;
	}

	private String[] getHeaders() {
		return headers;
	}

	/**
	 * The type tests run in order, so DateField is matched before Date. A null value falls through
	 * to the last branch and prints as "null".
	 */
	private void output(Object o, StringBuffer buf) {
		if (o instanceof Boolean) {
			buf.append("<TD ALIGN=CENTER>"); //$NON-NLS-1$
			buf.append(((Boolean) o).booleanValue() ? "X" : EMPTY); //$NON-NLS-1$
			buf.append("</TD>"); //$NON-NLS-1$
		} else if (o instanceof BooleanField) {
			buf.append("<TD ALIGN=CENTER>"); //$NON-NLS-1$
			buf.append(((BooleanField) o).booleanValue() ? "X" : EMPTY); //$NON-NLS-1$
			buf.append("</TD>"); //$NON-NLS-1$
		} else if (o instanceof Color) {
			Color c = (Color) o;

			String hexaColor = GuiUtil.getHtmlColor(c);

			buf.append("<TD BGCOLOR="); //$NON-NLS-1$
			buf.append(hexaColor);
			buf.append(">"); //$NON-NLS-1$
			buf.append("&nbsp;"); //$NON-NLS-1$
			buf.append("</TD>"); //$NON-NLS-1$
		} else if (o instanceof DateField) {
			buf.append("<TD ALIGN=RIGHT>"); //$NON-NLS-1$
			buf.append(dateformat.format((DateField) o));
			buf.append("</TD>"); //$NON-NLS-1$
		} else if (o instanceof Date) {
			buf.append("<TD ALIGN=RIGHT>"); //$NON-NLS-1$
			buf.append(dateTimeformat.format((Date) o));
			buf.append("</TD>"); //$NON-NLS-1$
		} else if (o instanceof Number) {
			// Numbers are right-aligned and not escaped; other values are trimmed and escaped. A
			// blank cell of either kind gets &nbsp; instead.
			String s = String.valueOf(o).trim();
			buf.append("<TD ALIGN=RIGHT>"); //$NON-NLS-1$
			buf.append(0 == s.length() ? EMPTY : s);
			buf.append("</TD>"); //$NON-NLS-1$
		} else { // String, char, etc.
			String s = String.valueOf(o).trim();
			buf.append("<TD>"); //$NON-NLS-1$
			buf.append(0 == s.length() ? EMPTY : escapeHtml(s));
			buf.append("</TD>"); //$NON-NLS-1$
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;.
	 */
	private static String escapeHtml(String s) {
		StringBuffer out = new StringBuffer(s.length() + 16);
		for (int i = 0, n = s.length(); i < n; i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': out.append("&lt;"); break; //$NON-NLS-1$
				case '>': out.append("&gt;"); break; //$NON-NLS-1$
				case '&': out.append("&amp;"); break; //$NON-NLS-1$
				case '"': out.append("&quot;"); break; //$NON-NLS-1$
				case '\'': out.append("&#39;"); break; //$NON-NLS-1$
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Column width from a sample value: 20 for check marks and color swatches, 110 for dates, 1000
	 * for everything else.
	 */
	private int getWidth(Object o) {
		if (o instanceof Boolean) {
			return 20;
		}
		if (o instanceof BooleanField) {
			return 20;
		}
		if (o instanceof Color) {
			return 20;
		}
		if (o instanceof DateField) {
			return 110;
		}
		if (o instanceof Date) {
			return 110;
		}

		return 1000;

	}

	/**
	 * Ouverture automatique du navigateur.
	 */
	public void openBrowser() {
		// Writes to a new temporary file, then opens it.
		File tmp = ClientTempFile.getInstance().create("ADE_HTML", "html"); //$NON-NLS-1$//$NON-NLS-2$

		LOG.debug(tmp.getAbsolutePath());

		export(tmp, true);
	}

	/**
	 * Returns without writing when values or headers is null; write errors are logged, not thrown.
	 */
	public void export(File f, boolean ouvrir) {
		LOG.info("Exporting to HTML file : " + f.getAbsolutePath()); //$NON-NLS-1$

		Object[] values = getValues();
		String[] headers = getHeaders();

		if ((null == values) || (null == headers)) {
			return;
		}

		StringBuffer sb = new StringBuffer(1000);

		sb.append("<HTML><TITLE>Ade</TITLE><BODY>"); //$NON-NLS-1$
		sb.append(
			"<TABLE BORDER=1 WIDTH=100% BORDER=0 CELLSPACING=0 CELLPADDING=2>"); //$NON-NLS-1$

		int colCount = headers.length;
		// Values are read row by row, and integer division drops an incomplete last row: 7 values
		// under 3 headers give 2 rows, and the seventh value is not written.
		int rowCount = values.length / colCount;

		sb.append("<TR>"); //$NON-NLS-1$

		for (int i = 0; i < colCount; i++) {
			// Widths come from the first row, so values must hold at least one full row.
			int width = getWidth(values[i]);

			sb.append("<TH bgcolor=#EEEEEE width="); //$NON-NLS-1$
			sb.append(width);
			sb.append("><b>"); //$NON-NLS-1$
			sb.append(0 == headers[i].trim().length() ? EMPTY : escapeHtml(headers[i]));
			sb.append("</b></TH>"); //$NON-NLS-1$
		}

		sb.append("</TR>"); //$NON-NLS-1$

		int z = 0;

		for (int row = 0; row < rowCount; row++) {
			sb.append("<TR>"); //$NON-NLS-1$

			for (int col = 0; col < colCount; col++) {
				output(values[z++], sb);
			}

			sb.append("</TR>"); //$NON-NLS-1$
		}

		sb.append("</TABLE></BODY></HTML>"); //$NON-NLS-1$

		// Création du fichier
		BufferedWriter writer = null;

		try {
			try {
				// The inner finally closes the writer even when the write fails, and the outer
				// catch logs IOExceptions from both the write and the close.
				writer = new BufferedWriter(new FileWriter(f));

				writer.write(sb.toString());
				writer.flush();
			} finally {
				if (null != writer) {
					writer.close();
				}
			}
		} catch (IOException ex) {
			LOG.error(ex);
		}

		if (ouvrir) {
			// Ouverture du fichier
			try {
				UrlManager.getInstance().openBrowser("file://" + f.getAbsolutePath()); //$NON-NLS-1$
			} catch (IOException ioe) {
				LOG.debug(ioe);
			}
		}
	}
}
