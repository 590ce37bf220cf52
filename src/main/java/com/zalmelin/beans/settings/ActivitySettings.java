package com.zalmelin.beans.settings;

import java.awt.Color;
import java.io.Serializable;

/**
 * Values to give to an activity (<code>Course.setSettings</code>, and the creation of an activity by
 * <code>CourseClientManager.createSimpleActivity</code>). Only the values set are applied: a value never set is
 * null (a text, the color, the active flag) or -1 (a number), and leaves the activity's own value unchanged.
 */
public class ActivitySettings implements Serializable {

    private static final long serialVersionUID = 520L;

    private String name;

    private String code;

    private String type;

    private String url;

    private String info;

    private Color color;

    private String duration;

    private int repetition = -1;

    private int size = -1;

    private int folderId = -1;

    private Boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The notes of the activity. */
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * The duration of the sessions, in slots: one number for each session, joined by "+" (e.g. "2+2+1").
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /** The number of repetitions of each session. */
    public int getRepetition() {
        return repetition;
    }

    public void setRepetition(int repetition) {
        this.repetition = repetition;
    }

    /** The number of people of the activity. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** The folder of the activity; -1 (and -2) is the root folder. */
    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    /** Whether the activity is active, null if not set. */
    public Boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = Boolean.valueOf(active);
    }
}
