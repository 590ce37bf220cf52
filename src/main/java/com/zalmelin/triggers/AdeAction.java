package com.zalmelin.triggers;

/**
 * The actions done on a project, by code: the codes of the logs (<code>LogStruct.getActionId()</code>) and of the
 * triggers ({@link TriggerAction}).
 */
public final class AdeAction {

    public static final int COPY_ACTIVITIES = 1;
    public static final int CREATE_ACTIVITY = 2;
    public static final int DELETE_ACTIVITIES = 3;
    public static final int UPDATE_ACTIVITIES = 4;
    public static final int MOVE_ACTIVITIES = 5;
    public static final int ACTIVITY_TIME_FRAME = 6;
    public static final int COPY_RESOURCES = 7;
    public static final int CREATE_RESOURCE = 8;
    public static final int DELETE_RESOURCES = 9;
    public static final int UPDATE_RESOURCES = 10;
    public static final int MOVE_RESOURCES = 11;
    public static final int CREATE_EVENT = 12;
    public static final int DELETE_EVENT = 13;
    public static final int SCHEDULE_EVENT = 14;
    public static final int SCHEDULE_FROM_TRASH = 15;
    public static final int PUT_IN_TRASH = 16;
    public static final int UPDATE_EVENTS = 17;
    public static final int CREATE_LINK = 18;
    public static final int DELETE_LINKS = 19;
    public static final int UPDATE_LINKS = 20;
    public static final int WORKFLOW_MESSAGE = 21;
    public static final int UPDATE_STANDARD_GRID = 31;
    public static final int UPDATE_CALENDAR = 32;
    public static final int RESOURCE_TIME_FRAME = 33;
    public static final int CATEGORY_TIME_FRAME = 34;

    /** The names of the actions, by code (null: no action). */
    private static final String[] NAMES = new String[CATEGORY_TIME_FRAME + 1];

    static {
        NAMES[COPY_ACTIVITIES] = "CopyActivities";
        NAMES[CREATE_ACTIVITY] = "CreateActivity";
        NAMES[DELETE_ACTIVITIES] = "DeleteActivities";
        NAMES[UPDATE_ACTIVITIES] = "UpdateActivities";
        NAMES[MOVE_ACTIVITIES] = "MoveActivities";
        NAMES[ACTIVITY_TIME_FRAME] = "ActivityTimeFrame";
        NAMES[COPY_RESOURCES] = "CopyResources";
        NAMES[CREATE_RESOURCE] = "CreateResource";
        NAMES[DELETE_RESOURCES] = "DeleteResources";
        NAMES[UPDATE_RESOURCES] = "UpdateResources";
        NAMES[MOVE_RESOURCES] = "MoveResources";
        NAMES[CREATE_EVENT] = "CreateEvent";
        NAMES[DELETE_EVENT] = "DeleteEvent";
        NAMES[SCHEDULE_EVENT] = "ScheduleEvent";
        NAMES[SCHEDULE_FROM_TRASH] = "ScheduleFromTrash";
        NAMES[PUT_IN_TRASH] = "PutInTrash";
        NAMES[UPDATE_EVENTS] = "UpdateEvents";
        NAMES[CREATE_LINK] = "CreateLink";
        NAMES[DELETE_LINKS] = "DeleteLinks";
        NAMES[UPDATE_LINKS] = "UpdateLinks";
        NAMES[WORKFLOW_MESSAGE] = "WorkflowMessage";
        NAMES[UPDATE_STANDARD_GRID] = "UpdateStandardGrid";
        NAMES[UPDATE_CALENDAR] = "UpdateCalendar";
        NAMES[RESOURCE_TIME_FRAME] = "ResourceTimeFrame";
        NAMES[CATEGORY_TIME_FRAME] = "CategoryTimeFrame";
    }

    private AdeAction() {
    }

    /**
     * @param action the code of an action
     * @param after true for the action done (<code>action.&lt;Name&gt;</code>, e.g. <code>action.DeleteResources</code>),
     *            false for the action about to be done (<code>action.&lt;Name&gt;.before</code>)
     * @return the keyword key of the label of the action; <code>action.Unknown</code> for an unknown code
     */
    public static String getActionLabel(int action, boolean after) {
        final String name = (action >= 0 && action < NAMES.length) ? NAMES[action] : null;
        if (null == name) {
            return "action.Unknown";
        }
        return after ? "action." + name : "action." + name + ".before";
    }
}
