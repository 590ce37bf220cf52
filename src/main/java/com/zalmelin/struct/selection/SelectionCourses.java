/*
 * Holds an immutable snapshot of what a selection of activities shares, built by one constructor
 * call and read back through getters. Each displayed value is paired with an Italic flag,
 * alongside access flags, the participants tree and the list of editable fields. isEditAccess
 * answers per field by matching names against editFields, so callers can enable or lock each input
 * separately. Nothing is recomputed after construction, so a change to the selection needs a new
 * instance.
 */
package com.zalmelin.struct.selection;

import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.participants.NodeAndOr;

import java.io.Serializable;

/**
 * What the selected activities have in common, and what the user may do on them.
 * The "Italic" flags tell that the value differs between the selected objects (the value
 * shown is then the first one).
 * <code>editFields</code> are the fields the user may modify.
 */
public class SelectionCourses implements Serializable {
    private static final long serialVersionUID = 520L;

    /**
     * Public and final, so it can be read directly; wideAccess is also public yet has a getter,
     * and both paths return the same value.
     */
    public final ListCourseInfo list;
    public final boolean wideAccess;
    private final boolean useAccess;
    private final boolean canCreateActivity;
    private final boolean canCreateRootActivity;
    private final boolean thereOnePlaced;
    /**
     * Matched by field name in isEditAccess, not by object identity; the array is kept as passed,
     * not copied.
     */
    private final Field[] editFields;
    /**
     * Top node of the and/or tree of participants for the selection; its leaf nodes report
     * getChildCount 0 and isLeaf true.
     */
    private final NodeAndOr participants;
    private final String name;
    private final boolean nameItalic;
    private final String code;
    private final boolean codeItalic;
    private final String type;
    private final boolean typeItalic;
    private final String url;
    private final boolean urlItalic;
    private final String duration;
    private final boolean durationItalic;
    private final String note;
    private final boolean noteItalic;
    private final String subjectName;
    private final boolean subjectNameItalic;
    private final String subjectCode;
    private final boolean subjectCodeItalic;
    private final String timezone;
    private final boolean timezoneItalic;
    private final String codeX;
    private final boolean codeXItalic;
    private final String codeY;
    private final boolean codeYItalic;
    private final String codeZ;
    private final boolean codeZItalic;
    /**
     * Kept as text, like duration, unlike frequency, size and weight, which are ints; a String can
     * be null or hold any formatted text, while an int always holds a number.
     */
    private final String maxSeats;
    private final boolean maxSeatsItalic;
    private final String seatsLeft;
    private final boolean seatsLeftItalic;
    private final int frequency;
    private final boolean frequencyItalic;
    private final int size;
    private final boolean sizeItalic;
    private final int weight;
    private final boolean weightItalic;
    private final boolean active;
    private final boolean activeItalic;

    /**
     * Arguments are positional and most are String or boolean, so swapping two of them, such as
     * nameItalic and codeItalic, still compiles; keep each call in the same order as the fields.
     * Every argument is stored as given, with no check for null.
     */
    public SelectionCourses(ListCourseInfo list, boolean wideAccess, boolean useAccess, boolean canCreateActivity,
            boolean canCreateRootActivity, boolean thereOnePlaced, Field[] editFields, NodeAndOr participants,
            String name, boolean nameItalic, String code, boolean codeItalic, String type, boolean typeItalic,
            String url, boolean urlItalic, String duration, boolean durationItalic, String note,
            boolean noteItalic, String subjectName, boolean subjectNameItalic, String subjectCode,
            boolean subjectCodeItalic, String timezone, boolean timezoneItalic, String codeX, boolean codeXItalic,
            String codeY, boolean codeYItalic, String codeZ, boolean codeZItalic, String maxSeats,
            boolean maxSeatsItalic, String seatsLeft, boolean seatsLeftItalic, int frequency,
            boolean frequencyItalic, int size, boolean sizeItalic, int weight, boolean weightItalic,
            boolean active, boolean activeItalic) {
        this.list = list;
        this.wideAccess = wideAccess;
        this.useAccess = useAccess;
        this.canCreateActivity = canCreateActivity;
        this.canCreateRootActivity = canCreateRootActivity;
        this.thereOnePlaced = thereOnePlaced;
        this.editFields = editFields;
        this.participants = participants;
        this.name = name;
        this.nameItalic = nameItalic;
        this.code = code;
        this.codeItalic = codeItalic;
        this.type = type;
        this.typeItalic = typeItalic;
        this.url = url;
        this.urlItalic = urlItalic;
        this.duration = duration;
        this.durationItalic = durationItalic;
        this.note = note;
        this.noteItalic = noteItalic;
        this.subjectName = subjectName;
        this.subjectNameItalic = subjectNameItalic;
        this.subjectCode = subjectCode;
        this.subjectCodeItalic = subjectCodeItalic;
        this.timezone = timezone;
        this.timezoneItalic = timezoneItalic;
        this.codeX = codeX;
        this.codeXItalic = codeXItalic;
        this.codeY = codeY;
        this.codeYItalic = codeYItalic;
        this.codeZ = codeZ;
        this.codeZItalic = codeZItalic;
        this.maxSeats = maxSeats;
        this.maxSeatsItalic = maxSeatsItalic;
        this.seatsLeft = seatsLeft;
        this.seatsLeftItalic = seatsLeftItalic;
        this.frequency = frequency;
        this.frequencyItalic = frequencyItalic;
        this.size = size;
        this.sizeItalic = sizeItalic;
        this.weight = weight;
        this.weightItalic = weightItalic;
        this.active = active;
        this.activeItalic = activeItalic;
    }

