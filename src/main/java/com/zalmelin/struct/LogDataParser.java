package com.zalmelin.struct;

import com.zalmelin.config.ConfigManager;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * Turns the details of a log entry (<code>LogStruct.getData()</code>) into the HTML text shown under the
 * logs. The subclass gives the texts, the dates, the permissions and the state of the logged resources.
 * <p>
 * The details take these forms:
 * <ul>
 * <li>an event: <code>&lt;event name id activityId session repetition week day slot duration note
 * isLockPosition isLockResources isSoftKeepResources&gt;</code> with optional children
 * <code>resources</code> and <code>eventParticipants</code> holding
 * <code>&lt;resource id name quantity/&gt;</code>;</li>
 * <li>an activity or a resource: <code>&lt;data category="N"&gt;</code> (category of a resource, 0 for an
 * activity) holding <code>&lt;field name="NAME" value="..."/&gt;</code>, name being the name of a Field;</li>
 * <li>a link: <code>&lt;link name id type&gt;</code> holding the linked activities
 * <code>&lt;activity id name/&gt;</code>;</li>
 * <li>a workflow message: <code>&lt;workflow subject sender recipient state body/&gt;</code>.</li>
 * </ul>
 */
public abstract class LogDataParser {
    private static final String BR = "<br>";

    /** Action of the logs that do not place the event (no date to show). */
    private static final int ACTION_WITHOUT_DATE = 16;

    /**
     * @param resource the id of a resource
     * @param day the date of the log
     * @return [0]: 0 if the resource was destroyed since, 2 if it is to be ignored, 1 otherwise; [1]: the
     *         oid to link to, or -1
     */
    public abstract int[] checkLoggedResource(int resource, Date day) throws RemoteException;

    /**
     * @return the text of a keyword
     */
    public abstract String get(String key);

    /**
     * @return the date of a slot of the calendar of the project
     */
    public abstract Date getDate(int week, int day, int slot) throws RemoteException;

    /**
     * @return true if the user has the permission of this name
     */
    public abstract boolean hasPermission(String permission);

    /**
     * @return the HTML link to the object of this id, showing the text
     */
    public abstract String getLink(int id, String text);

    /**
     * @param data the details of an event log
     * @param date the date of the log
     * @param actionId the action logged
     * @param light true to show only the date and the participants
     */
    public String getDataEvent(final Element data, final Date date, final int actionId, final boolean light)
            throws RemoteException {
        if (null == data) {
            return "";
        }

        final StringBuffer buff = new StringBuffer();

        if (!light) {
            buff.append(get("LabelName") + " : " + data.getString("name") + BR);
            buff.append(get("LabelId") + " : " + data.getString("id") + BR);
            buff.append(get("LabelCourseIdFilter") + " : " + data.getString("activityId") + BR);
            buff.append(get("column.Session") + " : " + data.getString("session") + BR);
            buff.append(get("column.Repetition") + " : " + data.getString("repetition") + BR);
        }

        if (ACTION_WITHOUT_DATE != actionId) {
            final Date slotDate = getDate(data.getInt("week"), data.getInt("day"), data.getInt("slot"));
            buff.append("Date : " + getFormat().format(slotDate) + BR);
        }

        if (!light) {
            buff.append(get("LabelDuration") + " : " + data.getString("duration") + BR);
            buff.append(get("column.InfoEvent") + " : " + data.getString("note") + BR);

            if (data.getBoolean("isLockPosition")) {
                buff.append(get("column.PositionLocked") + BR);
            }

            if (data.getBoolean("isLockResources")) {
                buff.append(get("column.ResourcesLocked") + BR);
            }

            if (data.getBoolean("isSoftKeepResources")) {
                buff.append(get("column.UnactiveKeepResourcesLocked") + BR);
            }
        }

        appendResources(buff, data.getChild("resources"), date);
        appendResources(buff, data.getChild("eventParticipants"), date);
        return buff.toString();
    }

    private void appendResources(final StringBuffer buff, final Element resources, final Date date)
            throws RemoteException {
        if (null == resources) {
            return;
        }

        buff.append(BR + "<b>" + get("type.Participants") + "</b>" + BR);

        for (final Element resource : resources.getChildrenArray()) {
            final int[] stat = checkLoggedResource(resource.getInt("id"), date);

            // 0: the resource was destroyed since; 2: the resource is ignored
            if (0 == stat[0]) {
                buff.append("(" + get("LogDestroyed") + ")" + BR);
            } else if (2 != stat[0]) {
                buff.append(resource.getString("quantity") + " " + getLink(stat[1], resource.getString("name")) + BR);
            }
        }
    }

    /**
     * @param data the details of an activity or a resource log
     * @param date the date of the log
     * @param visibleFields the names of the fields the user may see, by panel (null: all)
     */
    public String getData(final Element data, final Date date, final HashMap<String, ArrayList<String>> visibleFields) {
        if (null == data) {
            return "";
        }

        final StringBuffer buff = new StringBuffer();

        for (final Element field : data.getChildrenArray("field")) {
            final String name = field.getString("name");

            if (isVisible(name, visibleFields)) {
                final Field standard = Field.getByName(name);
                final String label = null == standard ? name : get(standard.getLabel());
                buff.append("<b>" + label + "</b> : " + field.getString("value") + BR);
            }
        }

        return buff.toString();
    }

