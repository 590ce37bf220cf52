/*
 * Stand-in for the ADE timetabling server (see StandInServer): the remote Course of an activity.
 */
package com.zalmelin.standin;

import com.zalmelin.beans.settings.ActivitySettings;
import com.zalmelin.errors.AdeError;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Field;
import com.zalmelin.triggers.AdeAction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity, looked up by its oid in the project's data on each call. Other areas add their members of Course
 * (placement, workflow) as parts.
 */
public final class CourseView implements Remotes.Parts {
    private final ProjectStore project;
    private final int oid;
    private final Object[] parts = {new CourseParticipants(this), new Workflow.CoursePart(this),
            new CoursePlacement(this)};

    CourseView(final ProjectStore project, final int oid) {
        this.project = project;
        this.oid = oid;
    }

    /**
     * @return the remote Course of the activity
     */
    static Course remote(final ProjectStore project, final int oid) {
        return project.remote(oid, Course.class, () -> new CourseView(project, oid));
    }

    public Object[] parts() {
        return parts;
    }

    ProjectStore project() {
        return project;
    }

    int oid() {
        return oid;
    }

    /**
     * @return the activity (the caller holds the project's lock)
     * @throws AdeError if it was deleted
     */
    Activity activity() {
        final Activity activity = project.data.item(oid, Activity.class);
        if (null == activity) {
            throw new AdeError("MsgObjectDeleted", "The activity " + oid + " does not exist any more");
        }
        return activity;
    }

    /**
     * @return the activity, once the user is checked to have write access to it (the caller holds the lock)
     */
    Activity writable(final Identifier id) {
        final Activity activity = activity();
        Courses.check(project, id, activity);
        return activity;
    }

    // ---- Course ---------------------------------------------------------------------------------

    public int getId() {
        return oid;
    }

    public int getOid() {
        return oid;
    }

    public String getName() {
        synchronized (project) {
            return activity().name();
        }
    }

    public String getType() {
        synchronized (project) {
            final Object type = activity().get(Field.TYPE_ACTIVITY);
            return null == type ? "" : type.toString();
        }
    }

    public Color getColor() {
        synchronized (project) {
            return (Color) activity().get(Field.COLOR);
        }
    }

    public Object getField(final Identifier id, final Field field) {
        synchronized (project) {
            return Courses.value(project, activity(), field);
        }
    }

    public void setOtherField(final Identifier id, final Field field, final String value) {
        synchronized (project) {
            final Activity activity = writable(id);
            activity.set(field, value);
            project.data.logs.add(id.getUserName(), AdeAction.UPDATE_ACTIVITIES, activity, null);
        }
    }

    /**
     * Sets the fields the settings hold; setting it inactive and active again resets its constraints (as after
     * a participant is removed in spite of the conflicts).
     */
    public void setSettings(final Identifier id, final ActivitySettings settings) {
        synchronized (project) {
            final Activity activity = writable(id);
            set(activity, Field.NAME, settings.getName());
            set(activity, Field.CODE_ACTIVITY, settings.getCode());
            set(activity, Field.TYPE_ACTIVITY, settings.getType());
            set(activity, Field.URL_ACTIVITY, settings.getUrl());
            set(activity, Field.INFO_ACTIVITY, settings.getInfo());
            set(activity, Field.COLOR, settings.getColor());
            set(activity, Field.ACTIVE, settings.getActive());
            if (null != settings.getDuration()) {
                // "a+b": a session of each duration (the reservation wizard's consecutive days), each with the
                // repetitions asked (its regular days)
                final String[] durations = settings.getDuration().split("\\+");
                for (int session = 1; session <= durations.length; session++) {
                    final int slots = Courses.durationSlots(project.data, durations[session - 1]);
                    for (int repetition = 1; repetition <= settings.getRepetition(); repetition++) {
                        if (null == Courses.event(project.data, activity, session, repetition)) {
                            Courses.addEvent(project.data, activity, session, repetition, slots);
                        }
                    }
                    for (final Object event : Courses.events(project.data, activity)) {
                        if (1 == durations.length || ((Event) event).session == session) {
                            ((Event) event).duration = slots;
                        }
                    }
                }
            }
            if (settings.getFolderId() >= 0 && null != project.data.item(settings.getFolderId(), Folder.class)) {
                activity.folder = settings.getFolderId();
            }
            project.data.logs.add(id.getUserName(), AdeAction.UPDATE_ACTIVITIES, activity, null);
        }
    }

    private static void set(final Activity activity, final Field field, final Object value) {
        if (null != value) {
            activity.set(field, value);
        }
    }

    public boolean testAccess(final Identifier id, final Action action) {
        synchronized (project) {
            return Rights.can(project.getServer(), id, activity(), Courses.level(action));
        }
    }

    public CourseFolder getCourseCourseFolder() {
        synchronized (project) {
            return FolderView.remote(project, activity().folder);
        }
    }

    public List getPathToRoot() {
        synchronized (project) {
            final List path = new ArrayList();
            for (final Object each : Courses.folderPath(project.data, activity().folder)) {
                path.add(FolderView.remote(project, ((Integer) each).intValue()));
            }
            return path;
        }
    }

    public short getNbSessions() {
        synchronized (project) {
            return (short) Courses.nbSessions(project.data, activity());
        }
    }

    public short getNbRepetitions() {
        synchronized (project) {
            return (short) Courses.nbRepetitions(project.data, activity());
        }
    }

    public EtEvent getEvent(final int session, final int repetition) {
        synchronized (project) {
            final Event event = Courses.event(project.data, activity(), session, repetition);
            return null == event ? null : EventView.remote(project, event.oid);
        }
    }

    public String getEventNote(final int session, final int repetition) {
        synchronized (project) {
            final Event event = Courses.event(project.data, activity(), session, repetition);
            final Object note = null == event ? null : event.get(Field.INFO_ACTIVITY);
            return null == note ? "" : note.toString();
        }
    }

    public void updateEventNote(final Identifier id, final int session, final int repetition, final String note) {
        synchronized (project) {
            final Event event = Courses.event(project.data, writable(id), session, repetition);
            if (null == event) {
                throw new AdeError("MsgObjectDeleted", "No event " + session + "." + repetition);
            }
            event.set(Field.INFO_ACTIVITY, note);
            project.data.logs.add(id.getUserName(), AdeAction.UPDATE_EVENTS, event, null);
        }
    }

    public boolean isMacro() {
        synchronized (project) {
            for (final Activity each : project.data.items(Activity.class)) {
                if (each.macro == oid) {
                    return true;
                }
            }
            return false;
        }
    }

    public Course getMacro() {
        synchronized (project) {
            final int macro = activity().macro;
            return macro < 0 || null == project.data.item(macro, Activity.class) ? null : remote(project, macro);
        }
    }

    public boolean hasActiveLinks() {
        synchronized (project) {
            for (final Link link : project.data.items(Link.class)) {
                for (final int each : link.activities) {
                    if (each == oid && link.active) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public boolean hasOneEventResourceLocked() {
        synchronized (project) {
            for (final Object event : Courses.events(project.data, activity())) {
                if (((Event) event).isPlaced() && ((Event) event).resourcesLock) {
                    return true;
                }
            }
            return false;
        }
    }
}
