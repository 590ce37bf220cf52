/*
 * Stand-in for the ADE timetabling server (see StandInServer): the client's filters and searches, applied to the
 * objects of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.DateField;
import com.zalmelin.fields.DoubleField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.fields.PositiveIntegerField;
import com.zalmelin.fields.SlotField;
import com.zalmelin.fields.StringArrayField;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.Operators;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.ValueAndPeriods;
import com.zalmelin.struct.WizardTFData;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Whether an object of a project passes the filters the client sends: the global filters of resources, activities
 * and links (menu <tt>filters</tt>), a saved search, a dynamic list. The API the other parts call, holding the
 * project's lock:
 * <ul>
 * <li>{@link #matches(ProjectStore, Item, DFilter[][])}: whether the object passes (also for a user, a group or a
 * profile of the Directory: {@link #matches(ProjectStore, Directory.Node, DFilter[][])});</li>
 * <li>{@link #select(ProjectStore, Collection, DFilter[][])}: the objects of a collection that pass, in its order;</li>
 * <li>{@link #of(ProjectData, String)}: the filters a configuration keeps (its buffer).</li>
 * </ul>
 * The filters are as PanelFilter builds them and a Configuration keeps them: <tt>filters[i]</tt> is a group of
 * conditions joined by OR, the groups are joined by AND; null or no group lets every object pass (a null condition,
 * one of a field the client did not know, is left out). A condition names a field, an operator of the field's family
 * (see com.zalmelin.filters.Operators) and a value, the text the user typed (for a slot field, the slot number is the
 * int value):
 * <ul>
 * <li>text: contains, equals, does not contain, differs, begins with, does not begin with, in any case; a missing
 * value is the empty text; a field of several texts passes when one of them does (the negations: when none does);</li>
 * <li>number (and slot): =, &lt;&gt;, &gt;, &gt;=, &lt;, &lt;=, a value that is not a number is an AdeError
 * (MsgBadValue); an object without a value of the field does not pass;</li>
 * <li>boolean: is true, is false (a missing value is false);</li>
 * <li>date: as numbers, on the day (a date field) or the time (an hour field), the value a date as the client writes
 * it (DateFormat, UTC);</li>
 * <li>"of father" (DFilter.isOnFathers): the object passes when it or one of its fathers (the groups that hold a
 * resource, the folders that hold an activity or a folder, the activity of an event) passes the condition.</li>
 * </ul>
 * The values are those of ValueCache.value (the stored ones, or those computed from the object); a dynamic field is
 * a cost or characteristic of a resource (its value by cost id). The fields FIRST_DATE_FREE, LAST_DATE_FREE,
 * FIRST_HOUR_FREE and LAST_HOUR_FREE of a search of resources bound a window (from the first date to the last one,
 * each day from the first slot to the last one; an unnamed bound leaves it open): a condition on one of them passes
 * for a resource that no placed event uses in the window.
 */
final class Filters {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static final Field[] FREE = {Field.FIRST_DATE_FREE, Field.LAST_DATE_FREE, Field.FIRST_HOUR_FREE,
            Field.LAST_HOUR_FREE};

    /** the operator of text each one denies, or is */
    private static final int[] POSITIVE = {Operators.STRING_CONTAINS, Operators.STRING_EQUAL,
            Operators.STRING_CONTAINS, Operators.STRING_EQUAL, Operators.STRING_BEGINS_WITH,
            Operators.STRING_BEGINS_WITH};

    private Filters() {
    }

    /**
     * @return whether the object passes the filters
     */
    static boolean matches(final ProjectStore project, final Item item, final DFilter[][] filters) {
        return passes(project, item, filters);
    }

    /**
     * @return whether the user, group or profile of the directory passes the filters (a search of users)
     */
    static boolean matches(final ProjectStore project, final Directory.Node node, final DFilter[][] filters) {
        return passes(project, node, filters);
    }