    private static boolean isVisible(final String name, final HashMap<String, ArrayList<String>> visibleFields) {
        if (null == visibleFields) {
            return true;
        }

        for (final ArrayList<String> names : visibleFields.values()) {
            for (final String visible : names) {
                if (visible.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @param data the details of a link log
     */
    public String getDataLink(final Element data) {
        if (null == data) {
            return "";
        }

        final StringBuffer buff = new StringBuffer();
        buff.append(get("LabelName") + " : " + data.getString("name") + BR);
        buff.append(get("LabelId") + " : " + data.getString("id") + BR);
        buff.append(get("type.Link") + " : " + data.getString("type") + BR);

        final Element[] activities = data.getChildrenArray("activity");

        if (0 != activities.length) {
            buff.append(BR + "<b>" + get("type.Courses") + "</b>" + BR);

            for (final Element activity : activities) {
                buff.append(getLink(activity.getInt("id"), activity.getString("name")) + BR);
            }
        }

        return buff.toString();
    }

    /**
     * @param data the details of a workflow log
     * @param date the date of the log
     * @param actionId the action logged
     */
    public String getDataWorkflow(final Element data, final Date date, final int actionId) {
        if (null == data) {
            return "";
        }

        final StringBuffer buff = new StringBuffer();
        buff.append("Date : " + getFormat().format(date) + BR);
        buff.append(get(Field.PROCESS_SENDER.getLabel()) + " : " + data.getString("sender") + BR);
        buff.append(get(Field.RECIPIENT.getLabel()) + " : " + data.getString("recipient") + BR);
        buff.append(get(Field.PROCESS_STATE.getLabel()) + " : " + data.getString("state") + BR);
        buff.append(get(Field.PROCESS_SUBJECT.getLabel()) + " : " + data.getString("subject") + BR + BR);
        buff.append(data.getString("body"));
        return buff.toString();
    }

    private SimpleDateFormat getFormat() {
        final SimpleDateFormat format = new SimpleDateFormat(get("DatePattern") + " " + get("HourPattern"));
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * @return the names of the fields of the activities the user may see, by panel of the activity data
     *         tab (the <code>ActivityTab</code> configuration)
     */
    public HashMap<String, ArrayList<String>> getActivityVisibleFields() {
        final HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        final Element root = ConfigManager.getInstance().readXmlFile("ActivityTab");

        for (final Element tab : root.getChildrenArray()) {
            for (final Element panel : tab.getChildrenArray()) {
                final ArrayList<String> names = new ArrayList<String>();

                for (final Element field : panel.getChildrenArray("field")) {
                    if (isVisible(field.getAttributeValue("module"), field.getAttributeValue("visible"))) {
                        names.add(field.getAttributeValue("id"));
                    }
                }

                map.put(panel.getAttributeValue("id"), names);
            }
        }

        return map;
    }

    /**
     * @return for each category of resources (its number as a String), the names of the fields the user
     *         may see, by panel of its tabs (see CategoryProfileManager)
     */
    public HashMap<String, HashMap<String, ArrayList<String>>> getResourceVisibleFields() {
        final HashMap<String, HashMap<String, ArrayList<String>>> map =
                new HashMap<String, HashMap<String, ArrayList<String>>>();
        final CategoryProfileManager manager = new CategoryProfileManager();

        for (int category = 1; category <= 8; category++) {
            final HashMap<String, ArrayList<String>> panels = new HashMap<String, ArrayList<String>>();

            for (final Iterator tabs = manager.getCategoryProfile(category).iterTabs(); tabs.hasNext();) {
                for (final Iterator it = ((TabProfile) tabs.next()).iterPanels(); it.hasNext();) {
                    final PanelProfile panel = (PanelProfile) it.next();
                    final ArrayList<String> names = new ArrayList<String>();

                    for (final Iterator fields = panel.iterFields(); fields.hasNext();) {
                        final FieldProfile field = (FieldProfile) fields.next();

                        if ("field".equalsIgnoreCase(field.getType())
                                && isVisible(field.getModule(), field.getVisible())) {
                            names.add(field.getId());
                        }
                    }

                    panels.put(panel.getId(), names);
                }
            }

            map.put(Integer.toString(category), panels);
        }

        return map;
    }

    /** The rule of the <code>module</code> and <code>visible</code> attributes, see AbstractProfile. */
    private boolean isVisible(final String module, final String visible) {
        if (0 != module.length()) {
            boolean hasModule = false;

            for (final StringTokenizer st = new StringTokenizer(module, ","); st.hasMoreTokens();) {
                if (ConfigManager.getInstance().hasModule(st.nextToken().trim())) {
                    hasModule = true;
                }
            }

            if (!hasModule) {
                return false;
            }
        }

        if (0 == visible.length() || "true".equals(visible)) {
            return true;
        }

        if ("false".equals(visible)) {
            return false;
        }

        for (final StringTokenizer st = new StringTokenizer(visible, ","); st.hasMoreTokens();) {
            if (hasPermission(st.nextToken().trim())) {
                return true;
            }
        }

        return false;
    }
}
