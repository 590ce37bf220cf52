/*
 * Turns the XML description of one timetable event into an HTML tooltip. The sax callback sorts
 * each element into one of seven buffers: info fills parts 1, 3, 4 and 7, activity fills part 2,
 * link fills part 5 and cost fills part 6 while counting and summing costs. getInfo joins the
 * buffers in a fixed order, adding a cumulative cost line before part 7, so the output order does
 * not depend on the order of elements in the XML. Buffers and totals are never cleared, so each
 * call to getInfo returns everything parsed so far.
 */
package com.zalmelin.panels.timetable;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.engine.AbstractXmlReader;
import com.zalmelin.modules.Modules;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.GuiUtil;
import com.dautelle.xml.sax.Attributes;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public final class EventInfoParser extends AbstractXmlReader {
	/** Retours ligne */
	private static final String LF = "<br>";

	/** La chaine HTML */
	private final StringBuffer part1 = new StringBuffer();

	private final StringBuffer part3 = new StringBuffer();

	private final StringBuffer part4 = new StringBuffer();

	private final StringBuffer part2 = new StringBuffer();

	private final StringBuffer part5 = new StringBuffer();

	private final StringBuffer part6 = new StringBuffer();

	private final StringBuffer part7 = new StringBuffer();

	/**
	 * With the decimal separator not forced, an integral cost such as 12.0 prints as "12".
	 */
	private final DecimalFormat format;

	/**
	 * Number of cost elements seen; the cumulative line is shown only when it exceeds one.
	 */
	private int nbCosts;

	/**
	 * Running sum of every cost value, printed by getInfo.
	 */
	private double aCostsCumul;

	public EventInfoParser() {
		format = new DecimalFormat();
		format.setDecimalSeparatorAlwaysShown(false);
	}

	public String getInfo() {
		final StringBuffer buff = new StringBuffer();
		buff.append(part1);
		buff.append(part2);
		buff.append(part3);
		buff.append(part4);
		buff.append(part5);
		buff.append(part6);

		// A single cost needs no total; with costs 10 and 2.5 the added line shows 12.5.
		if (nbCosts > 1) {
			buff.append(LF);
			buff.append("<B>");
			buff.append(get("cumulativeCosts"));
			buff.append(get("LabelFieldSep"));
			buff.append(format.format(aCostsCumul));
			buff.append("</B>");
			buff.append(LF);
		}

		buff.append(part7);

		return buff.toString();
	}

	/** Recupere la bundle pour la clef */
	private static final String get(String key) {
		return Context.getContext().get(key);
	}

	/** Ajoute un lien vers une ressource */
	private void appendHref(String name, int oid, StringBuffer appendTo) {
		// An empty or null name becomes a non-breaking space so the anchor still has some text.
		if (null == name || 0 == name.length()) {
			name = "&nbsp;";
		}

		appendTo.append("<FONT color=black>");
		// The oid is written as the unquoted HREF, so oid 42 gives <A HREF=42>.
		appendTo.append("<A HREF="); //$NON-NLS-1$
		appendTo.append(oid);
		appendTo.append('>');
		appendTo.append(name);
		appendTo.append("</A></FONT>"); //$NON-NLS-1$
	}

	@Override
	protected void sax(CharSequence qName, Attributes attrs) throws Exception {
		// Informations generales sur le cours
		if (qName.equals("info")) {
			// Informations temporelles
			final boolean scheduled = attrs.getBoolean("scheduled");

			// A lunch break writes only its bold label and name, and leaves part3 empty.
			if (attrs.getBoolean("isLunch")) {
				// Pause dejeuner
				part1.append("<b>");
				part1.append(get("LabelLunch"));
				part1.append(' ');
				part1.append(attrs.getString("name"));
				part1.append("</b>");
				part1.append(LF);
			}
			else {
				// Tooltip d'un evenement
				final Color col = getColor(attrs.getString("color"));
				// A non-white colour opens a two-cell table whose first cell is a swatch of that
				// colour; the table is closed in part3, which is why part1, part2 and part3 must
				// be emitted in this order.
				if (!Color.white.equals(col)) {
					final String html = GuiUtil.getHtmlColor(col);
					part1.append("<table border=0><tr><td width=20 bgcolor=" + html + ">" + "&nbsp;&nbsp;</td><td><b>");
				}
				// This bold is closed by the "</b>" that an activity element writes into part2.
				part1.append("<b>");

				if (null != attrs.getString("subject")) {
					part1.append(attrs.getString("subject"));
				}

				// The same colour test picks between closing the swatch table and a plain line
				// break.
				if (!Color.white.equals(col)) {
					part3.append("</td></tr></table>");
				}
				else {
					part3.append(LF);
				}

				final String type = attrs.getString("type");
				if (null != type && 0 != type.length()) {
					part3.append(type);
					part3.append(LF);
				}
			}

			// Detail des categories concernees
			final String[] catNames = {
				"trainees", "teachers", "resources", "classrooms", "category5", "category6", "category7", "category8",
			};

			// Each non-empty category value goes on its own line, in the fixed order of catNames.
			for (int i = 0; i < catNames.length; i++) {
				final String str = attrs.getString(catNames[i]);
				if (null != str && 0 != str.length()) {
					part4.append(str);
					part4.append(LF);
				}
			}

			// Only scheduled events show a date; part7 is rendered after the cost total.
			if (scheduled) {
				final String date = attrs.getString("date");
				part7.append(LF);
				part7.append(get("InfoDate"));
				part7.append(get("LabelFieldSep"));
				part7.append(date);

			}

			// Duree (exprimee en heures / minutes)
			final int duration = attrs.getInt("durationInMinutes");
			// For 135 minutes this gives 2 hours and 15 minutes, printed as "2", the hour unit,
			// then "15"; for 120 minutes the minutes are left out.
			final int dH = duration / 60;
			final int dM = duration % 60;

			part7.append(LF);
			part7.append(get("InfoDuration"));
			part7.append(get("LabelFieldSep"));
			part7.append(dH);
			part7.append(get("LabelHourUnit"));

			if (0 != dM) {
				part7.append(dM);
			}

			// Repetition (XX / YY)
			final int repNum = attrs.getInt("repetition");
			final int repNb = attrs.getInt("nbRepetitions");

			// repetition is counted from zero, so repNum 0 of 3 shows "1/3"; a single occurrence
			// shows no repetition line.
			if (repNb > 1) {
				part7.append(LF);
				part7.append(get("InfoRepetition"));
				part7.append(get("LabelFieldSep"));
				part7.append(1 + repNum);
				part7.append('/');
				part7.append(repNb);
			}

			// The weight line needs the PRIORITIES module and a weight other than the empty
			// string.
			if (ConfigManager.getInstance().hasModule(Modules.PRIORITIES)) {
				final String weight = attrs.getString("weight");
				if (!"".equals(weight)) {
					part7.append(LF);
					part7.append(get("LabelCourseWeight"));
					part7.append(get("LabelFieldSep"));
					part7.append(weight);
				}
			}

			if (ConfigManager.getInstance().hasModule(Modules.RIGHTS)) {
				part7.append(LF);
				part7.append(get("type.Profile"));
				part7.append(get("LabelFieldSep"));
				part7.append(attrs.getString("profile"));
			}
		}
		else if (qName.equals("activity")) {
			// The course link sits between the subject in part1 and the closing part3, and ends
			// the subject's bold.
			appendHref(attrs.getString("name"), attrs.getInt("oid"), part2);
			part2.append("</b>");
		}
		else if (qName.equals("link")) {
			// Only the first link adds a leading break, separating the link list from the
			// categories above.
			if (0 == part5.length()) {
				part5.append(LF);
			}

			appendHref(attrs.getString("name"), attrs.getInt("oid"), part5);
			part5.append(LF);
		}
		else if (qName.equals("cost")) {
			nbCosts++;
			final String name = attrs.getString("name");
			final double value = attrs.getDouble("value");
			aCostsCumul += value;

			part6.append(LF);
			part6.append(name);
			part6.append(get("LabelFieldSep"));
			part6.append(format.format(value));
		}
	}

	@Override
	protected void endSax(CharSequence qName) throws Exception {
		// Nothing
	}

	/**
	 * Parses a comma-separated "red,green,blue" string, so "255,0,0" gives pure red. A non-numeric
	 * part becomes a RuntimeException naming the value; fewer than three parts throw
	 * StringTokenizer's NoSuchElementException, and values outside 0 to 255 make the Color
	 * constructor throw IllegalArgumentException.
	 */
	private static Color getColor(String color) {
		try {
			final StringTokenizer st = new StringTokenizer(color, ",");
			final int red = Integer.parseInt(st.nextToken());
			final int green = Integer.parseInt(st.nextToken());
			final int blue = Integer.parseInt(st.nextToken());
			return new Color(red, green, blue);
		}
		catch (final NumberFormatException e) {
			throw new RuntimeException("Value is not a color : " + color);
		}
	}

}
