package com.zalmelin.timetable;

import com.zalmelin.struct.Field;
import com.zalmelin.struct.PatternFields;
import com.zalmelin.struct.configurations.Configuration;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The display options of a timetable (a display configuration, type 8): what the axes are split by,
 * what is grouped, which slots are shown, the display mode and its flags, fonts, colours, costs, and what
 * the server puts in the cells. The server gets them with each request of a timetable; the configuration
 * keeps them as the text of {@link #getBuffer()}.
 * <p>
 * Display flags ({@link #isDisplay(int)}): 128 occupation mode, 256 black and white, 1024 unavailable
 * slots, 2048 compatibility, 8192 dates, 16384 grid of the slots, 65536 long legend names, 262144 slots
 * grouped, 1048576 hours in the legend, 2097152 weeks as dates, 4194304 members, 8388608 timetable mode,
 * 16777216 long lines, 33554432 workload zoom, 67108864 workload average, 134217728 requests,
 * 268435456 table mode, 536870912 separation of the rows, 1073741824 setup times.
 */
public final class Preferences implements Serializable {
    private static final long serialVersionUID = 520L;

    static final int OCCUPATION = 128;
    static final int BLACK_WHITE = 256;
    static final int UNAVAILABLE = 1024;
    static final int SLOTS_GRID = 16384;
    static final int LONG_NAMES = 65536;
    static final int HOURS_GROUPED = 262144;
    static final int LEGEND_HOURS = 1048576;
    static final int TIMETABLE = 8388608;
    static final int LONG_LINES = 16777216;
    static final int WORKLOAD_ZOOM = 33554432;
    static final int WORKLOAD_AVERAGE = 67108864;
    static final int TABLE = 268435456;
    static final int LINE_SEPARATION = 536870912;

    /** The highest zoom: every event is drawn apart; 0 groups them most. */
    private static final int MAX_ZOOM = 10;

    /** Event colour types: the resource categories 1 to 8 and the activity. */
    private static final int NB_COLOR_TYPES = 9;

    private int nbSlots = -1;
    private int displayMode;
    private boolean showLoad;
    private int firstSlot;
    private int lastSlot;
    private AxisCategory[] xAxis;
    private AxisCategory[] yAxis;
    private EnumSet<AxisCategory> grouped;
    private Font fontText;
    private Color fontTextColor;
    private Font fontLegend;
    private Color fontLegendColor;
    private int alignement;
    private int orientation;
    private int zoom;
    private int average;
    private int verticalPadding;
    private int verticalInterline;
    private int periodStyle;
    private int nbDaysLogs;
    private boolean groupByGroup;
    private Field legendField;
    private boolean movingCost;
    private int[] costsIds;
    private int costsCellsView;
    private int costsColsRowsView;
    private String[] eventColorsTypes;
    private ArrayList displayFields;

    public Preferences() {
        setDefaultValues();
    }

    /**
     * The preferences of a display configuration.
     *
     * @param nbSlots the number of slots of a day of the project: a configuration showing slots beyond
     *            it shows the whole day
     */
    public Preferences(Configuration configuration, int nbSlots) {
        this.nbSlots = nbSlots;
        parseConfiguration(configuration);
    }

    public void setDefaultValues() {
        displayMode = TIMETABLE | LEGEND_HOURS;
        showLoad = false;
        firstSlot = -1;
        lastSlot = -1;
        xAxis = new AxisCategory[] { AxisCategory.WEEK, AxisCategory.DAY };
        yAxis = new AxisCategory[] { AxisCategory.ENTITY, AxisCategory.HOUR };
        grouped = EnumSet.noneOf(AxisCategory.class);
        fontText = new Font("SansSerif", Font.PLAIN, 10);
        fontTextColor = Color.black;
        fontLegend = new Font("SansSerif", Font.PLAIN, 11);
        fontLegendColor = Color.black;
        alignement = 1;
        orientation = 0;
        zoom = MAX_ZOOM;
        average = 50;
        verticalPadding = 2;
        verticalInterline = 1;
        periodStyle = 0;
        nbDaysLogs = 0;
        groupByGroup = false;
        legendField = null;
        movingCost = false;
        costsIds = new int[0];
        costsCellsView = 0;
        costsColsRowsView = 0;
        eventColorsTypes = new String[NB_COLOR_TYPES];
        Arrays.fill(eventColorsTypes, "");
        displayFields = new ArrayList();
    }

    // ------------------------------------------------------------------ display mode

    public boolean isDisplay(int flag) {
        return flag == (displayMode & flag);
    }

    public void setDisplayMode(int flag, boolean on) {
        if (on) {
            displayMode |= flag;
        } else {
            displayMode &= ~flag;
        }
    }

    /**
     * @return true in load mode: the number of events of each slot is drawn
     */
    public boolean showLoad() {
        return showLoad;
    }

    public void setShowLoad(boolean showLoad) {
        this.showLoad = showLoad;
    }

    /**
     * @return the first slot boundary shown, -1 for the start of the day
     */
    public int getFirstSlot() {
        return firstSlot;
    }

    public void setFirstSlot(int firstSlot) {
        this.firstSlot = firstSlot;
    }

    /**
     * @return the last slot boundary shown (the slots shown end there), -1 for the end of the day
     */
    public int getLastSlot() {
        return lastSlot;
    }

    public void setLastSlot(int lastSlot) {
        this.lastSlot = lastSlot;
    }

    // ------------------------------------------------------------------ axes

    /**
     * @return the categories of the columns, outermost first; HOUR, if there, is the last one
     */
    public AxisCategory[] getXAxis() {
        return xAxis.clone();
    }

    /**
     * @return the categories of the rows, outermost first; HOUR, if there, is the last one
     */
    public AxisCategory[] getYAxis() {
        return yAxis.clone();
    }

    /**
     * @return the categories of an axis
     */
    public AxisCategory[] getAxis(Axis axis) {
        return Axis.Y == axis ? getYAxis() : getXAxis();
    }

    /**
     * @param categories the AxisCategory of the axis, outermost first
     */
    public void setAxis(Axis axis, Vector categories) {
        final AxisCategory[] values = (AxisCategory[]) categories.toArray(new AxisCategory[categories.size()]);
        if (Axis.Y == axis) {
            yAxis = values;
        } else {
            xAxis = values;
        }
    }

    /**
     * @return true if the slots of a day go down the rows (HOUR is on the Y axis)
     */
    public boolean isPortrait() {
        return Arrays.asList(yAxis).contains(AxisCategory.HOUR);
    }

    /**
     * @return true if the values of the category are shown together in one row or column
     */
    public boolean isGroupedCategory(AxisCategory category) {
        return grouped.contains(category);
    }

    public void setGroupedCategory(AxisCategory category, boolean group) {
        if (group) {
            grouped.add(category);
        } else {
            grouped.remove(category);
        }
    }

    // ------------------------------------------------------------------ texts

    public Font getFontText() {
        return fontText;
    }

    public void setFontText(Font fontText) {
        this.fontText = fontText;
    }

    public Color getFontTextColor() {
        return fontTextColor;
    }

    public void setFontTextColor(Color fontTextColor) {
        this.fontTextColor = fontTextColor;
    }

    public Font getFontLegend() {
        return fontLegend;
    }

    public void setFontLegend(Font fontLegend) {
        this.fontLegend = fontLegend;
    }

    public Color getFontLegendColor() {
        return fontLegendColor;
    }

    public void setFontLegendColor(Color fontLegendColor) {
        this.fontLegendColor = fontLegendColor;
    }

    /**
     * @return the alignment of the texts of the events: 0 left, 1 centre, 2 right
     */
    public int getAlignement() {
        return alignement;
    }

    public void setAlignement(int alignement) {
        this.alignement = alignement;
    }

    /**
     * @return the direction of the texts of the events: 0 horizontal, 1 vertical, 2 the one that fits
     */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * @return the space above the first line of an event, in pixels
     */
    public int getVerticalPadding() {
        return verticalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    /**
     * @return the space between the lines of an event, in pixels
     */
    public int getVerticalInterline() {
        return verticalInterline;
    }

    public void setVerticalInterline(int verticalInterline) {
        this.verticalInterline = verticalInterline;
    }

    /**
     * @return the fields whose values are the names of the resources in the legend, null for their names
     */
    public Field getLegendField() {
        return legendField;
    }

    public void setLegendField(Field legendField) {
        this.legendField = legendField;
    }

    /**
     * @return the PatternFields of the lines written in the events (the server writes them)
     */
    public ArrayList getDisplayFields() {
        return displayFields;
    }

    public void setDisplayFields(ArrayList displayFields) {
        this.displayFields = displayFields;
    }

    /**
     * @return for each colour type (the categories 1 to 8 of resources, then the activity, starting at 1),
     *         the names of the fields, separated by ';', whose values give the colour of the events
     */
    public String[] getEventColorsTypes() {
        return eventColorsTypes;
    }

    public String getEventColorsTypes(int type) {
        return eventColorsTypes[type];
    }

    public void setEventColorsTypes(int type, String fields) {
        eventColorsTypes[type] = fields;
    }

    // ------------------------------------------------------------------ zoom, load, periods

    /**
     * @return how much events are grouped, from 0 (the most) to {@link #getMaxZoom()} (each apart)
     */
    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * @return the average load drawn in load mode, in percent of the highest load
     */
    public int getAverage() {
        return average;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    /**
     * @return the periods the pianos show: 0 weeks, 1 months, 2 years
     */
    public int getPeriodStyle() {
        return periodStyle;
    }

    public void setPeriodStyle(int periodStyle) {
        this.periodStyle = periodStyle;
    }

    /**
     * @return the number of days in which changed events are marked
     */
    public int getNbDaysLogs() {
        return nbDaysLogs;
    }

    public void setNbDaysLogs(int nbDaysLogs) {
        this.nbDaysLogs = nbDaysLogs;
    }

    /**
     * @return true if the events of a group of resources are shown with the group
     */
    public boolean isGroupByGroup() {
        return groupByGroup;
    }

    public void setGroupByGroup(boolean groupByGroup) {
        this.groupByGroup = groupByGroup;
    }

    // ------------------------------------------------------------------ costs

    public int[] getCostsIds() {
        return costsIds;
    }

    public void setCostsIds(int[] costsIds) {
        this.costsIds = costsIds;
    }

    /**
     * @return true if the cost of moving between sites is shown
     */
    public boolean isMovingCost() {
        return movingCost;
    }

    public void setMovingCost(boolean movingCost) {
        this.movingCost = movingCost;
    }

    /**
     * @return how costs are shown in the cells: 1 each cost, 2 their sum (flags)
     */
    public int getCostsCellsView() {
        return costsCellsView;
    }

    public void setCostsCellsView(int view, boolean on) {
        costsCellsView = on ? costsCellsView | view : costsCellsView & ~view;
    }

    /**
     * @return how costs are shown for the rows and columns: 1 each cost, 2 their sum (flags)
     */
    public int getCostsColsRowsView() {
        return costsColsRowsView;
    }

    public void setCostsColsRowsView(int view, boolean on) {
        costsColsRowsView = on ? costsColsRowsView | view : costsColsRowsView & ~view;
    }

    // ------------------------------------------------------------------ configuration text

    /**
     * @return these preferences as the text of a display configuration (an XML properties document)
     */
    public String getBuffer() {
        final Properties p = new Properties();
        p.setProperty("display", Integer.toString(displayMode));
        p.setProperty("load", Boolean.toString(showLoad));
        p.setProperty("firstSlot", Integer.toString(firstSlot));
        p.setProperty("lastSlot", Integer.toString(lastSlot));
        p.setProperty("xAxis", categoriesToString(xAxis));
        p.setProperty("yAxis", categoriesToString(yAxis));
        p.setProperty("grouped", categoriesToString(grouped.toArray(new AxisCategory[grouped.size()])));
        p.setProperty("fontText", fontToString(fontText));
        p.setProperty("fontTextColor", colorToString(fontTextColor));
        p.setProperty("fontLegend", fontToString(fontLegend));
        p.setProperty("fontLegendColor", colorToString(fontLegendColor));
        p.setProperty("alignement", Integer.toString(alignement));
        p.setProperty("orientation", Integer.toString(orientation));
        p.setProperty("zoom", Integer.toString(zoom));
        p.setProperty("average", Integer.toString(average));
        p.setProperty("padding", Integer.toString(verticalPadding));
        p.setProperty("interline", Integer.toString(verticalInterline));
        p.setProperty("period", Integer.toString(periodStyle));
        p.setProperty("nbDaysLogs", Integer.toString(nbDaysLogs));
        p.setProperty("groupByGroup", Boolean.toString(groupByGroup));
        p.setProperty("legendField", null == legendField ? "" : legendField.getName());
        p.setProperty("movingCost", Boolean.toString(movingCost));
        p.setProperty("costs", intsToString(costsIds));
        p.setProperty("costsCells", Integer.toString(costsCellsView));
        p.setProperty("costsColsRows", Integer.toString(costsColsRowsView));
        for (int i = 0; i < eventColorsTypes.length; i++) {
            p.setProperty("eventColors." + i, null == eventColorsTypes[i] ? "" : eventColorsTypes[i]);
        }
        p.setProperty("fields", fieldsToString(displayFields));
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            p.storeToXML(out, null, "UTF-8");
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Takes the preferences of a display configuration; an empty or unreadable one gives the default values.
     */
    public void parseConfiguration(Configuration configuration) {
        setDefaultValues();
        final String buffer = configuration.getBuffer();
        if (null == buffer || 0 == buffer.length()) {
            return;
        }
        final Properties p = new Properties();
        try {
            p.loadFromXML(new ByteArrayInputStream(buffer.getBytes("UTF-8")));
        } catch (IOException e) {
            return;
        }
        displayMode = getInt(p, "display", displayMode);
        showLoad = Boolean.parseBoolean(p.getProperty("load", Boolean.toString(showLoad)));
        firstSlot = getInt(p, "firstSlot", firstSlot);
        lastSlot = getInt(p, "lastSlot", lastSlot);
        if ((nbSlots > 0 && (firstSlot > nbSlots || lastSlot > nbSlots)) || (-1 != firstSlot && lastSlot <= firstSlot)) {
            firstSlot = -1;
            lastSlot = -1;
        }
        final AxisCategory[] x = stringToCategories(p.getProperty("xAxis", ""));
        final AxisCategory[] y = stringToCategories(p.getProperty("yAxis", ""));
        if (isValidAxes(x, y)) {
            xAxis = x;
            yAxis = y;
        }
        grouped.addAll(Arrays.asList(stringToCategories(p.getProperty("grouped", ""))));
        fontText = stringToFont(p.getProperty("fontText"), fontText);
        fontTextColor = stringToColor(p.getProperty("fontTextColor"), fontTextColor);
        fontLegend = stringToFont(p.getProperty("fontLegend"), fontLegend);
        fontLegendColor = stringToColor(p.getProperty("fontLegendColor"), fontLegendColor);
        alignement = getInt(p, "alignement", alignement);
        orientation = getInt(p, "orientation", orientation);
        zoom = getInt(p, "zoom", zoom);
        average = getInt(p, "average", average);
        verticalPadding = getInt(p, "padding", verticalPadding);
        verticalInterline = getInt(p, "interline", verticalInterline);
        periodStyle = getInt(p, "period", periodStyle);
        nbDaysLogs = getInt(p, "nbDaysLogs", nbDaysLogs);
        groupByGroup = Boolean.parseBoolean(p.getProperty("groupByGroup", "false"));
        final String field = p.getProperty("legendField", "");
        legendField = 0 == field.length() ? null : Field.getByName(field);
        movingCost = Boolean.parseBoolean(p.getProperty("movingCost", "false"));
        costsIds = stringToInts(p.getProperty("costs", ""));
        costsCellsView = getInt(p, "costsCells", costsCellsView);
        costsColsRowsView = getInt(p, "costsColsRows", costsColsRowsView);
        for (int i = 0; i < eventColorsTypes.length; i++) {
            eventColorsTypes[i] = p.getProperty("eventColors." + i, "");
        }
        displayFields = stringToFields(p.getProperty("fields", ""));
    }

    /**
     * @return true if the two axes hold each category but NONE once, HOUR last of its axis
     */
    private static boolean isValidAxes(AxisCategory[] x, AxisCategory[] y) {
        final List<AxisCategory> all = new ArrayList<AxisCategory>(Arrays.asList(x));
        all.addAll(Arrays.asList(y));
        if (all.size() != 4 || !all.containsAll(EnumSet.of(AxisCategory.ENTITY, AxisCategory.WEEK, AxisCategory.DAY,
                AxisCategory.HOUR))) {
            return false;
        }
        final int hourX = all.indexOf(AxisCategory.HOUR);
        return hourX == x.length - 1 || hourX == all.size() - 1;
    }

    private static int getInt(Properties p, String key, int def) {
        try {
            return Integer.parseInt(p.getProperty(key, Integer.toString(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String intsToString(int[] values) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    private static int[] stringToInts(String s) {
        final StringTokenizer st = new StringTokenizer(s, ",");
        final int[] values = new int[st.countTokens()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(st.nextToken().trim());
        }
        return values;
    }

    private static String categoriesToString(AxisCategory[] categories) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < categories.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(categories[i].name());
        }
        return sb.toString();
    }

    private static AxisCategory[] stringToCategories(String s) {
        final List<AxisCategory> categories = new ArrayList<AxisCategory>();
        for (StringTokenizer st = new StringTokenizer(s, ","); st.hasMoreTokens();) {
            try {
                final AxisCategory category = AxisCategory.valueOf(st.nextToken().trim());
                if (AxisCategory.NONE != category && !categories.contains(category)) {
                    categories.add(category);
                }
            } catch (IllegalArgumentException e) {
                // unknown category: left out
            }
        }
        return categories.toArray(new AxisCategory[categories.size()]);
    }

    private static String fontToString(Font font) {
        return font.getName() + '|' + font.getStyle() + '|' + font.getSize2D();
    }

    private static Font stringToFont(String s, Font def) {
        if (null == s) {
            return def;
        }
        try {
            final String[] parts = s.split("\\|");
            return new Font(parts[0], Integer.parseInt(parts[1]), 1).deriveFont(Float.parseFloat(parts[2]));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String colorToString(Color color) {
        return color.getRed() + "," + color.getGreen() + ',' + color.getBlue();
    }

    private static Color stringToColor(String s, Color def) {
        if (null == s) {
            return def;
        }
        try {
            final int[] rgb = stringToInts(s);
            return new Color(rgb[0], rgb[1], rgb[2]);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The display fields as "type:NAME,NAME,-|type:..." ('-' for a line break).
     */
    private static String fieldsToString(List patterns) {
        final StringBuffer sb = new StringBuffer();
        for (Iterator i = patterns.iterator(); i.hasNext();) {
            final PatternFields pattern = (PatternFields) i.next();
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(pattern.getType()).append(':');
            boolean first = true;
            for (Iterator f = pattern.getFields().iterator(); f.hasNext(); first = false) {
                final Field field = (Field) f.next();
                if (!first) {
                    sb.append(',');
                }
                sb.append(null == field ? "-" : field.getName());
            }
        }
        return sb.toString();
    }

    private static ArrayList stringToFields(String s) {
        final ArrayList patterns = new ArrayList();
        for (StringTokenizer st = new StringTokenizer(s, "|"); st.hasMoreTokens();) {
            final String item = st.nextToken();
            final int colon = item.indexOf(':');
            try {
                final PatternFields pattern = new PatternFields(Integer.parseInt(item.substring(0, colon)));
                final ArrayList fields = new ArrayList();
                for (StringTokenizer names = new StringTokenizer(item.substring(colon + 1), ","); names.hasMoreTokens();) {
                    final String name = names.nextToken();
                    if ("-".equals(name)) {
                        fields.add(null);
                    } else if (null != Field.getByName(name)) {
                        fields.add(Field.getByName(name));
                    }
                }
                pattern.setFields(fields);
                patterns.add(pattern);
            } catch (RuntimeException e) {
                // unreadable item: left out
            }
        }
        return patterns;
    }
}
