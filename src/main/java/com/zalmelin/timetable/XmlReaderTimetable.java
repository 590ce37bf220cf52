package com.zalmelin.timetable;

import com.dautelle.xml.sax.Attributes;
import com.zalmelin.engine.AbstractXmlReader;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Reads the timetable that <code>ListEntity.getSchedule(Preferences, DFilter[][], CostWeights,
 * TimetableSelection)</code> returns (gzipped by the server, unzipped by the caller) into an {@link EtGrid}.
 * The server lays the grid out; the client draws it as it comes.
 * <h3>Format</h3>
 * Units: a week is its index in the project's weeks (from 0), a day its index in the week (from 0), a slot
 * its index in the day (from 0; a day has <code>slots</code> slots, the number of slot names less one); a
 * duration is a number of slots. An event at week w, day d, slot s has the absolute slot
 * <code>(w * nbDays + d) * slots + s</code>. Lists are comma-separated, colours are "red,green,blue" (0-255),
 * booleans "true"/"false" and false when left out.
 *
 * <pre>
 * &lt;timetable slots="40"&gt;                      the number of slots of a day
 *   &lt;cost id="3" name="Overtime"/&gt;              name of each cost of Preferences.getCostsIds(), any number
 *   &lt;row&gt;                                       the rows, top to bottom
 *     &lt;column entities="12,13" week="4" day="0" mode="0"
 *             entityName="Smith" weekName="W5" dayName="Monday"
 *             unavailable="0,1,2" movingCost="1.5"&gt;     the cells of the row, left to right
 *       &lt;cost id="3" value="2.5"/&gt;             value of a cost in the cell (0 when left out)
 *       &lt;case events="101" slot="8" duration="4" color="255,200,0"
 *             lunch="false" positionLock="false" resourcesLock="false" forbidden="false"
 *             workflow="false" notes="false" conflict="false" links="false"&gt;
 *         &lt;line text="Mathematics"/&gt;            the lines written in the block, in order
 *       &lt;/case&gt;
 *     &lt;/column&gt;
 *   &lt;/row&gt;
 * &lt;/timetable&gt;
 * </pre>
 *
 * <b>Grid.</b> The columns are all the combinations of the values of the categories of
 * <code>Preferences.getXAxis()</code> but HOUR, the first category varying slowest; the rows likewise with
 * <code>getYAxis()</code>; every row has the same columns. The values of a category: ENTITY the resources of
 * the list asked, in its order; WEEK the weeks of <code>TimetableSelection.getWeeks()</code>; DAY its
 * <code>getDays()</code>. A grouped category (<code>Preferences.isGroupedCategory</code>) has one value that
 * holds them all. An axis without such a category has one row (or column).
 * <p>
 * <b>column</b> (a cell): <code>entities</code> the oids of its resources (required); <code>week</code>,
 * <code>day</code> its week and day, the first ones when grouped (required); <code>mode</code> what it groups,
 * the sum of 1 (weeks), 2 (days), 4 (resources), 0 by default, sent back to the server in
 * {@link ColumnCoord}; <code>entityName</code>, <code>weekName</code>, <code>dayName</code> the names the
 * legends and printed headers show (a resource is named by <code>Preferences.getLegendField()</code> when set;
 * dates when the display flags 8192 and 2097152 ask); <code>unavailable</code> the slots of the day where its
 * resources are not available (drawn with display flag 1024); <code>movingCost</code> the cost of moving
 * between sites in the cell (0 by default).
 * <p>
 * <b>case</b> (a block drawn in the cell): <code>events</code> the oids of its events, one event for a
 * placed event (several when a grouped cell shows events of one session at the same slot, and none for a
 * lunch break without event); <code>slot</code> and <code>duration</code> where it is in the day (required);
 * <code>color</code> its colour (white by default; the server chooses it from
 * <code>Preferences.getEventColorsTypes()</code>); <code>lunch</code> a lunch break;
 * <code>positionLock</code>, <code>resourcesLock</code> the locks of its events; <code>forbidden</code> the
 * user may not change them; <code>workflow</code> a workflow is running; <code>notes</code> they have notes;
 * <code>conflict</code> they are in conflict; <code>links</code> they have links. Its blocks are the placed
 * events that use a resource of the cell in its week(s) and day(s) and pass the filters asked; an event is in
 * each cell of each of its resources shown. The blocks of the same events (in several cells) are selected
 * together.
 * <p>
 * <b>line</b>: <code>text</code> a line of the block, written by the server from
 * <code>Preferences.getDisplayFields()</code> (the activity name when it is empty).
 */
public final class XmlReaderTimetable extends AbstractXmlReader {
    private EtGrid grid;
    private EtData row;
    private Column column;
    private CaseEt cell;

    public XmlReaderTimetable() {
    }

    /**
     * @return the timetable read, null if none was
     */
    public EtGrid getGrid() {
        return grid;
    }

    @Override
    protected void sax(CharSequence qName, Attributes attrs) throws Exception {
        if (qName.equals("timetable")) {
            grid = new EtGrid(attrs.getInt("slots"));
        } else if (qName.equals("cost")) {
            if (null == column) {
                grid.addCostName(attrs.getInt("id"), attrs.getString("name"));
            } else {
                column.setCost(attrs.getInt("id"), attrs.getDouble("value"));
            }
        } else if (qName.equals("row")) {
            row = new EtData();
            grid.addRow(row);
        } else if (qName.equals("column")) {
            column = new Column(getInts(attrs.getString("entities")), attrs.getInt("week"), attrs.getInt("day"),
                    attrs.getInt("mode", 0), grid.getNbSlots(), getString(attrs, "entityName"),
                    getString(attrs, "weekName"), getString(attrs, "dayName"), getInts(attrs.getString("unavailable")),
                    attrs.getDouble("movingCost", 0));
            row.add(column);
        } else if (qName.equals("case")) {
            final String color = attrs.getString("color");
            cell = new CaseEt(getInts(attrs.getString("events")), attrs.getInt("slot"), attrs.getInt("duration"),
                    null == color ? Color.white : getColor(color), attrs.getBoolean("lunch"),
                    attrs.getBoolean("positionLock"), attrs.getBoolean("resourcesLock"), attrs.getBoolean("forbidden"),
                    attrs.getBoolean("workflow"), attrs.getBoolean("notes"), attrs.getBoolean("conflict"),
                    attrs.getBoolean("links"));
            column.addCase(cell);
        } else if (qName.equals("line")) {
            cell.addLine(getString(attrs, "text"));
        }
    }

    @Override
    protected void endSax(CharSequence qName) throws Exception {
        if (qName.equals("timetable")) {
            grid.build();
        } else if (qName.equals("row")) {
            row = null;
        } else if (qName.equals("column")) {
            column = null;
        } else if (qName.equals("case")) {
            cell = null;
        }
    }

    private static String getString(Attributes attrs, String name) {
        final String value = attrs.getString(name);
        return null == value ? "" : value;
    }

    /**
     * @return the numbers of a comma-separated list, none for null
     */
    private static int[] getInts(String list) {
        if (null == list) {
            return new int[0];
        }
        final StringTokenizer st = new StringTokenizer(list, ", ");
        final int[] values = new int[st.countTokens()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(st.nextToken());
        }
        return values;
    }

    private static Color getColor(String color) {
        final int[] rgb = getInts(color);
        return new Color(rgb[0], rgb[1], rgb[2]);
    }
}
