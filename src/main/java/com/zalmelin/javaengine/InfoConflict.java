package com.zalmelin.javaengine;

import com.zalmelin.info.Info;

import java.io.Serializable;

/**
 * A conflict: its type (the keyword <code>MsgConflict&lt;type&gt;</code> is its message, or
 * <code>conflictMsg</code> for type -1) and the objects it is about (null when it is not about one).
 * Conflicts are ordered by type, then by their text.
 */
public class InfoConflict implements Serializable, Comparable<InfoConflict> {
    private static final long serialVersionUID = 520L;

    private final int type;
    private final Info activity;
    private final Info event;
    private final Info resource;
    private final Info link;
    private final Info dynamicList;
    private final Info cost;
    private final Info user;
    private final Info profile;
    private final String date;
    private final String time;
    private final String conflictMsg;
    private final int iteration;
    private final int warning;

    /**
     * @param date the day of the conflict as shown, null if none
     * @param time the time of the conflict as shown, null if none
     * @param iteration the engine iteration that found it, -1 if none
     * @param warning 1 for a warning (the operation is done anyway), 0 or -1 otherwise
     */
    public InfoConflict(int type, Info activity, Info event, Info resource, Info link, Info dynamicList, Info cost,
            Info user, Info profile, String date, String time, String conflictMsg, int iteration, int warning) {
        this.type = type;
        this.activity = activity;
        this.event = event;
        this.resource = resource;
        this.link = link;
        this.dynamicList = dynamicList;
        this.cost = cost;
        this.user = user;
        this.profile = profile;
        this.date = date;
        this.time = time;
        this.conflictMsg = conflictMsg;
        this.iteration = iteration;
        this.warning = warning;
    }

    public int getType() {
        return type;
    }

    public Info getActivity() {
        return activity;
    }

    public Info getEvent() {
        return event;
    }

    public Info getResource() {
        return resource;
    }

    public Info getLink() {
        return link;
    }

    public Info getDynamicList() {
        return dynamicList;
    }

    public Info getCost() {
        return cost;
    }

    public Info getUser() {
        return user;
    }

    public Info getProfile() {
        return profile;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getConflictMsg() {
        return conflictMsg;
    }

    public int getIteration() {
        return iteration;
    }

    public boolean isWarning() {
        return 1 == warning;
    }

    public int compareTo(InfoConflict other) {
        if (type != other.type) {
            return type < other.type ? -1 : 1;
        }
        return toString().compareTo(other.toString());
    }

    /**
     * @return the type and the names of the objects, date and time of the conflict
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(type);
        Info[] infos = { activity, event, resource, link, dynamicList, cost, user, profile };
        for (int i = 0; i < infos.length; i++) {
            if (null != infos[i]) {
                buffer.append(' ').append(infos[i].getShortName());
            }
        }
        if (null != date) {
            buffer.append(' ').append(date);
        }
        if (null != time) {
            buffer.append(' ').append(time);
        }
        return buffer.toString();
    }
}