    public boolean isWideAccess() {
        return wideAccess;
    }

    public boolean isUseAccess() {
        return useAccess;
    }

    /**
     * Stored separately from canCreateRootActivity; neither flag is derived from the other here.
     */
    public boolean canCreateActivity() {
        return canCreateActivity;
    }

    public boolean canCreateRootActivity() {
        return canCreateRootActivity;
    }

    public boolean isThereOnePlaced() {
        return thereOnePlaced;
    }

    public NodeAndOr getParticipants() {
        return participants;
    }

    public String getName() {
        return name;
    }

    /**
     * Read together with getName: a true flag means the name returned is not shared by the whole
     * selection.
     */
    public boolean isNameItalic() {
        return nameItalic;
    }

    public String getCode() {
        return code;
    }

    public boolean isCodeItalic() {
        return codeItalic;
    }

    public String getType() {
        return type;
    }

    public boolean isTypeItalic() {
        return typeItalic;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUrlItalic() {
        return urlItalic;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isDurationItalic() {
        return durationItalic;
    }

    public String getNote() {
        return note;
    }

    public boolean isNoteItalic() {
        return noteItalic;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public boolean isSubjectNameItalic() {
        return subjectNameItalic;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public boolean isSubjectCodeItalic() {
        return subjectCodeItalic;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isTimezoneItalic() {
        return timezoneItalic;
    }

    public String getCodeX() {
        return codeX;
    }

    public boolean isCodeXItalic() {
        return codeXItalic;
    }

    public String getCodeY() {
        return codeY;
    }

    public boolean isCodeYItalic() {
        return codeYItalic;
    }

    public String getCodeZ() {
        return codeZ;
    }

    public boolean isCodeZItalic() {
        return codeZItalic;
    }

    public String getMaxSeats() {
        return maxSeats;
    }

    public boolean isMaxSeatsItalic() {
        return maxSeatsItalic;
    }

    public String getSeatsLeft() {
        return seatsLeft;
    }

    public boolean isSeatsLeftItalic() {
        return seatsLeftItalic;
    }

    /**
     * Numeric values come back as ints with no empty state, so the italic flag is the only sign
     * that they differ across the selection.
     */
    public int getFrequency() {
        return frequency;
    }

    public boolean isFrequencyItalic() {
        return frequencyItalic;
    }

    public int getSize() {
        return size;
    }

    public boolean isSizeItalic() {
        return sizeItalic;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isWeightItalic() {
        return weightItalic;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isActiveItalic() {
        return activeItalic;
    }

    /**
     * @return <code>true</code> if the field can be modified on the whole selection
     */
    public boolean isEditAccess(Field field) {
        // Linear scan comparing names with equals, so two distinct Field objects with the same
        // name count as a match. For editFields named name and code, a field named code returns
        // true at i = 1; an empty array skips the loop.
        for (int i = 0; i < editFields.length; i++) {
            if (editFields[i].getName().equals(field.getName())) {
                return true;
            }
        }
        // Reached when no name matched, including when editFields is empty; a null field reaches
        // field.getName() only when the array has at least one element, and then throws
        // NullPointerException.
        return false;
    }
}
