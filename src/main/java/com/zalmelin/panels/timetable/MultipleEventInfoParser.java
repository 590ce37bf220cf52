/*
 * Builds one HTML tooltip that summarises several timetable events at once. sax adds up the
 * durations of info elements and gathers their category values into sorted sets with no
 * duplicates, records course and link oids with their names, and writes each cost onto a running
 * list. getInfo then emits titled sections for courses, links, each non-empty category, total
 * duration and costs. When there are several courses or links, they collapse into one anchor whose
 * HREF lists all their oids. State is never reset, so each call to getInfo covers everything
 * parsed so far.
 */
package com.zalmelin.panels.timetable;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.arrays.StringArray;
import com.zalmelin.engine.AbstractXmlReader;
import com.zalmelin.widgets.Context;
import com.dautelle.xml.sax.Attributes;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.TreeSet;

public final class MultipleEventInfoParser extends AbstractXmlReader {

	private static final String BOLD_END = "</B>";

	private static final String BOLD_START = "<B>";

	private static final String HR = "<HR>";

	private static final String LF = "<br>";

	private final DecimalFormat format;

	private final StringBuffer costs = new StringBuffer();

	/**
	 * Sum in minutes of the durationInMinutes attribute over all info elements.
	 */
	private int aCumulDuration;

	// Champs dont les valeurs forment la liste des categories
	private static String[] fields = {
		"trainees", "teachers", "classrooms", "resources", "category5", "category6", "category7", "category8",
	};

	/**
	 * Labels share their index with fields and catNames. They are resolved once, when the class
	 * initialises, so later changes in the context bundle do not reach them.
	 */
	private static String[] catLabel = {
		get("type.Students"), get("type.Teacher"), get("type.Classroom"), get("type.Resource"), get("type.Category5"),
		get("type.Category6"), get("type.Category7"), get("type.Category8"),
	};

	/**
	 * One set per field, so names come out sorted and a teacher shared by three events appears
	 * only once.
	 */
	private final TreeSet[] catNames;

	/**
	 * courseOids and courseNames are added in pairs, so the same index refers to the same course.
	 */
	private final IntArray courseOids = new IntArray();

	private final StringArray courseNames = new StringArray();

	/**
	 * Paired with linkNames by index, in the same way as the course arrays.
	 */
	private final IntArray linkOids = new IntArray();

	private final StringArray linkNames = new StringArray();

	private int nbCosts;

	private double aCostsCumul;

	public MultipleEventInfoParser() {
		format = new DecimalFormat();
		format.setDecimalSeparatorAlwaysShown(false);
		catNames = new TreeSet[fields.length];
		for (int i = 0; i < fields.length; i++) {
			catNames[i] = new TreeSet();
		}
	}

	/** Renvoie l'infobulle sous forme d'HTML */
	public String getInfo() {
		final StringBuffer buff = new StringBuffer();

		if (!courseOids.isEmpty()) {
			buff.append(BOLD_START);
			buff.append(get("type.Courses"));
			buff.append(BOLD_END);
			buff.append(HR);

			// One course gets a named link; several collapse into one anchor whose HREF is the oid
			// list from IntArray.toString and whose label is the count followed by the plural
			// text, such as 3 and then the type.courses text.
			if (1 == courseOids.size()) {
				appendHref(courseNames.get(0), courseOids.get(0), buff);
			}
			else if (courseOids.size() > 1) {
				final String oids = IntArray.toString(courseOids.getValues());
				final String label = courseOids.size() + " " + Context.getContext().get("type.courses");
				buff.append("<FONT color=black>");
				buff.append("<A HREF=" + oids + ">" + label + "</A></FONT>");
			}
			buff.append(LF);
			buff.append(LF);
		}

		if (!linkOids.isEmpty()) {
			buff.append(BOLD_START);
			buff.append(get("type.Link"));
			buff.append(BOLD_END);
			buff.append(HR);

			if (1 == linkOids.size()) {
				appendHref(linkNames.get(0), linkOids.get(0), buff);
			}
			else if (linkOids.size() > 1) {
				final String oids = IntArray.toString(linkOids.getValues());
				final String label = linkOids.size() + " " + Context.getContext().get("type.link");
				buff.append("<FONT color=black>");
				buff.append("<A HREF=" + oids + ">" + label + "</A></FONT>");
			}
			buff.append(LF);
			buff.append(LF);
		}

		for (int i = 0; i < fields.length; i++) {
			final TreeSet names = catNames[i];

			if (!names.isEmpty()) {
				buff.append(BOLD_START);
				buff.append(catLabel[i]);
				buff.append(BOLD_END);
				buff.append(HR);

				for (final Iterator iter = names.iterator(); iter.hasNext();) {
					buff.append((String) iter.next());
					buff.append(LF);
				}

				buff.append(LF);
			}
		}

		// The test accepts zero, so the duration section appears even when no durations were
		// added; 95 minutes prints as 1, the hour unit, then 35.
		if (aCumulDuration >= 0) {
			buff.append(BOLD_START);
			buff.append(get("LabelCourseDuration"));
			buff.append(BOLD_END);
			buff.append(HR);

			final int dH = aCumulDuration / 60;
			final int dM = aCumulDuration % 60;

			buff.append(get("InfoDuration"));
			buff.append(get("LabelFieldSep"));
			buff.append(dH);
			buff.append(get("LabelHourUnit"));

			if (0 != dM) {
				buff.append(dM);
			}

			buff.append(LF);
			buff.append(LF);
		}

		// The costs section appears only if at least one cost was parsed, and its total only when
		// there were at least two.
		if (0 != costs.length()) {
			buff.append(BOLD_START);
			buff.append(get("type.Costs"));
			buff.append(BOLD_END);
			buff.append(HR);
			buff.append(costs);

			if (nbCosts > 1) {
				buff.append(BOLD_START);
				buff.append(get("cumulativeCosts"));
				buff.append(get("LabelFieldSep"));
				buff.append(format.format(aCostsCumul));
				buff.append(BOLD_END);
			}
		}

		buff.append(LF);

		return buff.toString();
	}

	/** Recupere la bundle pour la clef */
	private static final String get(String key) {
		return Context.getContext().get(key);
	}

	/** Ajoute un lien vers une ressource */
	private void appendHref(String name, int oid, StringBuffer appendTo) {
		if (null == name || 0 == name.length()) {
			name = "&nbsp;";
		}

		appendTo.append("<FONT color=black>");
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
			// Infobulle de plusieurs cours
			// Duree cumulee
			aCumulDuration += attrs.getInt("durationInMinutes");

			// Detail des categories concernees
			for (int i = 0; i < fields.length; i++) {
				// Values are matched to their category set by the shared index i.
				final String str = attrs.getString(fields[i]);
				if (null != str && 0 != str.length()) {
					catNames[i].add(str);
				}
			}
		}
		else if (qName.equals("activity")) {
			// Cours inclus
			courseOids.add(attrs.getInt("oid"));
			courseNames.add(attrs.getString("name"));
		}
		else if (qName.equals("link")) {
			linkOids.add(attrs.getInt("oid"));
			linkNames.add(attrs.getString("name"));
		}
		else if (qName.equals("cost")) {
			nbCosts++;

			final String name = attrs.getString("name");
			final double value = attrs.getDouble("value");
			aCostsCumul += value;

			// Each cost line ends with a break, because getInfo appends this buffer as it is.
			costs.append(name);
			costs.append(get("LabelFieldSep"));
			costs.append(format.format(value));
			costs.append(LF);
		}
	}

	@Override
	protected void endSax(CharSequence qName) throws Exception {
		// Nothing
	}
}