    /**
     * @param object an Item or a Directory.Node
     */
    private static boolean passes(final ProjectStore project, final Object object, final DFilter[][] filters) {
        if (null == filters) {
            return true;
        }
        for (final DFilter[] group : filters) {
            if (!passes(project, object, group, filters)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the objects that pass the filters, in the order of the collection
     */
    static <T extends Item> List<T> select(final ProjectStore project, final Collection<T> items,
            final DFilter[][] filters) {
        final List<T> kept = new ArrayList<T>();
        for (final T item : items) {
            if (matches(project, item, filters)) {
                kept.add(item);
            }
        }
        return kept;
    }

    /**
     * @return the filters of the content of a configuration (a filter, a search, a dynamic list), as the client's
     *         ConfigurationParser reads them; null for none
     */
    static DFilter[][] of(final ProjectData data, final String buffer) {
        if (null == buffer || 0 == buffer.trim().length()) {
            return null;
        }
        final org.w3c.dom.Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                    buffer))).getDocumentElement();
        }
        catch (Exception e) {
            throw new AdeError("MsgXMLParseError", e.toString());
        }
        final List<DFilter[]> groups = new ArrayList<DFilter[]>();
        for (final org.w3c.dom.Element and : children(root)) {
            final List<DFilter> group = new ArrayList<DFilter>();
            for (final org.w3c.dom.Element or : children(and)) {
                final String name = or.getAttribute("name");
                final Field field = null != Field.getByName(name) ? Field.getByName(name) : data.costs.field(name);
                if (null != field) {
                    final String value = or.getAttribute("value");
                    final int slot = SlotField.class == field.getType() ? Integer.parseInt(value) : -1;
                    group.add(new DFilter(field, Integer.parseInt(or.getAttribute("family")), Integer.parseInt(or
                            .getAttribute("op")), value, slot, 0.0, 0L, Boolean.parseBoolean(or.getAttribute(
                                    "group"))));
                }
            }
            groups.add(group.toArray(new DFilter[group.size()]));
        }
        return groups.toArray(new DFilter[groups.size()][]);
    }

    private static List<org.w3c.dom.Element> children(final org.w3c.dom.Element parent) {
        final List<org.w3c.dom.Element> children = new ArrayList<org.w3c.dom.Element>();
        for (org.w3c.dom.Node node = parent.getFirstChild(); null != node; node = node.getNextSibling()) {
            if (node instanceof org.w3c.dom.Element) {
                children.add((org.w3c.dom.Element) node);
            }
        }
        return children;
    }

    /**
     * @return whether the object passes one condition of the group (or the group has none)
     */
    private static boolean passes(final ProjectStore project, final Object object, final DFilter[] group,
            final DFilter[][] filters) {
        boolean none = true;
        for (final DFilter condition : null == group ? new DFilter[0] : group) {
            if (null != condition) {
                none = false;
                for (Object each = object; null != each; each = condition.isOnFathers() ? father(project.data, each)
                        : null) {
                    if (test(project, each, condition, filters)) {
                        return true;
                    }
                }
            }
        }
        return none;
    }

    /**
     * @return the object that holds it, or null (for a user, a group or a profile: null)
     */
    private static Item father(final ProjectData data, final Object item) {
        if (item instanceof Resource) {
            return data.item(((Resource) item).father, Resource.class);
        }
        if (item instanceof Folder) {
            return data.item(((Folder) item).father, Folder.class);
        }
        if (item instanceof Activity) {
            return data.item(((Activity) item).folder, Folder.class);
        }
        if (item instanceof Event) {
            return data.item(((Event) item).activity, Activity.class);
        }
        return null;
    }

    private static boolean test(final ProjectStore project, final Object item, final DFilter condition,
            final DFilter[][] filters) {
        final Field field = condition.getField();
        for (final Field free : FREE) {
            if (free.equals(field)) {
                return item instanceof Resource && isFree(project.data, (Resource) item, filters);
            }
        }
        final Object value = value(project, item, field);
        final int operator = condition.getOperator();
        switch (Operators.getOperatorFamily(field)) {
            case Operators.FAMILY_STRING:
                return text(operator, value, condition.getValue());
            case Operators.FAMILY_BOOLEAN:
                return (0 == operator) == (value instanceof BooleanField && ((BooleanField) value).booleanValue());
            case Operators.FAMILY_NUMBER:
                final double reference = SlotField.class == field.getType() ? condition.getIntValue()
                        : number(condition);
                return null != number(value) && compare(operator, number(value).doubleValue(), reference);
            case Operators.FAMILY_DATE:
                if (!(value instanceof Date)) {
                    return false;
                }
                final long time = ((Date) value).getTime();
                final long day = DateField.class == field.getType() ? DAY : 1;
                return compare(operator, Math.floorDiv(time, day), Math.floorDiv(date(condition).getTime(), day));
            default:
                return false;
        }
    }

    /**
     * @return the value of the field of the object, in the class of the field (null for none): ValueCache's, or
     *         for a cost or characteristic of a resource, its value
     */
    static Object value(final ProjectStore project, final Object item, final Field field) {
        if (item instanceof Directory.Node) {
            return ValueCache.show(field, project.getServer().directory().value(((Directory.Node) item).oid, field));
        }
        if (field.isDynamic()) {
            final Object cost = item instanceof Resource ? ((Resource) item).costs.get(Integer.valueOf(field
                    .getId())) : null;
            return cost instanceof ValueAndPeriods ? new DoubleField(((ValueAndPeriods) cost).getValue()) : null;
        }
        return ValueCache.value(project, (Item) item, field);
    }

    private static boolean text(final int operator, final Object value, final String reference) {
        final String[] texts = value instanceof StringArrayField ? ((StringArrayField) value).getValues()
                : new String[] {null == value ? "" : value.toString()};
        final boolean negation = Operators.STRING_NOT_CONTAINS == operator
                || Operators.STRING_NOT_EQUAL == operator || Operators.STRING_NOT_BEGINS_WITH == operator;
        final int positive = POSITIVE[operator];
        final String wanted = (null == reference ? "" : reference).toLowerCase(Locale.ROOT);
        for (final String text : texts) {
            if (Operators.test(positive, String.valueOf(text).toLowerCase(Locale.ROOT), wanted)) {
                return !negation;
            }
        }
        return negation;
    }

    private static Number number(final Object value) {
        if (value instanceof IntegerField) {
            return Integer.valueOf(((IntegerField) value).intValue());
        }
        if (value instanceof PositiveIntegerField) {
            return Integer.valueOf(((PositiveIntegerField) value).intValue());
        }
        if (value instanceof DoubleField) {
            return Double.valueOf(((DoubleField) value).doubleValue());
        }
        if (value instanceof SlotField) {
            return Integer.valueOf(((SlotField) value).intValue());
        }
        return value instanceof Number ? (Number) value : null;
    }

    /**
     * @throws AdeError when the value of the condition is not a number
     */
    private static double number(final DFilter condition) {
        try {
            return Double.parseDouble(String.valueOf(condition.getValue()).trim().replace(',', '.'));
        }
        catch (NumberFormatException e) {
            throw new AdeError("MsgBadValue", condition.getField().getName() + ": " + condition.getValue());
        }
    }

    /**
     * @throws AdeError when the value of the condition is not a date
     */
    private static Date date(final DFilter condition) {
        final String text = String.valueOf(condition.getValue()).trim();
        for (final DateFormat format : new DateFormat[] {DateFormat.getDateInstance(),
                DateFormat.getDateTimeInstance(), DateFormat.getTimeInstance(DateFormat.SHORT)}) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            }
            catch (ParseException e) {
                // another format
            }
        }
        throw new AdeError("MsgBadValue", condition.getField().getName() + ": " + text);
    }

    /**
     * @param operator =, &lt;&gt;, &gt;, &gt;=, &lt;, &lt;=
     */
    private static boolean compare(final int operator, final double value, final double reference) {
        switch (operator) {
            case 0:
                return value == reference;
            case 1:
                return value != reference;
            case 2:
                return value > reference;
            case 3:
                return value >= reference;
            case 4:
                return value < reference;
            case 5:
                return value <= reference;
            default:
                throw new IllegalArgumentException("Unknown number operator : " + operator);
        }
    }

    /**
     * @return whether no placed event uses the resource in the window the free fields of the filters bound
     */
    private static boolean isFree(final ProjectData data, final Resource resource, final DFilter[][] filters) {
        long first = Long.MIN_VALUE;
        long last = Long.MAX_VALUE;
        int firstSlot = 0;
        int lastSlot = Integer.MAX_VALUE;
        for (final DFilter[] group : filters) {
            for (final DFilter condition : null == group ? new DFilter[0] : group) {
                final Field field = null == condition ? null : condition.getField();
                if (Field.FIRST_DATE_FREE.equals(field)) {
                    first = Math.floorDiv(date(condition).getTime(), DAY);
                }
                else if (Field.LAST_DATE_FREE.equals(field)) {
                    last = Math.floorDiv(date(condition).getTime(), DAY);
                }
                else if (Field.FIRST_HOUR_FREE.equals(field) && condition.getIntValue() >= 0) {
                    firstSlot = condition.getIntValue();
                }
                else if (Field.LAST_HOUR_FREE.equals(field) && condition.getIntValue() >= 0) {
                    lastSlot = condition.getIntValue();
                }
            }
        }
        final WizardTFData calendar = data.calendar;
        final int daySize = Frames.daySize(calendar);
        for (final Event event : data.items(Event.class)) {
            if (!event.isPlaced() || !CalendarStore.contains(event.resources, resource.oid)) {
                continue;
            }
            for (int slot = event.slot; slot < event.slot + event.duration; slot++) {
                final int week = Placement.week(data, slot);
                final int day = Placement.day(data, slot);
                if (week >= calendar.getWeekDates().length) {
                    continue;
                }
                final long date = Math.floorDiv(calendar.getWeekDates()[week].getTime(), DAY)
                        + calendar.getDayOffsets()[day];
                if (date >= first && date <= last && slot % daySize >= firstSlot && slot % daySize <= lastSlot) {
                    return false;
                }
            }
        }
        return true;
    }
}
